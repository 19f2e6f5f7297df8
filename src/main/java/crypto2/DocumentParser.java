package crypto2;

import app.StringDecoder;
import java.util.Vector;

/**
 * Parses a password-protected container holding certificates and encrypted keys. <p>
 *
 * Certificates, key values and their attributes are collected in parallel vectors.
 */
public class DocumentParser {

    public Vector entries = new Vector();
    public Vector names = new Vector();
    public Vector sigValues = new Vector();
    public Vector values = new Vector();
    public Vector keys = new Vector();
    public Vector encodedNames = new Vector();

    public DataHolder root;
    public KeyHolder current;

    public String password;
    public String filterName;

    public DocumentParser() {
        byte[] defaults = Constants.DEFAULT_BYTES;
        root = null;
        current = null;
        password = "";
        filterName = "";
    }

    /**
     * Loads and parses the given container data.
     */
    public void parse(byte[] dat, String pass) throws ProtocolException {
        if (dat == null || dat.length == 0) {
            return;
        }

        if (!StringUtil.isBinary(dat)) {
            dat = StringUtil.decode(1, dat, 0, dat.length);
        }

        password = pass;

        PairEncoder nc = new PairEncoder();
        nc.decode(dat);

        ListCodec objects = new ListCodec();

        BodyEncoder fstObj = nc.firstField;
        if (fstObj.content.inner instanceof FilterProcessor) {
            objects.decode(((FilterProcessor)nc.firstField.content.inner).value);
        }

        for (int i = 0; i < objects.size(); i++) {
            TaggedElement se = ((BodyEncoder)objects.get(i)).content;
            TlvElement encObj = se.inner;
            if (encObj instanceof FilterProcessor) {
                byte[] fd = ((FilterProcessor)encObj).value;
                parseObjects(fd);
            }
            else if (encObj instanceof FramedElement) {
                FramedElement framed = (FramedElement)se.inner;
                String ftype = framed.info.algorithm.oid.id;
                TlvElement params = framed.info.algorithm.parameters;
                byte[] fd = framed.info.content.value;
                byte[] objs = decodeStream(fd, ftype, params);
                parseObjects(objs);
            }
        }

        root = entries.size() == 0 ? (DataHolder)null : new DataHolder(
                (CertHolder2)entries.get(0));
        if (root != null) {
            for (int i = 0; i < names.size(); i++) {
                String blob = lookupValue((String)names.get(i));
                if (!StringUtil.isBlank(blob)) {
                    current = new KeyHolder();
                    CertificateUtils.readKey(current, blob);
                    break;
                }
            }
        }
        else {
            throw new ProtocolException(StringDecoder.decode("", 3));
        }
    }

    /**
     * Returns the key value stored for the given identifier, or an empty string.
     */
    public String lookupValue(String key) {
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

        for (int i = 0; i < triples.size(); i++) {
            PacketCodec pe = (PacketCodec)triples.get(i);

            TlvElement curField = pe.content.inner;
            if (curField instanceof ObjectIdentifier) {
                ObjectIdentifier certBag = (ObjectIdentifier)pe.content.inner;
                String certName = certBag.type.id;
                String prefix = StringDecoder.decode("", -71);
                if (certName.equals(prefix)) {
                    CertHolder2 cer = new CertHolder2();

                    byte[] data = ((OctetData)certBag.content.inner).value;
                    cer.decode(data);
                    names.add(findString(pe.attributes.items, StringDecoder.decode("", 50)));
                    sigValues.add(findString(pe.attributes.items, StringDecoder.decode("", 5)));
                    entries.add(cer);
                }
            }
            else if (curField instanceof QualifiedChoice) {
                String entry4 = findString(pe.attributes.items, StringDecoder.decode("", 144));
                keys.add(entry4);
                String entry5 = findString(pe.attributes.items, StringDecoder.decode("", -17));
                encodedNames.add(entry5);

                byte[] va = readStreamBytes((QualifiedChoice)pe.content.inner);
                values.add(StringUtil.asString(StringUtil.encode(va, StringDecoder.decode("", 5))));
            }
        }
    }

    /**
     * Performs a linear search for the named attribute in the given Vector.
     */
    public final String findString(Vector dat, String name) {
        for (int i = 0; i < dat.size(); i++) {
            AttributeBase at = (AttributeValue)dat.get(i);
            String oid = at.type.id;
            if (oid.equals(name)) {
                AbstractCompositeStage el = at.values;
                TlvElement datEl = el.get(0);
                byte[] datBuffer = datEl.value;

                // Decode string from the buffer
                if (name.equals(StringDecoder.decode("", 208)) && datEl.tag == 4) { // OCTET STRING
                    return "" + StringUtil.toHex(datBuffer,
                            0, datBuffer.length);
                }
                if (name.equals(StringDecoder.decode("", 6)) && datEl.tag == 30) { // BMPString
                    String entry4 = StringUtil.toText(datBuffer, StringDecoder.decode("", 777));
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
        byte[] masterData = decrypt(dat, algorithm, other);

        if ((password.equals("") || password.equals("")) && !BerStream.isValid(masterData)) {
            byte[] dtmp1 = null;

            // keep the password so it can be restored after the retry
            String origPass = password;
            try {
                password = origPass.equals("") ? "" : "";
                dtmp1 = decrypt(dat, algorithm, other);
                if (!BerStream.isValid(dtmp1)) {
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
        if (algorithm.equals(StringDecoder.resolve(100, ""))) {
            BerStream params = new BerStream(other.value);
            BerStream kdf = params.child(0);
            BerStream kdfParams = kdf.child(1);
            byte[] salt = kdfParams.readBytes();
            int iterations = kdfParams.readInt();
            String kdfOid = kdfParams.readElement().readString();
            BerStream scheme = params.child(1);
            String schemeOid = scheme.readString();
            byte[] iv = scheme.readBytes();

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
                return CertificateUtils.decryptWithKdf(dat, password, cipher, salt, false, digest, iterations, iv);
            }
            throw new ProtocolException(271, StringDecoder.resolve(861, "") + kdfOid);
        }

        int keyLength = 0;

        // Key length in bits for the given algorithm
        if (algorithm.equals(StringDecoder.resolve(6, ""))) {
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

        byte[] encryptDat = other.encode();

        PbeParams envelopeWrapper = new PbeParams();
        envelopeWrapper.decode(encryptDat);
        AttributeHolder key = new AttributeHolder();
        key.key = envelopeWrapper.salt.value;
        key.algorithm = StringDecoder.resolve(34, "");
        key.personalization = password;

        try {
            // Derive the key and the IV
            byte[] ikey = key.deriveWithOnes(envelopeWrapper.iterations.number, keyLength / 8);
            byte[] iv = key.deriveIv(envelopeWrapper.iterations.number, 8);

            if (algorithm.equals(StringDecoder.resolve(-126, "")) ||
                    algorithm.equals(StringDecoder.resolve(-42, ""))) {
                return StringDecoder.crypt(dat, ikey);
            }
            else if (algorithm.equals(StringDecoder.resolve(6, "")) ||
                    algorithm.equals(StringDecoder.resolve(48, ""))) {
                CipherParams b = CryptoUtils.create(StringDecoder.resolve(-2, ""));
                CryptoUtils.setMode(b, 2);
                CryptoUtils.setPadding(b, 1);
                return b.init(ikey, iv).process(dat, 0, dat.length);
            }
            else if (algorithm.equals(StringDecoder.resolve(103, "")) ||
                    algorithm.equals(StringDecoder.resolve(793, ""))) {
                CipherParams b = CryptoUtils.create(StringDecoder.resolve(104, ""));
                CryptoUtils.setMode(b, 2);
                CryptoUtils.setPadding(b, 1);
                CryptoUtils.setKeyBits(b, keyLength);
                return b.init(ikey, iv).process(dat, 0, dat.length);
            }
            return Constants.DEFAULT_BYTES;
        }
        catch (Exception e) {
            throw new ProtocolException(e, 271, StringDecoder.resolve(-53, ""));
        }
    }

    /**
     * Decrypts an encrypted key and re-encodes it as a key structure.
     */
    public final byte[] readStreamBytes(QualifiedChoice se) {
        byte[] dat = null;
        if (se != null) {
            String filter = se.algorithm.oid.id;
            TlvElement other = se.algorithm.parameters;
            dat = decodeStream(se.data.value, filter, other);
        }
        PrivateDataParser z = new PrivateDataParser();
        try {
            z.decode(dat);
        } catch (Exception e) {
            throw new ProtocolException(500, StringDecoder.decode("", 361));
        }
        filterName = z.algorithm.oid.id;
        if (filterName.equals(StringDecoder.decode("", 5))) {
            byte[] keyData = StringUtil.copy(z.privateKey.value);
            PrivateDataParser suit = new PrivateDataParser();
            suit.version.number = 0;
            // Only copy the algorithm name, not its parameters
            suit.algorithm.oid.id = filterName;
            suit.privateKey.value = keyData;
            return StringUtil.copy(suit.encode());
        }
        if (filterName.equals(StringDecoder.decode("", 32))) {
            byte[] keyData = StringUtil.copy(z.privateKey.value);
            PrivateDataParser suit = new PrivateDataParser();
            suit.version.number = 0;
            suit.algorithm = z.algorithm;
            suit.privateKey.value = keyData;
            return StringUtil.copy(suit.encode());
        }
        if (filterName.equals(StringDecoder.decode("", 5))) {
            byte[] keyData = StringUtil.copy(z.privateKey.value);
            PrivateDataParser suit = new PrivateDataParser();
            suit.version.number = 0;
            suit.algorithm = z.algorithm;
            suit.privateKey.value = keyData;
            return StringUtil.copy(suit.encode());
        }
        if (!filterName.equals(StringDecoder.decode("", 4)) &&
                !filterName.equals(StringDecoder.decode("", -7))) {
            return null;
        }

        byte[] keyData = StringUtil.copy(z.privateKey.value);
        PrivateDataParser suit = new PrivateDataParser();
        suit.version.number = 1;
        suit.algorithm = z.algorithm;
        suit.privateKey.value = keyData;

        // compute the public key when the source does not carry one
        byte[] publicKey = z.publicKey;
        if (publicKey == null || publicKey.length == 0) {
            PublicKeyBuilder builder = new PublicKeyBuilder();
            builder.setAlgorithm(z.algorithm.oid.id);
            BerStream reader = new BerStream(keyData);
            builder.privateBytes = reader.readBytes();
            builder.compute();
            BerStream writer = new BerStream();
            writer.writeTagged(builder.publicBytes, 129);
            z.publicKey = writer.toByteArray();
        }
        suit.publicKey = z.publicKey;
        return StringUtil.copy(suit.encode());
    }
}
