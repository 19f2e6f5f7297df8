package crypto2;

/**
 * RSA-related facade. This class routes the public key operations either to the AsymmetricEngine class
 * or (optionally) to the BlockEngine class.
 */
public class CryptoDispatcher
{
    /**
     * Constructor
     * @param  mode   Unused
     */
    public CryptoDispatcher(final CipherParams engine, final int mode)
    {
        // The engine must be a BlockEngine when Defaults.useOperator is set and an
        // AsymmetricEngine otherwise; the casts below throw ClassCastException on a mismatch.
        this.engine = engine;
    }

    /**
     * Return key size
     */
    public int getSize()
    {
        try
        {
            // FormatException is rewrapped as a ProtocolException.
            return (CryptoUtil.getChecked(engine));
        }
        catch (FormatException e)
        {
            throw new ProtocolException(e);
        }
    }

    /**
     * Reset key data.
     */
    public void reset()
    {
        // The flag is read on every call, so changing it after construction makes the casts fail.
        if (Defaults.useOperator)
        {
            ((BlockEngine)engine).privateKey = null;
            ((BlockEngine)engine).publicKey = null;
        }
        else
            ((AsymmetricEngine)engine).clearKeys();
    }

    /**
     * Sets the RSA parameters from packet content
     */
    public void setParameters(final Packet key) throws FormatException
    {
        if (Defaults.useOperator)
            ((BlockEngine)engine).setKey(key);
        else
            ((AsymmetricEngine)engine).setKeyParameters(key);
    }

    /**
     * Perform encryption with public key
     */
    @SuppressWarnings("cast")
    public byte[] encrypt(final byte[] source, final boolean applePad, final byte[] mgfSeed, final Object rndSrc, final String hashAlg) throws FormatException
    {
        // The same arguments go to either engine.
        if (Defaults.useOperator)
            return (((BlockEngine)engine).wrapKey(source, applePad, mgfSeed, rndSrc, hashAlg));
        else
            return (((AsymmetricEngine)engine).encrypt(source, applePad, mgfSeed, rndSrc, hashAlg));
    }

    /**
     * Perform decryption with private key
     */
    public byte[] process(final byte[] source, final boolean mode, final byte[] mgfSeed, final Object rndDest, final String hashAlg) throws FormatException
    {
        if (Defaults.useOperator)
            return (((BlockEngine)engine).unwrapKey(source, mode, mgfSeed, rndDest, hashAlg));
        else
        {
            byte[] decrBytes = null;
            // mode true selects OAEP decoding; false strips PKCS#1 padding.
            if (mode)
                decrBytes = ((AsymmetricEngine)engine).oaepDecode(source, mgfSeed, rndDest, hashAlg);
            else
                decrBytes = ((AsymmetricEngine)engine).removePkcs1Padding(source);

            return (decrBytes);
        }
    }

    /**
     * Verify message signature
     */
    public boolean verify(final byte[] message, final String digestAlg, final byte[] signature, final boolean useHashId, final int hashLen, final boolean mode) throws FormatException
    {
        // Only the AsymmetricEngine path uses hashLen and mode; digestAlg is passed to it twice.
        if (Defaults.useOperator)
            return (((BlockEngine)engine).verifyMessage(message, digestAlg, signature, useHashId));
        else
            return (((AsymmetricEngine)engine).verify(message, digestAlg, signature, useHashId, digestAlg, hashLen, mode));
    }

    public CipherParams engine = null;
}
