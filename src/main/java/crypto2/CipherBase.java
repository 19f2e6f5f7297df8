package crypto2;

import app.StringDecoder;

public abstract class CipherBase extends BaseCipher
{
    public KeyGenSettings[] keySizes = null;
    
    public int keySize2;
    public byte[] iv3 = new byte[0];
    public byte[] tag = new byte[0];

    public boolean isKeySizeValid(int keyBits)
    {
        return true;
    }
    
    public void setIv2(byte[] v2)
    {
        this.iv3 = v2.clone();
    }
    
    public void setKeySize2(int keySize) throws CryptoException
    {
        // A non-zero size must appear in one of the allowed ranges
        if(keySize != 0)
        {
            boolean flag = false;
            
            for(int i = 0; i < this.keySizes.length; i++)
            {
                KeyGenSettings range = this.keySizes[i];
                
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
                throw new CryptoException(StringDecoder.decode(0x42, ""));
        }
        
        this.keySize2 = keySize;
    }

    @Override
    public void setKey(byte[] v1)
    {
        key = (byte[])v1.clone();
    }
    
    public boolean setKeyIfValid(byte[] v1)
    {
        if(isKeySizeValid(v1.length * 8))
        {
            key = (byte[])v1.clone();
            return true;
        }
        
        return false;
    }
    
    public abstract Cipher2 createCipher(byte[] iv, byte[] key, byte[] iv2) throws CryptoException;
    public abstract Cipher2 createCipherWithTag(byte[] iv, byte[] key, byte[] iv2, byte[] tag) throws CryptoException;
    
    @Override
    public CipherStream createEncryptor() throws CryptoException
    {
        if(iv == null)
            generateIv();
        
        return createCipher((Integer.parseInt("") != 0) ? null : iv, (Integer.parseInt("") != 0) ? null : key, this.iv3);
    }

    @Override
    public CipherStream createDecryptor() throws CryptoException
    {
        return createCipherWithTag((Integer.parseInt("") != 0) ? null : iv, (Integer.parseInt("") != 0) ? null : key, this.iv3, tag);
    }

    @Override
    public CipherStream createEncryptorWith(byte[] iv, byte[] key) throws CryptoException
    {
        return createCipher(iv, key, this.iv3);
    }

    @Override
    public CipherStream createDecryptorWith(byte[] iv, byte[] key) throws CryptoException
    {
        return createCipherWithTag(iv, key, this.iv3, tag);
    }
}
