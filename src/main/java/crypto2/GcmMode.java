/*
 * Authenticated stream encryption: a ChaChaCipher keystream transforms the data while GHash
 * accumulates a tag over the AAD, the data and both lengths. Callers set parameters with init or
 * reset, pass data through process any number of times and end with doFinal. doFinal pads, appends
 * the lengths and digests, then either writes the tag or compares it. The state field drives the
 * sequence: any value other than 2 makes the next process call rebuild the keystream and hash keys
 * and absorb the AAD, and doFinal sets it back to 0.
 */
package crypto2;

import app.StringDecoder;

public class GcmMode
{
    /** Stream cipher state for the data, GHash state for authentication. */
    public ChaChaCipher ctrState  = new ChaChaCipher();
    public GHash         blockCipher = new GHash();
    /**
     * 0 before setup, 1 once the AAD is absorbed (process moves it on to 2 at once), 2 while data
     * is being handled.
     */
    public int      state       = 0;

    /* Bytes of data processed. */
    public long totalLength = 0;

    /* Running state */
    public boolean encrypt = true;
    public byte[]  tag     = new byte[16];
    public int     tagLength = 128; // Bits
    public byte[]  aad     = null;
    public byte[]  nonce     = null;
    public byte[]  key     = null;
    public long    initialCounter = 0;
    /**
     * When true, process skips the AAD zero padding and doFinal skips the data padding and both
     * length blocks.
     */
    public boolean finalized = false;

    /**
     * Writes bits as 8 little-endian bytes, low word first; e.g. 300 (0x12C) gives 2C 01 00 00 00
     * 00 00 00.
     */
    public static void putLengthBytes(byte[] dest, long bits)
    {
        // Little-endian: low 32 bits first, then high 32 bits
        int high = (int) (bits >> 32);
        if (dest == null || dest.length < 8)
        {
            dest = new byte[8];
        }

        for (int i = 0; i < 4; i++)
        {
            dest[i] = (byte) (bits >> (i * 8));
        }

        for (int i = 0; i < 4; i++)
        {
            dest[i + 4] = (byte) (high >> (i * 8));
        }
    }

    public GcmMode()
    {
        /* Reset both cipher states and all parameters. */
        ctrState.reset();
        blockCipher.reset();
        state = 0;
        totalLength = 0;
        encrypt = true;
        tag          = new byte[16];
        tagLength    = 128;
        aad          = null;
        nonce          = null;
        key          = null;
        initialCounter = 0;
        finalized = false;
    }

    /**
     * Stores every parameter and clears only GHash; the keystream is set up by the next process
     * call when state is not 2.
     */
    public void init(byte[] key, byte[] nonce, byte[] aad, byte[] tag, int tagLength, long initialCounter, boolean encrypt)
    {
        this.key       = key;
        this.nonce      = nonce;
        this.aad       = aad;
        this.tag       = tag;
        this.tagLength = tagLength;
        this.initialCounter = initialCounter;
        this.encrypt = encrypt;

        // GHash
        blockCipher.reset();
    }

    /**
     * Starts a new message under the same key and initialCounter, clearing both states, the byte
     * count and state so the next process call re-derives everything from the new nonce.
     */
    public void reset(byte[] nonce, byte[] aad, byte[] tag, int tagLength)
    {
        this.nonce      = nonce;
        this.aad       = aad;
        this.tag       = tag;
        this.tagLength = tagLength;

        ctrState.reset();
        blockCipher.reset();

        totalLength = 0;
        state       = 0;
    }

    /* ===============================  */
    /* ============ process ========== */
    /* ===============================  */

    public final byte[] process(byte[] inBuf, boolean encrypt) throws Exception
    {
        byte[]  r = null;
        int aadLengthMod16 = 0;
        // Setup runs on the first call after construction, reset or doFinal; later calls go
        // straight to the data and continue the same keystream.
        if( this.state != 2 )
        {
            // One 64-byte keystream block: bytes 0 to 15 feed table, bytes 16 to 31 feed altTable,
            // and the rest is not read.
            byte[] subKey = new byte[64];

            ChaChaCipher.setupKey(ctrState.state, this.key, this.nonce, this.initialCounter);

            /* Generate the one-time key block. */
            this.ctrState.update( subKey );

            // Initialize GHash from subkey
            blockCipher.update(subKey, 0, 16, blockCipher.table);
            blockCipher.update(subKey, 16, 16, blockCipher.altTable);

            // Clears the top four bits of every table word and the low two bits of words 1 to 3;
            // e.g. 0xFFFFFFFF in word 1 becomes 0x0FFFFFFC.
            blockCipher.table[0] = (blockCipher.table[0] & (0x0FFFFFFF)); blockCipher.table[1] = (blockCipher.table[1] & (0x0FFFFFFC));
			blockCipher.table[2] = (blockCipher.table[2] & (0x0FFFFFFC)); blockCipher.table[3] = (blockCipher.table[3] & (0x0FFFFFFC));

            this.state = 0;

            // aad must be non-null here; 20 bytes of AAD give 4, so 12 zero bytes follow to
            // complete the 16-byte block.
            aadLengthMod16 = ((aad.length % 16) );

            /* Process AAD. */
			blockCipher.update(this.aad, 0, this.aad.length, blockCipher);

            if( (aadLengthMod16) > 0 && !this.finalized )
            {
                byte[] tmpPad = new byte[ 16 - aadLengthMod16];
                blockCipher.update( tmpPad, 0, tmpPad.length, blockCipher);
            }

            this.state = 1;
        }

        if(this.state == 1)
        {
            this.state = 2;
        }

        if( this.state == 2 )
        {
            byte[] zero = new byte[0];
            // A null buffer is treated as empty, so totalLength grows by 0 and nothing is hashed.
            if( inBuf == null )
            {
                inBuf = zero;
            }

            totalLength += inBuf.length;

            // The returned array is inBuf itself, so the keystream is applied in place; this order
            // makes GHash see the ciphertext in both directions.
            if( encrypt )
            {
                /* Stream first, then hash the output. */
                this.ctrState.update( inBuf );
                blockCipher.update(inBuf, 0, inBuf.length, blockCipher);
            }
            else
            {
                /* Hash the input first, then stream. */
                blockCipher.update( inBuf, 0, inBuf.length, blockCipher );
                this.ctrState.update( inBuf );
            }

            r = inBuf;
        }
        else
        {
            throw new FormatException(StringDecoder.decode("", 1485));
        }

        return r;
    }

    /* ===============================  */
    /* ============ doFinal ========== */
    /* ===============================  */

    public final byte[] doFinal( byte[] inBuf, int inOff, int inLen, byte[] outBuf, boolean encrypt) throws Exception
    {
        byte[]       ret = null;

        /* Bounds check. */
        if((inOff + inLen) > inBuf.length)
        {
            throw new Exception(StringDecoder.decode("", 3));
        }

        /* Temporary buffer for process(). */
        byte[] tmp = new byte[inLen];

        /* Copy the input range into it. */
        System.arraycopy( inBuf, inOff, tmp, 0, inLen);
		
        /* Process input. */
        ret = this.process( tmp, encrypt);

        if( this.state == 2 )
        {
            if( !this.finalized )
            {
                /*
                 * Finalize: pad the data -> AAD byte length -> data byte length.
                 */
                byte[] lengthBuf = new byte[ 0x08];  /* 64-bit length. */
                // Example: 37 data bytes give 5, so 11 zero bytes pad the data to a 16-byte
                // boundary.
                int dataLengthMod16 = (int)(this.totalLength % 16) ;
                if( dataLengthMod16 > 0 )
                {
                    byte[] tmpPad = new byte[ 16 - dataLengthMod16];
                    blockCipher.update( tmpPad, 0, tmpPad.length, blockCipher);
                }

                /* AAD byte length. */
                putLengthBytes(lengthBuf, (this.aad.length));
                // Each length goes in as its own 8-byte block; reusing lengthBuf works because
                // putLengthBytes overwrites all eight bytes.
                blockCipher.update(lengthBuf, 0, lengthBuf.length, blockCipher);

                /* Data byte length. */
                putLengthBytes(lengthBuf, totalLength);
                blockCipher.update(lengthBuf, 0, lengthBuf.length, blockCipher);
            }
        }
        else
        {
            throw new FormatException(StringDecoder.decode("", 1479));
        }

        // The digest covers everything absorbed since setup: AAD, its pad, data, data pad and the
        // two lengths.
        blockCipher.result = blockCipher.digest(blockCipher);

        if( encrypt )
        {
            if( this.tag == null)
            {
                // tagLength 128 gives a 16-byte tag; only the first tagLength/8 bytes of the
                // digest are copied.
                this.tag = new byte[this.tagLength / 0x08];
            }

            /* Copy the leading tag bytes of the digest. */
            System.arraycopy(blockCipher.result, 0 , this.tag, 0, (this.tagLength / 0x08));
        }
        else
        {
            if( outBuf != null && outBuf.length > 0 )
            {
                // outBuf holds the expected tag and is compared against the whole digest. A
                // mismatch throws code 2001, and a null or empty outBuf throws FormatException.
                if (!java.security.MessageDigest.isEqual(outBuf, this.blockCipher.result))
                {
					throw new ProtocolException(2001, StringDecoder.decode("", 35));
				}
			} else {
				throw new FormatException(StringDecoder.decode("", 177));
			}

        }

        /* Reset */
        this.state = 0;

        // With state at 0, the next process call re-derives the keys and absorbs the AAD again;
        // totalLength is not cleared here.
        return ret;
    }
}
