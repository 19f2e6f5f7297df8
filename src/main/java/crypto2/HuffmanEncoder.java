/*
 * Compresses the code lengths held in symbolData into a run-coded symbol list with extra bits.
 * buildSymbols must run first and only once, because it appends at symbolCount without resetting
 * it. countFrequencies then fills another coder's frequency table, and write emits through that
 * coder.
 */
package crypto2;

public class HuffmanEncoder extends HuffmanCoder {
  public byte[] symbols;
  
  public int[] extraValues;
  
  public int[] extraBits;
  
  public int symbolCount = 0;
  
  public HuffmanEncoder(int alphabetSize, int maxCodeLength) {
    super(alphabetSize, maxCodeLength);
    this.symbolCount = 0;
  }
  
  // Turns the code lengths into symbols 0-15 plus run codes 16 (repeat previous), 17 and 18 (zero runs).
  public void buildSymbols() {
    this.symbols = new byte[this.symbolData.length];
    this.extraValues = new int[this.symbolData.length];
    this.extraBits = new int[this.symbolData.length];
    int i = 0;
    while (i < this.symbolData.length) {
      if (this.symbolData[i] == 0) {
        // The run includes position i and is capped at 138 zeros, the most that a 7-bit extra
        // value added to 11 can express.
        int run = countRun(0, i + 1, 137) + 1;
        if (i + run == this.symbolData.length) {
          // trailing zeros are dropped, but at least one symbol is emitted
          if (this.symbolCount == 0) {
            this.symbols[this.symbolCount++] = 0;
          }
          return;
        } 
        // A run of 20 zeros becomes symbol 18 with 9 in 7 bits, and 3 to 10 zeros use 17 with
        // run-3 in 3 bits.
        if (run >= 11) {
          this.extraBits[this.symbolCount] = 7;
          this.extraValues[this.symbolCount] = run - 11;
          this.symbols[this.symbolCount++] = 18;
        } else {
          // One or two zeros are written as single literal 0s, one per pass.
          if (run < 3) {
            this.symbols[this.symbolCount++] = 0;
            i++;
            continue;
          } 
          this.extraBits[this.symbolCount] = 3;
          this.extraValues[this.symbolCount] = run - 3;
          this.symbols[this.symbolCount++] = 17;
        } 
        i += run;
        continue;
      } 
      // Counts up to six repeats after the current length. With three or more, five 5s become a
      // literal 5, then 16 with 1 in 2 bits, covering the four repeats.
      int run = countRun(this.symbolData[i], i + 1, 6) + 1;
      this.symbols[this.symbolCount++] = this.symbolData[i];
      i++;
      if (run >= 4) {
        this.extraValues[this.symbolCount] = (byte)(run - 4);
        this.extraBits[this.symbolCount] = 2;
        this.symbols[this.symbolCount++] = 16;
        i = run - 1 + i;
      } 
    } 
  }
  
  public void write(BitBuffer writer, HuffmanCoder code) {
    code.output = writer;
    for (int i = 0; i < this.symbolCount; i++) {
      code.emitSymbol(this.symbols[i]);
      if (this.symbols[i] > 15)
        writer.writeBits(this.extraValues[i], this.extraBits[i]); 
    } 
  }
  
  public void countFrequencies(HuffmanCoder code) {
    for (int i = 0; i < this.symbolCount; i++) {
      code.frequencies[this.symbols[i]] = (short)(code.frequencies[this.symbols[i]] + 1);
    } 
  }
  
  public final int countRun(int value, int start, int max) {
    int count;
    for (count = 0; start < this.symbolData.length && count < max; count++) {
      if (this.symbolData[start++] != value)
        break; 
    } 
    return count;
  }
}
