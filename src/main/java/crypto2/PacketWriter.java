package crypto2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * JWE content encryption (RFC 7516, section 5; RFC 7518, section 5): encrypts the plaintext
 * with the content-encryption key into the initialization vector, ciphertext and tag parts of
 * a {@link ContextSet}, and decrypts them again. The additional data is the protected header.
 * "zip":"DEF" compresses the plaintext with raw deflate first.
 */
public class PacketWriter {
    public PacketWriter() {
    }

    /** Encrypts plaintext under cek; fills slotC (iv), slotD (ciphertext) and slotE (tag). */
    public void write(byte[] cek, byte[] plaintext, ContextSet context) {
        MessageRecord header = context.core;
        checkKey(cek, header);
        TextBuffer encodedHeader = new TextBuffer();
        header.writeTo(encodedHeader);
        byte[] aad = encodedHeader.toBytes();
        byte[] data = isDeflated(header) ? deflate(plaintext) : plaintext;
        try {
            if (header.kind <= 2) {
                int half = cek.length / 2;
                byte[] iv = new byte[16];
                Utils.random.nextBytes(iv);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, half, half, "AES"), new IvParameterSpec(iv));
                byte[] ciphertext = aes.doFinal(data);
                context.slotC.setBytes(iv);
                context.slotD.setBytes(ciphertext);
                context.slotE.setBytes(cbcTag(header.kind, Arrays.copyOf(cek, half), aad, iv, ciphertext));
            } else {
                byte[] iv = new byte[12];
                Utils.random.nextBytes(iv);
                Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
                aes.updateAAD(aad);
                byte[] out = aes.doFinal(data);
                context.slotC.setBytes(iv);
                context.slotD.setBytes(Arrays.copyOf(out, out.length - 16));
                context.slotE.setBytes(Arrays.copyOfRange(out, out.length - 16, out.length));
            }
        } catch (ProtocolException e) {
            throw e;
        } catch (Exception e) {
            throw new ProtocolException(e, 114, ProtocolException.describe(e));
        }
    }

    /** Decrypts slotD under cek, checking the tag in slotE; returns the plaintext. */
    public byte[] encode(byte[] cek, ContextSet context) {
        MessageRecord header = context.core;
        checkKey(cek, header);
        byte[] aad = header.typeName.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] iv = context.slotC.toBytes();
        byte[] ciphertext = context.slotD.toBytes();
        byte[] tag = context.slotE.toBytes();
        byte[] data;
        try {
            if (header.kind <= 2) {
                int half = cek.length / 2;
                byte[] expected = cbcTag(header.kind, Arrays.copyOf(cek, half), aad, iv, ciphertext);
                if (!MessageDigest.isEqual(expected, tag))
                    throw new ProtocolException(115, "authentication tag mismatch");
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, half, half, "AES"), new IvParameterSpec(iv));
                data = aes.doFinal(ciphertext);
            } else {
                Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(tag.length * 8, iv));
                aes.updateAAD(aad);
                aes.update(ciphertext);
                data = aes.doFinal(tag);
            }
        } catch (ProtocolException e) {
            throw e;
        } catch (Exception e) {
            throw new ProtocolException(e, 115, ProtocolException.describe(e));
        }
        return isDeflated(header) ? inflate(data) : data;
    }

    private static void checkKey(byte[] cek, MessageRecord header) {
        if (header.kind < 0 || header.kind >= MessageRecord.KIND_NAMES.length)
            throw new ProtocolException(103, header.getKindLabel());
        if (cek == null || cek.length != header.getLength())
            throw new ProtocolException(106, "content encryption key must be " + header.getLength() + " bytes");
    }

    /** AES_CBC_HMAC_SHA2 tag: the first half of HMAC(macKey, aad || iv || ciphertext || AL). */
    private static byte[] cbcTag(int kind, byte[] macKey, byte[] aad, byte[] iv, byte[] ciphertext) throws Exception {
        String name = kind == 0 ? "HmacSHA256" : kind == 1 ? "HmacSHA384" : "HmacSHA512";
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(macKey, name));
        mac.update(aad);
        mac.update(iv);
        mac.update(ciphertext);
        long bits = (long) aad.length * 8;
        byte[] al = new byte[8];
        for (int i = 0; i < 8; i++)
            al[i] = (byte) (bits >>> (56 - 8 * i));
        mac.update(al);
        return Arrays.copyOf(mac.doFinal(), macKey.length);
    }

    private static boolean isDeflated(MessageRecord header) {
        return header.option.equals("DEF");
    }

    private static byte[] deflate(byte[] data) {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished())
            out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new ProtocolException(e, 115, ProtocolException.describe(e));
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
