/*
 * Wraps and unwraps key material with AES key wrap. Wrapping prepends a 64-bit check value (the
 * default IV of 0xA6 bytes) and runs six mixing passes over the 64-bit blocks. Unwrapping reverses
 * the passes and rejects data whose recovered check value differs from the IV. When
 * Defaults.USE_LEGACY is set, both directions go through a JCE Cipher instead, which is kept in
 * the cipher field after first use.
 */
package crypto2;

import app.StringDecoder;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyWrapper
{
  public Cipher cipher;

  public static final byte[] defaultIv = {(byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6,
                                          (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6};


  /**
   * Stores the value big-endian in the eight bytes at offset; for example, 258 gives zeros in the
   * first six bytes, then 0x01 and 0x02.
   */
  public static void writeLong(long value, byte[] buffer, int offset)
  {
    for (int i = 7; i >= 0; i--)
    {
      buffer[offset + i] = (byte) (value & 0xffL);
      value >>>= 8;
    }
  }


  public byte[] wrap(byte[] wrappingKey, byte[] keyData, int pos, int len) throws Exception
  {
    return wrap(wrappingKey, null, keyData, pos, len);
  }


  /**
   * Accepts only whole 64-bit blocks, at least two of them, and an 8-byte IV; a null or empty IV
   * means the default. The result is len + 8 bytes: for a 16-byte key, n is 2 and the output is 24
   * bytes.
   */
  public byte[] wrap(byte[] wrappingKey, byte[] iv, byte[] keyData, int pos, int len) throws Exception
  {
    if (Defaults.USE_LEGACY)
      return transformKey(wrappingKey, iv, keyData, pos, len, true);

    if ((iv == null) || (iv.length == 0))
      iv = defaultIv;

    if ((len < 16) || (len % 8 != 0) || (iv.length != 8))
      throw new FormatException(StringDecoder.decode("", 5));

    AbstractCipherBuilder cipherParams = new AesCipherParams();
    cipherParams.padding = 1;
    cipherParams.tagSize = 2;
    cipherParams.setIv(wrappingKey);
    StreamCipher enc = cipherParams.createEncryptor();

    int dataLen = len + 8;
    byte[] data = new byte[dataLen];
    byte[] temp = new byte[16];

    int n = len / 8;

    System.arraycopy(iv, 0, data, 0, 8);
    System.arraycopy(keyData, pos, data, 8, len);

    // six passes over all 64-bit blocks
    for (int j = 0; j <= 5; j++)
    {
      for (int i = 1; i <= n; i++)
      {
        System.arraycopy(data, 0, temp, 0, 8);
        System.arraycopy(data, i * 8, temp, 8, 8);

        // Each block pair is encrypted in place. Its first half, XORed with the step counter t = i
        // + j*n (1 to 12 for n = 2), becomes the new check value, and its second half replaces
        // block i.
        enc.update(temp, 0, temp.length, temp, 0);

        writeLong(i + (j * n), data, 0);

        for (int k = 0; k < 8; k++)
          data[k] ^= temp[k];

        System.arraycopy(temp, 8, data, i * 8, 8);
      }
    }

    return data;
  }


  public byte[] unwrap(byte[] wrappingKey, byte[] keyData, int pos, int len) throws Exception
  {
    return unwrap(wrappingKey, null, keyData, pos, len);
  }


  /**
   * The input must be the wrapped form, so len includes the 8-byte check value and the result is
   * len - 8 bytes. The passes run in reverse, with counters going down from 6 * blockCount to 1.
   */
  public byte[] unwrap(byte[] wrappingKey, byte[] iv, byte[] keyData, int pos, int len) throws Exception
  {
    if (Defaults.USE_LEGACY)
      return transformKey(wrappingKey, iv, keyData, pos, len, false);

    if ((iv == null) || (iv.length == 0))
      iv = defaultIv;

    if ((len < 16) || (len % 8 != 0) || (iv.length != 8))
      throw new FormatException(StringDecoder.decode("", 25));


    AbstractCipherBuilder cipherParams = new AesCipherParams();
    cipherParams.padding = 1;
    cipherParams.tagSize = 2;
    cipherParams.setIv(wrappingKey);
    StreamCipher dec = cipherParams.createDecryptor();

    byte[] data = new byte[len - 8];
    byte[] temp = new byte[8];
    byte[] result = new byte[16];

    int blockCount = (len / 8) - 1;

    System.arraycopy(keyData, pos, temp, 0, 8);
    System.arraycopy(keyData, pos + 8, data, 0, data.length);

    for (int j = 5; j >= 0; j--)
    {
      for (int i = blockCount; i > 0; i--)
      {
        // Rebuilds the cipher input by undoing the counter XOR on the check value and pairing it
        // with block i before decrypting.
        writeLong((i + (j * blockCount)), result, 0);

        for (int k = 0; k < 8; k++)
          result[k] ^= temp[k];

        System.arraycopy(data, (i - 1) * 8, result, 8, 8);

        dec.update(result, 0, result.length, result, 0);

        System.arraycopy(result, 0, temp, 0, 8);
        System.arraycopy(result, 8, data, (i - 1) * 8, 8);
      }
    }

    // the recovered check block has to equal the IV
    for (int i = 0; i < 8; i++)
    {
      if (iv[i] != temp[i])
        throw new FormatException(StringDecoder.decode("", 5));
    }

    return data;
  }



  // Wraps or unwraps the key through the JCE cipher
  public final byte[] transformKey(byte[] wrappingKey, byte[] iv, byte[] keyData, int pos, int len, boolean enc) throws FormatException
  {
    // Only the default IV, or none, is accepted on this path; any other IV is rejected before the
    // cipher is touched.
    if ((iv != null) && (iv.length != 0) && (!Arrays.equals(defaultIv, iv)))
      throw new ProtocolException(StringDecoder.decode("", 5));

    try
    {
      // Created on first use and kept in the field; later calls re-initialise it for the requested
      // mode.
      if (cipher == null)
        cipher = Cipher.getInstance(StringDecoder.decode("", 2793), StringDecoder.decode("", 20));

      SecretKeySpec wrappingKeySpec = new SecretKeySpec(wrappingKey, StringDecoder.decode("", 245));

      if (enc)
      {
        SecretKeySpec contentKeySpec = new SecretKeySpec(keyData, pos, len, StringDecoder.decode("", 119));

        cipher.init(Cipher.WRAP_MODE, wrappingKeySpec);

        return cipher.wrap(contentKeySpec);
      }
      else
      {
        // Copies the wrapped bytes into an exact-size array when they are a slice, since
        // Cipher.unwrap takes the whole array.
        if ((pos != 0) || (keyData.length != len))
        {
          byte[] newKeyData = new byte[len];
          System.arraycopy(keyData, pos, newKeyData, 0, len);
          keyData = newKeyData;
        }

        cipher.init(Cipher.UNWRAP_MODE, wrappingKeySpec);

        return cipher.unwrap(keyData, StringDecoder.decode("", 1271), Cipher.SECRET_KEY).getEncoded();
      }
    }
    catch (Exception e)
    {
      // Any exception from the provider is rethrown as a FormatException carrying only its
      // message.
      throw new FormatException(e.getMessage());
    }
  }

}
