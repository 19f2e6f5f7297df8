/*
 * Computes an HMAC over a stream of bytes: the key is padded to the block size and masked into an
 * inner and an outer pad, the inner digest hashes the inner pad followed by the message, and the
 * outer digest hashes the outer pad followed by that inner hash. The constructor must run
 * configure, then initDigests, then setKey, because setKey needs the block size, the pad arrays
 * and the inner digest. update buffers input and passes it to the inner digest one full block at a
 * time. finish completes both digests and copies the output into the inherited result array. reset
 * clears the per-message state so a new message, or a new key, can follow.
 */
package crypto2;

import app.StringDecoder;
import app.codec.util.Codec;

public abstract class AbstractHmac extends KeyedParameters {
  /**
   * False until the first update feeds the inner pad into the inner digest. setKey throws while it
   * is true, and only reset sets it back to false. finish leaves it set, so the inner pad is fed
   * again only after reset.
   */
  public boolean initialized = false;
  /**
   * blockSize bytes holding the zero-padded key XOR 0x36. It starts each message in the inner
   * digest.
   */
  public byte[] ipad;
  /**
   * blockSize bytes holding the zero-padded key XOR 0x5c. finish feeds it to the outer digest
   * before the inner hash.
   */
  public byte[] opad;
  public String algorithm;
  /**
   * Holds the current partial block. It is allocated with blockSize bytes on the first update
   * after construction or reset. Between calls bufferPos is below blockSize, because a full buffer
   * is flushed at once.
   */
  public byte[] buffer = null;
  public int bufferPos = 0;
  public BufferedTransform innerDigest = null;
  public BufferedTransform outerDigest = null;
  /**
   * Overwritten by configure. It sets the length of both pads and the key length above which
   * setKey hashes the key.
   */
  public int blockSize = 64;

  public AbstractHmac(String algorithm, byte[] key) throws FormatException {
    configure(algorithm);
    initDigests(algorithm);
    setKey(key);
  }

  /**
   * Matches the name case-insensitively against the known names and picks a 64- or 128-byte block.
   * It then allocates fresh zeroed pads of that length, so a block size of 128 gives two 128-byte
   * arrays.
   */
  public void configure(String name) throws FormatException {
    if (Base64Utils.equalsIgnoreCaseStr(name, StringDecoder.decode(15, ""))) {
      this.blockSize = 64;
    } else if (name.equalsIgnoreCase(StringDecoder.decode(693, ""))) {
      this.blockSize = 64;
    } else if (name.equalsIgnoreCase(StringDecoder.decode(-37, ""))) {
      this.blockSize = 64;
    } else if (name.equalsIgnoreCase(StringDecoder.decode(15, ""))) {
      this.blockSize = 128;
    } else if (name.equalsIgnoreCase(StringDecoder.decode(3, ""))) {
      this.blockSize = 128;
    } else if (name.equalsIgnoreCase(StringDecoder.decode(147, ""))) {
      this.blockSize = 64;
    } else {
      // Any name that none of the branches matches is rejected, with a message that ends in the
      // given name.
      if (!name.equalsIgnoreCase(StringDecoder.decode(78, ""))) {
        throw new FormatException(Codec.appendDecodedIntString(4, "",
            new StringBuilder().append(StringDecoder.decode(-88, "")).append(name)));
      }
      this.blockSize = 64;
    }
    if (Integer.parseInt("0") == 0) {
      this.ipad = new byte[this.blockSize];
    }
    this.opad = new byte[this.blockSize];
  }

  /**
   * Stores the name and builds separate inner and outer digests for it. It clears initialized and
   * sizes the output from the outer digest.
   */
  public void initDigests(String name) throws FormatException {
    this.algorithm = name;
    String flag = "0";
    int step;
    AbstractHmac innerTarget;
    AbstractHmac innerFactory;
    AbstractHmac innerSource;
    if (Integer.parseInt("0") != 0) {
      step = 9;
      innerTarget = null;
      innerFactory = null;
      innerSource = null;
    } else {
      step = 5;
      flag = "0";
      innerTarget = this;
      innerFactory = this;
      innerSource = this;
    }
    int next;
    String nextFlag;
    if (step != 0) {
      innerTarget.innerDigest = innerFactory.createDigest(innerSource.algorithm);
      next = 0;
      nextFlag = "0";
    } else {
      step += 7;
      next = step;
      nextFlag = flag;
    }
    AbstractHmac outerTarget;
    AbstractHmac outerFactory;
    AbstractHmac outerSource;
    if (Integer.parseInt(nextFlag) != 0) {
      next += 8;
      outerTarget = null;
      outerFactory = null;
      outerSource = null;
    } else {
      next += 2;
      nextFlag = "0";
      outerTarget = this;
      outerFactory = this;
      outerSource = this;
    }
    if (next != 0) {
      outerTarget.outerDigest = outerFactory.createDigest(outerSource.algorithm);
      next = 0;
      nextFlag = "0";
    } else {
      next += 8;
    }
    if (Integer.parseInt(nextFlag) != 0) {
      next += 5;
    } else {
      this.initialized = false;
      next += 11;
      nextFlag = "0";
    }
    String sizeFlag;
    AbstractHmac holder;
    BufferedTransform digest;
    if (next != 0) {
      digest = this.outerDigest;
      sizeFlag = "0";
      holder = this;
      next = 0;
    } else {
      next += 12;
      holder = null;
      digest = null;
      sizeFlag = nextFlag;
    }
    int sizeStep;
    if (Integer.parseInt(sizeFlag) != 0) {
      sizeStep = next + 12;
    } else {
      // The value CryptoUtil.getRounds returns for the outer digest is kept in offset. finish
      // later copies offset / 8 bytes of the outer hash.
      holder.offset = CryptoUtil.getRounds(digest);
      sizeStep = next + 9;
      holder = this;
    }
    int bits;
    int divisor;
    if (sizeStep != 0) {
      bits = this.offset;
      divisor = 8;
    } else {
      bits = 1;
      divisor = 0;
    }
    // The output array is offset / 8 bytes long, so an offset of 256 gives a 32-byte result.
    holder.result = new byte[bits / divisor];
  }

  /**
   * Subclasses may override this to supply a different transform for both the inner and the outer
   * digest.
   */
  public BufferedTransform createDigest(String name) throws FormatException {
    return CryptoUtil.getCipher(name);
  }

  /**
   * Builds both pads from the key. It works only before the first update of a message, that is
   * after construction or reset, and otherwise throws FormatException.
   */
  @Override
  public void setKey(byte[] key) throws FormatException {
    if (!this.initialized) {
      // With a null key both pads end up as pure constant bytes (0x36 and 0x5c).
      if (key == null) {
        this.key = new byte[0];
      } else if (key.length > this.blockSize) {
        this.key = this.innerDigest.processAll(key);
      } else {
        // Copying the array means later changes the caller makes to their array do not alter the
        // pads.
        this.key = key.clone();
      }
      // Clear both pads before the key is copied in
      for (int i = 0; i < this.blockSize; i++) {
        byte[] inner = this.ipad;
        int index;
        byte[] outer;
        if (Integer.parseInt("0") != 0) {
          index = 1;
          outer = null;
        } else {
          outer = this.opad;
          index = i;
        }
        // Zeroing both pads first means bytes from an earlier, longer key cannot remain beyond the
        // end of a new key.
        outer[i] = 0;
        inner[index] = 0;
      }
      byte[] source = this.key;
      String flag = "0";
      int step;
      int sourcePos;
      byte[] innerPad;
      if (Integer.parseInt("0") != 0) {
        step = 10;
        sourcePos = 1;
        innerPad = null;
      } else {
        sourcePos = 0;
        innerPad = this.ipad;
        step = 11;
        flag = "0";
      }
      int next;
      String nextFlag;
      int innerPos;
      byte[] lengthSource;
      if (step != 0) {
        next = 0;
        nextFlag = "0";
        innerPos = 0;
        lengthSource = this.key;
      } else {
        next = step + 5;
        innerPos = 1;
        lengthSource = null;
        nextFlag = flag;
      }
      int copyStep;
      KeyedParameters keyOwner;
      if (Integer.parseInt(nextFlag) != 0) {
        copyStep = next + 4;
        keyOwner = null;
      } else {
        // Places the key at the start of the inner pad, and bytes past key.length stay zero. A
        // 20-byte key in a 64-byte block leaves bytes 20 to 63 as zero.
        System.arraycopy(source, sourcePos, innerPad, innerPos, lengthSource.length);
        copyStep = next + 2;
        nextFlag = "0";
        keyOwner = this;
      }
      byte[] keyCopy;
      int keyPos;
      AbstractHmac padOwner;
      if (copyStep != 0) {
        keyCopy = keyOwner.key;
        keyPos = 0;
        nextFlag = "0";
        padOwner = this;
      } else {
        keyCopy = null;
        keyPos = 1;
        padOwner = null;
      }
      byte[] outerPad;
      int outerPos;
      KeyedParameters lengthOwner;
      if (Integer.parseInt(nextFlag) != 0) {
        outerPad = null;
        outerPos = 1;
        lengthOwner = null;
      } else {
        outerPad = padOwner.opad;
        outerPos = 0;
        lengthOwner = this;
      }
      // Places the same key bytes at the start of the outer pad.
      System.arraycopy(keyCopy, keyPos, outerPad, outerPos, lengthOwner.key.length);
      // Mask the pads with the HMAC inner (0x36) and outer (0x5c) constants
      for (int i = 0; i < this.blockSize; i++) {
        byte[] pad = this.ipad;
        int index;
        byte value;
        if (Integer.parseInt("0") != 0) {
          index = 1;
          value = 0;
        } else {
          value = pad[i];
          index = i;
        }
        // A key byte of 0x01 becomes 0x37 in the inner pad and 0x5d in the outer pad. A zero byte
        // becomes 0x36 and 0x5c.
        byte masked = (byte) (value ^ 0x36);
        if (Integer.parseInt("0") == 0) {
          pad[index] = masked;
          pad = this.opad;
        }
        pad[i] ^= 0x5c;
      }
      return;
    }
    // Reached only when a message has already started, because the key cannot change mid-message.
    throw new FormatException(StringDecoder.decode("", 123));
  }

  /**
   * Clears initialized and the buffered byte count and resets both digests, so the next update
   * starts a new message. setKey is allowed again after this.
   */
  @Override
  public void reset() throws FormatException {
    boolean cleared = false;
    int step;
    if (Integer.parseInt("0") != 0) {
      step = 5;
    } else {
      this.initialized = cleared;
      step = 6;
    }
    int start = 0;
    BufferedTransform inner;
    if (step != 0) {
      this.bufferPos = start;
      inner = this.innerDigest;
    } else {
      inner = null;
    }
    inner.reset();
    this.outerDigest.reset();
  }

  /**
   * Appends length bytes of input, starting at index inLen, to the message. The first call after
   * construction or reset first starts the inner digest with the inner pad. With length 0 only
   * that first-call setup happens.
   */
  @Override
  public void update(byte[] input, int inLen, int length) throws FormatException {
    if (!this.initialized) {
      // Start the inner digest with the inner pad on first use
      BufferedTransform inner = this.innerDigest;
      String flag = "0";
      int step;
      if (Integer.parseInt("0") != 0) {
        step = 6;
      } else {
        // Resetting the inner digest first discards anything hashed before the inner pad.
        inner.reset();
        inner = this.innerDigest;
        step = 15;
        flag = "0";
      }
      byte[] pad;
      String nextFlag;
      if (step != 0) {
        pad = this.ipad;
        step = 0;
        nextFlag = "0";
      } else {
        step += 14;
        pad = null;
        nextFlag = flag;
      }
      int padPos = 0;
      int padLength;
      AbstractHmac padOwner;
      if (Integer.parseInt(nextFlag) != 0) {
        step += 8;
        padPos = 1;
        padLength = 1;
        padOwner = null;
      } else {
        padLength = this.blockSize;
        step += 6;
        nextFlag = "0";
        padOwner = this;
      }
      if (step != 0) {
        // The whole inner pad, blockSize bytes, goes in as the first block of the inner hash.
        inner.update(pad, padPos, padLength, padOwner.ipad, 0);
        nextFlag = "0";
      }
      AbstractHmac bufferOwner;
      AbstractHmac sizeOwner;
      if (Integer.parseInt(nextFlag) != 0) {
        bufferOwner = null;
        sizeOwner = null;
      } else {
        bufferOwner = this;
        sizeOwner = this;
      }
      // A new buffer is allocated on each new message, so bytes held before a reset are discarded.
      bufferOwner.buffer = new byte[sizeOwner.blockSize];
      this.initialized = true;
    }
    int done = 0;
    while (done < length) {
      byte[] current = this.buffer;
      int capacity;
      int used;
      if (Integer.parseInt("0") != 0) {
        capacity = 1;
        used = 1;
      } else {
        capacity = current.length;
        used = this.bufferPos;
      }
      int free = capacity - used;
      String flag = "0";
      int step;
      int chunk;
      if (Integer.parseInt("0") != 0) {
        step = 14;
        chunk = 1;
      } else {
        // Copies whichever is smaller, the room left in the buffer or the input still pending.
        // With a 64-byte block, bufferPos 60 and 10 input bytes, 4 bytes fill and flush the block,
        // and the next pass stores 6 bytes, leaving bufferPos at 6.
        chunk = Math.min(free, length - done);
        step = 5;
        flag = "0";
      }
      if (step != 0) {
        System.arraycopy(input, inLen + done, this.buffer, this.bufferPos, chunk);
        step = 0;
        flag = "0";
      } else {
        step += 9;
      }
      AbstractHmac posOwner;
      int pos;
      if (Integer.parseInt(flag) != 0) {
        step += 7;
        posOwner = null;
        pos = 1;
      } else {
        pos = this.bufferPos;
        step += 11;
        flag = "0";
        posOwner = this;
      }
      if (step != 0) {
        posOwner.bufferPos = pos + chunk;
        step = 0;
        flag = "0";
      } else {
        step += 15;
      }
      if (Integer.parseInt(flag) != 0) {
        step += 11;
        done = 1;
      } else {
        done += chunk;
        step += 8;
      }
      int filled;
      if (step != 0) {
        filled = this.bufferPos;
      } else {
        filled = done;
        done = 1;
      }
      // Feed a full block to the inner digest
      if (filled == this.buffer.length) {
        BufferedTransform inner = this.innerDigest;
        String blockFlag = "0";
        int blockStep;
        byte[] block;
        if (Integer.parseInt("0") != 0) {
          blockStep = 10;
          block = null;
        } else {
          block = this.buffer;
          blockStep = 12;
          blockFlag = "0";
        }
        int blockPos = 0;
        int blockLength;
        String lengthFlag;
        if (blockStep != 0) {
          blockLength = this.buffer.length;
          lengthFlag = "0";
        } else {
          blockPos = 1;
          blockLength = 1;
          lengthFlag = blockFlag;
        }
        byte[] target;
        if (Integer.parseInt(lengthFlag) != 0) {
          target = null;
        } else {
          target = this.buffer;
        }
        inner.update(block, blockPos, blockLength, target, 0);
        // The position goes back to zero after each flush, so later bytes start a new block.
        this.bufferPos = 0;
      }
    }
  }

  /**
   * Completes the inner digest with the buffered tail, then hashes the outer pad followed by the
   * inner hash in the outer digest. It copies offset / 8 bytes of that into result. It does not
   * clear initialized, so reset is needed before the next message.
   */
  @Override
  public byte[] finish() throws FormatException {
    BufferedTransform inner = this.innerDigest;
    String flag = "0";
    int step;
    byte[] pending;
    if (Integer.parseInt("0") != 0) {
      step = 5;
      pending = null;
    } else {
      pending = this.buffer;
      step = 12;
      flag = "0";
    }
    int start = 0;
    int next;
    if (step != 0) {
      // The tail passed here holds 0 to blockSize - 1 bytes, because full blocks were already
      // flushed in update.
      inner.doFinal(pending, start, this.bufferPos);
      next = 0;
      flag = "0";
    } else {
      next = step + 12;
    }
    AbstractHmac posOwner;
    if (Integer.parseInt(flag) != 0) {
      next += 5;
      posOwner = null;
    } else {
      next += 2;
      flag = "0";
      posOwner = this;
    }
    int cleared = 0;
    String innerFlag;
    BufferedTransform finishedInner;
    if (next != 0) {
      posOwner.bufferPos = cleared;
      finishedInner = this.innerDigest;
      innerFlag = "0";
      next = 0;
    } else {
      next += 12;
      finishedInner = null;
      innerFlag = flag;
    }
    AbstractHmac outerOwner;
    byte[] innerHash;
    if (Integer.parseInt(innerFlag) != 0) {
      next += 9;
      outerOwner = null;
      innerHash = null;
    } else {
      // The inner hash is read from the finished inner digest and becomes the input of the outer
      // hash.
      innerHash = CryptoUtil.getKeyData(finishedInner);
      next += 5;
      innerFlag = "0";
      outerOwner = this;
    }
    if (next != 0) {
      // Resetting the outer digest keeps state from an earlier finish out of this result.
      outerOwner.outerDigest.reset();
      next = 0;
      innerFlag = "0";
      outerOwner = this;
    } else {
      next += 7;
    }
    // Restart the outer digest with the outer pad, then add the inner hash
    BufferedTransform outer;
    byte[] pad;
    if (Integer.parseInt(innerFlag) != 0) {
      next += 5;
      outer = null;
      pad = null;
    } else {
      outer = outerOwner.outerDigest;
      pad = this.opad;
      next += 6;
      innerFlag = "0";
    }
    int padPos;
    int padLength;
    int padStep;
    String padFlag;
    if (next != 0) {
      padPos = 0;
      padLength = this.blockSize;
      padStep = 0;
      padFlag = "0";
    } else {
      padStep = next + 8;
      padPos = 1;
      padLength = 1;
      padFlag = innerFlag;
    }
    byte[] padTarget;
    if (Integer.parseInt(padFlag) != 0) {
      padStep += 11;
      padTarget = null;
    } else {
      padTarget = this.opad;
      padStep += 2;
      padFlag = "0";
    }
    int targetPos = 0;
    int hashStep;
    AbstractHmac hashOwner;
    if (padStep != 0) {
      outer.update(pad, padPos, padLength, padTarget, targetPos);
      hashStep = 0;
      padFlag = "0";
      hashOwner = this;
    } else {
      hashStep = padStep + 7;
      hashOwner = null;
    }
    if (Integer.parseInt(padFlag) != 0) {
      hashStep += 4;
    } else {
      // The inner hash is the last input to the outer digest, and this call completes it.
      hashOwner.outerDigest.doFinal(innerHash, 0, innerHash.length);
      hashStep += 15;
      padFlag = "0";
    }
    BufferedTransform finishedOuter;
    int resultStep;
    if (hashStep != 0) {
      finishedOuter = this.outerDigest;
      resultStep = 0;
      padFlag = "0";
    } else {
      resultStep = hashStep + 7;
      finishedOuter = null;
    }
    int resultPos;
    AbstractHmac resultOwner;
    byte[] result;
    if (Integer.parseInt(padFlag) != 0) {
      resultStep += 10;
      resultPos = 1;
      resultOwner = null;
      result = null;
    } else {
      result = CryptoUtil.getKeyData(finishedOuter);
      resultPos = 0;
      resultStep += 5;
      padFlag = "0";
      resultOwner = this;
    }
    byte[] target;
    int outputPos;
    AbstractHmac bitsOwner;
    if (resultStep != 0) {
      target = resultOwner.result;
      outputPos = 0;
      padFlag = "0";
      bitsOwner = this;
    } else {
      target = null;
      outputPos = 1;
      bitsOwner = null;
    }
    int outputLength;
    if (Integer.parseInt(padFlag) != 0) {
      outputLength = 1;
    } else {
      // The copy length matches the size initDigests gave to result, which is offset / 8 bytes.
      outputLength = bitsOwner.offset / 8;
    }
    System.arraycopy(result, resultPos, target, outputPos, outputLength);
    // The shared result field is returned itself, so the next finish overwrites the bytes the
    // caller holds.
    return this.result;
  }
}
