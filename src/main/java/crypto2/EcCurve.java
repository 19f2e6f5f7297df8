package crypto2;

/**
 * Domain parameters of a prime elliptic curve: the field prime, the group order, the base point
 * and the curve's a coefficient, each as an unsigned big-endian number of bufferSize bytes.
 */
public class EcCurve {
    public int bufferSize;
    public byte[] fieldPrime;
    public byte[] curveOrder;
    public byte[] baseX;
    public byte[] baseY;
    public byte[] acTable;

    /**
     * Decodes hexadecimal text from the given index on; a trailing odd digit is ignored.
     */
    public static byte[] hexToBytes(String hex, int begin) {
        byte[] out = new byte[(hex.length() - begin) / 2];
        for (int i = 0; i < out.length; i++) {
            int pos = begin + 2 * i;
            out[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return out;
    }

    /**
     * Loads the parameters from their encoding: the field prime, the order, the base point's x and
     * y and the a coefficient, in that order, each of the same length.
     */
    public void load(byte[] encoded) throws FormatException {
        if (encoded.length == 0 || encoded.length % 5 != 0) {
            throw new FormatException("Bad curve parameters: " + encoded.length + " bytes");
        }
        bufferSize = encoded.length / 5;
        fieldPrime = part(encoded, 0);
        curveOrder = part(encoded, 1);
        baseX = part(encoded, 2);
        baseY = part(encoded, 3);
        acTable = part(encoded, 4);
    }

    private byte[] part(byte[] encoded, int index) {
        byte[] out = new byte[bufferSize];
        System.arraycopy(encoded, index * bufferSize, out, 0, bufferSize);
        return out;
    }
}
