package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import crypto2.SerialKey;

import org.junit.Test;

import java.util.Arrays;

/**
 * The runtime licence check refuses every key it cannot verify, each with its own code.
 */
public class LicenseCheckerTest {

    static byte[] key(String text) {
        // verifyKey reads 128 hexadecimal digits and a terminator after them.
        return Arrays.copyOf(text.getBytes(), text.length() + 1);
    }

    static String repeat(String text, int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(text);
        }
        return out.toString();
    }

    @Test
    public void verifyKeyRefusesEachKeyItCannotVerify() {
        assertEquals(18, LicenseChecker.verifyKey(0, null, null));
        assertEquals(17, LicenseChecker.verifyKey(0, null, key("0123456789ABCDEF")));
        assertEquals(18, LicenseChecker.verifyKey(0, null, key(repeat("0123456789ABCDEG", 8))));
        // Full length and hexadecimal, but its signature is not the product header's.
        assertEquals(8, LicenseChecker.verifyKey(0, null, key(repeat("41", 64))));
    }

    @Test
    public void checkKeyRefusesWithNoInstalledKeyToFallBackOn() {
        // The message texts are hidden: what stays is the licensee, the code as a letter ('A' + 6: no key file,
        // section or entry) and the host code.
        String noInstalledKey = SslConnection.class.getName() + "G" + SerialKey.hostCode();
        assertEquals(noInstalledKey, assertThrows(RuntimeException.class,
                () -> LicenseChecker.checkKey(0, SslConnection.class, null)).getMessage());
        assertEquals(noInstalledKey, assertThrows(RuntimeException.class,
                () -> LicenseChecker.checkKey(0, SslConnection.class, repeat("41", 64))).getMessage());
    }
}
