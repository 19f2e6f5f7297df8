/*
 * Parses a container that may be Base64 text, decrypting each encrypted item with the password and
 * reading certificates and keys from the plain bytes. parse walks the outer structure and hands
 * each plain or decrypted item to parseObjects. parseObjects fills two sets of parallel vectors.
 * One set is entries, names and sigValues for certificates. The other is keys, encodedNames and
 * values for keys. decodeStream and decrypt read the password field rather than a parameter, so
 * parse must set it before any item is decoded.
 */
package crypto2;

import app.StringDecoder;
import java.util.Vector;

/**
 * Parses a password-protected container holding certificates and encrypted keys. <p>
 *
 * Certificates, key values and their attributes are collected in parallel vectors.
 */
public class DocumentParser {

    /**
     * Certificates in the order read; index i matches names and sigValues at the same index.
     */
    public Vector entries = new Vector();
    public Vector names = new Vector();
    public Vector sigValues = new Vector();
    /**
     * Re-encoded key text; index i matches keys and encodedNames, which lookupValue relies on.
     */
    public Vector values = new Vector();
    public Vector keys = new Vector();
    public Vector encodedNames = new Vector();

    /**
     * Wraps the first certificate once parse finishes; stays null if parse returned early on empty
     * input.
     */
    public DataHolder root;
    /**
     * Built from the first certificate name whose matching key value is non-empty; stays null when
     * none matches.
     */
    public CertConfig current;

    /**
     * Secret read by decrypt; decodeStream swaps it for one retry and restores it afterwards.
     */
    public String password;
    /**
     * Algorithm identifier of the key most recently handled by readStreamBytes; it stays set after
     * that call returns.
     */
    public String filterName;

    public DocumentParser() {
        byte[] defaults = Defaults.EMPTY;
        root = null;
        current = null;
        // Starting as empty strings lets the equals calls in decodeStream run before parse without
        // meeting null.
        password = "";
        filterName = "";
    }

    /**
     * Loads and parses the given container data.
     */
    public void parse(byte[] dat, String pass) throws ProtocolException {
        // Null or empty input returns quietly and leaves root as it was, whereas data without
        // certificates throws below.
        if (dat == null || dat.length == 0) {
            return;
        }

        // Base64 text input is converted to binary before any structural decoding.
        if (Base64Utils.isBase64Ascii(dat)) {
            dat = Base64Utils.transformRange(1, dat, 0, dat.length);
        }

        // Set before decoding because decrypt reads this field, not the pass argument.
        password = pass;

        NestedCoder nc = new NestedCoder();
        nc.decode(dat);

        SequenceNode2 objects = new SequenceNode2();

        BodyEncoder fstObj = nc.suffixCoder;
        // Only this content type yields the item list; otherwise objects stays empty, no
        // certificate is found and parse throws below.
        if (fstObj.content.next instanceof FilterProcessor) {
            objects.decode(((FilterProcessor)nc.suffixCoder.content.next).content);
        }

        for (int i = 0; i < objects.childCount(); i++) {
            ChainedStage se = ((BodyEncoder)objects.getChild(i)).content;
            TlvElement encObj = se.next;
            // Plain items are parsed directly, FramedElement items are decrypted with their own
            // algorithm and parameters first, and any other type is skipped.
            if (encObj instanceof FilterProcessor) {
                byte[] fd = ((FilterProcessor)encObj).content;
                parseObjects(fd);
            }
            else if (encObj instanceof FramedElement) {
                FramedElement framed = (FramedElement)se.next;
                String ftype = framed.encryptedContentInfo.serialField.header.oid;
                TlvElement params = framed.encryptedContentInfo.serialField.activeCoder;
                byte[] fd = framed.encryptedContentInfo.bodyField.content;
                byte[] objs = decodeStream(fd, ftype, params);
                parseObjects(objs);
            }
        }

        // Nothing clears the vectors, so entries from earlier parse calls remain and index 0 stays
        // the first certificate ever read.
        root = entries.size() == 0 ? (DataHolder)null : new DataHolder(
                (CertHolder2)entries.get(0));
        if (root != null) {
            // With names [A, B] where only B has a stored key, A gives "" and is skipped, and
            // current is built from B's value.
            for (int i = 0; i < names.size(); i++) {
                String blob = lookupValue((String)names.get(i));
                if (!Base64Utils.isEmptyString(blob)) {
                    current = new CertConfig();
                    CertificateUtils.parseEncoded(current, blob);
                    break;
                }
            }
        }
        else {
            // Reached when no certificate bag was collected, for example when every item held only
            // keys.
            throw new ProtocolException(StringDecoder.decode("", 3));
        }
    }

    /**
     * Returns the key value stored for the given identifier, or an empty string.
     */
    public String lookupValue(String key) {
        // Linear scan; for duplicate identifiers the first one wins, and "" is returned when none
        // match.
        for (int i = 0; i < keys.size(); i++) {
            if (((String)keys.get(i)).equals(key)) {
                return (String)values.get(i);
            }
        }
        return "";
    }

    /**
     * Reads the entries in the given data, collecting certificates, keys and their attributes.
     */
    public final void parseObjects(byte[] dat) {
        AbstractCompositeStage triples = new PacketList();
        triples.decode(dat);

        for (int i = 0; i < triples.childCount(); i++) {
            PacketCodec pe = (PacketCodec)triples.getChild(i);

            TlvElement curField = pe.bodyParser.next;
            // Certificate bags whose type identifier differs are dropped without touching any
            // vector, which keeps the three certificate vectors aligned.
            if (curField instanceof GcmEngine) {
                GcmEngine certBag = (GcmEngine)pe.bodyParser.next;
                String certName = certBag.legacy.oid;
                String prefix = StringDecoder.decode("", -71);
                if (certName.equals(prefix)) {
                    CertHolder2 cer = new CertHolder2();

                    byte[] data = ((CodecBase)certBag.choice.next).content;
                    cer.decode(data);
                    // Each kept certificate adds exactly one element to names, sigValues and
                    // entries; a missing attribute adds "" rather than skipping.
                    names.add(findString(pe.trailerParser.children, StringDecoder.decode("", 50)));
                    sigValues.add(findString(pe.trailerParser.children, StringDecoder.decode("", 5)));
                    entries.add(cer);
                }
            }
            else if (curField instanceof ChoiceCodec) {
                // Every key bag adds one element each to keys, encodedNames and values, so those
                // stay aligned even when attributes are absent.
                String entry4 = findString(pe.trailerParser.children, StringDecoder.decode("", 144));
                keys.add(entry4);
                String entry5 = findString(pe.trailerParser.children, StringDecoder.decode("", -17));
                encodedNames.add(entry5);

                byte[] va = readStreamBytes((ChoiceCodec)pe.bodyParser.next);
                // Key bytes are stored as wrapped Base64 text so lookupValue and
                // CertificateUtils.parseEncoded can work with a String.
                values.add(Base64Utils.newStringEncoded(Base64Utils.encodeWrapped(va, StringDecoder.decode("", 5))));
            }
        }
    }

    /**
     * Performs a linear search for the named attribute in the given Vector.
     */
    public final String findString(Vector dat, String name) {
        // A value is returned only for the two identifiers tested below, and only with the
        // matching tag. Any other case keeps searching and ends with "".
        for (int i = 0; i < dat.size(); i++) {
            SetItem at = (SetItem)dat.get(i);
            String oid = at.identifier.oid;
            if (oid.equals(name)) {
                AbstractCompositeStage el = at.value;
                // Only the first element of the attribute's value set is read.
                TlvElement datEl = el.getChild(0);
                byte[] datBuffer = datEl.content;

                // Decode string from the buffer
                if (name.equals(StringDecoder.decode("", 208)) && datEl.tag == 4) { // OCTET STRING
                    // The whole buffer is converted to a number by unpackIntLe and returned as
                    // decimal text.
                    return "" + Base64Utils.unpackIntLe(datBuffer,
                            0, datBuffer.length);
                }
                if (name.equals(StringDecoder.decode("", 6)) && datEl.tag == 30) { // BMPString
                    String entry4 = Base64Utils.newStringWithCharset(datBuffer, StringDecoder.decode("", 777));
                    // Strip trailing null(s)
                    while (entry4.length() > 0 &&
                            entry4.charAt(entry4.length() - 1) == '\000') {
                        entry4 = entry4.substring(0, entry4.length() - 1);
                    }
                    return entry4;
                }
            }
        }
        return "";
    }

    /**
     * Decrypts the data; when the result is not valid, the alternate password is tried once.
     */
    public final byte[] decodeStream(byte[] dat, String algorithm, TlvElement other) {
        // First attempt uses the caller's password as given.
        byte[] masterData = decrypt(dat, algorithm, other);

        // A second attempt is made only when the password equals the tested value and the first
        // output is not valid encoding.
        if ((password.equals("") || password.equals("")) && !BerStream.isValidEncoding(masterData)) {
            byte[] dtmp1 = null;

            // keep the password so it can be restored after the retry
            String origPass = password;
            try {
                // The finally block restores origPass even if this decrypt throws, so later items
                // see the caller's password again.
                password = origPass.equals("") ? "" : "";
                dtmp1 = decrypt(dat, algorithm, other);
                // An invalid retry result never replaces the first output, so the caller receives
                // the first attempt's bytes.
                if (!BerStream.isValidEncoding(dtmp1)) {
                    dtmp1 = masterData;
                }
                masterData = dtmp1;
            } catch (Exception e) {
                // the first result is kept
            } finally {
                password = origPass;
            }
        }
        return masterData;
    }

    /**
     * Goes to the crypto processor to decrypt data with the given parameters.
     */
    public final byte[] decrypt(byte[] dat, String algorithm, TlvElement other) {
        // This algorithm takes a parameter-driven path. The parameters hold a derivation sequence
        // (salt, iteration count, derivation identifier) and a scheme sequence (cipher identifier,
        // IV).
        if (algorithm.equals(StringDecoder.resolve(100, ""))) {
            BerStream params = new BerStream(other.content);
            BerStream kdf = params.readNestedAt(0);
            BerStream kdfParams = kdf.readNestedAt(1);
            byte[] salt = kdfParams.readContent();
            int iterations = kdfParams.readInteger();
            String kdfOid = kdfParams.readNested().oid();
            BerStream scheme = params.readNestedAt(1);
            String schemeOid = scheme.oid();
            byte[] iv = scheme.readContent();

            // Only one derivation identifier is accepted, and the scheme identifier selects one of
            // three cipher names. Any other identifier throws with code 271 and the identifier
            // appended.
            if (kdfOid.equals(StringDecoder.resolve(153, ""))) {
                String digest = StringDecoder.resolve(132, "");
                String cipher;
                if (schemeOid.equals(StringDecoder.resolve(-40, ""))) {
                    cipher = StringDecoder.resolve(3111, "");
                }
                else if (schemeOid.equals(StringDecoder.resolve(137, ""))) {
                    cipher = StringDecoder.resolve(50, "");
                }
                else {
                    if (!schemeOid.equals(StringDecoder.resolve(735, ""))) {
                        throw new ProtocolException(271, StringDecoder.resolve(158, "") + schemeOid);
                    }
                    cipher = StringDecoder.resolve(74, "");
                }
                return CertificateUtils.processCipher(dat, password, cipher, salt, false, digest, iterations, iv);
            }
            throw new ProtocolException(271, StringDecoder.resolve(861, "") + kdfOid);
        }

        // Algorithms not listed below leave keyLength at 0, so deriveWithOnes is asked for zero
        // bytes.
        int keyLength = 0;

        // Key length in bits for the given algorithm
        if (algorithm.equals(StringDecoder.resolve(6, ""))) {
            // Bits, divided by 8 at derivation: 128 gives 16 key bytes, 40 gives 5 and 192 gives
            // 24.
            keyLength = 128;
        }
        else if (algorithm.equals(StringDecoder.resolve(-15, ""))) {
            keyLength = 40;
        }
        else if (algorithm.equals(StringDecoder.resolve(4, ""))) {
            keyLength = 192;
        }
        else if (algorithm.equals(StringDecoder.resolve(779, "")) ||
                algorithm.equals(StringDecoder.resolve(127, ""))) {
            keyLength = 128;
        }
        else if (algorithm.equals(StringDecoder.resolve(3, ""))) {
            keyLength = 40;
        }

        // The whole parameter element is re-encoded and split in two. The first field's content
        // becomes key.key, and the second field's value is passed to both derivations.
        byte[] encryptDat = other.toBytes();

        PairEncoder envelopeWrapper = new PairEncoder();
        envelopeWrapper.decode(encryptDat);
        KeyDeriver key = new KeyDeriver();
        key.key = envelopeWrapper.firstField.content;
        key.algorithm = StringDecoder.resolve(34, "");
        // The password is the personalization input, so both the key and the IV depend on it.
        key.personalization = password;

        try {
            // Derive the key and the IV
            byte[] ikey = key.deriveWithOnes(envelopeWrapper.secondField.value, keyLength / 8);
            // The IV is always 8 bytes, whichever cipher follows.
            byte[] iv = key.deriveWithTwos(envelopeWrapper.secondField.value, 8);

            if (algorithm.equals(StringDecoder.resolve(-126, "")) ||
                    algorithm.equals(StringDecoder.resolve(-42, ""))) {
                // This pair uses StringDecoder.crypt with the derived key only; the IV is not
                // used.
                return StringDecoder.crypt(dat, ikey);
            }
            else if (algorithm.equals(StringDecoder.resolve(6, "")) ||
                    algorithm.equals(StringDecoder.resolve(48, ""))) {
                // Both builder paths configure the builder the same way and decrypt the whole
                // buffer in one doFinal call. Only the second also passes keyLength through
                // setCount.
                AbstractCipherBuilder b = CryptoUtil.parseKey(StringDecoder.resolve(-2, ""));
                CryptoUtil.setIndex(b, 2);
                CryptoUtil.setHeight(b, 1);
                return b.createDecryptor(ikey, iv).doFinal(dat, 0, dat.length);
            }
            else if (algorithm.equals(StringDecoder.resolve(103, "")) ||
                    algorithm.equals(StringDecoder.resolve(793, ""))) {
                AbstractCipherBuilder b = CryptoUtil.parseKey(StringDecoder.resolve(104, ""));
                CryptoUtil.setIndex(b, 2);
                CryptoUtil.setHeight(b, 1);
                CryptoUtil.setCount(b, keyLength);
                return b.createDecryptor(ikey, iv).doFinal(dat, 0, dat.length);
            }
            // An algorithm that matched no cipher branch yields an empty array rather than an
            // exception.
            return Defaults.EMPTY;
        }
        catch (Exception e) {
            // Any failure during derivation or decryption is rethrown as ProtocolException code
            // 271, with the cause attached.
            throw new ProtocolException(e, 271, StringDecoder.resolve(-53, ""));
        }
    }

    /**
     * Decrypts an encrypted key and re-encodes it as a key structure.
     */
    public final byte[] readStreamBytes(ChoiceCodec se) {
        // When se is null, nothing is decrypted and dat stays null going into z.decode. Any decode
        // failure is reported as ProtocolException code 500.
        byte[] dat = null;
        if (se != null) {
            String filter = se.first.header.oid;
            TlvElement other = se.first.activeCoder;
            dat = decodeStream(se.second.content, filter, other);
        }
        FilterChainEncoder z = new FilterChainEncoder();
        try {
            z.decode(dat);
        } catch (Exception e) {
            throw new ProtocolException(500, StringDecoder.decode("", 361));
        }
        filterName = z.zeroRunFilter.header.oid;
        // These identifiers rebuild the structure with value 0 and a copy of the key octets. The
        // first keeps only the algorithm identifier, and the next keeps the whole algorithm
        // element.
        if (filterName.equals(StringDecoder.decode("", 5))) {
            byte[] keyData = Base64Utils.copyBytes(z.hashFilter.content);
            FilterChainEncoder suit = new FilterChainEncoder();
            suit.literalFilter.value = 0;
            // Only copy the algorithm name, not its parameters
            suit.zeroRunFilter.header.oid = filterName;
            suit.hashFilter.content = keyData;
            return Base64Utils.copyBytes(suit.toBytes());
        }
        if (filterName.equals(StringDecoder.decode("", 32))) {
            byte[] keyData = Base64Utils.copyBytes(z.hashFilter.content);
            FilterChainEncoder suit = new FilterChainEncoder();
            suit.literalFilter.value = 0;
            suit.zeroRunFilter = z.zeroRunFilter;
            suit.hashFilter.content = keyData;
            return Base64Utils.copyBytes(suit.toBytes());
        }
        if (filterName.equals(StringDecoder.decode("", 5))) {
            byte[] keyData = Base64Utils.copyBytes(z.hashFilter.content);
            FilterChainEncoder suit = new FilterChainEncoder();
            suit.literalFilter.value = 0;
            suit.zeroRunFilter = z.zeroRunFilter;
            suit.hashFilter.content = keyData;
            return Base64Utils.copyBytes(suit.toBytes());
        }
        // Identifiers outside this pair return null, which parseObjects passes on to the Base64
        // encoding step.
        if (!filterName.equals(StringDecoder.decode("", 4)) &&
                !filterName.equals(StringDecoder.decode("", -7))) {
            return null;
        }

        byte[] keyData = Base64Utils.copyBytes(z.hashFilter.content);
        FilterChainEncoder suit = new FilterChainEncoder();
        // The remaining identifiers use value 1 and also carry public key bytes.
        suit.literalFilter.value = 1;
        suit.zeroRunFilter = z.zeroRunFilter;
        suit.hashFilter.content = keyData;

        // compute the public key when the source does not carry one
        byte[] publicKey = z.pending;
        // When no public bytes are present, they are computed from the private value read from
        // keyData, written with tag 129 and stored back into z.pending. This way suit always
        // carries them.
        if (publicKey == null || publicKey.length == 0) {
            PublicKeyBuilder builder = new PublicKeyBuilder();
            builder.setAlgorithm(z.zeroRunFilter.header.oid);
            BerStream reader = new BerStream(keyData);
            builder.privateBytes = reader.readContent();
            builder.compute();
            BerStream writer = new BerStream();
            writer.writeTagged(builder.publicBytes, 129);
            z.pending = writer.toBytes();
        }
        suit.pending = z.pending;
        // A copy is returned, so the caller's array is separate from the one suit produced.
        return Base64Utils.copyBytes(suit.toBytes());
    }
}
