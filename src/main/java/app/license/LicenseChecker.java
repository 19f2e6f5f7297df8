package app.license;

import app.StringDecoder;
import crypto2.SerialKey;
import app.codec.util.Codec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Hashtable;

public class LicenseChecker extends SerialKey {
    // cached location of the key file
    public static String keyPath;

    // fill the 16-byte key header written one byte per guarded step
    public static void fillHeaderA(byte[] header,
                                   int addInt)
    {
        int start = 0;
        String firstSalt = "0";
        int firstSkew;
        if (Integer.parseInt("0") != 0) {
            firstSkew = 6;
        }
        else {
            header[start++] = 'P';
            firstSkew = 12;
            firstSalt = "0";
        }
        String salt;
        int i;
        int saltValue;
        if (firstSkew != 0) {
            header[start] = 'L';
            i = start + 1;
            saltValue = 0;
            salt = "0";
        }
        else {
            firstSkew += 5;
            i = start;
            saltValue = firstSkew;
            salt = firstSalt;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 4;
        }
        else {
            header[i++] = 'A';
            saltValue += 5;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'C';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 14;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 15;
        }
        else {
            header[i++] = 'E';
            saltValue += 8;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'H';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 14;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 4;
        }
        else {
            header[i++] = 'O';
            saltValue += 2;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'L';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 5;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 10;
        }
        else {
            header[i++] = 'D';
            saltValue += 12;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'E';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 11;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 13;
        }
        else {
            header[i++] = 'R';
            saltValue += 9;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = '_';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 10;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 6;
        }
        else {
            header[i++] = 'K';
            saltValue += 3;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'E';
            salt = "0";
        }
        if (Integer.parseInt(salt) == 0) {
            header[i++] = 'Y';
        }
        header[i] = '!';
        if (addInt != 0)
            addOffsetDigits(header, (byte)'G', (byte)'V');
    }  // end public void fillHeaderA()

    /**
     *  Verifies an activation key
     *
     *      @param fineExpDate
     *                  version that digits 6 and 7 of the key must
     *                  match; zero skips that check
     *      @param licensee
     *                  class named in the error message; may be
     *                  <tt>null</tt>
     *      @param inputStr
     *                  activation key as hex digits, decoded in place;
     *                  <tt>null</tt> invalidates
     *      @return
     *                  zero if activation key verified; one of
     *                  several internal error codes otherwise
     */
    public static int verifyKey(int fineExpDate,
                                Class licensee,
                                byte[] inputStr)
    {
        if (inputStr == null)
            return 18;
        byte[] decode = new byte[17];
        if (Integer.parseInt("0") != 0) {
            decode = null;
        }
        else {
            fillHeaderB(decode, 1);
        }
        int result;
        if (inputStr.length - 1 >= 128) {
            int keyLength = 128;
            // hex digit table
            byte[] byteSX = new byte[16];
            String alloc = "0";
            byte[] table;
            String dest2;
            int field1Value;
            if (Integer.parseInt("0") != 0) {
                table = null;
                dest2 = alloc;
                field1Value = 8;
            }
            else {
                byteSX[0] = '0';
                field1Value = 15;
                dest2 = "0";
                table = byteSX;
            }
            int step;
            String compare;
            if (field1Value != 0) {
                table[1] = '1';
                step = 0;
                compare = "0";
            }
            else {
                field1Value += 4;
                step = field1Value;
                compare = dest2;
            }
            if (Integer.parseInt(compare) != 0) {
                step += 10;
            }
            else {
                table[2] = '2';
                step += 14;
                compare = "0";
            }
            if (step != 0) {
                table[3] = '3';
                step = 0;
                compare = "0";
            }
            else {
                step += 12;
            }
            if (Integer.parseInt(compare) != 0) {
                step += 8;
            }
            else {
                table[4] = '4';
                step += 12;
                compare = "0";
            }
            if (step != 0) {
                table[5] = '5';
                step = 0;
                compare = "0";
            }
            else {
                step += 6;
            }
            if (Integer.parseInt(compare) != 0) {
                step += 12;
            }
            else {
                table[6] = '6';
                step += 6;
                compare = "0";
            }
            if (step != 0) {
                table[7] = '7';
                step = 0;
                compare = "0";
            }
            else {
                step += 15;
            }
            if (Integer.parseInt(compare) != 0) {
                step += 7;
            }
            else {
                table[8] = '8';
                step += 10;
                compare = "0";
            }
            if (step != 0) {
                table[9] = '9';
                step = 0;
                compare = "0";
            }
            else {
                step += 13;
            }
            if (Integer.parseInt(compare) != 0) {
                step += 13;
            }
            else {
                table[10] = 'A';
                step += 5;
                compare = "0";
            }
            if (step != 0) {
                table[11] = 'B';
                step = 0;
                compare = "0";
            }
            else {
                step += 6;
            }
            if (Integer.parseInt(compare) != 0) {
                step += 7;
            }
            else {
                table[12] = 'C';
                step += 12;
                compare = "0";
            }
            if (step != 0) {
                table[13] = 'D';
                compare = "0";
            }
            if (Integer.parseInt(compare) == 0) {
                table[14] = 'E';
            }
            table[15] = 'F';
            // decode activation key to work with underlying bits
            for (int i = 0; i < 64; i++) {
                int pos = i * 2;
                byte high = inputStr[pos];
                if (high >= '0' && high <= '9') {
                    inputStr[i] = (byte)(high - '0' << 4);
                }
                else {
                    if (high < 'A' || high > 'F') {
                        // invalid string contains non hex digit
                        for (int j = 0; j < keyLength; j++)
                            inputStr[j] = 0;
                        break;
                    }
                    inputStr[i] = (byte)(high - 'A' + 10 << 4);
                }
                byte low = inputStr[pos + 1];
                if (low >= '0' && low <= '9') {
                    inputStr[i] += (byte)(low - '0');
                }
                else if (low >= 'A' && low <= 'F') {
                    inputStr[i] += (byte)(low - 'A' + 10);
                }
                else {
                    // invalid string contains non hex digit
                    for (int j = 0; j < keyLength; j++)
                        inputStr[j] = 0;
                    break;
                }
            }
            byte[] decoded;
            if (Integer.parseInt("0") != 0) {
                decoded = null;
            }
            else {
                inputStr[64] = 0;
                decoded = inputStr;
            }
            check:
            {
                if (decoded[0] == 0) {
                    result = 18;
                    break check;
                }
                byte[] interN = new byte[40];
                byte[] pending;
                int saltValue;
                if (Integer.parseInt("0") != 0) {
                    pending = interN;
                    interN = null;
                    saltValue = 13;
                }
                else {
                    pending = new byte[9];
                    saltValue = 5;
                }
                byte[] interN2;
                byte[] valStr;
                if (saltValue != 0) {
                    valStr = new byte[16];
                    interN2 = pending;
                }
                else {
                    valStr = pending;
                    interN2 = null;
                }
                // place input bytes into appropriate arrays/sets
                for (int i = 0; i < 40; i++)
                    interN[i] = decoded[i];
                for (int i = 40; i < 49; i++)
                    interN2[i - 40] = decoded[i];
                for (int i = 50; i < 62; i++)
                    valStr[i - 50] = decoded[i];
                if ((result = SerialKey.validateKey(interN, interN2, valStr, decode)) != 0)
                    break check;
                keyType:
                {
                    char type = (char)SerialKey.toUpperCase(decoded[5]);
                    if (type != 'F') {
                        if (type != 'V') {
                            if (type == 'X') {
                                // key must carry this host's code
                                byte[] host = SerialKey.hostCode().getBytes();
                                for (int i = 0; i < 8; i++) {
                                    if (host[i] != decoded[i + 40]) {
                                        result = 20;
                                        break check;
                                    }
                                }
                                result = SerialKey.checkExpiry(decoded);
                                break check;
                            }
                            if (type == 'Z') {
                                result = SerialKey.checkExpiry(decoded);
                                break check;
                            }
                            switch (type) {
                                case 'A':
                                case 'B':
                                case 'D':
                                    break;
                                case 'C':
                                    break keyType;
                                default:
                                    result = 10;
                                    break check;
                            }
                        }
                        byte[] encodeC = new byte[41];
                        String salt = "0";
                        int shift;
                        if (Integer.parseInt("0") != 0) {
                            encodeC = null;
                            shift = 4;
                        }
                        else {
                            System.arraycopy(decoded, 0, encodeC, 0, 40);
                            shift = 3;
                            salt = "0";
                        }
                        if (shift != 0) {
                            encodeC[40] = 0;
                            shift = 0;
                            salt = "0";
                        }
                        else {
                            shift += 8;
                        }
                        if (Integer.parseInt(salt) != 0) {
                            shift += 6;
                        }
                        else {
                            SerialKey.normalizeBase32(encodeC, 0);
                            shift += 2;
                            salt = "0";
                        }
                        String keyText;
                        if (shift != 0) {
                            keyText = SerialKey.newString(encodeC, 0, encodeC.length - 1);
                            salt = "0";
                        }
                        else {
                            keyText = null;
                        }
                        String source;
                        int factor;
                        int scale;
                        if (Integer.parseInt(salt) != 0) {
                            source = null;
                            factor = 0;
                            scale = 0;
                        }
                        else {
                            source = "";
                            factor = 15;
                            scale = 35;
                        }
                        if (keyText.equals(StringDecoder.decodeFrom(source, factor * scale))) {
                            result = 24;
                        }
                        break check;
                    }
                }
                if (fineExpDate == 0)
                    break check;
                // version digits 6 and 7 of the key
                int ten = 10;
                String guard = "0";
                int skew;
                byte tens;
                if (Integer.parseInt("0") != 0) {
                    skew = 11;
                    tens = 0;
                }
                else {
                    tens = decoded[6];
                    skew = 8;
                    guard = "0";
                }
                int version;
                if (skew != 0) {
                    version = (tens - '0') * ten;
                    guard = "0";
                }
                else {
                    version = 1;
                }
                byte units;
                if (Integer.parseInt(guard) != 0) {
                    units = 0;
                }
                else {
                    units = decoded[7];
                }
                if (fineExpDate != version + units - '0') {
                    result = 11;
                    break check;
                }
                result = 0;
            }
        }
        else
            result = 17;
        if (result == 0) {
            if ((char)SerialKey.toUpperCase(inputStr[5]) == 'V' || (char)SerialKey.toUpperCase(inputStr[3]) == '2')
                result = 0;
            else
                result = 21;
        }
        int status;
        if (result == 0) {
            if (!SerialKey.isDToG(SerialKey.toUpperCase(inputStr[5])) || 7936 <= SerialKey.daysSince2000(inputStr))
                status = 0;
            else
                status = 13;
            if (status != 0) {
                int daysSince = SerialKey.daysSince2000(inputStr);
                String guard = "0";
                String nextGuard;
                int letterBase;
                int skew;
                if (Integer.parseInt("0") != 0) {
                    daysSince = 1;
                    nextGuard = guard;
                    status = 1;
                    letterBase = 0;
                    skew = 4;
                }
                else {
                    letterBase = 'A';
                    skew = 3;
                    nextGuard = "0";
                }
                char code;
                int drift;
                if (skew != 0) {
                    code = (char)(letterBase + status);
                    drift = 0;
                    nextGuard = "0";
                }
                else {
                    drift = skew + 15;
                    code = '\u0001';
                }
                int scaled;
                String host;
                if (Integer.parseInt(nextGuard) != 0) {
                    drift += 5;
                    scaled = 256;
                    host = null;
                }
                else {
                    host = SerialKey.hostCode();
                    scaled = 516;
                    drift += 7;
                }
                int prefixIndex;
                String prefixKey;
                if (drift != 0) {
                    prefixIndex = scaled / 128;
                    prefixKey = "";
                }
                else {
                    prefixIndex = 1;
                    prefixKey = null;
                }
                String prefix = StringDecoder.decode(prefixIndex, prefixKey);
                if (licensee != null) {
                    StringBuilder nameBuilder = new StringBuilder();
                    String mark = "0";
                    int lag;
                    int seed;
                    if (Integer.parseInt("0") != 0) {
                        lag = 7;
                        seed = 0;
                    }
                    else {
                        nameBuilder.append(prefix);
                        seed = 43;
                        lag = 2;
                        mark = "0";
                    }
                    int nameIndex;
                    String nameKey;
                    int tick;
                    String latch;
                    if (lag != 0) {
                        nameIndex = seed * 57;
                        nameKey = "";
                        tick = 0;
                        latch = "0";
                    }
                    else {
                        tick = lag + 9;
                        nameIndex = 1;
                        nameKey = null;
                        latch = mark;
                    }
                    int pace;
                    if (Integer.parseInt(latch) != 0) {
                        pace = tick + 7;
                    }
                    else {
                        nameBuilder.append(StringDecoder.decode(nameIndex, nameKey));
                        pace = tick + 13;
                        latch = "0";
                    }
                    if (pace != 0) {
                        nameBuilder.append(licensee.getName());
                        latch = "0";
                    }
                    prefix = Codec.appendDecodedIntString(Integer.parseInt(latch) != 0 ? 1 : 435, "", nameBuilder);
                }
                StringBuilder message = new StringBuilder();
                int base;
                if (Integer.parseInt("0") != 0) {
                    base = 0;
                }
                else {
                    message.append(prefix);
                    base = 31;
                }
                int partIndex = base * 11;
                String partKey = "";
                String seal = "0";
                int hop;
                if (Integer.parseInt("0") != 0) {
                    hop = 10;
                }
                else {
                    message.append(StringDecoder.decode(partIndex, partKey));
                    hop = 13;
                    seal = "0";
                }
                int square;
                if (hop != 0) {
                    message.append(daysSince);
                    square = 49;
                    hop = 0;
                    seal = "0";
                }
                else {
                    hop += 8;
                    square = 0;
                }
                String nextKey;
                int nextIndex;
                if (Integer.parseInt(seal) != 0) {
                    hop += 7;
                    nextKey = null;
                    nextIndex = 1;
                }
                else {
                    nextIndex = square * square;
                    nextKey = "";
                    hop += 10;
                    seal = "0";
                }
                int gap;
                if (hop != 0) {
                    message.append(StringDecoder.decode(nextIndex, nextKey));
                    gap = 0;
                    seal = "0";
                }
                else {
                    gap = hop + 11;
                }
                int offset;
                if (Integer.parseInt(seal) != 0) {
                    gap += 12;
                    offset = 0;
                }
                else {
                    message.append(7936);
                    offset = -47;
                    gap += 5;
                    seal = "0";
                }
                int limitIndex;
                String limitKey;
                int slack;
                if (gap != 0) {
                    limitIndex = offset + 53;
                    limitKey = "";
                    slack = 0;
                    seal = "0";
                }
                else {
                    slack = gap + 7;
                    limitIndex = 1;
                    limitKey = null;
                }
                int stride;
                if (Integer.parseInt(seal) != 0) {
                    stride = slack + 6;
                }
                else {
                    message.append(StringDecoder.decode(limitIndex, limitKey));
                    stride = slack + 14;
                    seal = "0";
                }
                int codeIndex;
                if (stride != 0) {
                    message.append(code);
                    codeIndex = 2;
                    stride = 0;
                    seal = "0";
                }
                else {
                    stride += 10;
                    codeIndex = 1;
                }
                String codeKey;
                if (Integer.parseInt(seal) != 0) {
                    stride += 10;
                    codeKey = null;
                }
                else {
                    codeIndex -= 6;
                    codeKey = "";
                    stride += 7;
                    seal = "0";
                }
                int nudge;
                if (stride != 0) {
                    message.append(StringDecoder.decode(codeIndex, codeKey));
                    nudge = 0;
                    seal = "0";
                }
                else {
                    nudge = stride + 15;
                }
                int hostBase;
                if (Integer.parseInt(seal) != 0) {
                    nudge += 11;
                    hostBase = 0;
                }
                else {
                    message.append(host);
                    hostBase = 39;
                    nudge += 8;
                    seal = "0";
                }
                int tailIndex;
                String tailKey;
                if (nudge != 0) {
                    tailIndex = hostBase + 44;
                    tailKey = "";
                    seal = "0";
                }
                else {
                    tailIndex = 1;
                    tailKey = null;
                }
                if (Integer.parseInt(seal) == 0) {
                    message.append(StringDecoder.decode(tailIndex, tailKey));
                }
                throw new RuntimeException(message.toString());
            }
        }
        else {
            status = result;
        }
        return status;
    }  // end public static int verifyKey()

    /**
     *  Strips key string of leading and trailing letters for
     *  which <tt>ignore</tt> contains a matching value
     *
     *      @param key
     *                  key string supplied to strip letters
     *      @param ignore
     *                  set of letters to remove from <tt>key</tt>
     *                  string
     *      @return
     *                  <tt>key</tt> minus leading and trailing letters
     *                  among <tt>ignore</tt> letters
     */
    public static String stripChars(final String key,
                                    final String ignore)
    {
        char[] keyChars = key.toCharArray();
        int startPos = 0;
        int endPos = keyChars.length;

        while (startPos < endPos) {
            if (ignore.indexOf(keyChars[startPos]) > -1)
                ++startPos;
            else
                break;
        }
        while (startPos < endPos) {
            if (ignore.indexOf(keyChars[endPos-1]) > -1)
                --endPos;
            else
                break;
        }
        return (startPos > 0 || endPos < keyChars.length)
                 ? key.substring(startPos, endPos)
                 : key;
    }  // end public static String stripChars()

    /**
     *  Verifies an activation key and, if it fails, raises the
     *  resolved error as a RuntimeException
     *
     *      @param daysSinceEpoch
     *                  version that the key must match; zero skips
     *                  that check
     *      @param licensee
     *                  class named in the error message; may be
     *                  <tt>null</tt>
     *      @param key
     *                  activation key, <tt>null</tt> invalidates
     */
    public static void checkKey(int daysSinceEpoch,
                                Class licensee,
                                String key)
    {
        if (verifyKey(daysSinceEpoch,
                      licensee,
                      key != null
                        ? new StringBuilder()
                          .append(key)
                          .append("")
                          .toString()
                          .getBytes()
                        : null) != 0) {
            try {
                resolveMessage(daysSinceEpoch, licensee, new int[1], new String[1], true);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex.getMessage());
            }
        }
    }

    /**
     *  Loads the installed activation key; a failed load raises
     *  the resolved error as a RuntimeException
     *
     *      @param daysSinceEpoch
     *                  version sought by the caller; -1 loads the
     *                  alternate entry without a version check
     *      @param licensee
     *                  class named in the error message; may be
     *                  <tt>null</tt>
     *      @param codeholder
     *                  receives the activation key error code
     *      @param messageholder
     *                  receives the key read from the key file
     *      @param check
     *                  <tt>false</tt> returns a status message,
     *                  <tt>true</tt> returns an encoded serial
     *      @return
     *                  status message or encoded serial, or
     *                  <tt>null</tt> where none applies
     */
    public static String resolveMessage(int daysSinceEpoch,
                                        Class licensee,
                                        int[] codeholder,
                                        String[] messageholder,
                                        boolean check)
            throws Exception
    {
        String initPrefix = StringDecoder.decode(2907, "");
        if (licensee != null) {
            StringBuilder builder = new StringBuilder();
            String guard = "0";
            int skew;
            int base;
            if (Integer.parseInt("0") != 0) {
                skew = 10;
                base = 0;
            }
            else {
                builder.append(initPrefix);
                base = 87;
                skew = 11;
                guard = "0";
            }
            int partIndex;
            String partKey;
            int drift;
            String latch;
            if (skew != 0) {
                partIndex = base + 16;
                partKey = "";
                drift = 0;
                latch = "0";
            }
            else {
                drift = skew + 8;
                partIndex = 1;
                partKey = null;
                latch = guard;
            }
            int pace;
            if (Integer.parseInt(latch) != 0) {
                pace = drift + 4;
            }
            else {
                builder.append(StringDecoder.decode(partIndex, partKey));
                pace = drift + 9;
                latch = "0";
            }
            if (pace != 0) {
                builder.append(licensee.getName());
                latch = "0";
            }
            initPrefix = Codec.appendDecodedIntString(Integer.parseInt(latch) != 0 ? 1 : 255, "", builder);
        }
        StringBuilder builder = new StringBuilder();
        int scaled;
        if (Integer.parseInt("0") != 0) {
            scaled = 256;
        }
        else {
            builder.append(initPrefix);
            scaled = 1294;
        }
        int suffixIndex = scaled / 228;
        String suffixKey = "";
        String guard = "0";
        int skew;
        if (Integer.parseInt("0") != 0) {
            skew = 7;
        }
        else {
            builder.append(StringDecoder.decode(suffixIndex, suffixKey));
            skew = 15;
            guard = "0";
        }
        String originalPrefix;
        int headerLength;
        int drift;
        if (skew != 0) {
            originalPrefix = builder.toString();
            headerLength = 16;
            drift = 0;
            guard = "0";
        }
        else {
            drift = skew + 15;
            headerLength = 0;
            originalPrefix = null;
        }
        byte[] bookend;
        if (Integer.parseInt(guard) != 0) {
            drift += 12;
            bookend = null;
        }
        else {
            // set up product key "bookends"
            fillHeaderA(bookend = new byte[headerLength], 1);
            drift += 4;
        }
        byte[][] key;
        if (drift != 0)
            key = new byte[1][];
        else
            key = null;

        if (daysSinceEpoch == -1)
            codeholder[0] = loadEntry(StringDecoder.decode(105, ""),
                                      bookend,
                                      daysSinceEpoch,
                                      messageholder,
                                      key);
        else {
            int slot = 0;
            String section;
            int status;
            // load activation key code
            if ((status = loadEntry(section = StringDecoder.decode(6, ""),
                                    bookend,
                                    daysSinceEpoch,
                                    messageholder,
                                    key)) == 0
                    && key[0] != null && isCFGT(key[0][5])) {
                int ten = 10;
                String mark = "0";
                int lag;
                byte tens;
                if (Integer.parseInt("0") != 0) {
                    lag = 7;
                    tens = 0;
                }
                else {
                    tens = key[0][6];
                    lag = 12;
                    mark = "0";
                }
                int version;
                if (lag != 0) {
                    version = (tens - '0') * ten;
                    mark = "0";
                }
                else {
                    version = 1;
                }
                byte units;
                if (Integer.parseInt(mark) != 0) {
                    units = 0;
                }
                else {
                    units = key[0][7];
                }
                if (daysSinceEpoch != version + units - '0') {
                    // retry with the section named for this version
                    StringBuilder sectionName = new StringBuilder();
                    String tail;
                    if (Integer.parseInt("0") != 0) {
                        tail = null;
                    }
                    else {
                        sectionName.append(section);
                        tail = "";
                    }
                    StringBuilder versioned = sectionName.append(tail);
                    if ((status = loadEntry(Integer.parseInt("0") != 0 ? null : versioned.append(daysSinceEpoch).toString(),
                                            bookend,
                                            daysSinceEpoch,
                                            messageholder,
                                            key)) != 0) {
                        // a missing versioned entry counts as a version mismatch
                        if (status == 6)
                            status = 11;
                    }
                    else if (!isCFGT(key[0][5]))
                        status = 10;
                    else {
                        int nextTen = 10;
                        String seal = "0";
                        int pace;
                        byte nextTens;
                        if (Integer.parseInt("0") != 0) {
                            pace = 13;
                            nextTens = 0;
                        }
                        else {
                            nextTens = key[0][6];
                            pace = 4;
                            seal = "0";
                        }
                        int nextVersion;
                        if (pace != 0) {
                            nextVersion = (nextTens - '0') * nextTen;
                            seal = "0";
                        }
                        else {
                            nextVersion = 1;
                        }
                        byte nextUnits;
                        if (Integer.parseInt(seal) != 0) {
                            nextUnits = 0;
                        }
                        else {
                            nextUnits = key[0][7];
                        }
                        if (daysSinceEpoch == nextVersion + nextUnits - '0')
                            status = 0;
                        else
                            status = 11;
                    }
                }
                else {
                    status = 0;
                }
            }
            codeholder[slot] = status;
        }
        if (codeholder[0] != 0) {
            int code = codeholder[0];
            String message;
            if (code != 8) {
                if (code != 9) {
                    if (code != 14) {
                        StringBuilder messageBuilder = new StringBuilder();
                        int shift;
                        int base;
                        if (Integer.parseInt("0") != 0) {
                            shift = 6;
                            base = 0;
                        }
                        else {
                            messageBuilder.append(originalPrefix);
                            base = 47;
                            shift = 8;
                        }
                        int textIndex;
                        String textKey;
                        if (shift != 0) {
                            textIndex = base * 15;
                            textKey = "";
                        }
                        else {
                            textIndex = 1;
                            textKey = null;
                        }
                        message = Codec.appendDecodedIntString(textIndex, textKey, messageBuilder);
                    }
                    else {
                        int daysSince = SerialKey.daysSince2000(key[0]);
                        String seal = "0";
                        StringBuilder messageBuilder;
                        String latch;
                        int shift;
                        if (Integer.parseInt("0") != 0) {
                            messageBuilder = null;
                            daysSince = 1;
                            latch = seal;
                            shift = 14;
                        }
                        else {
                            messageBuilder = new StringBuilder();
                            shift = 7;
                            latch = "0";
                        }
                        int base;
                        if (shift != 0) {
                            messageBuilder.append(originalPrefix);
                            base = 7;
                            shift = 0;
                            latch = "0";
                        }
                        else {
                            shift += 12;
                            base = 0;
                        }
                        String partKey;
                        int partIndex;
                        if (Integer.parseInt(latch) != 0) {
                            shift += 12;
                            partKey = null;
                            partIndex = 1;
                        }
                        else {
                            partIndex = base + 7;
                            partKey = "";
                            shift += 6;
                            latch = "0";
                        }
                        int pace;
                        if (shift != 0) {
                            messageBuilder.append(StringDecoder.decode(partIndex, partKey));
                            pace = 0;
                            latch = "0";
                        }
                        else {
                            pace = shift + 9;
                        }
                        int scaledIndex;
                        if (Integer.parseInt(latch) != 0) {
                            pace += 6;
                            scaledIndex = 256;
                        }
                        else {
                            messageBuilder.append(daysSince);
                            scaledIndex = 1050;
                            pace += 10;
                            latch = "0";
                        }
                        int limitIndex;
                        String limitKey;
                        int tick;
                        if (pace != 0) {
                            limitIndex = scaledIndex / 241;
                            limitKey = "";
                            tick = 0;
                            latch = "0";
                        }
                        else {
                            tick = pace + 13;
                            limitIndex = 1;
                            limitKey = null;
                        }
                        int stride;
                        if (Integer.parseInt(latch) != 0) {
                            stride = tick + 6;
                        }
                        else {
                            messageBuilder.append(StringDecoder.decode(limitIndex, limitKey));
                            stride = tick + 14;
                            latch = "0";
                        }
                        int tailBase;
                        if (stride != 0) {
                            messageBuilder.append(7936);
                            tailBase = 23;
                            latch = "0";
                        }
                        else {
                            tailBase = 0;
                        }
                        int tailIndex;
                        String tailKey;
                        if (Integer.parseInt(latch) != 0) {
                            tailIndex = 1;
                            tailKey = null;
                        }
                        else {
                            tailIndex = tailBase * 55;
                            tailKey = "";
                        }
                        message = Codec.appendDecodedIntString(tailIndex, tailKey, messageBuilder);
                    }
                }
                else {
                    StringBuilder messageBuilder = new StringBuilder();
                    int shift;
                    int base;
                    if (Integer.parseInt("0") != 0) {
                        shift = 10;
                        base = 0;
                    }
                    else {
                        messageBuilder.append(originalPrefix);
                        base = 72;
                        shift = 9;
                    }
                    int textIndex;
                    String textKey;
                    if (shift != 0) {
                        textIndex = base + 122;
                        textKey = "";
                    }
                    else {
                        textIndex = 1;
                        textKey = null;
                    }
                    message = Codec.appendDecodedIntString(textIndex, textKey, messageBuilder);
                }
            }
            else {
                StringBuilder messageBuilder = new StringBuilder();
                int shift;
                int base;
                if (Integer.parseInt("0") != 0) {
                    shift = 6;
                    base = 256;
                }
                else {
                    messageBuilder.append(originalPrefix);
                    base = 290;
                    shift = 13;
                }
                int textIndex;
                String textKey;
                if (shift != 0) {
                    textIndex = base / 82;
                    textKey = "";
                }
                else {
                    textIndex = 1;
                    textKey = null;
                }
                message = Codec.appendDecodedIntString(textIndex, textKey, messageBuilder);
            }
            int letterBase = 65;
            int errorCode = codeholder[0];
            char letter;
            if (Integer.parseInt("0") != 0) {
                letter = '\u0001';
            }
            else {
                letter = (char)(errorCode + letterBase);
            }
            String host = SerialKey.hostCode();
            throw new RuntimeException(Codec.appendDecodedIntString(124, "",
                    Codec.startBuilder(message)
                         .append(StringDecoder.decode(26, ""))
                         .append(letter)
                         .append(StringDecoder.decode(3, ""))
                         .append(host)));
        }
        if (!check) {
            if (isXOrZ(key[0][5])) {
                StringBuilder daysMessage = new StringBuilder();
                String mark = "0";
                int shift;
                int introIndex;
                if (Integer.parseInt("0") != 0) {
                    shift = 12;
                    introIndex = 1;
                }
                else {
                    introIndex = 143;
                    shift = 14;
                    mark = "0";
                }
                String intro;
                String latch;
                if (shift != 0) {
                    intro = StringDecoder.decode(introIndex, "");
                    shift = 0;
                    latch = "0";
                }
                else {
                    shift += 6;
                    intro = null;
                    latch = mark;
                }
                int daysLeft;
                if (Integer.parseInt(latch) != 0) {
                    shift += 10;
                    daysLeft = 1;
                }
                else {
                    daysMessage.append(intro);
                    byte[] stored = key[0];
                    byte[] entryKey = stored;
                    stored[stored.length - 1] = 0;
                    if (Integer.parseInt("0") == 0) {
                        SerialKey.normalizeBase32(entryKey, 0);
                    }
                    if (isXOrZ(entryKey[5])) {
                        // days left in the key's validity period, counted
                        // in 30-day months and 365-day years since 2000
                        int ten = 10;
                        byte durationTens = entryKey[12];
                        String seal = "0";
                        int pace;
                        int validDays;
                        if (Integer.parseInt("0") != 0) {
                            pace = 15;
                            validDays = 1;
                        }
                        else {
                            validDays = (durationTens - '0') * ten;
                            pace = 8;
                            seal = "0";
                        }
                        String tag;
                        byte durationUnits;
                        if (pace != 0) {
                            durationUnits = entryKey[13];
                            tag = "0";
                            pace = 0;
                        }
                        else {
                            pace += 11;
                            durationUnits = 0;
                            tag = seal;
                        }
                        if (Integer.parseInt(tag) != 0) {
                            pace += 5;
                        }
                        else {
                            validDays = durationUnits - '0' + validDays;
                            pace += 2;
                            tag = "0";
                        }
                        Calendar calendar;
                        int tick;
                        if (pace != 0) {
                            calendar = Calendar.getInstance();
                            tick = 0;
                            tag = "0";
                        }
                        else {
                            tick = pace + 9;
                            validDays = 1;
                            calendar = null;
                        }
                        int daysPerYear;
                        int year;
                        if (Integer.parseInt(tag) != 0) {
                            tick += 5;
                            daysPerYear = 256;
                            year = 1;
                        }
                        else {
                            daysPerYear = 365;
                            year = calendar.get(Calendar.YEAR);
                            tick += 6;
                            tag = "0";
                        }
                        String cue;
                        int elapsed;
                        if (tick != 0) {
                            elapsed = (year - 2000) * daysPerYear;
                            tick = 0;
                            cue = "0";
                        }
                        else {
                            tick += 5;
                            elapsed = 1;
                            cue = tag;
                        }
                        int daysPerMonth;
                        int month;
                        if (Integer.parseInt(cue) != 0) {
                            tick += 6;
                            daysPerMonth = 0;
                            month = 1;
                        }
                        else {
                            daysPerMonth = 30;
                            month = calendar.get(Calendar.MONTH);
                            tick += 7;
                            cue = "0";
                        }
                        String stamp;
                        int datePart;
                        if (tick != 0) {
                            datePart = (month + 1) * daysPerMonth;
                            tick = 0;
                            stamp = "0";
                        }
                        else {
                            tick += 13;
                            datePart = 1;
                            stamp = cue;
                        }
                        int gap;
                        if (Integer.parseInt(stamp) != 0) {
                            gap = tick + 12;
                        }
                        else {
                            elapsed += datePart;
                            datePart = calendar.get(Calendar.DAY_OF_MONTH);
                            gap = tick + 13;
                            stamp = "0";
                        }
                        int today;
                        int yearLength;
                        int slack;
                        if (gap != 0) {
                            today = elapsed + datePart;
                            yearLength = 365;
                            slack = 0;
                            stamp = "0";
                        }
                        else {
                            slack = gap + 11;
                            yearLength = 256;
                            today = 1;
                        }
                        int yearScale;
                        byte yearTens;
                        if (Integer.parseInt(stamp) != 0) {
                            slack += 8;
                            yearScale = 0;
                            yearTens = 0;
                        }
                        else {
                            yearScale = 10;
                            yearTens = entryKey[10];
                            slack += 14;
                            stamp = "0";
                        }
                        int issueYear;
                        int nudge;
                        if (slack != 0) {
                            issueYear = (yearTens - '0') * yearScale;
                            nudge = 0;
                            stamp = "0";
                        }
                        else {
                            nudge = slack + 6;
                            issueYear = 1;
                        }
                        byte yearUnits;
                        if (Integer.parseInt(stamp) != 0) {
                            nudge += 4;
                            yearUnits = 0;
                        }
                        else {
                            yearUnits = entryKey[11];
                            nudge += 7;
                            stamp = "0";
                        }
                        if (nudge != 0) {
                            issueYear = yearUnits - '0' + issueYear;
                            nudge = 0;
                            stamp = "0";
                        }
                        else {
                            nudge += 15;
                        }
                        int dayCount;
                        int monthScale;
                        int factor;
                        if (Integer.parseInt(stamp) != 0) {
                            nudge += 14;
                            dayCount = 1;
                            monthScale = 0;
                            factor = 0;
                        }
                        else {
                            dayCount = yearLength * issueYear;
                            factor = 30;
                            monthScale = 10;
                            nudge += 11;
                            stamp = "0";
                        }
                        String note;
                        byte monthTens;
                        if (nudge != 0) {
                            monthTens = entryKey[6];
                            note = "0";
                            nudge = 0;
                        }
                        else {
                            nudge += 9;
                            monthTens = 0;
                            note = stamp;
                        }
                        int issueMonth;
                        if (Integer.parseInt(note) != 0) {
                            nudge += 9;
                            issueMonth = 1;
                        }
                        else {
                            issueMonth = (monthTens - '0') * monthScale;
                            nudge += 10;
                            note = "0";
                        }
                        byte monthUnits;
                        int hop;
                        if (nudge != 0) {
                            monthUnits = entryKey[7];
                            hop = 0;
                            note = "0";
                        }
                        else {
                            hop = nudge + 12;
                            monthUnits = 0;
                        }
                        int stride;
                        if (Integer.parseInt(note) != 0) {
                            stride = hop + 5;
                        }
                        else {
                            issueMonth = monthUnits - '0' + issueMonth;
                            stride = hop + 2;
                            note = "0";
                        }
                        if (stride != 0) {
                            dayCount = factor * issueMonth + dayCount;
                            factor = 10;
                            stride = 0;
                            note = "0";
                        }
                        else {
                            stride += 8;
                        }
                        byte dayTens;
                        if (Integer.parseInt(note) != 0) {
                            stride += 4;
                            dayTens = 0;
                        }
                        else {
                            dayTens = entryKey[8];
                            stride += 6;
                            note = "0";
                        }
                        int issueDay;
                        if (stride != 0) {
                            issueDay = (dayTens - '0') * factor;
                            stride = 0;
                            note = "0";
                        }
                        else {
                            stride += 10;
                            issueDay = 1;
                        }
                        byte dayUnits;
                        if (Integer.parseInt(note) != 0) {
                            stride += 12;
                            dayUnits = 0;
                        }
                        else {
                            dayUnits = entryKey[9];
                            stride += 6;
                            note = "0";
                        }
                        if (stride != 0) {
                            issueDay = dayUnits - '0' + issueDay;
                            note = "0";
                        }
                        int issueDate;
                        if (Integer.parseInt(note) != 0) {
                            issueDate = 1;
                        }
                        else {
                            issueDate = dayCount + issueDay;
                            dayCount = today;
                        }
                        int expiry;
                        if (dayCount <= (expiry = issueDate + validDays) && today >= issueDate)
                            daysLeft = expiry - today;
                        else
                            daysLeft = 0;
                    }
                    else {
                        daysLeft = 0;
                    }
                    shift += 6;
                    latch = "0";
                }
                int tailBase;
                int tailShift;
                if (shift != 0) {
                    daysMessage.append(daysLeft);
                    tailBase = -66;
                    tailShift = 45;
                    latch = "0";
                }
                else {
                    tailBase = 0;
                    tailShift = 0;
                }
                String tail;
                if (Integer.parseInt(latch) != 0) {
                    tail = null;
                }
                else {
                    tail = StringDecoder.decode(tailBase - tailShift, "");
                }
                return daysMessage.append(tail).toString();
            }
            return messageholder[0];
        }
        if (isXOrZ(key[0][5]))
            return null;
        char type;
        int known;
        if ((type = (char)key[0][5]) != 'F' && type != 'V' && type != 'Z') {
            switch (type) {
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                    known = 1;
                    break;
                default:
                    known = 0;
                    break;
            }
        }
        else {
            known = 1;
        }
        if (known == 0)
            return null;
        byte[] productHeader = new byte[16];
        String stamp = "0";
        String latch;
        int lag;
        if (Integer.parseInt("0") != 0) {
            productHeader = null;
            latch = stamp;
            lag = 11;
        }
        else {
            fillHeaderB(productHeader, 1);
            lag = 14;
            latch = "0";
        }
        String seal;
        byte[] snBytes;
        if (lag != 0) {
            snBytes = new byte[129];
            seal = "0";
            lag = 0;
        }
        else {
            lag += 7;
            snBytes = null;
            seal = latch;
        }
        StringBuilder serialBuilder;
        if (Integer.parseInt(seal) != 0) {
            lag += 10;
            serialBuilder = null;
        }
        else {
            serialBuilder = new StringBuilder();
            lag += 10;
            seal = "0";
        }
        if (lag != 0) {
            serialBuilder.append(messageholder[0]);
            lag = 0;
            seal = "0";
        }
        else {
            lag += 13;
        }
        int suffixBase;
        int suffixScale;
        if (Integer.parseInt(seal) != 0) {
            lag += 11;
            suffixBase = 0;
            suffixScale = 0;
        }
        else {
            suffixScale = 15;
            suffixBase = 49;
            lag += 10;
            seal = "0";
        }
        String suffix;
        int pace;
        if (lag != 0) {
            suffix = StringDecoder.decode(suffixBase * suffixScale, "");
            pace = 0;
            seal = "0";
        }
        else {
            pace = lag + 8;
            suffix = null;
        }
        String serialText;
        if (Integer.parseInt(seal) != 0) {
            pace += 5;
            serialText = null;
        }
        else {
            serialText = serialBuilder.append(suffix).toString();
            pace += 2;
        }
        if (pace != 0) {
            SerialKey.encodeSerial(snBytes, serialText.getBytes(), SerialKey.hostCode().getBytes(), productHeader);
        }
        return SerialKey.newString(snBytes, 0, 128);
    }  // end public static String resolveMessage(int daysSinceEpoch, ...)

    // fill the 16-byte product header written one byte per guarded step
    public static void fillHeaderB(byte[] header, int addInt)
    {
        int start = 0;
        String firstSalt = "0";
        int firstSkew;
        if (Integer.parseInt("0") != 0) {
            firstSkew = 10;
        }
        else {
            header[start++] = 'P';
            firstSkew = 9;
            firstSalt = "0";
        }
        String salt;
        int i;
        int saltValue;
        if (firstSkew != 0) {
            header[start] = 'L';
            i = start + 1;
            saltValue = 0;
            salt = "0";
        }
        else {
            firstSkew += 9;
            i = start;
            saltValue = firstSkew;
            salt = firstSalt;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 14;
        }
        else {
            header[i++] = 'A';
            saltValue += 5;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'C';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 12;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 8;
        }
        else {
            header[i++] = 'E';
            saltValue += 7;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'H';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 14;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 6;
        }
        else {
            header[i++] = 'O';
            saltValue += 13;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'L';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 11;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 8;
        }
        else {
            header[i++] = 'D';
            saltValue += 5;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'E';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 9;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 6;
        }
        else {
            header[i++] = 'R';
            saltValue += 4;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = '_';
            saltValue = 0;
            salt = "0";
        }
        else {
            saltValue += 10;
        }
        if (Integer.parseInt(salt) != 0) {
            saltValue += 12;
        }
        else {
            header[i++] = 'S';
            saltValue += 9;
            salt = "0";
        }
        if (saltValue != 0) {
            header[i++] = 'A';
            salt = "0";
        }
        if (Integer.parseInt(salt) == 0) {
            header[i++] = 'L';
        }
        header[i] = 'T';
        if (addInt != 0)
            addOffsetDigits(header, (byte)'G', (byte)'V');
    }  // end public void fillHeaderB()

    // reads the key file section named by key and validates the key
    // found there; returns zero or an error code
    public static int loadEntry(final String key,
                                final byte[] bookend,
                                int daysSinceEpoch,
                                String[] messageholder,
                                byte[][] keyDestination)
            throws IOException
    {
        byte[] scratch = new byte[20];
        String flag = "0";
        byte[] buffer;
        String guard;
        int skew;
        if (Integer.parseInt("0") != 0) {
            buffer = null;
            guard = flag;
            skew = 13;
        }
        else {
            scratch[0] = '*';
            skew = 3;
            guard = "0";
            buffer = scratch;
        }
        if (skew != 0) {
            buffer[1] = 0;
            guard = "0";
        }
        String filename;
        if (Integer.parseInt(guard) != 0) {
            filename = null;
        }
        else {
            String cached;
            if ((cached = LicenseChecker.keyPath) != null && new File(cached).exists()) {
                filename = LicenseChecker.keyPath;
            }
            else {
                String mark = "0";
                int drift;
                LicenseChecker self;
                if (Integer.parseInt("0") != 0) {
                    drift = 9;
                    self = null;
                }
                else {
                    self = new LicenseChecker();
                    drift = 12;
                    mark = "0";
                }
                Class ownClass;
                StringBuilder resourceName;
                int lag;
                String latch;
                if (drift != 0) {
                    ownClass = self.getClass();
                    resourceName = new StringBuilder();
                    lag = 0;
                    latch = "0";
                }
                else {
                    lag = drift + 8;
                    resourceName = null;
                    ownClass = null;
                    latch = mark;
                }
                if (Integer.parseInt(latch) != 0) {
                    lag += 5;
                }
                else {
                    resourceName.append("");
                    lag += 3;
                    latch = "0";
                }
                String className;
                int dot;
                int pace;
                String seal;
                if (lag != 0) {
                    className = ownClass.getName();
                    dot = 46;
                    pace = 0;
                    seal = "0";
                }
                else {
                    pace = lag + 5;
                    className = null;
                    dot = 0;
                    seal = latch;
                }
                int tick;
                if (Integer.parseInt(seal) != 0) {
                    tick = pace + 12;
                }
                else {
                    resourceName.append(className.replace((char)dot, '/'));
                    tick = pace + 6;
                    seal = "0";
                }
                int suffixIndex;
                int gap;
                if (tick != 0) {
                    suffixIndex = 176;
                    gap = 0;
                    seal = "0";
                }
                else {
                    gap = tick + 7;
                    suffixIndex = 1;
                }
                String suffix;
                if (Integer.parseInt(seal) != 0) {
                    gap += 4;
                    suffix = null;
                }
                else {
                    suffix = StringDecoder.decode(suffixIndex, "");
                    gap += 8;
                }
                String classFile;
                if (gap != 0) {
                    classFile = resourceName.append(suffix).toString();
                }
                else {
                    classFile = null;
                }
                // locate the key file next to this class's resource
                URL resource;
                if ((resource = ownClass.getResource(classFile)) == null) {
                    LicenseChecker.keyPath = null;
                    filename = null;
                }
                else {
                    String file = resource.getFile();
                    int begin;
                    if (Integer.parseInt("0") != 0) {
                        file = null;
                        begin = 1;
                    }
                    else {
                        begin = 0;
                    }
                    if (file.startsWith(StringDecoder.decode(-47, ""))) {
                        begin = 5;
                    }
                    int indexOf;
                    if ((indexOf = file.indexOf("")) < 0) {
                        indexOf = file.length();
                    }
                    int lastIndexOf;
                    if ((lastIndexOf = file.lastIndexOf(StringDecoder.decode(6, ""), indexOf)) < 0) {
                        lastIndexOf = file.lastIndexOf(StringDecoder.decode(171, ""), file.length());
                    }
                    if (lastIndexOf < 0) {
                        lastIndexOf = file.lastIndexOf(classFile, file.length());
                    }
                    if (lastIndexOf < 0) {
                        lastIndexOf = file.length();
                    }
                    int end;
                    if ((end = file.lastIndexOf("", lastIndexOf)) < 0) {
                        LicenseChecker.keyPath = null;
                        filename = null;
                    }
                    else {
                        String directory = file.substring(begin, end);
                        String stamp = "0";
                        StringBuilder pathBuilder;
                        String dirText;
                        String cue;
                        int hop;
                        if (Integer.parseInt("0") != 0) {
                            pathBuilder = null;
                            dirText = null;
                            cue = stamp;
                            hop = 10;
                        }
                        else {
                            pathBuilder = new StringBuilder();
                            hop = 7;
                            cue = "0";
                            dirText = directory;
                        }
                        int nameIndex;
                        String token;
                        if (hop != 0) {
                            pathBuilder.append(dirText);
                            nameIndex = 5;
                            hop = 0;
                            token = "0";
                        }
                        else {
                            hop += 12;
                            nameIndex = 1;
                            token = cue;
                        }
                        String nameKey;
                        if (Integer.parseInt(token) != 0) {
                            hop += 4;
                            nameKey = null;
                        }
                        else {
                            nameIndex += 57;
                            nameKey = "";
                            hop += 3;
                            token = "0";
                        }
                        if (hop != 0) {
                            pathBuilder.append(StringDecoder.decode(nameIndex, nameKey));
                            token = "0";
                        }
                        File localFile;
                        if (Integer.parseInt(token) != 0) {
                            localFile = null;
                        }
                        else {
                            String localPath = pathBuilder.toString();
                            localFile = new File(URLDecoder.decode(localPath));
                        }
                        if (localFile.exists()) {
                            LicenseChecker.keyPath = filename = localFile.getAbsolutePath();
                        }
                        else {
                            // fall back to the directory named by a system property
                            String property;
                            if ((property = System.getProperty(Integer.parseInt("0") != 0 ? null
                                    : StringDecoder.decode(2703, ""))) != null) {
                                if (!property.endsWith(File.separator)) {
                                    property = Codec.startBuilder(property).append(File.separator).toString();
                                }
                                StringBuilder propertyPath = new StringBuilder();
                                String note = "0";
                                int sway;
                                int dirIndex;
                                if (Integer.parseInt("0") != 0) {
                                    sway = 9;
                                    dirIndex = 1;
                                }
                                else {
                                    propertyPath.append(property);
                                    dirIndex = -1;
                                    sway = 11;
                                    note = "0";
                                }
                                String tag;
                                String dirKey;
                                if (sway != 0) {
                                    dirIndex += 53;
                                    dirKey = "";
                                    tag = "0";
                                    sway = 0;
                                }
                                else {
                                    sway += 9;
                                    dirKey = null;
                                    tag = note;
                                }
                                if (Integer.parseInt(tag) != 0) {
                                    sway += 13;
                                }
                                else {
                                    propertyPath.append(StringDecoder.decode(dirIndex, dirKey));
                                    sway += 13;
                                    tag = "0";
                                }
                                int fileBase;
                                int tilt;
                                if (sway != 0) {
                                    propertyPath.append(File.separator);
                                    fileBase = 10;
                                    tilt = 0;
                                    tag = "0";
                                }
                                else {
                                    tilt = sway + 10;
                                    fileBase = 0;
                                }
                                String fileKey;
                                int fileIndex;
                                if (Integer.parseInt(tag) != 0) {
                                    tilt += 12;
                                    fileKey = null;
                                    fileIndex = 1;
                                }
                                else {
                                    fileIndex = fileBase + 61;
                                    fileKey = "";
                                    tilt += 3;
                                    tag = "0";
                                }
                                if (tilt != 0) {
                                    propertyPath.append(StringDecoder.decode(fileIndex, fileKey));
                                    tag = "0";
                                }
                                File propertyFile;
                                if (Integer.parseInt(tag) != 0) {
                                    propertyFile = null;
                                }
                                else {
                                    String propertyText = propertyPath.toString();
                                    propertyFile = new File(URLDecoder.decode(propertyText));
                                }
                                if (propertyFile.exists()) {
                                    LicenseChecker.keyPath = filename = propertyFile.getAbsolutePath();
                                }
                                else {
                                    LicenseChecker.keyPath = null;
                                    filename = null;
                                }
                            }
                            else {
                                LicenseChecker.keyPath = null;
                                filename = null;
                            }
                        }
                    }
                }
            }
        }
        InputStreamReader keyFileStream;
        if (filename == null) {
            // no key file found, so read the bundled resource
            ClassLoader classLoader;
            InputStream resourceStream;
            if ((classLoader = LicenseChecker.class.getClassLoader()) == null
                    || (resourceStream = classLoader.getResourceAsStream(StringDecoder.decode(161, ""))) == null) {
                keyFileStream = null;
            }
            else {
                keyFileStream = new InputStreamReader(resourceStream);
            }
        }
        else
            keyFileStream = new FileReader(filename);
        if (keyFileStream == null) {
            return 6;
        }
        Hashtable dbTable = new Hashtable();
        BufferedReader reader = new BufferedReader(keyFileStream);
        try {
            StringBuilder sectionHeader = new StringBuilder();
            String mark = "0";
            int lag;
            int headerIndex;
            if (Integer.parseInt("0") != 0) {
                lag = 8;
                headerIndex = 1;
            }
            else {
                headerIndex = 80;
                lag = 4;
                mark = "0";
            }
            String prefix;
            String latch;
            if (lag != 0) {
                prefix = StringDecoder.decode(headerIndex, "");
                latch = "0";
            }
            else {
                prefix = null;
                latch = mark;
            }
            if (Integer.parseInt(latch) == 0) {
                sectionHeader.append(prefix).append(key);
            }
            String key1 = sectionHeader.append("").toString();
            String line;
            do {
                line = reader.readLine();
            }
            while (line != null && !line.equals(key1));
            if (line == null)
                return 6;
            String ignore = "";
            while (true) {
                String entry = reader.readLine();
                if (entry == null)
                    break;
                if (entry.length() == 0)
                    break;
                int splitPos = entry.indexOf("");
                String name;
                int shift;
                if (Integer.parseInt("0") != 0) {
                    name = null;
                    splitPos = 1;
                    shift = 9;
                }
                else {
                    name = entry.substring(0, splitPos);
                    shift = 15;
                }
                String value;
                String entryName;
                if (shift != 0) {
                    value = entry.substring(splitPos + 1);
                    entryName = name;
                }
                else {
                    entryName = null;
                    value = name;
                }
                dbTable.put(stripChars(entryName, ignore), stripChars(value, ignore));
            }
        }
        finally {
            reader.close();
        }
        // check for activation key
        if (!dbTable.containsKey("")) {
            return 6;
        }
        messageholder[0] = (String)(dbTable.get(""));
        int step;
        if (Integer.parseInt("0") != 0) {
            step = 8;
        }
        else {
            keyDestination[0] = (messageholder[0] + "").getBytes();
            step = 4;
        }
        if (step != 0) {
            SerialKey.normalizeBase32(keyDestination[0], 0);
        }
        if (keyDestination[0][0] == 0) {
            return 7;
        }
        boolean p1;
        p1 = (((char)keyDestination[0][5] == 'A')) || (((char)keyDestination[0][5] == 'B')) || (((char)keyDestination[0][5] == 'C')) || (((char)keyDestination[0][5] == 'D'))
                || (((char)keyDestination[0][5] == 'E')) || (((char)keyDestination[0][5] == 'F')) || (((char)keyDestination[0][5] == 'G'));
        p1 = p1 || (((char)keyDestination[0][5] == 'M'))
                || (((char)keyDestination[0][5] == 'P'))
                || (((char)keyDestination[0][5] == 'V'))
                || (((char)keyDestination[0][5] == 'X' )) || (((char)keyDestination[0][5] == 'Z' ))
                || (((char)keyDestination[0][5] == 'S' )) || (((char)keyDestination[0][5] == 'T' ));
        // unsupported struct
        if (!p1) {
            return 10;
        }
        if (dbTable.containsKey(StringDecoder.decode(1239, ""))) {
            Class licensee = null;
            String entryKey;
            byte[] entryBytes;
            if ((entryKey = (String)(dbTable.get(StringDecoder.decode(-36, "")))) != null) {
                entryBytes = (entryKey + "").getBytes();
            }
            else {
                entryBytes = null;
            }
            if (verifyKey(daysSinceEpoch, licensee, entryBytes) == 0) {
                return 0;
            }
        }
        char kind = (char)keyDestination[0][5];
        if (kind == 'B' || kind == 'Z') {
            buffer[0] = '*';
            buffer[1] = 0;
        }
        else {
            buffer = SerialKey.hostCode().getBytes();
        }
        byte[] chosen;
        byte[] codeDest;
        try {
            String key4 = SerialKey.newString(buffer, 0, 8);
            if (key4.charAt(0) == '*') {
                key4 = "";
            }
            String entryValue = (String)(dbTable.get(key4));
            if (entryValue == null)
                return 8;
            StringBuilder codeBuilder = new StringBuilder();
            String tail;
            if (Integer.parseInt("0") != 0) {
                tail = null;
            }
            else {
                codeBuilder.append(entryValue);
                tail = "";
            }
            chosen = buffer;
            codeDest = codeBuilder.append(tail).toString().getBytes();
        }
        catch (Exception e) {
            return 8;
        }
        int result;
        if (chosen[0] == '*') {
            result = SerialKey.validateKey(keyDestination[0], null, codeDest, bookend);
        }
        else {
            result = SerialKey.validateKey(keyDestination[0], buffer, codeDest, bookend);
        }
        if (result == 0) {
            // check control field
            byte[] stored;
            if ((char)SerialKey.toUpperCase((stored = keyDestination[0])[5]) == 'V'
                    || (char)SerialKey.toUpperCase(stored[3]) == '2') {
                result = 0;
            }
            else {
                result = 21;
            }
            if (result != 0) {
                return result;
            }
        }
        if (result == 0) {
            byte[] stored;
            if (!SerialKey.isDToG(SerialKey.toUpperCase((stored = keyDestination[0])[5]))
                    || 7936 <= SerialKey.daysSince2000(stored)) {
                result = 0;
            }
            else {
                result = 14;
            }
            if (result != 0) {
                return result;
            }
        }
        if (result != 0) {
            return 8;
        }
        return SerialKey.checkExpiry(keyDestination[0]);
    }  // end public static int loadEntry()

}  // end public class LicenseChecker extends SerialKey
