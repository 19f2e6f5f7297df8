/*
 * Stateless static helpers that pair StringDecoder.decode with Hashtable, StringBuilder and
 * EcCurve calls, plus plain integer arithmetic.
 */
package app.codec.util;

import app.StringDecoder;
import crypto2.FormatException;
import crypto2.EcCurve;

import java.util.Hashtable;

/**
 * Small helpers that combine string decoding with arithmetic, table, builder and byte operations.
 */
public class Codec {
    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * Stores the decoded string under index and returns arg4 + arg5, which is unrelated to the
     * stored value; for example arg4=2 and arg5=3 give 5.
     */
    public static int storeAndSum(String arg1, int arg2, Hashtable table, Integer index, int arg4, int arg5) {
        table.put(index, StringDecoder.decode(arg1, arg2));
        return arg4 + arg5;
    }

    /**
     * Computes a*b*c + d with ordinary long overflow wrapping; for example 2, 3, 4, 5 give 24 + 5
     * = 29.
     */
    public static long multiplyAdd(long a, long b, long c, long d) {
        return a * b * c + d;
    }

    /**
     * Same store as storeAndSum, but returns arg5 boxed as the Integer.
     */
    public static Integer storeAndReturn(String arg1, int arg2, Hashtable arg3, Integer arg4, int arg5) {
        arg3.put(arg4, StringDecoder.decode(arg1, arg2));
        return arg5;
    }

    public static String appendDecodedIntString(int arg1, String arg2, StringBuilder arg3) {
        return arg3.append(StringDecoder.decode(arg1, arg2)).toString();
    }

    public static String appendDecodedStringInt(String arg1, int arg2, StringBuilder arg3) {
        return arg3.append(StringDecoder.decode(arg1, arg2)).toString();
    }

    public static String appendTwo(StringBuilder arg1, String arg2, String arg3) {
        return arg1.append(arg2).append(arg3).toString();
    }

    public static StringBuilder startBuilder(String arg1) {
        return new StringBuilder().append(arg1);
    }

    /**
     * Decodes the string, turns it into bytes with EcCurve.hexToBytes starting from begin, and
     * loads them into target; the declared FormatException propagates to the caller.
     */
    public static void writeEncoded(String encodedValue, int decodeKey, boolean flag, int begin, EcCurve target) throws FormatException {
        String decoded = StringDecoder.decode(encodedValue, decodeKey);
        Boolean.valueOf(flag);
        target.load(EcCurve.hexToBytes(decoded, begin));
    }

    public static byte[] decodeBytes(String encodedValue, int decodeKey, boolean flag, int begin) {
        String decoded = StringDecoder.decode(encodedValue, decodeKey);
        Boolean.valueOf(flag);
        return EcCurve.hexToBytes(decoded, begin);
    }
}
