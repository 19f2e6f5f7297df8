/*
 * Adapts an InflaterEngine into an InputStream. read takes output from the engine and, when the
 * engine yields nothing, refills it from source one chunk at a time. An optional Checksum is
 * updated with what each inflate call produces, and close compares it with filterState when that
 * is non-zero. position counts bytes taken from source, including those readBlock reads directly.
 * readBlock bypasses inflation, taking raw bytes first from the engine's bit reader and then from
 * source.
 */
package crypto2;

import java.io.IOException;
import java.io.InputStream;

public class TransformInputStream extends InputStream implements ByteSource {

  public boolean        closed;
  public InflaterEngine pipe;
  public byte[]         chunk;
  public int            lastCount;
  /**
   * fillBuffer adds lastCount to this, so a read that hits end of stream subtracts 1.
   */
  public long           position     = 0;
  public Checksum       filter       = null;
  /**
   * Expected checksum value; 0 turns off the check in close.
   */
  public int            filterState  = 0;
  public byte[]         singleByte   = new byte[1];
  /**
   * close closes source only when this is true, and both constructors leave it false.
   */
  public boolean        ownsSource   = false;
  public InputStream    source;
  public boolean        atEnd        = false;
  /**
   * When true, fillBuffer returns 0 on an empty or ended read without passing the end to the
   * engine.
   */
  public boolean        stopOnEmpty  = false;

  public TransformInputStream(InputStream stream) {
    super();
    source = stream;
    pipe = new InflaterEngine();
    lastCount = 0;
    chunk = new byte[4096];
    closed = false;
  }

  public TransformInputStream(InputStream stream, InflaterEngine engine,
      int bufferSize) {
    super();
    source = stream;
    pipe = engine;
    lastCount = 0;
    chunk = new byte[bufferSize];
    filterState = 0;
    closed = false;
  }

  public void flushBuffer() throws 
      IOException {
    // Nothing to do by default.
  }

  @Override
  public int available() throws 
      IOException {
    // Returns 1 while the engine is unfinished, as a flag rather than a byte count.
    if (!closed)
      return pipe.finished() ? 0 : 1;
    throw new IOException(app.StringDecoder.decode(
        "", 190));
  }

  @Override
  public void close() throws 
      IOException {
    if (closed)
      return;
    // A mismatch raises code 127 before closed is set, so the stream stays open.
    if (filterState != 0 && filter != null && filterState != filter.getValue())
      throw new ProtocolException(127, app.StringDecoder.decode("", 6));
    // flushBuffer does nothing here and is called only after the engine has finished.
    if (pipe.finished())
      flushBuffer();
    if (ownsSource)
      source.close();
    closed = true;
  }

  public int fillBuffer() throws 
      IOException {
    lastCount = 
        source.read(chunk, 0, chunk.length);
    position = 
        position + lastCount;
    // This check comes before end handling, so with stopOnEmpty set, handleEndOfStream is never
    // reached.
    if (stopOnEmpty && lastCount <= 0)
      return 0;
    // A zero-byte read still hands an empty range to the engine and returns 0.
    if (lastCount >= 0) {
      if (lastCount > -1)
        pipe.setInput(chunk, 0, lastCount);
      return lastCount;
    }
    pipe.handleEndOfStream();
    return lastCount;
  }

  @Override
  public int read() throws 
      IOException {
    // Masking keeps byte 0xFF as 255, so it cannot be mistaken for the -1 end marker.
    return read(singleByte, 0, 1) > 0 ? singleByte[0] & 255 : -1;
  }

  @Override
  public int read(byte[] out, int offset, int length) throws 
      IOException {
    if (closed)
      throw new IOException(app.StringDecoder.decode(39, ""));
    if (offset < 0 || offset + length > out.length) {
      throw new ArrayIndexOutOfBoundsException(
          app.StringDecoder.decode(162, ""));
    }
    if (length == 0)
      return 0;

    while (true) {
      // Each pass first drains what the engine already holds and refills only when it returns
      // nothing.
      int n = pipe.inflate(out, offset, length);
      if (filter != null) {
        filter.update(out, offset, n);
      }
      if (n > 0)
        return n;

      if (pipe.finished())
        return -1;
      // The engine produced nothing although its bit reader still has input left; this is treated
      // as a format error with code 199.
      if (!pipe.bitReader.atEnd())
        throw new ProtocolException(199, app.StringDecoder.decode(33, ""));

      try {
        // Returns 0 only when fillBuffer gave 0 and atEnd is set; otherwise the loop tries the
        // engine again.
        if (fillBuffer() == 0 && atEnd)
          return 0;
      } catch (ProtocolException ex) {
        if (n > 0)
          return n;
        throw ex;
      }
    }
  }

  @Override
  public long skip(long n) throws 
      IOException {
    // Discards through read in pieces of at most 1000 bytes. For example, skip(2500) reads 1000,
    // 1000 and 500. If read returns 0 or -1 first, it stops and returns the count skipped so far.
    byte[] discard = new byte[1000];
    long remaining = n;
    while (true) {
      long req = remaining > 1000 ? 1000 : remaining;
      int r = read(discard, 0, (int) req);
      if (r <= 0)
        break;
      remaining = remaining - r;
      if (remaining == 0)
        return n; 
    }
    return n - remaining;
  }

  public byte[] readBlock(int size) throws 
      ProtocolException {
    byte[] block = new byte[size];
    InflaterEngine inf = pipe;
    // Takes the smaller of size and the engine's buffered bytes, after aligning to a byte
    // boundary. For example, size 10 with 4 buffered takes 4 from the bit reader and 6 directly
    // from source.
    byte[] work = new byte[size > inf.bufferedBytes()
                           ? inf.bufferedBytes() : size];
    BitReader bitReader = inf.bitReader;
    bitReader.alignToByte();
    inf.bitReader.readBytes(work, 0, work.length);
    System.arraycopy(work, 0, block, 0, work.length);
    if (work.length < size) {
      try {
        for (int k = work.length; k < size; k++) {
          int b = source.read();
          position = position + 1;
          // If source ends before size bytes arrive, this raises code 127. position has already
          // been incremented for the failed read.
          if (b == -1)
            throw new ProtocolException(127,
                app.StringDecoder.decode(3, ""));
          block[k] = (byte) b;
        }
      } catch (IOException ioe) {
        throw new ProtocolException(127,
            app.StringDecoder.decode(1209, ""));
      }
    }
    return block;
  }

  /**
   * Little-endian: data[offset] is the least significant byte. For bytes 0x01 0x02 with count 2,
   * the result is 0x0201. With a count above 4, the earliest bytes are shifted out.
   */
  public int assembleInt(byte[] data, int offset, int count)
      throws 
      IOException {
    int result = 0;
    for (int i = count - 1; i >= 0; i--) {
      result = (result << 8)
          + (data[offset + i] & 255);
    }
    return result;
  }
}
