/*
 * Walks a byte header as a state machine: each emit call handles the field the current state
 * names, then picks the next state and sets pending to that field's length. The order is a 3-byte
 * field, a flag byte, 6 bytes, then optional sections for flag bits 4, 8, 16 and 2 in that order;
 * pending = 0 ends the header.
 */
package crypto2;

public class FrameParser2 extends ChunkBuffer {

  public int flags = 0;
  public int state = 100;

  public FrameParser2() {
    new TextBuffer();
    pending = 3;
    state = 100;
  }

  @Override
  public void emit(byte[] buf, int pos, int len) {
    switch (state) {
      case 100:
        state = 110;
        pending = 1;
        break;
      case 110:
        // The byte is sign-extended, but only bits 1 to 4 are tested later.
        flags = buf[pos];
        state = 120;
        pending = 6;
        break;
      case 120:
        if ((flags & 4) != 0) {
          state = 130;
          pending = 2;
        } else if ((flags & 8) != 0) {
          state = 140;
          pending = 1;
        } else if ((flags & 16) != 0) {
          state = 150;
          pending = 1;
        } else if ((flags & 2) != 0) {
          state = 160;
          pending = 2;
        } else {
          pending = 0;
        }
        break;
      case 130:
        {
          // Two-byte little-endian length
          int size0 = buf[pos] & 0xff;
          int size1 = buf[pos + 1] & 0xff;
          // Example: bytes 0x10, 0x01 give 16 + 256 = 272 data bytes; zero skips to the next
          // flagged section.
          int size = size0 + (size1 << 8);
          if (size > 0) {
            state = 131;
            pending = size;
          } else if ((flags & 8) != 0) {
            state = 140;
            pending = 1;
          } else if ((flags & 16) != 0) {
            state = 150;
            pending = 1;
          } else if ((flags & 2) != 0) {
            state = 160;
            pending = 2;
          } else {
            pending = 0;
          }
          break;
        }
      case 131:
        pending = 0;
        if ((flags & 8) != 0) {
          state = 140;
          pending = 1;
        } else if ((flags & 16) != 0) {
          state = 150;
          pending = 1;
        } else if ((flags & 2) != 0) {
          state = 160;
          pending = 2;
        } else {
          pending = 0;
        }
        break;
      case 140:
        // Wait for the terminating zero byte
        if ((byte)(buf[pos] & 0xff) == 0) {
          if ((flags & 16) != 0) {
            state = 150;
            pending = 1;
          } else if ((flags & 2) != 0) {
            state = 160;
            pending = 2;
          } else {
            pending = 0;
          }
        }
        break;
      case 150:
        if ((byte)(buf[pos] & 0xff) == 0) {
          if ((flags & 2) != 0) {
            state = 160;
            pending = 2;
          } else {
            pending = 0;
          }
        }
        break;
      case 160:
        // The two-byte field is the last section, so its value is ignored and the header ends.
        pending = 0;
        break;
      default:
        break;
    }
  }

}
