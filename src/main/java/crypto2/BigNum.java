package crypto2;

import app.StringDecoder;

/**
 * Fixed-capacity multi-precision integer: up to 768 little-endian 32-bit words
 * with a sign flag ({@code positive} is true for values that are not negative).
 */
public class BigNum {
   public static final BigNum ZERO = new BigNum(0);
   public static final BigNum ONE = new BigNum(1);

   public int size;
   public int[] words = new int[768];
   public boolean positive;

   public BigNum() {
      this(1);
   }

   public BigNum(int value) {
      words[0] = value;
      size = 1;
      positive = true;
   }

   public static void loadFromStream(BigNum num, int count) throws FormatException {
      if (count < 768) {
         RandomSource channel = new RandomSource(StringDecoder.decode("\u0018\u0005\u000b", 106));
         byte[] buffer = new byte[4];
         for (int i = 0; i < count; i++) {
            channel.setKey(buffer);
            num.words[i] = (int) Base64Utils.unpackLong(buffer, 0, 4);
         }
         num.size = count;
         num.positive = true;
         // clear the unused upper words
         System.arraycopy(ZERO.words, 0, num.words, num.size, 768 - num.size);
         return;
      }
      throw new FormatException(StringDecoder.decode("\r1($\":i>$#m\".\"67", 99));
   }

   public static void setFromBytes(byte[] bytes, BigNum num) throws FormatException {
      setFromBytesRange(bytes, 0, bytes.length, num);
   }

   // Reads a big-endian byte range into the little-endian word array.
   public static void setFromBytesRange(byte[] bytes, int offset, int length, BigNum num) throws FormatException {
      if (length >>> 2 <= 768) {
         num.size = length >> 2;
         int fullWords;
         for (int i = 0; i < (fullWords = num.size); i++) {
            int word = (bytes[offset + length - 4] & 0xff) << 24;
            word |= (bytes[offset + length - 3] & 0xff) << 16;
            word |= (bytes[offset + length - 2] & 0xff) << 8;
            word |= bytes[offset + length - 1] & 0xff;
            num.words[i] = word;
            length -= 4;
         }
         if (length > 0) {
            num.size = fullWords + 1;
            num.words[num.size - 1] = 0;
            int shift = 0;
            while (length > 0) {
               num.words[num.size - 1] |= (bytes[offset + length - 1] & 0xff) << shift;
               length--;
               shift += 8;
            }
         }
         int currentSize;
         while (num.words[(currentSize = num.size) - 1] == 0 && currentSize > 1) {
            num.size = currentSize - 1;
         }
         return;
      }
      throw new FormatException(StringDecoder.decode(4, "Jpkem{*\u007fcb.cqcuv"));
   }

   // Returns bit (position - 1) of the magnitude; positions are 1-based.
   public static int bitValue(BigNum num, int position) {
      return num.words[position - 1 >> 5] >>> (position - 1 & 0x1f) & 1;
   }

   public static void setBit(BigNum num, int bit, boolean value) throws FormatException {
      int index;
      if (num.size <= 768 && (index = bit >>> 5) < 768) {
         if (value) {
            num.words[index] = num.words[bit >>> 5] | 1 << (bit & 31);
         } else {
            num.words[index] = num.words[bit >>> 5] & ~(1 << (bit & 31));
         }
         if (index >= num.size) {
            num.size = index + 1;
         }
         return;
      }
      throw new FormatException(StringDecoder.decode(1995, "\u00059 ,*\"q&<;u:6*>?"));
   }

   public static void shiftLeftOne(BigNum num) throws FormatException {
      if (num.size < 768) {
         num.words[num.size] = 0;
         for (int i = num.size; i >= 1; i--) {
            num.words[i] = num.words[i] << 1 | num.words[i - 1] >>> 31;
         }
         num.words[0] = num.words[0] << 1;
         int currentSize;
         if (num.words[currentSize = num.size] != 0) {
            num.size = currentSize + 1;
         }
         return;
      }
      throw new FormatException(StringDecoder.decode(65, "\u000f7.& 4g<&%k ,<(5"));
   }

   public static void shiftRightOne(BigNum num) throws FormatException {
      int currentSize;
      if ((currentSize = num.size) <= 768) {
         num.words[currentSize] = 0;
         int count;
         for (int i = 0; i < (count = num.size); i++) {
            num.words[i] = num.words[i] >>> 1 | num.words[i + 1] << 31;
         }
         if (num.words[count - 1] == 0 && count > 1) {
            num.size = count - 1;
         }
         return;
      }
      throw new FormatException(StringDecoder.decode("\u0016,799/~+on\"oewab", 120));
   }

   public static void shiftRight(BigNum num, int bits) throws FormatException {
      if (bits == 0) {
         return;
      }
      if (num.size <= 768) {
         int wordShift = bits >>> 5;
         int bitShift = bits & 0x1f;
         if (wordShift >= num.size) {
            num.size = 1;
            num.words[0] = 0;
            return;
         }
         if (bitShift == 0) {
            int currentSize;
            for (int i = 0; i < (currentSize = num.size) - wordShift; i++) {
               num.words[i] = num.words[i + wordShift];
            }
            num.size = currentSize - wordShift;
         } else {
            for (int i = 0; i < num.size - wordShift - 1; i++) {
               num.words[i] = num.words[i + wordShift + 1] << (32 - bitShift) | num.words[i + wordShift] >>> bitShift;
            }
            num.words[num.size - wordShift - 1] = num.words[num.size - 1] >>> bitShift;
            if (num.words[num.size - wordShift - 1] == 0 && num.size - wordShift > 1) {
               num.size = num.size - wordShift - 1;
            } else {
               num.size -= wordShift;
            }
         }
         return;
      }
      throw new FormatException(StringDecoder.decode(4, "Jpkem{*\u007fcb.cqcuv"));
   }

   public static void addWord(BigNum num, int value, BigNum result) throws FormatException {
      int currentSize;
      if ((currentSize = num.size) <= 768) {
         result.size = currentSize;
         if (num.size == 0) {
            return;
         }
         if ((num.words[0] & 0xffffffffL) > 0xffffffffL - (value & 0xffffffffL)) {
            // the lowest word overflows: propagate the carry
            result.words[0] = num.words[0] + value;
            int i;
            for (i = 1; i < num.size && num.words[i] == -1; i++) {
               result.words[i] = 0;
            }
            if (i < num.size) {
               result.words[i] = num.words[i] + 1;
               for (i++; i < num.size; i++) {
                  result.words[i] = num.words[i];
               }
            } else {
               int resultSize;
               if ((resultSize = result.size) >= 768) {
                  throw new FormatException(StringDecoder.decode("Jpkem{*\u007fcb.cqcuv", 4));
               }
               result.words[i] = 1;
               result.size = resultSize + 1;
            }
         } else {
            result.words[0] = num.words[0] + value;
            for (int i = 1; i < num.size; i++) {
               result.words[i] = num.words[i];
            }
         }
         return;
      }
      throw new FormatException(StringDecoder.decode("^d\u007fqqg6cwv:w}oyz", -80));
   }

   public static void add(BigNum first, BigNum second, BigNum result) throws FormatException {
      if (first.size <= 768 && second.size <= 768) {
         if (first.positive && !second.positive) {
            second.positive = true;
            subtract(first, second, result);
            if (second != result) {
               second.positive = false;
            }
         } else if (!first.positive && second.positive) {
            first.positive = true;
            subtract(second, first, result);
            if (first != result) {
               first.positive = false;
            }
         } else if (first.size < second.size) {
            addMagnitude(second, first, result);
         } else {
            addMagnitude(first, second, result);
         }
         return;
      }
      throw new FormatException(StringDecoder.decode(111, "\u0001%<06&u\"87y6:.:;"));
   }

   // Adds magnitudes; larger must have at least as many words as smaller.
   public static void addMagnitude(BigNum larger, BigNum smaller, BigNum result) {
      result.positive = true;
      int[] largeWords = larger.words;
      int[] smallWords = smaller.words;
      int[] resultWords = result.words;
      int largeSize = larger.size;
      int smallSize = smaller.size;
      long sum = 0L;
      int i;
      for (i = 0; i < smallSize; i++) {
         sum = (largeWords[i] & 0xffffffffL) + (smallWords[i] & 0xffffffffL) + (sum >>> 32);
         resultWords[i] = (int) sum;
      }
      int carry;
      if (sum >>> 32 != 0L) {
         carry = 1;
      } else {
         carry = 0;
      }
      for (; i < largeSize && carry != 0; i++) {
         int word = largeWords[i] + 1;
         resultWords[i] = word;
         if (word == 0) {
            carry = 1;
         } else {
            carry = 0;
         }
      }
      for (; i < largeSize; i++) {
         resultWords[i] = largeWords[i];
      }
      if (carry != 0) {
         result.words[largeSize] = 1;
         result.size = largeSize + 1;
      } else {
         result.size = largeSize;
      }
      if (!larger.positive && !smaller.positive) {
         result.positive = false;
      }
   }

   public static void subtract(BigNum first, BigNum second, BigNum result) throws FormatException {
      if (!first.positive && second.positive) {
         first.positive = true;
         add(first, second, result);
         first.positive = false;
         result.positive = false;
         return;
      }
      if (first.positive && !second.positive) {
         second.positive = true;
         add(first, second, result);
         second.positive = false;
         result.positive = true;
         return;
      }
      if (!first.positive && !second.positive) {
         first.positive = true;
         second.positive = true;
         subtract(second, first, result);
         if (second != result) {
            second.positive = false;
         }
         if (first != result) {
            first.positive = false;
         }
         return;
      }
      if (isGreaterThan(second, first)) {
         subtractMagnitude(second, first, result);
         result.positive = false;
      } else {
         subtractMagnitude(first, second, result);
      }
      if (!first.positive && !second.positive) {
         boolean sign;
         if (!result.positive) {
            sign = true;
         } else {
            sign = false;
         }
         result.positive = sign;
      }
   }

   // Subtracts magnitudes; larger must not be smaller than smaller.
   public static void subtractMagnitude(BigNum larger, BigNum smaller, BigNum result) {
      if (isEqual(larger, smaller)) {
         setZero(result);
         return;
      }
      int largeSize = larger.size;
      int smallSize = smaller.size;
      int[] resultWords = result.words;
      int[] largeWords = larger.words;
      int[] smallWords = smaller.words;
      long difference = 0L;
      int i;
      for (i = 0; i < smallSize; i++) {
         difference = (largeWords[i] & 0xffffffffL) - (smallWords[i] & 0xffffffffL) + (difference >> 32);
         resultWords[i] = (int) difference;
      }
      int borrow;
      if (difference >> 32 != 0L) {
         borrow = 1;
      } else {
         borrow = 0;
      }
      for (; i < largeSize && borrow != 0; i++) {
         int word = largeWords[i] - 1;
         resultWords[i] = word;
         if (word == -1) {
            borrow = 1;
         } else {
            borrow = 0;
         }
      }
      for (; i < largeSize; i++) {
         resultWords[i] = largeWords[i];
      }
      result.size = largeSize;
      int currentSize;
      while (result.words[(currentSize = result.size) - 1] == 0 && currentSize > 1) {
         result.size = currentSize - 1;
      }
      result.positive = true;
   }

   public static void multiply(BigNum first, BigNum second, BigNum result) throws FormatException {
      if (first.size <= 768 && second.size <= 768) {
         if (!isZero(first) && !isZero(second)) {
            long carry = 0L;
            int firstSize = first.size;
            int secondSize = second.size;
            int[] firstWords = first.words;
            int[] secondWords = second.words;
            int[] resultWords = result.words;
            int index = 0;
            for (int j = 0; j < secondSize; j++) {
               long product = (secondWords[j] & 0xffffffffL) * (firstWords[0] & 0xffffffffL) + carry;
               resultWords[index++] = (int) product;
               carry = product >>> 32;
            }
            resultWords[index] = (int) carry;
            for (int i = 1; i < firstSize; i++) {
               long rowCarry = 0L;
               int position = i;
               for (int j = 0; j < secondSize; j++) {
                  long product = (secondWords[j] & 0xffffffffL) * (firstWords[i] & 0xffffffffL)
                        + (resultWords[position] & 0xffffffffL) + rowCarry;
                  resultWords[position++] = (int) product;
                  rowCarry = product >>> 32;
               }
               resultWords[secondSize + i] = (int) rowCarry;
            }
            result.size = firstSize + secondSize;
            if (first.positive ^ second.positive) {
               result.positive = false;
            } else {
               result.positive = true;
            }
            trim(result);
            return;
         }
         setZero(result);
         return;
      }
      throw new FormatException(StringDecoder.decode(1271, "\u0019-48>.}*0o!nbvbc"));
   }

   public static void trim(BigNum num) throws FormatException {
      int currentSize;
      if ((currentSize = num.size) <= 768) {
         int i;
         for (i = currentSize - 1; i > 0 && num.words[i] == 0; i--) {
         }
         num.size = i + 1;
         return;
      }
      throw new FormatException(StringDecoder.decode(60, "Rhs}%3b7+*f+);-."));
   }

   public static void swap(BigNum[] first, BigNum[] second) {
      BigNum held = first[0];
      first[0] = second[0];
      second[0] = held;
   }

   public static boolean isZero(BigNum num) {
      if (num.size >= 1 && (num.size != 1 || num.words[0] != 0)) {
         for (int i = 0; i < num.size; i++) {
            if (num.words[i] != 0) {
               return false;
            }
         }
         return true;
      }
      return true;
   }

   public static boolean testBit(BigNum num, int bit) {
      if (bit < 0) {
         return false;
      }
      return (num.words[bit >>> 5] & 1 << (bit & 0x1f)) != 0;
   }

   // Compares magnitudes only.
   public static boolean isGreaterThan(BigNum first, BigNum second) {
      int firstSize = first.size;
      int secondSize = second.size;
      if (firstSize == secondSize) {
         int i;
         for (i = firstSize - 1; i > 0 && first.words[i] == second.words[i]; i--) {
         }
         return unsignedGreater(first.words[i], second.words[i]);
      }
      return firstSize > secondSize;
   }

   public static boolean isEqual(BigNum first, BigNum second) {
      if (first.size != second.size) {
         return false;
      }
      if (first.positive ^ second.positive && (!isZero(first) || !isZero(second))) {
         return false;
      }
      for (int i = 0; i < first.size; i++) {
         if (first.words[i] != second.words[i]) {
            return false;
         }
      }
      return true;
   }

   public static boolean isEven(BigNum num) {
      if ((num.words[0] & 1) == 0) {
         return true;
      }
      return false;
   }

   // Clears all words and the size to one word; the sign is left as it is.
   public static void setZero(BigNum num) {
      System.arraycopy(ZERO.words, 0, num.words, 0, 768);
      num.size = 1;
   }

   public static void copy(BigNum target, BigNum source) {
      System.arraycopy(source.words, 0, target.words, 0, 768);
      target.size = source.size;
      target.positive = source.positive;
   }

   public static int bitLength(BigNum num) {
      int i;
      for (i = num.size - 1; i > 1 && num.words[i] == 0; i--) {
      }
      int top = num.words[i];
      int bits = i << 5;
      while (unsignedGreater(top, 0)) {
         top >>>= 1;
         bits++;
      }
      return bits;
   }

   // Reduces value modulo modulus by shifting in one bit at a time.
   public static void mod(BigNum value, BigNum modulus, BigNum result) throws FormatException {
      int modulusSize;
      if (value.size <= 768 && (modulusSize = modulus.size) <= 768 && modulusSize <= 768) {
         if (!isZero(modulus)) {
            BigNum temp = new BigNum();
            setZero(result);
            for (int bit = bitLength(value); bit >= 1; bit--) {
               shiftLeftOne(result);
               result.words[0] = result.words[0] | bitValue(value, bit);
               if (isGreaterThan(result, modulus)) {
                  subtract(result, modulus, temp);
                  copy(result, temp);
               } else if (isEqual(result, modulus)) {
                  setZero(result);
               }
            }
            return;
         }
         throw new FormatException(StringDecoder.decode(59, "_ukwl).,c&<f=-;%"));
      }
      throw new FormatException(StringDecoder.decode(-30, "\f6)'#5h=%$l!/=74"));
   }

   // Binary extended GCD: gcdOut receives gcd(value, modulus) and inverseOut the
   // non-negative coefficient of value, i.e. its inverse modulo modulus when the gcd is one.
   public static void modInverse(BigNum value, BigNum modulus, BigNum gcdOut, BigNum inverseOut) throws FormatException {
      if (modulus.size <= 768 && value.size <= 768) {
         if (!isZero(modulus) && !isZero(value)) {
            BigNum x = new BigNum();
            BigNum y = new BigNum();
            BigNum u = new BigNum();
            BigNum v = new BigNum();
            BigNum scale = new BigNum();
            BigNum inverse = new BigNum();
            BigNum[] tempRef = new BigNum[1];
            BigNum[] aRef = new BigNum[1];
            BigNum[] bRef = new BigNum[1];
            BigNum[] cRef = new BigNum[1];
            BigNum[] dRef = new BigNum[1];
            BigNum[] scaleRef = new BigNum[1];
            tempRef[0] = new BigNum();
            aRef[0] = new BigNum();
            bRef[0] = new BigNum();
            cRef[0] = new BigNum();
            dRef[0] = inverse;
            copy(x, modulus);
            copy(y, value);
            scaleRef[0] = scale;
            scaleRef[0].size = 1;
            scaleRef[0].words[0] = 1;
            // remove common factors of two, remembered in scale
            while (isEven(x) && isEven(y)) {
               shiftRightOne(x);
               shiftRightOne(y);
               shiftLeftOne(scaleRef[0]);
            }
            copy(u, x);
            copy(v, y);
            setZero(bRef[0]);
            setZero(cRef[0]);
            dRef[0].size = 1;
            dRef[0].words[0] = 1;
            while (true) {
               while (isEven(u)) {
                  shiftRightOne(u);
                  if (isEven(aRef[0]) && isEven(bRef[0])) {
                     shiftRightOne(aRef[0]);
                     shiftRightOne(bRef[0]);
                     continue;
                  }
                  add(aRef[0], y, tempRef[0]);
                  swap(aRef, tempRef);
                  shiftRightOne(aRef[0]);
                  subtract(bRef[0], x, tempRef[0]);
                  swap(bRef, tempRef);
                  shiftRightOne(bRef[0]);
               }
               while (isEven(v)) {
                  shiftRightOne(v);
                  if (isEven(cRef[0]) && isEven(dRef[0])) {
                     shiftRightOne(cRef[0]);
                     shiftRightOne(dRef[0]);
                     continue;
                  }
                  add(cRef[0], y, tempRef[0]);
                  swap(cRef, tempRef);
                  shiftRightOne(cRef[0]);
                  subtract(dRef[0], x, tempRef[0]);
                  swap(dRef, tempRef);
                  shiftRightOne(dRef[0]);
               }
               if (!isGreaterThan(u, v) && !isEqual(u, v)) {
                  subtract(v, u, v);
                  subtract(cRef[0], aRef[0], tempRef[0]);
                  swap(cRef, tempRef);
                  subtract(dRef[0], bRef[0], tempRef[0]);
                  swap(dRef, tempRef);
               } else {
                  subtract(u, v, u);
                  subtract(aRef[0], cRef[0], tempRef[0]);
                  swap(aRef, tempRef);
                  subtract(bRef[0], dRef[0], tempRef[0]);
                  swap(bRef, tempRef);
               }
               if (isZero(u)) {
                  multiply(scaleRef[0], v, tempRef[0]);
                  swap(scaleRef, tempRef);
                  if (scaleRef[0] != scale) {
                     scale = scaleRef[0];
                  }
                  while (!dRef[0].positive) {
                     add(dRef[0], modulus, tempRef[0]);
                     swap(tempRef, dRef);
                  }
                  if (inverse != dRef[0]) {
                     inverse = dRef[0];
                  }
                  copy(gcdOut, scale);
                  copy(inverseOut, inverse);
                  return;
               }
            }
         }
         throw new FormatException(StringDecoder.decode("\u0011?!1*342}<&`;'1+", 85));
      }
      throw new FormatException(StringDecoder.decode("\u0007?&.(<o$>=s84$0=", -23));
   }

   // Montgomery product of first and second over the first length words of modulus;
   // modulusFactor is the word-sized Montgomery constant for modulus.
   public static void montgomeryMultiply(BigNum first, BigNum second, BigNum modulus, int modulusFactor, int length, BigNum result) throws FormatException {
      if (first.size <= 768 && second.size <= 768 && modulus.size <= 768 && length < 768) {
         if (!isZero(modulus)) {
            int resultSize = length + 1;
            for (int j = 0; j < resultSize; j++) {
               result.words[j] = 0;
            }
            int secondLow = second.words[0];
            for (int i = 0; i < length; i++) {
               int wordA = first.words[i];
               int factor = (wordA * secondLow + result.words[0]) * modulusFactor;
               int carry = 0;
               int overflow = 0;
               long productA = (wordA & 0xffffffffL) * (second.words[0] & 0xffffffffL);
               long productM = (factor & 0xffffffffL) * (modulus.words[0] & 0xffffffffL);
               long sum = (productA & 0xffffffffL) + (productM & 0xffffffffL)
                     + (result.words[0] & 0xffffffffL) + (carry & 0xffffffffL);
               long high = (sum >>> 32) + (productA >>> 32) + (productM >>> 32) + (overflow & 0xffffffffL);
               carry = (int) high;
               overflow = (int) (high >>> 32);
               for (int j = 1; j < length; j++) {
                  productA = (wordA & 0xffffffffL) * (second.words[j] & 0xffffffffL);
                  productM = (factor & 0xffffffffL) * (modulus.words[j] & 0xffffffffL);
                  sum = (productA & 0xffffffffL) + (productM & 0xffffffffL)
                        + (result.words[j] & 0xffffffffL) + (carry & 0xffffffffL);
                  result.words[j - 1] = (int) sum;
                  high = (sum >>> 32) + (productA >>> 32) + (productM >>> 32) + (overflow & 0xffffffffL);
                  carry = (int) high;
                  overflow = (int) (high >>> 32);
               }
               long top = (result.words[length] & 0xffffffffL) + (carry & 0xffffffffL);
               result.words[length - 1] = (int) top;
               top = (top >>> 32) + (overflow & 0xffffffffL);
               result.words[length] = (int) top;
            }
            result.size = resultSize;
            trim(result);
            if (isGreaterThan(result, modulus)) {
               subtract(result, modulus, result);
            }
            result.size = length;
            return;
         }
         throw new FormatException(StringDecoder.decode(5, "Aoqazcdb-lv0kwa{"));
      }
      throw new FormatException(StringDecoder.decode(2583, "Ymtx~n=jpo!nbvbc"));
   }

   public static boolean unsignedGreater(int first, int second) {
      boolean greater;
      if (first > second) {
         greater = true;
      } else {
         greater = false;
      }
      boolean firstNegative;
      if (first < 0) {
         firstNegative = true;
      } else {
         firstNegative = false;
      }
      boolean partial = greater ^ firstNegative;
      boolean secondNegative;
      if (second < 0) {
         secondNegative = true;
      } else {
         secondNegative = false;
      }
      return partial ^ secondNegative;
   }

   public static boolean unsignedLess(int first, int second) {
      boolean less;
      if (first < second) {
         less = true;
      } else {
         less = false;
      }
      boolean firstNegative;
      if (first < 0) {
         firstNegative = true;
      } else {
         firstNegative = false;
      }
      boolean partial = less ^ firstNegative;
      boolean secondNegative;
      if (second < 0) {
         secondNegative = true;
      } else {
         secondNegative = false;
      }
      return partial ^ secondNegative;
   }
}
