/*
 * Parses a password-protected key store into certificate entries and private-key entries, then
 * serves keys, certificate data and aliases from them. setEntry must run first: it stores the
 * password in the inherited label field, obtains the bytes directly or from a named file, and
 * calls parseContent, which walks each container, decrypts encrypted ones through decryptBytes and
 * hands the bag lists to parseBags. parseBags fills keyEntries with certificate holders and
 * entries with private-key descriptors, taking their aliases from findAttribute. Private keys stay
 * encrypted until getPrivateKey decrypts them through the same decryptBytes and cipherBytes path,
 * which reads the password from label.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

/**
 * Holds parsed state in public vectors filled by parseBags; the lookup methods only read them,
 * except that size and getPrivateKey overwrite the algorithm field.
 */
public class PkcsKeyStore extends AbstractCertStore
{
    /**
     * Object identifier of the most recently decoded private key, written by size and
     * getPrivateKey; it is empty until one of them runs.
     */
    public String algorithm = "";
    /**
     * Private-key descriptors in bag order, each with either an encrypted handler or a plain
     * provider; findEntry returns the first whose label matches.
     */
    public Vector entries = new Vector();
    /**
     * Read only by findEntry, so it also changes containsAlias, getAliasFor and getPrivateKey.
     */
    public boolean fallbackToFirst = false;
    /** The certificate entries (KeyEntry). */
    public Vector keyEntries = new Vector();
    /** SubjectPublicKeyInfo that completes a raw private key which comes without its public key. */
    public byte[] publicKeyInfo = null;

    /**
     * fallbackToFirst - when true, a lookup of an alias that is not present
     * returns the first key entry instead of none.
     */
    public PkcsKeyStore(boolean fallbackToFirst) {
        this.fallbackToFirst = fallbackToFirst;
    }

    /**
     * Leaves fallbackToFirst false, so an alias that is not present finds no private-key entry.
     */
    public PkcsKeyStore() {
    }

    @Override
    public void setEntry(int loadMode, byte[] storeData, String passwordStr) {
        // The password goes into label because cipherBytes reads label as the password for every
        // decryption, including the lazy decryption in getPrivateKey.
        label = passwordStr;
        // certBytes keeps a copy of the argument as passed, so in file mode it holds the file-name
        // bytes, not the file content.
        certBytes = Base64Utils.copyBytes(storeData);
        this.storeType = loadMode;
        // Mode 2 treats storeData as a file name with trailing NULs trimmed; a missing or empty
        // file leaves the store empty without an error, as does empty data in any other mode.
        if (loadMode == 2) {
            String fileName = Base64Utils.newStringTrimNul(storeData);
            storeData = CertificateUtils.readFile(fileName);
            if (storeData == null || storeData.length == 0) {
                return;
            }
        } else {
            if (storeData.length == 0) {
                return;
            }
        }
        // Content in which no byte has its high bit set is first run through transformRange, mode
        // 1, over its whole length; content with any such byte is parsed as given.
        if (!Base64Utils.containsHighBit(storeData)) {
            storeData = Base64Utils.transformRange(1, storeData, 0, storeData.length);
        }
        try {
            parseContent(storeData);
            return;
        } catch (ProtocolException err) {
            // Wraps the parse failure with a decoded message and keeps the original as its cause;
            // other exception types pass through unchanged.
            throw new ProtocolException(err, StringDecoder.decode(129, ""));
        }
    }

    @Override
    public void initialize(ClientSession out) throws Exception {
        // Adds one record per certificate entry, in parse order. The last flag tells whether the
        // certificate's alias also names a private-key entry; with fallbackToFirst set it is true
        // for every certificate once any key entry exists.
        for (int nameIndex = 0; nameIndex < keyEntries.size(); nameIndex++) {
            CertHolder2 certChainParser = ((KeyEntry) keyEntries.get(nameIndex)).certHolder;
            byte[] fingerprint = Base64Utils.encodeWrapped(fingerprintOf(certChainParser), StringDecoder.decode(89, ""));
            String algorithm = AbstractCertStore.keyNameOf(certChainParser);
            String certChainJson = certChainOf(certChainParser);
            String name = keyAlgorithm(certChainParser);
            boolean label = containsAlias(((KeyEntry) keyEntries.get(nameIndex)).alias);
            out.addRecord(fingerprint, algorithm, certChainJson, name, label);
        }
    }

    @Override
    public String decryptString(String algorithm, byte[] fingerprintBytesStored) {
        // The last entry matching either test wins, because later matches overwrite selected. With
        // an empty algorithm every entry matches, so for entries A and B the result is B's name
        // even when only A's fingerprint equals the stored one.
        KeyEntry selected = null;
        for (int i = 0; i < keyEntries.size(); i++) {
            KeyEntry entry = (KeyEntry) keyEntries.get(i);
            if (algorithm.equals("")) {
                selected = entry;
            } else {
                String alias = AbstractCertStore.keyNameOf(entry.certHolder);
                // Compares by substring on normalized names, so a search term that is part of a
                // longer key name still selects that entry.
                if (CertificateUtils.normalizeEntries(alias).indexOf(CertificateUtils.normalizeEntries(algorithm)) > -1) {
                    selected = entry;
                }
            }
            byte[] fingerprint = fingerprintOf(entry.certHolder);
            if (Base64Utils.arraysEqual(fingerprintBytesStored, fingerprint)) {
                selected = entry;
            }
        }
        // Returns an empty string when no entry matched, including when keyEntries is empty.
        return selected == null ? "" : CertificateUtils.normalizeEntries(AbstractCertStore.keyNameOf(selected.certHolder));
    }

    @Override
    public boolean containsAlias(String alias) {
        return findEntry(alias) != null;
    }

    @Override
    public String getAliasFor(String alias) {
        Descriptor parameters = findEntry(alias);
        // With fallbackToFirst set, an unknown alias returns the first entry's value instead of an
        // empty string.
        return parameters == null ? "" : parameters.value;
    }

    @Override
    public int size() {
        // Classifies only the first private-key entry: it decrypts that entry's key data, decodes
        // it and maps its algorithm identifier to 1 through 4. Any other identifier, or an empty
        // entries vector, gives -1.
        if (this.entries.size() > 0) {
            Descriptor parameters = (Descriptor) entries.get(0);
            String encryptionAlgorithm = parameters.handler.first.header.oid;
            TlvElement pbeParameters = parameters.handler.first.activeCoder;
            TlvElement encryptedData = parameters.handler.second;
            byte[] encryptedRawData = encryptedData.content;
            byte[] extractedData = decryptBytes(encryptedRawData, encryptionAlgorithm, pbeParameters);
            FilterChainEncoder fwd = new FilterChainEncoder();
            fwd.decode(extractedData);
            // Side effect: the decoded identifier is also stored in the algorithm field.
            algorithm = fwd.zeroRunFilter.header.oid;
            if (algorithm.equals(StringDecoder.decode(60, ""))) {
                return 1;
            }
            else if (algorithm.equals(StringDecoder.decode(1357, ""))) {
                return 2;
            }
            else if (algorithm.equals(StringDecoder.decode(703, ""))) {
                return 3;
            }
            else if (algorithm.equals(StringDecoder.decode(146, ""))
                    || algorithm.equals(StringDecoder.decode(6, ""))) {
                return 4;
            }
        }
        return -1;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        Descriptor parameters = findEntry(alias);
        if (parameters != null) {

            byte[] pvkData = null;
            FilterChainEncoder fwd = null;
            try {
                // Encrypted bags carry a handler with algorithm, parameters and ciphertext; plain
                // bags carry an already decoded provider, which is reused below instead of being
                // decoded again.
                if (parameters.handler != null) {
                    String encryptionAlgorithm = parameters.handler.first.header.oid;
                    TlvElement pbeParameters = parameters.handler.first.activeCoder;
                    TlvElement encryptedData = parameters.handler.second;
                    byte[] encryptedRawData = encryptedData.content;
                    pvkData = decryptBytes(encryptedRawData, encryptionAlgorithm, pbeParameters);
                } else {
                    fwd = parameters.provider;
                    pvkData = fwd.toBytes();
                }

                if (fwd == null) {
                    fwd = new FilterChainEncoder();
                    fwd.decode(pvkData);
                }

                // The key algorithm identifier picks how the private-key bytes are turned into a
                // key; an identifier matching none of the branches yields null rather than an
                // exception.
                algorithm = fwd.zeroRunFilter.header.oid;

                if (algorithm.equals(StringDecoder.decodeString("", 108))) {
                    ChunkCodec pvk = new ChunkCodec();
                    pvk.decode(fwd.hashFilter.content);
                    // Builds the key from eight integers in the order the eight codec slots hold
                    // them. Each BigInteger uses signum 1, so every slot is read as an unsigned
                    // magnitude.
                    RSAPrivateCrtKeySpec rsaKeySpec = new RSAPrivateCrtKeySpec(new BigInteger(1, pvk.first.content), new BigInteger(1, pvk.second.content), new BigInteger(1, pvk.third.content), new BigInteger(1, pvk.fourth.content), new BigInteger(1, pvk.fifth.content), new BigInteger(1, pvk.sixth.content), new BigInteger(1, pvk.seventh.content), new BigInteger(1, pvk.eighth.content));
                    return CertificateUtils.getKeyFactory(StringDecoder.decodeString("", 1)).generatePrivate(rsaKeySpec);
                } else if (algorithm.equals(StringDecoder.decodeString("", -37))) {
                    // The domain values p, g and y come from the algorithm parameters, and only x
                    // comes from the private-key content.
                    ThreeSlotSequence certStructure = new ThreeSlotSequence();
                    certStructure.decode(fwd.zeroRunFilter.activeCoder.toBytes());
                    TlvElement tempSeq = new BasicPacket();
                    tempSeq.decode(fwd.hashFilter.content);
                    BigInteger x;
                    BigInteger p;
                    BigInteger g;
                    BigInteger y;
                    x = new BigInteger(1, tempSeq.content);
                    p = new BigInteger(1, certStructure.first.content);
                    g = new BigInteger(1, certStructure.second.content);
                    y = new BigInteger(1, certStructure.third.content);

                    DSAPrivateKeySpec dsaKeySpec = new DSAPrivateKeySpec(x, p, g, y);
                    return CertificateUtils.getKeyFactory(StringDecoder.decodeString("", 13)).generatePrivate(dsaKeySpec);
                } else if (algorithm.equals(StringDecoder.decodeString("", 3))) {
                    Block privateKeyInfo = new Block();
                    CertificateUtils.loadEncoded(privateKeyInfo, 3, pvkData);
                    // These branches hand the whole decrypted structure to writeKey together with
                    // publicKeyInfo, for raw keys that need their public key to be completed.
                    return CertificateUtils.writeKey(privateKeyInfo, publicKeyInfo).privateKey;
                } else if (algorithm.equals(StringDecoder.decodeString("", 115))
                        || algorithm.equals(StringDecoder.decodeString("", 204))) {
                    Block privateKeyInfo = new Block();
                    CertificateUtils.loadEncoded(privateKeyInfo, 4, pvkData);
                    return CertificateUtils.writeKey(privateKeyInfo, publicKeyInfo).privateKey;
                } else {
                    return null;
                }
            } catch (Exception err) {
                // Any failure in decryption, decoding or key generation, including a
                // ProtocolException from cipherBytes, is replaced by this error, so the original
                // cause is not attached.
                throw new ProtocolException(289, StringDecoder.decodeString("", 8));
            }
        }
        // An alias with no matching entry throws; with fallbackToFirst set this is reached only
        // when there are no private-key entries at all.
        throw new ProtocolException(289, StringDecoder.decodeString("", 6));
    }


    @Override
    public PublicKey getPublicKey(String alias, byte[] fingerprint) {
        KeyEntry selected = null;
        // Uses the same last-match-wins selection as decryptString, but compares the raw,
        // non-normalized key name against the alias, so differences that normalizeEntries removes
        // can prevent a match here.
        for (int i = 0; i < this.keyEntries.size(); i++) {
            KeyEntry entry = (KeyEntry) keyEntries.get(i);
            if (alias.equals("")) {
                selected = entry;
            } else {
                String certAlias = AbstractCertStore.keyNameOf(entry.certHolder);
                if (certAlias.indexOf(alias) > -1) {
                    selected = entry;
                }
            }
            byte[] jksFinger = fingerprintOf(entry.certHolder);
            if (Base64Utils.arraysEqual(fingerprint, jksFinger)) {
                selected = entry;
            }
        }
        if (selected == null) {
            // Returns null instead of throwing when nothing matched, including when there are no
            // certificate entries.
            return null;
        }
        return publicKeyOf(selected.certHolder);
    }

    public final void parseContent(byte[] content) throws ProtocolException {
        NestedCoder parser = new NestedCoder();
        parser.decode(content);
        SequenceNode2 containers = new SequenceNode2();
        BodyEncoder contents2Asn = parser.suffixCoder;
        TlvElement asn1 = contents2Asn.content.next;
        // A body that is not a plain FilterProcessor leaves containers empty, so the loop below
        // adds no entries and no error is raised.
        if (asn1 instanceof FilterProcessor) {
            containers.decode(((FilterProcessor) parser.suffixCoder.content.next).content);
        }
        for (int i = 0; i < containers.childCount(); i++) {
            BodyEncoder safeBag = (BodyEncoder) containers.getChild(i);
            asn1 = safeBag.content.next;
            // Plain containers are parsed as they are; encrypted ones are decrypted first with
            // their own algorithm and parameters, which uses the password in label. Containers of
            // any other type are skipped.
            if (asn1 instanceof FilterProcessor) {
                parseBags(((FilterProcessor) asn1).content);
            } else if (asn1 instanceof FramedElement) {
                FramedElement contentInfo = (FramedElement) asn1;
                String encryptionAlgorithm = contentInfo.encryptedContentInfo.serialField.header.oid;
                byte[] safeContents = decryptBytes(contentInfo.encryptedContentInfo.bodyField.content, encryptionAlgorithm, contentInfo.encryptedContentInfo.serialField.activeCoder);
                parseBags(safeContents);
            }
        }
    }

    public final void parseBags(byte[] safeContents) {
        // Sorts each bag by the type of its body: certificate bags with the expected identifier
        // become KeyEntry objects, encrypted key bags become descriptors with a handler, and plain
        // key bags become descriptors with a provider. Bags of any other type are ignored.
        AbstractCompositeStage seq2 = new PacketList();
        seq2.decode(safeContents);
        for (int j = 0; j < seq2.childCount(); j++) {
            PacketCodec safeBag2 = (PacketCodec) seq2.getChild(j);
            TlvElement seq = safeBag2.bodyParser.next;
            if (seq instanceof GcmEngine) {
                GcmEngine certPack = (GcmEngine) seq;
                // A certificate bag with any other identifier is skipped and produces no entry.
                if (certPack.legacy.oid.equals(StringDecoder.decodeString("", 195))) {
                    CertHolder2 certStore = new CertHolder2();
                    certStore.decode(((CodecBase) certPack.choice.next).content);
                    KeyEntry entry = new KeyEntry();
                    entry.alias = findAttribute(safeBag2.trailerParser.children, StringDecoder.decodeString("", 213));
                    entry.label = findAttribute(safeBag2.trailerParser.children, StringDecoder.decodeString("", 69));
                    entry.certHolder = certStore;
                    this.keyEntries.add(entry);
                }
            } else if (seq instanceof ChoiceCodec) {
                Descriptor entry = new Descriptor();
                entry.label = findAttribute(safeBag2.trailerParser.children, StringDecoder.decodeString("", -81));
                entry.value = findAttribute(safeBag2.trailerParser.children, StringDecoder.decodeString("", 1435));
                entry.handler = (ChoiceCodec) safeBag2.bodyParser.next;
                this.entries.add(entry);
            } else if (seq instanceof DefaultBlockMode) {
                Descriptor entry = new Descriptor();
                // Label and value are both looked up with the same attribute type, so a plain key
                // bag gets the same string in both fields.
                entry.label = findAttribute(safeBag2.trailerParser.children, StringDecoder.decodeString("", 5));
                entry.value = findAttribute(safeBag2.trailerParser.children, StringDecoder.decodeString("", 5));
                entry.provider = (DefaultBlockMode) safeBag2.bodyParser.next;
                this.entries.add(entry);
            }
        }
    }

    public final String findAttribute(Vector attributesList, String type) {
        // Returns at the first attribute whose type matches and whose value tag fits that type. A
        // matching attribute with any other tag is passed over and the scan continues, and an
        // empty string is returned when nothing qualifies.
        for (int i = 0; i < attributesList.size(); i++) {
            SetItem attribute = (SetItem) attributesList.get(i);
            ObjectIdentifier attributeType = attribute.identifier;
            String oid = attributeType.oid;
            if (oid.equals(type)) {
                AbstractCompositeStage valueList = attribute.value;
                // Only the first value in the attribute's set is read; any further values are
                // ignored.
                TlvElement value = valueList.getChild(0);
                byte[] valueBytes = value.content;

                String strValue;
                if (type.equals(StringDecoder.decode(567, "")) &&
                        value.tag == 4) {
                    // Tag 4 content is read as a little-endian integer over all its bytes and
                    // returned as a decimal string.
                    strValue = "" + Base64Utils.unpackIntLe(valueBytes, 0, valueBytes.length);
                    return strValue;
                } else {
                    if (type.equals(StringDecoder.decode(-106, ""))
                            && value.tag == 30) {
                        strValue = Base64Utils.newStringWithCharset(valueBytes, StringDecoder.decode(63, ""));
                        // Trailing NUL characters are stripped one at a time, so a decoded "abc"
                        // followed by two NULs becomes "abc", and a value made only of NULs
                        // becomes an empty string.
                        while ((strValue.length() > 0) && (strValue.charAt(strValue.length() - 1) == 0)) {
                            strValue = strValue.substring(0, strValue.length() - 1);
                        }
                        return strValue;
                    }
                }
            }
        }
        return "";
    }

    public final byte[] decryptBytes(byte[] encryptedBytes, String algorithm, TlvElement pbeParameters) {
        // The first result is returned even when it is not a valid encoding, so callers see the
        // later decode or key-generation error rather than a password error.
        byte[] result = cipherBytes(encryptedBytes, algorithm, pbeParameters);
        if ((label.equals("") || label.equals("")) && !BerStream.isValidEncoding(result)) {
            // retry once with the alternative password; the first result is kept unless the retry decodes
            String originalPassword = label;
            // label is shared state that cipherBytes reads, so it is swapped only for the retry
            // and restored in finally, even when the retry throws.
            try {
                label = label.equals("") ? "" : "";
                byte[] retried = cipherBytes(encryptedBytes, algorithm, pbeParameters);
                if (BerStream.isValidEncoding(retried)) {
                    result = retried;
                }
            } catch (Exception e) {
                // keep the first result
            } finally {
                label = originalPassword;
            }
        }
        return result;
    }

    public final byte[] cipherBytes(byte[] encryptedBytes, String algorithm, TlvElement pbeParameters) {
        // This branch reads nested parameters: element 0 holds the key-derivation part, whose
        // index-1 item supplies salt, iteration count and derivation identifier in that order, and
        // element 1 holds the cipher identifier and IV.
        if (algorithm.equals(StringDecoder.decode(6, ""))) {
            BerStream parameterSequence = new BerStream(pbeParameters.content);
            BerStream IdInfo = parameterSequence.readNestedAt(0);
            BerStream kdfParameters = IdInfo.readNestedAt(1);
            byte[] salt = kdfParameters.readContent();
            int iterations = kdfParameters.readInteger();
            String keyDerivationAlg = kdfParameters.readNested().oid();
            BerStream parameterInfo = parameterSequence.readNestedAt(1);
            String cryptAlg = parameterInfo.oid();
            byte[] iv = parameterInfo.readContent();

            // Only one key-derivation identifier and three cipher identifiers are accepted; any
            // other value throws a ProtocolException with code 271 and the rejected identifier
            // appended to its message.
            if (keyDerivationAlg.equals(StringDecoder.decode(69, ""))) {
                String masterLabel = StringDecoder.decode(-20, "");
                String cipherAlgName;
                if (cryptAlg.equals(StringDecoder.decode(23, ""))) {
                    cipherAlgName = StringDecoder.decode(3, "");
                } else if (cryptAlg.equals(StringDecoder.decode(5, ""))) {
                    cipherAlgName = StringDecoder.decode(45, "");
                } else if (cryptAlg.equals(StringDecoder.decode(75, ""))) {
                    cipherAlgName = StringDecoder.decode(6, "");
                } else {
                    throw new ProtocolException(271, StringDecoder.decode(3, "") + cryptAlg);
                }
                return CertificateUtils.processCipher(encryptedBytes, label, cipherAlgName, salt, false, masterLabel, iterations, iv);
            } else {
                throw new ProtocolException(271, StringDecoder.decode(6, "") + keyDerivationAlg);
            }
        } else {
            // Chooses the key size in bits from the algorithm. An algorithm not in this list
            // leaves keySize at 0, so zero key bytes are requested below.
            int keySize = 0;
            if (algorithm.equals(StringDecoder.decode(1701, ""))) {
                keySize = 128;
            } else if (algorithm.equals(StringDecoder.decode(6, ""))) {
                keySize = 40;
            } else if (algorithm.equals(StringDecoder.decode(41, ""))) {
                keySize = 192;
            } else if (algorithm.equals(StringDecoder.decode(-39, ""))
                    || algorithm.equals(StringDecoder.decode(5, ""))) {
                keySize = 128;
            } else if (algorithm.equals(StringDecoder.decode(125, ""))) {
                keySize = 40;
            }
            // The parameters are re-encoded and decoded again as a pair: the first field's content
            // becomes the deriver key and the second field's value is passed to both derivations,
            // with the password from label as personalization.
            byte[] encoded = pbeParameters.toBytes();
            PairEncoder keyMac = new PairEncoder();
            keyMac.decode(encoded);
            KeyDeriver pkcs8 = new KeyDeriver();
            pkcs8.key = keyMac.firstField.content;
            pkcs8.algorithm = StringDecoder.decode(441, "");
            pkcs8.personalization = label;
            byte[] keyBytes;
            byte[] IV;
            try {
                // keySize / 8 gives bytes: 128 gives 16, 192 gives 24 and 40 gives 5. The IV is
                // always 8 bytes.
                keyBytes = pkcs8.deriveWithOnes(keyMac.secondField.value, keySize / 8);
                IV = pkcs8.deriveWithTwos(keyMac.secondField.value, 8);

                if (algorithm.equals(StringDecoder.decode(667, ""))
                        || algorithm.equals(StringDecoder.decode(69, ""))) {
                    // This cipher group is refused with a FormatException unless
                    // Defaults.ctrEnabled is set; that exception is then wrapped as a
                    // ProtocolException by the catch below.
                    if (!Defaults.ctrEnabled) {
                        throw new FormatException(StringDecoder.decode(253, ""));
                    }
                    return StringDecoder.decrypt(encryptedBytes, keyBytes);
                } else if (algorithm.equals(StringDecoder.decode(2337, ""))
                        || algorithm.equals(StringDecoder.decode(4, ""))) {
                    AbstractCipherBuilder encCipher = CryptoUtil.parseKey(StringDecoder.decode(1645, ""));
                    CryptoUtil.setIndex(encCipher, 2);
                    CryptoUtil.setHeight(encCipher, 1);
                    return encCipher.createDecryptor(keyBytes, IV).doFinal(
                            encryptedBytes, 0, encryptedBytes.length);
                } else if (algorithm.equals(StringDecoder.decode(11, ""))
                        || algorithm.equals(StringDecoder.decode(6, ""))) {
                    // Same setup as the branch above, plus setCount with the key size in bits, so
                    // the 40-bit and 128-bit variants share one builder.
                    AbstractCipherBuilder encCipher = CryptoUtil.parseKey(StringDecoder.decode(102, ""));
                    CryptoUtil.setIndex(encCipher, 2);
                    CryptoUtil.setHeight(encCipher, 1);
                    CryptoUtil.setCount(encCipher, keySize);
                    return encCipher.createDecryptor(keyBytes, IV).doFinal(
                            encryptedBytes, 0, encryptedBytes.length);
                } else {
                    // An algorithm with a key size but no matching cipher group returns
                    // Defaults.EMPTY instead of throwing.
                    return Defaults.EMPTY;
                }
            } catch (Exception err) {
                throw new ProtocolException(err, 271,
                        StringDecoder.decode(-12, ""));
            }
        }
    }

    public final Descriptor findEntry(String label) {
        for (int nameIndex = 0; nameIndex < entries.size(); nameIndex++) {
            Descriptor entry = (Descriptor) entries.get(nameIndex);
            // Label matching is exact and case-sensitive, and the first descriptor in parse order
            // wins when labels repeat.
            if (entry.label.equals(label)) {
                return entry;
            }
        }
        // The fallback applies only after the exact search fails and only when at least one
        // descriptor exists.
        if (fallbackToFirst && entries.size() > 0) {
            return (Descriptor) entries.get(0);
        }
        return null;
    }
}
