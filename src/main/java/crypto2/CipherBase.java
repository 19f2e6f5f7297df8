/*
 * Holds key-size rules, a second IV and a tag for cipher builders, and turns them into encryptors
 * and decryptors through two abstract factory methods that subclasses implement. The no-argument
 * create methods use the inherited iv and key, while the two-argument ones take them as
 * parameters. Both kinds always pass the current iv3, and the decryptors also pass the tag, so
 * setIv2 and the tag must be set before a create call.
 */
package crypto2;

import app.StringDecoder;

public abstract class CipherBase extends AbstractCipherBuilder
{
    /**
     * Each triple is read as first, last and step. For example, (128, 256, 64) allows 128, 192 and
     * 256. The step must be positive for the scan in setKeySize2 to end.
     */
    public IntTriple[] keySizes = null;
    
    public int keySize2;
    public byte[] iv3 = new byte[0];
    public byte[] tag = new byte[0];

    /**
     * Accepts every size here. Because the method is not final, a subclass can override it to make
     * setKeyIfValid reject keys.
     */
    public boolean isKeySizeValid(int keyBits)
    {
        return true;
    }
    
    public void setIv2(byte[] v2)
    {
        this.iv3 = v2.clone();
    }
    
    /**
     * A size of zero skips the check and is stored as is. If keySizes is still null, any non-zero
     * size throws NullPointerException.
     */
    public void setKeySize2(int keySize) throws FormatException
    {
        // A non-zero size must appear in one of the allowed ranges
        if(keySize != 0)
        {
            boolean flag = false;
            
            for(int i = 0; i < this.keySizes.length; i++)
            {
                IntTriple range = this.keySizes[i];
                
                for(int x = range.first; x <= range.second; x += range.third)
                {
                    if(x == keySize)
                    {
                        flag = true;
                        break;
                    }
                }
                
                if(flag)
                    break;
            }
            
            if(!flag)
                throw new FormatException(StringDecoder.decode(0x42, ""));
        }
        
        this.keySize2 = keySize;
    }

    @Override
    public void setKey(byte[] v1)
    {
        key = v1.clone();
    }
    
    public boolean setKeyIfValid(byte[] v1)
    {
        // The key length is converted from bytes to bits, so a 16-byte key is checked as 128.
        if(isKeySizeValid(v1.length * 8))
        {
            key = v1.clone();
            return true;
        }
        
        return false;
    }
    
    public abstract BytesHolder createCipher(byte[] iv, byte[] key, byte[] iv2) throws FormatException;
    public abstract BytesHolder createCipherWithTag(byte[] iv, byte[] key, byte[] iv2, byte[] tag) throws FormatException;
    
    @Override
    public StreamCipher createEncryptor() throws FormatException
    {
        // An IV is generated only on the encrypt path. Decryption uses whatever iv is already set.
        if(iv == null)
            generateIv();
        
        // Integer.parseInt("0") is zero, so the null branches never run and the inherited iv and
        // key are passed.
        return createCipher((Integer.parseInt("0") != 0) ? null : iv, (Integer.parseInt("0") != 0) ? null : key, this.iv3);
    }

    @Override
    public StreamCipher createDecryptor() throws FormatException
    {
        return createCipherWithTag((Integer.parseInt("0") != 0) ? null : iv, (Integer.parseInt("0") != 0) ? null : key, this.iv3, tag);
    }

    @Override
    public StreamCipher createEncryptor(byte[] iv, byte[] key) throws FormatException
    {
        return createCipher(iv, key, this.iv3);
    }

    @Override
    public StreamCipher createDecryptor(byte[] iv, byte[] key) throws FormatException
    {
        return createCipherWithTag(iv, key, this.iv3, tag);
    }
}
