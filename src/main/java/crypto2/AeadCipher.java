package crypto2;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM authenticated encryption of one message (the JWE AxxxGCMKW key wrapping): key, IV,
 * additional data and input are set, encrypt() makes the output and the tag, decrypt() checks
 * the tag and makes the output.
 */
public class AeadCipher extends Defaults {
    /** Cipher mode; 6 is GCM, the only one supported. */
    public int mode = 6;
    public TextBuffer key = new TextBuffer();
    public TextBuffer iv = new TextBuffer();
    public TextBuffer tag = new TextBuffer();
    /** Tag length in bits. */
    public int tagBits = 128;
    public byte[] aad = null;
    public byte[] input = new byte[0];
    public byte[] result = new byte[0];

    public AeadCipher(Object listener, Object lock) {
        super(lock);
    }

    /** Checks the mode before a key is set. */
    public void prepare() {
        if (mode != 6)
            throw new ProtocolException(104, "unsupported cipher mode " + mode);
    }

    public void setIv(byte[] value) {
        iv.setBytes(value);
    }

    public void setAad(byte[] value) {
        aad = value;
    }

    public void setInput(byte[] value) {
        input = value != null ? value : new byte[0];
    }

    public byte[] output() {
        return result;
    }

    /** Encrypts the input: output gets the ciphertext, tag the authentication tag. */
    public void encrypt() {
        byte[] out = run(Cipher.ENCRYPT_MODE, input);
        int n = tagBits / 8;
        result = java.util.Arrays.copyOf(out, out.length - n);
        tag.setBytes(java.util.Arrays.copyOfRange(out, out.length - n, out.length));
    }

    /** Decrypts the input and checks the tag; output gets the plaintext. */
    public void decrypt() {
        byte[] t = tag.toBytes();
        byte[] joined = new byte[input.length + t.length];
        System.arraycopy(input, 0, joined, 0, input.length);
        System.arraycopy(t, 0, joined, input.length, t.length);
        result = run(Cipher.DECRYPT_MODE, joined);
    }

    private byte[] run(int direction, byte[] data) {
        prepare();
        try {
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(direction, new SecretKeySpec(key.toBytes(), "AES"), new GCMParameterSpec(tagBits, iv.toBytes()));
            if (aad != null)
                gcm.updateAAD(aad);
            return gcm.doFinal(data);
        } catch (Exception e) {
            throw new ProtocolException(e, 115, ProtocolException.describe(e));
        }
    }
}
