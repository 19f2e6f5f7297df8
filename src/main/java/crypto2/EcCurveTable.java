/*
 * Converts between small curve ids, keys in EcCurve.curveRegistry and java.security
 * ECParameterSpec objects, and stores per-key curve data. lookupCurve maps an id to a registry key
 * and builds a spec from that entry's stored byte arrays. curveIdOf runs the other way: it
 * rebuilds an EcCurve from a spec, asks it for its key and maps that key back to an id. Ids 0, 1,
 * 2 and 7 equal their keys, while ids 8, 9 and 10 map to keys 10, 12 and 14. The two mappings must
 * be changed together.
 */
package crypto2;

import app.StringDecoder;
import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class EcCurveTable extends KeyPairHolder2
{
    public int curveId;
    public BigInteger prime;
    public BigInteger generator;
    public BigInteger order;

    /**
     * Same lookup as lookupCurve, but a FormatException is rethrown as a ProtocolException
     * carrying the same message.
     */
    public static ECParameterSpec getCurveSpec(final int curveId) {
        try {
            return lookupCurve(curveId);
        }
        catch (FormatException ex) {
            throw new ProtocolException(280, ex.getMessage());
        }
    }

    /**
     * Any id without a branch leaves intValue at -1, so it fails unless the registry holds a -1
     * entry. For example, id 9 looks up key 12.
     */
    public static ECParameterSpec lookupCurve(final int curveId) throws FormatException {
        int intValue = -1;
        if (curveId == 0) {
            intValue = 0;
        }
        else if (curveId == 1) {
            intValue = 1;
        }
        else if (curveId == 2) {
            intValue = 2;
        }
        else if (curveId == 10) {
            intValue = 14;
        }
        else if (curveId == 9) {
            intValue = 12;
        }
        else if (curveId == 8) {
            intValue = 10;
        }
        else if (curveId == 7) {
            intValue = 7;
        }
        final EcCurve ecCurve;
        if ((ecCurve = (EcCurve)EcCurve.curveRegistry.get(intValue)) != null) {
            // Signum 1 reads every byte array as a non-negative magnitude, and the curve is built
            // without a seed.
            return new ECParameterSpec(new EllipticCurve(new ECFieldFp(new BigInteger(1, ecCurve.fieldPrime)), new BigInteger(1, ecCurve.acTable), new BigInteger(1, ecCurve.coeffB), null), new ECPoint(new BigInteger(1, ecCurve.baseX), new BigInteger(1, ecCurve.baseY)), new BigInteger(1, ecCurve.curveOrder), ecCurve.cofactor);
        }
        throw new FormatException(StringDecoder.decode(4, ""));
    }

    /**
     * Case-insensitive and null-tolerant, and only ids 0 to 2 can be reached by name; every other
     * name yields -1.
     */
    public static int curveIdFromName(final String s) {
        if (s == null) {
            return -1;
        }
        if (s.equalsIgnoreCase(StringDecoder.decodeText("", -21))) {
            return 0;
        }
        if (s.equalsIgnoreCase(StringDecoder.decodeText("", 51))) {
            return 1;
        }
        if (s.equalsIgnoreCase(StringDecoder.decodeText("", -47))) {
            return 2;
        }
        return -1;
    }

    public static int curveIdOf(final ECParameterSpec ecParameterSpec) {
        if (ecParameterSpec == null) {
            return -1;
        }
        // A spec whose field is not an ECFieldFp makes the cast below throw ClassCastException.
        final EllipticCurve curve = ecParameterSpec.getCurve();
        int n;
        ECFieldFp field;
        // Parsing "0" gives 0, so this test is false and the else branch always runs: n becomes 5
        // and the EcCurve below is always built.
        if (Integer.parseInt("0") != 0) {
            n = 8;
            field = null;
        }
        else {
            field = (ECFieldFp)curve.getField();
            n = 5;
        }
        EcCurve ecCurve;
        if (n != 0) {
            ecCurve = new EcCurve(encodeBigInteger(field.getP()), encodeBigInteger(ecParameterSpec.getCurve().getA()), encodeBigInteger(ecParameterSpec.getCurve().getB()), encodeBigInteger(ecParameterSpec.getGenerator().getAffineX()), encodeBigInteger(ecParameterSpec.getGenerator().getAffineY()), encodeBigInteger(ecParameterSpec.getOrder()), ecParameterSpec.getCurve().getSeed());
        }
        else {
            ecCurve = null;
        }
        // Inverse of lookupCurve's table. For example, key 14 gives id 10, and any key outside the
        // table gives -1.
        switch (ecCurve.resolveCachedBits()) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 14: {
                return 10;
            }
            case 12: {
                return 9;
            }
            case 10: {
                return 8;
            }
            case 7: {
                return 7;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * toByteArray may add a leading zero byte, for example 255 becomes {0x00, 0xFF}, which
     * lookupCurve's signum-1 constructor reads back as 255.
     */
    public static byte[] encodeBigInteger(final BigInteger bigInteger) {
        if (bigInteger == null) {
            return null;
        }
        return bigInteger.toByteArray();
    }

    /**
     * A curveId of -1 marks the id as unset, matching the -1 that the lookup helpers return.
     */
    public EcCurveTable() {
        this.prime = null;
        this.generator = null;
        this.order = null;
        this.curveId = -1;
        this.keyFlags = 3;
    }

    @Override
    public int getKeyLength() {
        if (this.order != null) {
            return this.order.bitLength();
        }
        if (this.prime != null) {
            return this.prime.bitLength();
        }
        return 0;
    }
}
