/*
 * Defines a fixed catalogue of cipher suites. Each entry records a name, numeric id, key-exchange
 * code, bulk type, algorithm name, size, key length, cipher key length and a version-like flags
 * value. Class loading first builds an id-to-name table and a short name list, then creates the
 * suite constants, and the static block then fills the id table and the ordered offer list. Static
 * methods filter or pick suites from id lists and certificate data, and expand keyed output by
 * chaining MAC rounds. A working suite comes from getSuite as a copy whose initEngine sets up the
 * engine that setKeys, encryptRecord, encrypt and decrypt then share.
 */
package crypto2;

import app.StringDecoder;
import crypto.DataSource;
import app.codec.util.Codec;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CipherSuite2 {
	/**
	 * Maps an Integer suite id to the registered CipherSuite2 constant. The static block fills it
	 * with every suite in its array. getSuite and selectSuite read it with a boxed id, which
	 * matches the stored key by value.
	 */
	public static Hashtable suitesById=new Hashtable();// suitelist

	/**
	 * Suites in preference order that findIdByName and getSuiteIds search. The static block leaves
	 * out suites whose key exchange is certless (codes 9, 10 and 15), so those can be found by id
	 * but are never offered or found by name.
	 */
	public static Vector allSuites=new Vector();// cs ref list

	/*
	 * Code table, filled once when the class is loaded.
	 */
	public static Hashtable codes = buildCodes();

	/**
	 * Fixed list of decoded names from buildNameList. findIdByName checks an upper-cased name
	 * against it, and getSuiteIds can keep only suites whose exact name appears here.
	 */
	public static Vector suiteNames=buildNameList();

	/**
	 * Built with the nine-argument constructor, so flags is 771; 128 bits becomes blockBits 16,
	 * with keyLength 1 and cipherKeyBytes 12. The static block registers it between SUITE_163 and
	 * SUITE_161, where it is an ordinary entry in the preference order.
	 */
	public static CipherSuite2 DEFAULT_SUITE=new CipherSuite2(StringDecoder.decode("", 1323), 162, 5, 3, StringDecoder.decode("", 6), 128, 1, 12, 771);

	/**
	 * Forty-eight copies of one byte value; innerPadShort holds forty of the same byte.
	 */
	public static final byte[] innerPadLong = { 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36 };

	public static final byte[] innerPadShort = { 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36 };

	/**
	 * Same two lengths as the inner tables, forty-eight here and forty in outerPadShort, filled
	 * with a second byte value.
	 */
	public static final byte[] outerPadLong = { 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c };

	public static final byte[] outerPadShort = { 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c, 0x5c,
			0x5c, 0x5c };

	/**
	 * Arguments run: name, id, key-exchange code, bulk type, algorithm name, bit size, key length,
	 * cipher key length and flags. Here 128 bits becomes blockBits 16 and flags is 772. Ids 4865
	 * to 4867 are the ones getIvLength gives a fixed 12-byte IV.
	 */
	public static CipherSuite2 SUITE_1301 = new CipherSuite2(StringDecoder.decode("", 6), 4865, 0, 3,
			StringDecoder.decode("", 2337), 128, 1, 0, 772);
	public static CipherSuite2 SUITE_1302 = new CipherSuite2(StringDecoder.decode("", 399), 4866, 0, 4,
			StringDecoder.decode("", 168), 256, 2, 0, 772);
	public static CipherSuite2 SUITE_1303 = new CipherSuite2(StringDecoder.decode("", 2), 4867, 0, 3,
			StringDecoder.decode("", 4), 256, 1, 0, 772);
	public static CipherSuite2 SUITE_006B = new CipherSuite2(StringDecoder.decode("", 6), 107, 7, 3,
			StringDecoder.decode("", 1127), 256, 1, 12, 771);
	public static CipherSuite2 SUITE_006A = new CipherSuite2(StringDecoder.decode("", 3), 106, 5, 3,
			StringDecoder.decode("", 6), 256, 1, 12, 771);
	/**
	 * Only eight arguments, so the constructor sets flags to 768. getSuiteIds therefore keeps this
	 * suite for any requested version of 768 or more.
	 */
	public static CipherSuite2 SUITE_0039 = new CipherSuite2(StringDecoder.decode("", 5), 57, 7, 2,
			StringDecoder.decode("", -9), 256, 1, 12);
	public static CipherSuite2 SUITE_0038 = new CipherSuite2(StringDecoder.decode("", -2), 56, 5, 2,
			StringDecoder.decode("", -35), 256, 1, 12);
	public static CipherSuite2 SUITE_0040 = new CipherSuite2(StringDecoder.decode("", 5), 64, 5, 3,
			StringDecoder.decode("", 931), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_0033 = new CipherSuite2(StringDecoder.decode("", 44), 51, 7, 2,
			StringDecoder.decode("", -80), 128, 1, 12);
	public static CipherSuite2 SUITE_0032 = new CipherSuite2(StringDecoder.decode("", 6), 50, 5, 2,
			StringDecoder.decode("", -14), 128, 1, 12);
	public static CipherSuite2 SUITE_0016 = new CipherSuite2(StringDecoder.decode("", 1155), 22, 7, 2,
			StringDecoder.decode("", 127), 192, 1, 12);
	public static CipherSuite2 SUITE_0013 = new CipherSuite2(StringDecoder.decode("", 3), 19, 5, 2,
			StringDecoder.decode("", 2091), 192, 1, 12);
	public static CipherSuite2 SUITE_0015 = new CipherSuite2(StringDecoder.decode("", 6), 21, 7, 2,
			StringDecoder.decode("", 2), 64, 1, 12);
	public static CipherSuite2 SUITE_0012 = new CipherSuite2(StringDecoder.decode("", 110), 18, 5, 2,
			StringDecoder.decode("", -49), 64, 1, 12);
	public static CipherSuite2 SUITE_0011 = new CipherSuite2(StringDecoder.decode("", 127), 17, 6, 2,
			StringDecoder.decode("", 1475), 40, 1, 12);
	public static CipherSuite2 SUITE_0014 = new CipherSuite2(StringDecoder.decode("", 6), 20, 8, 2,
			StringDecoder.decode("", 2183), 40, 1, 12);
	public static CipherSuite2 SUITE_003A = new CipherSuite2(StringDecoder.decode("", 5), 58, 9, 2,
			StringDecoder.decode("", 265), 256, 1, 12);
	public static CipherSuite2 SUITE_003C = new CipherSuite2(StringDecoder.decode("", 33), 60, 1, 3,
			StringDecoder.decode("", 4), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_006C = new CipherSuite2(StringDecoder.decode("", 6), 108, 9, 3,
			StringDecoder.decode("", 6), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C019 = new CipherSuite2(StringDecoder.decode("", 77), 49177, 15, 2,
			StringDecoder.decode("", -55), 256, 1, 12, 769);
	public static CipherSuite2 SUITE_C023 = new CipherSuite2(StringDecoder.decode("", 5), 49187, 11, 3,
			StringDecoder.decode("", 75), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C024 = new CipherSuite2(StringDecoder.decode("", 45), 49188, 11, 4,
			StringDecoder.decode("", 140), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C025 = new CipherSuite2(StringDecoder.decode("", 111), 49189, 13, 3,
			StringDecoder.decode("", 3363), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C026 = new CipherSuite2(StringDecoder.decode("", 4), 49190, 13, 4,
			StringDecoder.decode("", 1643), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C027 = new CipherSuite2(StringDecoder.decode("", 1475), 49191, 12, 3,
			StringDecoder.decode("", 2655), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C028 = new CipherSuite2(StringDecoder.decode("", 113), 49192, 12, 4,
			StringDecoder.decode("", 6), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C029 = new CipherSuite2(StringDecoder.decode("", -6), 49193, 14, 3,
			StringDecoder.decode("", -8), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C02A = new CipherSuite2(StringDecoder.decode("", 305), 49194, 14, 4,
			StringDecoder.decode("", -31), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C02B = new CipherSuite2(StringDecoder.decode("", 60), 49195, 11, 3,
			StringDecoder.decode("", 14), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C02C = new CipherSuite2(StringDecoder.decode("", 118), 49196, 11, 4,
			StringDecoder.decode("", -60), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C02D = new CipherSuite2(StringDecoder.decode("", 135), 49197, 13, 3,
			StringDecoder.decode("", 5), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C02E = new CipherSuite2(StringDecoder.decode("", 1881), 49198, 13, 4,
			StringDecoder.decode("", 6), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C02F = new CipherSuite2(StringDecoder.decode("", -95), 49199, 12, 3,
			StringDecoder.decode("", 220), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C030 = new CipherSuite2(StringDecoder.decode("", 779), 49200, 12, 4,
			StringDecoder.decode("", 3), 256, 2, 12, 771);
	public static CipherSuite2 SUITE_C031 = new CipherSuite2(StringDecoder.decode("", 3), 49201, 14, 3,
			StringDecoder.decode("", 5), 128, 1, 12, 771);
	public static CipherSuite2 SUITE_C032 = new CipherSuite2(StringDecoder.decode("", 5), 49202, 14, 4,
			StringDecoder.decode("", 55), 256, 2, 12, 771);
	/**
	 * Same argument layout written in hex. Id 0x0067 is 103 and flags 0x0303 is 771, matching the
	 * decimal values used by the constants above.
	 */
	public static CipherSuite2 SUITE_103 = new CipherSuite2(
		StringDecoder.decode("", 975), 0x0067, 7, 3,
		StringDecoder.decode("", 1083), 128, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_61 = new CipherSuite2(
		StringDecoder.decode("", 78), 0x003D, 1, 3,
		StringDecoder.decode("", 41), 256, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_109 = new CipherSuite2(
		StringDecoder.decode("", 2385), 0x006D, 9, 3,
		StringDecoder.decode("", 6), 256, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_53 = new CipherSuite2(
		StringDecoder.decode("", -57), 0x0035, 1, 2,
		StringDecoder.decode("", -65), 256, 1, 12
	);

	public static CipherSuite2 SUITE_47 = new CipherSuite2(
		StringDecoder.decode("", 68), 0x002F, 1, 2,
		StringDecoder.decode("", 3), 128, 1, 12
	);

	public static CipherSuite2 SUITE_52 = new CipherSuite2(
		StringDecoder.decode("", 1653), 0x0034, 9, 2,
		StringDecoder.decode("", 74), 128, 1, 12
	);

	public static CipherSuite2 SUITE_10 = new CipherSuite2(
		StringDecoder.decode("", -61), 0x000A, 1, 2,
		StringDecoder.decode("", 391), 192, 1, 12
	);

	public static CipherSuite2 SUITE_27 = new CipherSuite2(
		StringDecoder.decode("", 1517), 0x001B, 9, 2,
		StringDecoder.decode("", -31), 192, 1, 12
	);

	public static CipherSuite2 SUITE_9 = new CipherSuite2(
		StringDecoder.decode("", 4),
		0x0009, 1, 2,
		StringDecoder.decode("", 795), 64, 1, 12
	);

	public static CipherSuite2 SUITE_26 = new CipherSuite2(
		StringDecoder.decode("", -82),
		0x001A, 9, 2,
		StringDecoder.decode("", 26), 64, 1, 12
	);

	public static CipherSuite2 SUITE_8 = new CipherSuite2(
		StringDecoder.decode("", 3), 0x0008, 2, 2,
		StringDecoder.decode("", 87), 40, 1, 12
	);

	public static CipherSuite2 SUITE_25 = new CipherSuite2(
		StringDecoder.decode("", 2009), 0x0019, 10, 2,
		StringDecoder.decode("", -9), 40, 1, 12
	);

	public static CipherSuite2 SUITE_4 = new CipherSuite2(
		StringDecoder.decode("", 205), 0x0004, 1, 1,
		StringDecoder.decode("", 5), 128, 1, 12
	);

	public static CipherSuite2 SUITE_5 = new CipherSuite2(
		StringDecoder.decode("", -43),
		0x0005, 1, 2,
		StringDecoder.decode("", 76), 128, 1, 12
	);

	public static CipherSuite2 SUITE_24 = new CipherSuite2(
		StringDecoder.decode("", 6), 0x0018, 9, 1,
		StringDecoder.decode("", -40),
		128, 1, 12
	);

	public static CipherSuite2 SUITE_156 = new CipherSuite2(
		StringDecoder.decode("", 38),
		0x009C, 1, 3,
		StringDecoder.decode("", 1593),
		128, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_157 = new CipherSuite2(
		StringDecoder.decode("", 211),
		0x009D, 1, 4,
		StringDecoder.decode("", 14),
		256, 2, 12, 0x0303
	);

	public static CipherSuite2 SUITE_158 = new CipherSuite2(
		StringDecoder.decode("", 1593), 0x009E, 7, 3,
		StringDecoder.decode("", 35), 128, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_159 = new CipherSuite2(
		StringDecoder.decode("", 84),
		0x009F, 7, 4,
		StringDecoder.decode("", 161),
		256, 2, 12, 0x0303
	);

	public static CipherSuite2 SUITE_160 = new CipherSuite2(
		StringDecoder.decode("", 133), 0x00A0, 4, 3,
		StringDecoder.decode("", 107),
		128, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_161 = new CipherSuite2(
		StringDecoder.decode("", 4), 0x00A1, 4, 4,
		StringDecoder.decode("", 4),
		256, 2, 12, 0x0303
	);

	public static CipherSuite2 SUITE_163 = new CipherSuite2(
		StringDecoder.decode("", 189), 0x00A3, 5, 4,
		StringDecoder.decode("", -16),
		256, 2, 12, 0x0303
	);

	public static CipherSuite2 SUITE_164 = new CipherSuite2(
		StringDecoder.decode("", -27), 0x00A4, 3, 3,
		StringDecoder.decode("", 51), 128, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_165 = new CipherSuite2(
		StringDecoder.decode("", 255), 0x00A5, 3, 4,
		StringDecoder.decode("", -5),
		256, 2, 12, 0x0303
	);

	public static CipherSuite2 SUITE_166 = new CipherSuite2(
		StringDecoder.decode("", -80),
		0x00A6, 9, 3,
		StringDecoder.decode("", 29),
		128, 1, 12, 0x0303
	);

	public static CipherSuite2 SUITE_167 = new CipherSuite2(
		StringDecoder.decode("", 3),
		0x00A7, 9, 4,
		StringDecoder.decode("", 1365),
		256, 2, 12, 0x0303
	);

	/**
	 * Flags 0x0301 is 769. getSuiteIds drops this suite when the version passed is 768, and
	 * selectSuite returns it only when _version is at least 769 (or through the _ver13 branch,
	 * which needs flags 772 and so never applies here).
	 */
	public static CipherSuite2 SUITE_49155 = new CipherSuite2(
		StringDecoder.decode("", 297), 0xC003, 13, 2,
		StringDecoder.decode("", 1377),
		192, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49156 = new CipherSuite2(
		StringDecoder.decode("", 44), 0xC004, 13, 2,
		StringDecoder.decode("", 109),
		128, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49157 = new CipherSuite2(
		StringDecoder.decode("", 693), 0xC005, 13, 2,
		StringDecoder.decode("", 114),
		256, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49160 = new CipherSuite2(
		StringDecoder.decode("", 44), 0xC008, 11, 2,
		StringDecoder.decode("", 705),
		192, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49161 = new CipherSuite2(
		StringDecoder.decode("", 25), 0xC009, 11, 2,
		StringDecoder.decode("", 3),
		128, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49162 = new CipherSuite2(
		StringDecoder.decode("", -25), 0xC00A, 11, 2,
		StringDecoder.decode("", -16),
		256, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49165 = new CipherSuite2(
		StringDecoder.decode("", 1), 0xC00D, 14, 2,
		StringDecoder.decode("", 4),
		192, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49166 = new CipherSuite2(
		StringDecoder.decode("", 3), 0xC00E, 14, 2,
		StringDecoder.decode("", 2419),
		128, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49167 = new CipherSuite2(
		StringDecoder.decode("", 437), 0xC00F, 14, 2,
		StringDecoder.decode("", 117),
		256, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49170 = new CipherSuite2(
		StringDecoder.decode("", 6), 0xC012, 12, 2,
		StringDecoder.decode("", 377),
		192, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49171 = new CipherSuite2(
		StringDecoder.decode("", 825), 0xC013, 12, 2,
		StringDecoder.decode("", 3),
		128, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49172 = new CipherSuite2(
		StringDecoder.decode("", 351), 0xC014, 12, 2,
		StringDecoder.decode("", -5),
		256, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49175 = new CipherSuite2(
		StringDecoder.decode("", 697), 0xC017, 15, 2,
		StringDecoder.decode("", 3969),
		192, 1, 12, 0x0301
	);

	public static CipherSuite2 SUITE_49176 = new CipherSuite2(
		StringDecoder.decode("", 28), 0xC018, 15, 2,
		StringDecoder.decode("", 57),
		128, 1, 12, 0x0301
	);

	// Registers every suite by id, in preference order; suites without bits in 0xff0000
	// that are not anonymous also go into the list of allowed suites.
	static {
		// Array order is the preference order: allSuites keeps it, and so does the output of
		// getSuiteIds. selectSuite follows the peer's id order instead. Every suite constant
		// declared above appears here once, and the thirteen with certless key exchange sit at the
		// tail.
		CipherSuite2 suites[] = {
				SUITE_1302,
				SUITE_1303,
				SUITE_1301,
				SUITE_C02C,
				SUITE_C02B,
				SUITE_C02F,
				SUITE_C030,
				SUITE_C02E,
				SUITE_157,
				SUITE_159,
				SUITE_C02D,
				SUITE_156,
				SUITE_158,
				SUITE_C032,
				SUITE_C031,
				SUITE_163,
				DEFAULT_SUITE,
				SUITE_161,
				SUITE_160,
				SUITE_165,
				SUITE_164,
				SUITE_C024,
				SUITE_C023,
				SUITE_C026,
				SUITE_006A,
				SUITE_61,
				SUITE_C028,
				SUITE_C02A,
				SUITE_006B,
				SUITE_103,
				SUITE_C027,
				SUITE_003C,
				SUITE_C025,
				SUITE_C029,
				SUITE_0040,
				SUITE_49162,
				SUITE_49172,
				SUITE_49161,
				SUITE_49171,
				SUITE_0039,
				SUITE_53,
				SUITE_0038,
				SUITE_49157,
				SUITE_49167,
				SUITE_49156,
				SUITE_49166,
				SUITE_47,
				SUITE_0033,
				SUITE_0032,
				SUITE_10,
				SUITE_49160,
				SUITE_49170,
				SUITE_49155,
				SUITE_0016,
				SUITE_0013,
				SUITE_49165,
				SUITE_9,
				SUITE_0015,
				SUITE_0012,
				SUITE_8,
				SUITE_4,
				SUITE_0011,
				SUITE_0014,
				SUITE_5,
				SUITE_167,
				SUITE_166,
				SUITE_109,
				SUITE_C019,
				SUITE_003A,
				SUITE_006C,
				SUITE_49176,
				SUITE_52,
				SUITE_49175,
				SUITE_27,
				SUITE_26,
				SUITE_25,
				SUITE_24,
		};
		// Clearing first means both tables hold only what this loop adds, whatever state their
		// initializers left.
		allSuites.clear();
		suitesById.clear();
		for (int counter = 0; counter < suites.length; counter++) {
			// Every suite is registered by id, certless ones included, so getSuite and selectSuite
			// can still find suites that allSuites leaves out.
			StringDecoder.putEntry(suitesById, new Integer(suites[counter].getId()), suites[counter]);
			// Every id in this array is at most 0xC032 (49202), so this mask test passes for all
			// of them. Only the certless check below decides membership of allSuites.
			if ((suites[counter].getId() & 0x00ff0000) == 0) {
				// Key-exchange codes 9, 10 and 15 fail here. Those are the last thirteen entries,
				// SUITE_167 through SUITE_24, so allSuites ends with SUITE_5.
				if (!suites[counter].isCertlessKeyExchange())
					allSuites.add(suites[counter]);
			}
		}
	}

	/**
	 * Name decoded at construction. findIdByName matches it case-insensitively, while getSuiteIds
	 * with _filterNames matches it exactly against suiteNames.
	 */
	public String name;

	/**
	 * Key in suitesById and the value getSuiteIds returns. isEcdheSuite and getIvLength test it by
	 * range and by value.
	 */
	public int id;

	/**
	 * Code switched on by the key-exchange predicates, isRestricted and getKeyExchangeAlgorithm.
	 * Codes 0 to 15 appear in the constants, and some fall in more than one group: 12 is both RSA
	 * and EC, 10 both certless and restricted, 15 both certless and static EC.
	 */
	public int keyExchange;

	/**
	 * Passed to newCipher by initEngine, where ids 1 to 4 select a MAC name, and switched on by
	 * getHashAlgorithm. The constants use values 1 to 4.
	 */
	public int bulkType;

	/**
	 * From the seventh constructor argument, 1 or 2 in the constants. getKeyLength exposes it only
	 * for the versions it accepts.
	 */
	public int keyLength;

	/**
	 * From the eighth constructor argument: 0 for ids 4865 to 4867 and 12 for every other
	 * constant.
	 */
	public int cipherKeyBytes;

	/**
	 * Decoded name that initEngine hands to CryptoUtil.parseKey; a name it cannot resolve makes
	 * initEngine throw FormatException. getBlockLength also compares it for restricted suites.
	 */
	public String algorithmName;

	/**
	 * Holds bytes despite its name: the constructor divides the bit argument by 8, so 256 gives 32
	 * and 40 gives 5. copy multiplies by 8 to restore the bit argument, and getBlockLength returns
	 * this value for unrestricted suites.
	 */
	public int blockBits;

	/**
	 * MAC parameters from newCipher(bulkType), set by initEngine. getMacLength reads its round
	 * count.
	 */
	public KeyedParameters cipher;

	public byte[] buffer;

	/**
	 * Cipher engine from CryptoUtil.parseKey, set by initEngine. Whether it is a CipherBase
	 * decides the CBC branches in encryptRecord, encrypt, decrypt and getTagLength.
	 */
	public AbstractCipherBuilder digest;

	/**
	 * Created on first use with digest.createEncryptor(). encryptRecord without an IV initialises
	 * it, and decrypt runs data through it.
	 */
	public StreamCipher encryptor;

	/**
	 * Created on first use with digest.createDecryptor(). encryptRecord with a non-empty _iv
	 * initialises it, and encrypt runs data through it.
	 */
	public StreamCipher decryptor;

	public byte[] iv;

	/**
	 * Version-like value, 768 unless the nine-argument constructor supplies another. getSuiteIds
	 * and selectSuite compare it with the requested version, and 772 marks the suites kept under
	 * _ver13 or hash 12288.
	 */
	public int flags;

	public int version;

	/**
	 * Delegates with flags 768, so every suite declared with eight arguments counts as usable for
	 * any requested version of 768 and up.
	 */
	public CipherSuite2(String _name, int _id, int _keyEx, int _bulkType, String _cipherName, int _bits, int _keyLen, int _cipherKeyLen)
	{
		this(_name, _id, _keyEx, _bulkType, _cipherName, _bits, _keyLen, _cipherKeyLen, 768);
	}

	/**
	 * Stores the arguments as given, except that the bit size becomes bytes. No engine is built
	 * here: digest, cipher and both streams stay null until initEngine or first use.
	 */
	public CipherSuite2(String _name, int _id, int _keyEx, int _bulkType, String _cipherName, int _bits, int _keyLen, int _cipherKeyLen, int _flags)
	{
		name=_name;
		id=_id;
		keyExchange=_keyEx;
		bulkType=_bulkType;
		keyLength=_keyLen;
		cipherKeyBytes=_cipherKeyLen;
		algorithmName=_cipherName;
		blockBits=_bits / 8;

		flags=_flags;
	}

	/**
	 * Returns the id of the first offered suite whose name matches, or -1. With _check set, the
	 * upper-cased name must also be in suiteNames, and a null name then throws
	 * NullPointerException from toUpperCase. Certless suites are not in allSuites, so their names
	 * always give -1.
	 */
	public static int findIdByName(String _name, boolean _check)
	{
		if (_check && !suiteNames.contains(_name.toUpperCase()))
			return -1;

		// Walks allSuites in preference order and returns at the first match that
		// Base64Utils.equalsIgnoreCase accepts.
		for (int i=0; i < allSuites.size(); i++) {
			if (Base64Utils.equalsIgnoreCase(((CipherSuite2)allSuites.get(i)).name, _name)) {
				return ((CipherSuite2)allSuites.get(i)).id;
			}
		}

		return -1;
	}

	/**
	 * Returns the protocol integers for all the cipher suites known.
	 *
	 * @param _names The list of suite names to be included
	 *
	 * @return The cipher suite integer ID's.
	 */
	public static int[] getSuiteIds(String _names, int _version, boolean _incAnon, int _hash, boolean _filterNames)
	{
		int[] ids;

		// Starts from an element-by-element copy of allSuites, so the filters below can drop
		// entries without changing the shared list.
		Vector list=new Vector();

		for (int i=0; i < allSuites.size(); i++) {
			list.add(allSuites.get(i));
		}

		if (_names.indexOf("") == -1) {
			String[] listArray;

			listArray=Base64Utils.split(_names, "", true);

			list=new Vector();

			for (int j=0; j < listArray.length; j++) {
				String listName=listArray[j];
				CipherSuite2 cipher=null;

				for (int index=0; index < allSuites.size(); index++) {
					CipherSuite2 candidate;
					if (Integer.parseInt("0") != 0) {
						candidate=null;
					} else {
						candidate=(CipherSuite2)allSuites.get(index);
					}

					if (listName.equals(candidate.name)) {
						cipher=candidate;
						break;
					}
				}

				if (cipher != null)
					list.add(cipher);
			}
		}

		// With _incAnon false, drops suites with key-exchange codes 2, 6, 8 or 10 (isRestricted).
		// Certless codes 9 and 15 are already absent, because allSuites never holds them.
		if (!_incAnon) {
			Vector temp=list;
			list=new Vector();

			for (int i=0; i < temp.size(); i++) {
				CipherSuite2 cipher=(CipherSuite2)temp.get(i);
				if (!cipher.isRestricted())
					list.add(cipher);
			}
		}

		// Walks from the end so removeElementAt shifts only entries already checked. A suite is
		// removed when its flags exceed _version, or when _hash is 12288 and its flags are below
		// 772. For example, _version 771 drops ids 4865 to 4867 (flags 772), while _version 772
		// with _hash 12288 keeps only those three.
		for (int i=list.size() - 1; i >= 0; i--) {
			CipherSuite2 cipher;
			int csver;
			if ((csver=(cipher=(CipherSuite2)list.get(i)).flags) > _version) {
				list.removeElementAt(i);
			} else if (_hash == 12288 && csver < 772) {
				list.removeElementAt(i);
			}
		}

		// With _filterNames, keeps only suites whose exact name is in suiteNames. Unlike
		// findIdByName, this comparison is case-sensitive.
		if (_filterNames) {
			for (int i=list.size() - 1; i >= 0; i--) {
				CipherSuite2 cipher;
				Vector names;
				if (Integer.parseInt("0") != 0) {
					names=null;
					cipher=null;
				} else {
					cipher=(CipherSuite2)list.get(i);
					names=suiteNames;
				}

				if (!names.contains(cipher.name)) {
					list.removeElementAt(i);
				}
			}
		}

		// Ids come out in the order of the surviving list, so the result keeps the preference
		// order of allSuites.
		ids=new int[list.size()];
		for (int i=0; i < ids.length; i++) {
			ids[i]=((CipherSuite2)list.get(i)).id;
		}

		return ids;
	}

	/**
	 * Returns null for an unknown id. Otherwise it returns a fresh copy with its own engine from
	 * copy(isClient), so per-connection streams and keys never land on the registered constant.
	 */
	public static CipherSuite2 getSuite(int _id, boolean isClient) throws Exception
	{
		CipherSuite2 ret;

		ret=(CipherSuite2)suitesById.get(new Integer(_id));

		if (ret != null) {
			ret=ret.copy(isClient);
		}

		return ret;
	}

	/**
	 * Picks the first suite in the peer's _suites order that the local certificate and settings
	 * permit, or null when none fits. The result is the registered instance from suitesById, not a
	 * copy, so the caller gets no engine with it.
	 */
	public static CipherSuite2 selectSuite(int[] _suites, DataSource _cert, Vector _ciphers, String _keyType, boolean allowAnon, boolean ignoreCertType, boolean _ver13, int _version) throws Exception
	{
		CipherSuite2 cipher;

		int i;
		boolean removeWeak;
		removeWeak=_keyType.indexOf("") >= 0;

		Vector temp=new Vector();

		int keyType;

		if (Integer.parseInt("0") != 0) {
			temp=null;
			keyType=1;
		} else {
			keyType=-1;
		}

		// keyType starts at -1 and gets a tag code only for certificate key types 3 and 4, taken
		// from their EC or X key parameters. For other certificates it stays -1, so containsMatch
		// becomes true only if _ciphers holds -1.
		if (_cert.getKeyType() == 3) {
			keyType=EncodedKeyHolder.toTagCode(CertificateUtils.toEcKeyParams(_cert).keyType);
		} else if (_cert.getKeyType() == 4) {
			keyType=EncodedKeyHolder.toTagCode(CertificateUtils.toXKeyParams(_cert).keyType);
		}

		boolean ecCertOrAnon=false;

		boolean containsMatch=false;

		// Scans the peer's Integer list once: ecCertOrAnon becomes true if any entry passes
		// TlsProtocol.isCoreRecord, and containsMatch if any equals keyType. A null _ciphers skips
		// the loop and leaves both false, so no EC suite can then be chosen for an EC certificate.
		for (i=0; _ciphers != null && i < _ciphers.size(); i++) {
			int t=((Integer)_ciphers.get(i)).intValue();
			if (TlsProtocol.isCoreRecord(t))
				ecCertOrAnon=true;

			if (t == keyType)
				containsMatch=true;
		}

		// Ids with no registered suite are skipped. Unless ignoreCertType is set, restricted
		// suites (codes 2, 6, 8, 10) are skipped too, before any certificate test.
		for (i=0; i < _suites.length; i++) {
			cipher=(CipherSuite2)suitesById.get(new Integer(_suites[i]));

			if (cipher == null)
				continue;

			if (!ignoreCertType) {
				if (cipher.isRestricted())
					continue;
			}

			if (!removeWeak) {
				if (!(_keyType.indexOf(cipher.name.toUpperCase()) >= 0))
					continue;
			}

			// Branches are tried in order. A certless suite (codes 9, 10, 15) is taken only
			// through allowAnon, even though code 15 also counts as static EC. Code 12 is both RSA
			// and EC, so an RSA certificate (type 1) takes it through the RSA branch. For EC
			// certificates (types 3 and 4), a static-EC suite (13 to 15) also needs containsMatch.
			if (cipher.isCertlessKeyExchange()) {
				if (allowAnon)
					temp.add(cipher);
			} else if (_ver13 && cipher.flags == 772) {

				temp.add(cipher);

			} else if (_cert.getKeyType() == 1 && cipher.isRsaKeyExchange()) {

				temp.add(cipher);

			} else if (_cert.getKeyType() == 2 && (cipher.keyExchange == 3 || cipher.keyExchange == 5 || cipher.keyExchange == 6)) {

				temp.add(cipher);

			} else if ((_cert.getKeyType() == 3 || _cert.getKeyType() == 4) && cipher.isEcKeyExchange() && ecCertOrAnon && (!cipher.isStaticEcdh() || containsMatch)) {

				temp.add(cipher);

			}
		}

		// Candidates stay in peer order. The first whose flags are at most _version, or that has
		// flags 772 while _ver13 is set, is returned. Example: peer ids {0xC02F, 0x002F},
		// certificate type 1 and _version 769. Both pass the RSA branch; 0xC02F has flags 771 and
		// is passed over, so 0x002F with flags 768 is returned.
		if (temp.size() > 0) {
			for (i=0; i < temp.size(); i++) {
				cipher=(CipherSuite2)temp.get(i);
				if (cipher.flags <= _version || cipher.flags == 772 && _ver13) {
					return cipher;
				}
			}
		}

		return null;
	}

	/**
	 * Maps ids 1 to 4 to a decoded name and asks CryptoUtil.getMac for it. Any other id leaves
	 * kset at its initial value for the isEmpty test.
	 */
	public static KeyedParameters newCipher(int _id) throws Exception
	{
		KeyedParameters ret;
		ret=null;
		String kset="";

		// The same id space serves bulkType in initEngine and _hashId in pseudoRandomFunction,
		// computeMac and computeMacWithLength.
		switch (_id) {
		case 1:
			kset=StringDecoder.decodeKeyed(88, "");
			break;
		case 2:
			kset=StringDecoder.decodeKeyed(3, "");
			break;
		case 3:
			kset=StringDecoder.decodeKeyed(-5, "");
			break;
		case 4:
			kset=StringDecoder.decodeKeyed(4, "");
			break;
		}

		if (Base64Utils.isEmpty(kset)) {
			return null;
		}

		// If getMac throws, it is called once more with the same name; a second failure propagates
		// to the caller.
		try {
			ret=CryptoUtil.getMac(kset);
		} catch (Exception err) {
			ret=CryptoUtil.getMac(kset);
		}

		return ret;
	}

	/**
	 * Builds a MAC for _id, keys it with _key through CryptoUtil.applyKey, and returns processAll
	 * over the whole input in a single call, so no state outlives this method.
	 */
	public static byte[] cipherTransform(int _id, byte[] _key, byte[] _input) throws Exception
	{
		KeyedParameters dec;
		dec=newCipher(_id);

		if (Integer.parseInt("0") != 0) {
			dec=null;
		} else {
			CryptoUtil.applyKey(dec, _key);
		}

		byte[] out;

		out=dec.processAll(_input);

		return out;
	}

	/**
	 * Expands key _input and _seed into _padding bytes by chaining MAC blocks. Each round's output
	 * feeds into the next round's input, so the rounds must run in order.
	 */
	public static byte[] pseudoRandomFunction(int _hashId, byte[] _input, byte[] _seed, int _padding)
	{
		try {
			KeyedParameters mac;
			mac=newCipher(_hashId);

			int iterations;

			if (Integer.parseInt("0") != 0) {
				mac=null;
				iterations=1;
			} else {
				iterations=_padding;
			}

			// The round limit is _padding, raised to mac.offset / 8 when the MAC's getRounds / 8
			// exceeds it. A zero or negative _padding then takes that same limit as the output
			// length.
			if (CryptoUtil.getRounds(mac) / 8 > iterations)
				iterations=mac.offset / 8;

			if (_padding <= 0)
				_padding=iterations;

			ByteBuilder output;
			output=new ByteBuilder();

			byte[] last;
			last=new byte[0];

			// each block is the MAC of the previous block, the seed and the block counter
			for (int i=1; i <= iterations; i++) {
				KeyedParameters roundMac=newCipher(_hashId);
				ByteBuilder toHashBuilder;
				byte[] block;

				if (Integer.parseInt("0") != 0) {
					roundMac=null;
					toHashBuilder=null;
					block=null;
				} else {
					// A new MAC is made and keyed with _input every round, so nothing carries
					// between blocks except the previous output held in last.
					roundMac.setKey(_input);

					toHashBuilder=new ByteBuilder(256);
					toHashBuilder.append(last, 0, last.length);
					toHashBuilder.append(_seed);
					// The round counter is one byte, i & 0xFF, starting at 1. The first round
					// therefore hashes only the seed and counter 1, because last is still empty.
					toHashBuilder.appendByte((byte)(i & 0xFF));

					block=roundMac.processAll(toHashBuilder.toByteArray());
				}

				output.append(block);

				// Example with a 32-byte MAC output: _padding 12 stops after round 1, while
				// _padding 48 needs round 2 to bring the total to 64. Either way subArray trims
				// the result to exactly _padding bytes.
				if (output.count >= _padding)
					break;

				last=block;
			}

			return output.subArray(0, _padding);
		} catch (Exception err) {
			// Checked and runtime failures alike are caught and rethrown wrapped in
			// ProtocolException, so callers need not declare Exception.
			throw new ProtocolException(err);
		}
	}

	/**
	 * Builds the length-prefixed input: output length, prefix and label, then the context.
	 */
	public static byte[] buildMacInput(byte[] _counter, int _length, byte[] _message, byte[] _extra)
	{
		// Field order is _length in two bytes, then the combined length of _extra and _counter,
		// _extra, _counter, the length of _message, and _message. For example, a 6-byte _extra
		// with a 3-byte _counter writes 9 in the first length field.
		ByteBuffer reader;

		reader=new ByteBuffer();

		if (Integer.parseInt("0") != 0) {
			reader=null;
		} else {
			reader.writeUnsigned(_length, 2);
		}

		reader.writeByteInt(_extra.length + _counter.length);

		if (Integer.parseInt("0") == 0) {
			reader.writeBytes(_extra);
		}

		reader.writeBytes(_counter);

		if (Integer.parseInt("0") == 0) {
			reader.writeByteInt(_message.length);
		}

		reader.writeBytes(_message);

		return reader.toArray();
	}

	/**
	 * Arguments are reordered on the way in: _buf becomes the prefix written first, _server the
	 * bytes after it, and _client the trailing context. The same _length sets both the length
	 * field in the input and the size of the output.
	 */
	public static byte[] computeMacWithLength(int _id, byte[] _input, byte[] _server, byte[] _client, int _length, byte[] _buf)
	{
		return pseudoRandomFunction(_id, _input, buildMacInput(_server, _length, _client, _buf), _length);
	}

	/**
	 * Asks for exactly one MAC output's worth. The length is the MAC's getRounds divided by 8, so
	 * a value of 256 gives 32 bytes. That MAC comes from its own newCipher call, separate from the
	 * ones pseudoRandomFunction makes.
	 */
	public static byte[] computeMac(int _id, byte[] _input, byte[] _server, byte[] _client, byte[] _buf) throws Exception
	{
		return computeMacWithLength(_id, _input, _server, _client, CryptoUtil.getRounds(newCipher(_id)) / 8, _buf);
	}

	// suite ids in the 0xC001-0xC019 and 0xC023-0xC032 ranges
	public static boolean isEcdheSuite(int _id)
	{
		// Tests the id only, so it is also true for static-EC suites such as 0xC003 (SUITE_49155,
		// code 13), and for ids in those ranges that have no constant here.
		return (_id >= 49153 && _id <= 49177) || (_id >= 49187 && _id <= 49202);
	}

	/**
	 * Returns true at the first id in range; an empty array gives false, and a null array throws
	 * NullPointerException.
	 */
	public static boolean containsEcdheSuite(int[] _suites)
	{
		int i;
		for (i=0; i < _suites.length; i++) {
			if (isEcdheSuite(_suites[i]))
				return true;
		}

		return false;
	}

	/**
	 * Must run before getMacLength, getIvLength, setKeys, encrypt or decrypt, which read digest or
	 * cipher. copy calls it on every instance it creates.
	 */
	public void initEngine(boolean _cbcEnc) throws Exception
	{
		digest=(Integer.parseInt("0") != 0) ? null : CryptoUtil.parseKey(algorithmName);

		if (digest == null) {
			throw new FormatException(Codec.appendDecodedStringInt("", 51, new StringBuilder().append(StringDecoder.decode("", 38)).append(algorithmName)));
		} else {
			// Only engines that are not CipherBase instances are set to height 1 and padding 1
			// here; CBC engines keep what parseKey gave them.
			if (!isCbcEngine()) {
				CryptoUtil.setHeight(digest, 1);
				digest.padding=1;
			}
		}

		// cipher is set only after digest succeeds, so an unknown algorithmName throws before any
		// MAC is built.
		cipher=newCipher(bulkType);
	}

	/**
	 * MAC output length in bytes: cipher's round count divided by 8, for example 256 gives 32. It
	 * needs initEngine first.
	 */
	public int getMacLength()
	{
		return CryptoUtil.getRounds(cipher) / 8;
	}

	/**
	 * Restricted suites report 8 or 16 bytes, depending on whether algorithmName equals one
	 * decoded name. Every other suite returns blockBits, for example 16 for a 128-bit suite.
	 */
	public int getBlockLength()
	{
		return isRestricted() ? (algorithmName.equals(StringDecoder.decodeKeyed(Integer.parseInt("0") != 0 ? 1 : 73, "")) ? 8 : 16) : blockBits;
	}

	/**
	 * Ids 4865 to 4867 always use 12 bytes. Others take digest.blockSize divided by 8, so a
	 * blockSize of 128 gives 16; digest must already be set by initEngine.
	 */
	public int getIvLength()
	{
		return id == 4865 || id == 4866 || id == 4867 ? 12 : digest.blockSize / 8;
	}

	/**
	 * Groups key-exchange codes into four decoded names. Code 0, used by ids 4865 to 4867, and any
	 * code not listed give null.
	 */
	public String getKeyExchangeAlgorithm()
	{
		switch (keyExchange) {
		case 1:
		case 2:
			return StringDecoder.decode("", 2);
		case 3:
		case 4:
		case 13:
		case 14:
			return StringDecoder.decode("", 315);
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
			return StringDecoder.decode("", 45);
		case 9:
		case 10:
		case 15:
			return StringDecoder.decode("", 6);
		}

		return null;
	}

	/**
	 * The IV goes in first, then the key. A null or empty _civ leaves the engine's IV as it was,
	 * while the key is always replaced.
	 */
	public void setKeys(byte[] _ckey, byte[] _civ) throws FormatException
	{
		if (_civ != null && _civ.length > 0)
			CryptoUtil.setBytes(digest, _civ);

		CryptoUtil.setSecondaryBytes(digest, _ckey);
	}

	/**
	 * Reads the current IV bytes back from digest through CryptoUtil.getPayload.
	 */
	public byte[] getCipherIv() throws FormatException
	{
		return CryptoUtil.getPayload(digest);
	}

	public byte[] getIv()
	{
		return iv;
	}

	/**
	 * 16 only for CBC engines and 0 otherwise. Before initEngine, digest is null, instanceof is
	 * false, and the answer is 0.
	 */
	public int getTagLength()
	{
		return isCbcEngine() ? 16 : 0;
	}

	/**
	 * False whenever digest is null, since instanceof never matches null.
	 */
	public boolean isSymmetricCipher()
	{
		return digest instanceof SymmetricCipher;
	}

	public boolean isCbcEngine()
	{
		return digest instanceof CipherBase;
	}

	/**
	 * bulkType 1 to 5 map to decoded names, while 0 and any other value give null.
	 */
	public String getHashAlgorithm()
	{
		switch (bulkType) {
		case 1:
			return StringDecoder.decode("", 52);
		case 2:
			return StringDecoder.decode("", 165);
		case 3:
			return StringDecoder.decode("", -51);
		case 4:
			return StringDecoder.decode("", 225);
		case 5:
			return StringDecoder.decode("", 160);
		case 0:
		default:
			return null;
		}
	}

	/**
	 * Does nothing for non-CBC engines. A non-empty _iv selects the decryptor stream, initialised
	 * with _mkey, _ivData and _iv; otherwise the encryptor stream is initialised with _mkey and
	 * _ivData alone. Each stream is created once and re-initialised on later calls, and the casts
	 * throw ClassCastException if the engine creates another stream type.
	 */
	public void encryptRecord(byte[] _mkey, byte[] _ivData, byte[] _iv) throws Exception
	{
		if (!isCbcEngine())
			return;

		if (_iv != null && _iv.length > 0) {
			if (decryptor == null)
				decryptor=digest.createDecryptor();

			BlockCipherBase cbc=(BlockCipherBase)decryptor;

			cbc.init(_mkey, _ivData, _iv, 128);
		} else {
			if (encryptor == null)
				encryptor=digest.createEncryptor();

			BlockCipherMode2 cbc=(BlockCipherMode2)encryptor;

			cbc.initState(_mkey, _ivData, 128);
		}
	}

	/**
	 * Runs the encryptor stream. For CBC engines, doFinal's output is followed by the bytes the
	 * stream reports through BytesHolder.getBytes. Other engines update _raw in place and return
	 * the same array, so the caller's buffer is overwritten.
	 */
	public byte[] decrypt(byte[] _raw) throws Exception
	{
		if (encryptor == null)
			encryptor=digest.createEncryptor();

		StreamCipher cbc=encryptor;
		byte[] ret;

		if (isCbcEngine()) {
			ret=cbc.doFinal(_raw, 0, _raw.length);
			ret=ByteUtils.concat(ret, ((BytesHolder)cbc).getBytes());
		} else {
			cbc.update(_raw, 0, _raw.length, _raw, 0);
			ret=_raw;
		}

		return ret;
	}

	/**
	 * Runs the decryptor stream. CBC engines return doFinal's output with no BytesHolder bytes
	 * appended; other engines transform msg in place and return it, overwriting the caller's
	 * array.
	 */
	public byte[] encrypt(byte[] msg) throws Exception
	{
		if (decryptor == null)
			decryptor=digest.createDecryptor();

		StreamCipher cbc=decryptor;

		byte[] ret;
		if (isCbcEngine()) {
			ret=cbc.doFinal(msg, 0, msg.length);
		} else {
			cbc.update(msg, 0, msg.length, msg, 0);
			ret=msg;
		}

		return ret;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Codes 9, 10 and 15. The static block keeps these suites out of allSuites, and selectSuite
	 * accepts them only when allowAnon is set.
	 */
	public boolean isCertlessKeyExchange()
	{
		return keyExchange == 9 || keyExchange == 10 || keyExchange == 15;
	}

	/**
	 * Codes 1, 2, 4, 7, 8 and 12. selectSuite pairs these with certificate key type 1.
	 */
	public boolean isRsaKeyExchange()
	{
		return keyExchange == 1 || keyExchange == 2 || keyExchange == 4 || keyExchange == 7 ||
		keyExchange == 8 || keyExchange == 12;
	}

	/**
	 * Codes 2, 6, 8 and 10. getSuiteIds drops these unless _incAnon is set, selectSuite drops them
	 * unless ignoreCertType is set, and getBlockLength sizes them by algorithm name instead of
	 * blockBits.
	 */
	public boolean isRestricted()
	{
		return keyExchange == 2 || keyExchange == 8 || keyExchange == 6 || keyExchange == 10;
	}

	/**
	 * Codes 11 and 12, plus the static codes 13 to 15 from isStaticEcdh.
	 */
	public boolean isEcKeyExchange()
	{
		return keyExchange == 11 || keyExchange == 12 || isStaticEcdh();
	}

	/**
	 * Codes 13 to 15. With an EC certificate, selectSuite takes these only if the peer's list
	 * contains the certificate's key tag; code 15 is caught earlier as certless.
	 */
	public boolean isStaticEcdh()
	{
		return keyExchange == 13 || keyExchange == 14 || keyExchange == 15;
	}

	/**
	 * Returns keyLength only for version 771, or for a version that ConnectionState.isTls13Version
	 * accepts after masking to 16 bits; every other version gives 0.
	 */
	public int getKeyLength(int _version)
	{
		return (_version == 771 || ConnectionState.isTls13Version((short)(_version & 0xFFFF))) ? keyLength : 0;
	}

	/**
	 * Appends the name, a decoded separator, and the id as hex from Base64Utils.toHex, joined by
	 * Codec.appendTwo.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder=new StringBuilder();
		String hex;

		if (Integer.parseInt("0") != 0) {
			hex=null;
		} else {
			builder.append(name).append(StringDecoder.decodeKeyed(156, ""));
			hex=Base64Utils.toHex(id, 2, false);
		}

		return Codec.appendTwo(builder, hex, "");
	}

	public CipherSuite2 copy(boolean _clientMode) throws Exception
	{
		CipherSuite2 ret;
		// blockBits times 8 restores the bit argument exactly, since every size used is a multiple
		// of 8 (for example 5 becomes 40). The eight-argument constructor sets flags to 768
		// whatever the source held, and the streams start null.
		ret=new CipherSuite2(name, id, keyExchange, bulkType, algorithmName, blockBits * 8, keyLength, cipherKeyBytes);

		// The copy gets its own engine here; the suite it was copied from keeps none.
		ret.initEngine(_clientMode);

		return ret;
	}

	/**
	 * Looks up the boxed id in codes, whose Integer keys compare by value with the autoboxed
	 * suiteId.
	 */
	public static String getSuiteName(int suiteId) {
		Map codes = CipherSuite2.codes;
		String name = (String) codes.get(suiteId);
		if (!Base64Utils.isEmptyString(name)) {
			return name;
		}
		// When Base64Utils.isEmptyString rejects the entry, falls back to a decoded prefix
		// followed by the id in decimal, for example the prefix then "12345".
		return StringDecoder.decodeKeyed(-85, "") + suiteId + "";
	}
	/**
	 * Eighteen decoded names in fixed order. It reads no other static field of this class, so
	 * running before the suite constants exist does not affect it.
	 */
	public static Vector buildNameList() {
		Vector nameList = new Vector();
		nameList.add(StringDecoder.decode("", -48));
		nameList.add(StringDecoder.decode("", 135));
		nameList.add(StringDecoder.decode("", -73));
		nameList.add(StringDecoder.decode("", -70));
		nameList.add(StringDecoder.decode("", 76));
		nameList.add(StringDecoder.decode("", 2009));
		nameList.add(StringDecoder.decode("", 117));
		nameList.add(StringDecoder.decode("", 214));
		nameList.add(StringDecoder.decode("", 226));
		nameList.add(StringDecoder.decode("", 4));
		nameList.add(StringDecoder.decode("", 8));
		nameList.add(StringDecoder.decode("", 125));
		nameList.add(StringDecoder.decode("", 4));
		nameList.add(StringDecoder.decode("", 179));
		nameList.add(StringDecoder.decode("", 74));
		nameList.add(StringDecoder.decode("", 2709));
		nameList.add(StringDecoder.decode("", 5));
		nameList.add(StringDecoder.decode("", 81));
		return nameList;
	}
	/*
	 * Stores one decoded entry per step. The Integer.parseInt checks and the
	 * step counter only decide which branch of each step runs.
	 */
	public static Hashtable buildCodes(){
		Hashtable codes = new Hashtable<>();
		String seed = "0";
		Hashtable table;
		String pending;
		int step;
		if (Integer.parseInt("0") != 0) {
			int initial = 8;
			table = null;
			pending = seed;
			step = initial;
		} else {
			// Keys are stored in ascending runs: 1 to 70, 96 to 109, 128 to 197 and 49153 to
			// 49254. Each run alternates between a direct put and Codec.storeAndSum, before the
			// nested chain at the end adds the rest.
			StringDecoder.put(codes, Integer.valueOf(1), StringDecoder.decode("", 3));
			step = 13;
			pending = "0";
			table = codes;
		}
		int state;
		String flag;
		if (step != 0) {
			StringDecoder.put(table, Integer.valueOf(2), StringDecoder.decode("", 1125));
			state = 0;
			flag = "0";
		} else {
			step += 6;
			state = step;
			flag = pending;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			// storeAndSum receives the table, the next key and the current state. Its result
			// decides whether the following direct put runs: a zero result skips that put and adds
			// a constant to state, while each storeAndSum step still runs.
			state = Codec.storeAndSum("", 1581, table, Integer.valueOf(3), state, 9);
			flag = "0";
		}
		// A nonzero state means the previous storeAndSum step returned something other than zero;
		// state is reset so the next step starts from 0.
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(4), StringDecoder.decode("", 175));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 10, table, Integer.valueOf(5), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(6), StringDecoder.decode("", 174));
			state = 0;
			flag = "0";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 38, table, Integer.valueOf(7), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(8), StringDecoder.decode("", 567));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 39, table, Integer.valueOf(9), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(10), StringDecoder.decode("", 57));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", -62, table, Integer.valueOf(11), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(12), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 65, table, Integer.valueOf(13), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(14), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", 275, table, Integer.valueOf(15), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(16), StringDecoder.decode("", 201));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 799, table, Integer.valueOf(17), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(18), StringDecoder.decode("", -39));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 25, table, Integer.valueOf(19), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(20), StringDecoder.decode("", 945));
			state = 0;
			flag = "0";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", -90, table, Integer.valueOf(21), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(22), StringDecoder.decode("", 97));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", 182, table, Integer.valueOf(23), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(24), StringDecoder.decode("", 363));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 113, table, Integer.valueOf(25), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(26), StringDecoder.decode("", 99));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 31, table, Integer.valueOf(27), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(28), StringDecoder.decode("", 10));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 1035, table, Integer.valueOf(29), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(30), StringDecoder.decode("", 65));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(31), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(32), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(33), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(34), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 98, table, Integer.valueOf(35), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(36), StringDecoder.decode("", 34));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", -48, table, Integer.valueOf(37), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(38), StringDecoder.decode("", 1219));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 177, table, Integer.valueOf(39), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(40), StringDecoder.decode("", 6));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 100, table, Integer.valueOf(41), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(42), StringDecoder.decode("", 6));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 475, table, Integer.valueOf(43), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(44), StringDecoder.decode("", 1271));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", -9, table, Integer.valueOf(45), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(46), StringDecoder.decode("", -25));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 703, table, Integer.valueOf(47), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(48), StringDecoder.decode("", 18));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 3111, table, Integer.valueOf(49), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(50), StringDecoder.decode("", -78));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 23, table, Integer.valueOf(51), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(52), StringDecoder.decode("", 4));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 147, table, Integer.valueOf(53), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(54), StringDecoder.decode("", 6));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(55), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(56), StringDecoder.decode("", 1813));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 615, table, Integer.valueOf(57), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(58), StringDecoder.decode("", 253));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 1711, table, Integer.valueOf(59), state, 15);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(60), StringDecoder.decode("", 60));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", -35, table, Integer.valueOf(61), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(62), StringDecoder.decode("", 525));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(63), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(64), StringDecoder.decode("", 94));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(65), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(66), StringDecoder.decode("", 58));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(67), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(68), StringDecoder.decode("", 106));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(69), state, 15);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(70), StringDecoder.decode("", 81));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", -2, table, Integer.valueOf(96), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(97), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(98), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(99), StringDecoder.decode("", 115));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 65, table, Integer.valueOf(100), state, 14);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(101), StringDecoder.decode("", 8));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", 195, table, Integer.valueOf(102), state, 14);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(103), StringDecoder.decode("", 16));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 42, table, Integer.valueOf(104), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(105), StringDecoder.decode("", 7));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 6, table, Integer.valueOf(106), state, 8);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(107), StringDecoder.decode("", 2793));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 62, table, Integer.valueOf(108), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(109), StringDecoder.decode("", 363));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", -55, table, Integer.valueOf(128), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(129), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 26, table, Integer.valueOf(130), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(131), StringDecoder.decode("", 1239));
			state = 0;
			flag = "0";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(132), state, 5);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(133), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", -60, table, Integer.valueOf(134), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(135), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 735, table, Integer.valueOf(136), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(137), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 9, table, Integer.valueOf(138), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(139), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 72, table, Integer.valueOf(140), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(141), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 609, table, Integer.valueOf(142), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(143), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", -4, table, Integer.valueOf(144), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(145), StringDecoder.decode("", 188));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(146), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(147), StringDecoder.decode("", 477));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 731, table, Integer.valueOf(148), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(149), StringDecoder.decode("", 1113));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(150), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(151), StringDecoder.decode("", -97));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 134, table, Integer.valueOf(152), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(153), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", -28, table, Integer.valueOf(154), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(155), StringDecoder.decode("", 945));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 35, table, Integer.valueOf(156), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(157), StringDecoder.decode("", 52));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 124, table, Integer.valueOf(158), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(159), StringDecoder.decode("", 111));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 106, table, Integer.valueOf(160), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(161), StringDecoder.decode("", 183));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(162), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(163), StringDecoder.decode("", 2));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(164), state, 5);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(165), StringDecoder.decode("", 116));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(166), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(167), StringDecoder.decode("", 2107));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 85, table, Integer.valueOf(168), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(169), StringDecoder.decode("", 441));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 225, table, Integer.valueOf(170), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(171), StringDecoder.decode("", 1071));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", 111, table, Integer.valueOf(172), state, 15);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(173), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(174), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(175), StringDecoder.decode("", 11));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 621, table, Integer.valueOf(176), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(177), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", -43, table, Integer.valueOf(178), state, 14);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(179), StringDecoder.decode("", 147));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", -103, table, Integer.valueOf(180), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(181), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 6, table, Integer.valueOf(182), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(183), StringDecoder.decode("", -115));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", -87, table, Integer.valueOf(184), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(185), StringDecoder.decode("", -63));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 2145, table, Integer.valueOf(186), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(187), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 667, table, Integer.valueOf(188), state, 8);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(189), StringDecoder.decode("", -53));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 123, table, Integer.valueOf(190), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(191), StringDecoder.decode("", 114));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 19, table, Integer.valueOf(192), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(193), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", -58, table, Integer.valueOf(194), state, 5);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(195), StringDecoder.decode("", 1617));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", -1, table, Integer.valueOf(196), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(197), StringDecoder.decode("", 72));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", -48, table, Integer.valueOf(49153), state, 5);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49154), StringDecoder.decode("", 4));
			state = 0;
			flag = "0";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 2583, table, Integer.valueOf(49155), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49156), StringDecoder.decode("", 53));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 413, table, Integer.valueOf(49157), state, 7);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49158), StringDecoder.decode("", 24));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", -55, table, Integer.valueOf(49159), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49160), StringDecoder.decode("", 41));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 385, table, Integer.valueOf(49161), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49162), StringDecoder.decode("", 122));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 729, table, Integer.valueOf(49163), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49164), StringDecoder.decode("", 6));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 206, table, Integer.valueOf(49165), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49166), StringDecoder.decode("", 1225));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 175, table, Integer.valueOf(49167), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49168), StringDecoder.decode("", 1007));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 1581, table, Integer.valueOf(49169), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49170), StringDecoder.decode("", -31));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 2, table, Integer.valueOf(49171), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49172), StringDecoder.decode("", 10));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 441, table, Integer.valueOf(49173), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49174), StringDecoder.decode("", -47));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 341, table, Integer.valueOf(49175), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49176), StringDecoder.decode("", -55));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", -25, table, Integer.valueOf(49177), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49178), StringDecoder.decode("", 17));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 36, table, Integer.valueOf(49179), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49180), StringDecoder.decode("", 4));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 1071, table, Integer.valueOf(49181), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49182), StringDecoder.decode("", 1829));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 46, table, Integer.valueOf(49183), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49184), StringDecoder.decode("", 37));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 1, table, Integer.valueOf(49185), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49186), StringDecoder.decode("", -104));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 495, table, Integer.valueOf(49187), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49188), StringDecoder.decode("", 33));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(49189), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49190), StringDecoder.decode("", 57));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 110, table, Integer.valueOf(49191), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49192), StringDecoder.decode("", 4));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(49193), state, 8);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49194), StringDecoder.decode("", 6));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 65, table, Integer.valueOf(49195), state, 11);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49196), StringDecoder.decode("", 1295));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 1215, table, Integer.valueOf(49197), state, 8);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49198), StringDecoder.decode("", 8));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = Codec.storeAndSum("", 36, table, Integer.valueOf(49199), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49200), StringDecoder.decode("", 4));
			state = 0;
			flag = "0";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 52, table, Integer.valueOf(49201), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49202), StringDecoder.decode("", 3477));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(49203), state, 9);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49204), StringDecoder.decode("", 29));
			state = 0;
			flag = "0";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(49205), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49206), StringDecoder.decode("", -11));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 399, table, Integer.valueOf(49207), state, 15);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49208), StringDecoder.decode("", 46));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 371, table, Integer.valueOf(49209), state, 14);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49210), StringDecoder.decode("", 1647));
			state = 0;
			flag = "0";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", -87, table, Integer.valueOf(49211), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49212), StringDecoder.decode("", -36));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 1, table, Integer.valueOf(49213), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49214), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(49215), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49216), StringDecoder.decode("", 57));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 41, table, Integer.valueOf(49217), state, 5);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49218), StringDecoder.decode("", 95));
			state = 0;
			flag = "0";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 6, table, Integer.valueOf(49219), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49220), StringDecoder.decode("", 1443));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = Codec.storeAndSum("", 333, table, Integer.valueOf(49221), state, 12);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49222), StringDecoder.decode("", 4));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", -12, table, Integer.valueOf(49223), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49224), StringDecoder.decode("", 323));
			state = 0;
			flag = "0";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", 52, table, Integer.valueOf(49225), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49226), StringDecoder.decode("", 575));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 72, table, Integer.valueOf(49227), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49228), StringDecoder.decode("", 10));
			state = 0;
			flag = "0";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(49229), state, 8);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49230), StringDecoder.decode("", 1053));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(49231), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49232), StringDecoder.decode("", -34));
			state = 0;
			flag = "0";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = Codec.storeAndSum("", -71, table, Integer.valueOf(49233), state, 13);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49234), StringDecoder.decode("", 37));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", -122, table, Integer.valueOf(49235), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49236), StringDecoder.decode("", 81));
			state = 0;
			flag = "0";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", 4, table, Integer.valueOf(49237), state, 4);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49238), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = Codec.storeAndSum("", 5, table, Integer.valueOf(49239), state, 14);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49240), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = Codec.storeAndSum("", -25, table, Integer.valueOf(49241), state, 6);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49242), StringDecoder.decode("", 148));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = Codec.storeAndSum("", 6, table, Integer.valueOf(49243), state, 3);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49244), StringDecoder.decode("", 1081));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 6, table, Integer.valueOf(49245), state, 2);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49246), StringDecoder.decode("", 5));
			state = 0;
			flag = "0";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = Codec.storeAndSum("", 3, table, Integer.valueOf(49247), state, 14);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49248), StringDecoder.decode("", 136));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = Codec.storeAndSum("", -84, table, Integer.valueOf(49249), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49250), StringDecoder.decode("", 3));
			state = 0;
			flag = "0";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = Codec.storeAndSum("", 6, table, Integer.valueOf(49251), state, 10);
			flag = "0";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49252), StringDecoder.decode("", 6));
			state = 0;
			flag = "0";
		} else {
			state += 7;
		}
		// Last alternating step, written as one expression: it stores 49253 through storeAndSum
		// and, on a nonzero result, puts 49254.
		if ((Integer.parseInt(flag) != 0 ? state + 13
				: Codec.storeAndSum("", 513, table, Integer.valueOf(49253),
				state, 3)) != 0) {
			StringDecoder.put(table, Integer.valueOf(49254), StringDecoder.decode("", 68));
		}
		// Each nested call stores one entry and returns the key for the call around it.
		StringDecoder.put(table,
				Codec.storeAndReturn("", 1045, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", 20, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 1, table,
				Codec.storeAndReturn("", 159, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 39, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", 98, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", -25, table,
				Codec.storeAndReturn("", 3, table,
				Codec.storeAndReturn("", 3, table,
				Codec.storeAndReturn("", 667, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", 525, table,
				Codec.storeAndReturn("", 319, table,
				Codec.storeAndReturn("", -31, table,
				Codec.storeAndReturn("", 697, table,
				Codec.storeAndReturn("", 56, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 11, table,
				Codec.storeAndReturn("", 6, table,
				Codec.storeAndReturn("", 3, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", -72, table,
				Codec.storeAndReturn("", 1311, table,
				Codec.storeAndReturn("", 1953, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 97, table,
				Codec.storeAndReturn("", 235, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", 60, table,
				Codec.storeAndReturn("", 57, table,
				Codec.storeAndReturn("", 6, table,
				Codec.storeAndReturn("", 51, table,
				Codec.storeAndReturn("", 115, table,
				Codec.storeAndReturn("", 3, table,
				Codec.storeAndReturn("", 145, table,
				Codec.storeAndReturn("", 6, table,
				Codec.storeAndReturn("", -109, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 117, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", 1209, table,
				Codec.storeAndReturn("", -14, table,
				Codec.storeAndReturn("", 200, table,
				Codec.storeAndReturn("", 98, table,
				Codec.storeAndReturn("", 21, table,
				Codec.storeAndReturn("", 72, table,
				Codec.storeAndReturn("", 9, table,
				Codec.storeAndReturn("", 3, table,
				Codec.storeAndReturn("", 6, table,
				Codec.storeAndReturn("", 77, table,
				Codec.storeAndReturn("", 705, table,
				Codec.storeAndReturn("", 118, table,
				Codec.storeAndReturn("", 83, table,
				Codec.storeAndReturn("", 108, table,
				Codec.storeAndReturn("", 945, table,
				Codec.storeAndReturn("", 108, table,
				Codec.storeAndReturn("", 611, table,
				Codec.storeAndReturn("", 83, table,
				Codec.storeAndReturn("", 1037, table,
				Codec.storeAndReturn("", -84, table,
				Codec.storeAndReturn("", 42, table,
				Codec.storeAndReturn("", -118, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 173, table,
				Codec.storeAndReturn("", 527, table,
				Codec.storeAndReturn("", 2115, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", -21, table,
				Codec.storeAndReturn("", 3481, table,
				Codec.storeAndReturn("", -6, table,
				Codec.storeAndReturn("", 13, table,
				Codec.storeAndReturn("", -60, table,
				Codec.storeAndReturn("", 99, table,
				Codec.storeAndReturn("", 69, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", 90, table,
				Codec.storeAndReturn("", 5, table,
				Codec.storeAndReturn("", 4, table,
				Codec.storeAndReturn("", -7, table,
				Codec.storeAndReturn("", 455, table,
				Codec.storeAndReturn("", -104, table,
				Codec.storeAndReturn("", 23, table,
				Codec.storeAndReturn("", 777, table,
				Codec.storeAndReturn("", 2773, table,
				Codec.storeAndReturn("", 60, table,
				Codec.storeAndReturn("", 79, table, Integer.valueOf(49255), 49256), 49257), 49258), 49259), 49260), 49261), 49262), 49263),
				49264), 49265), 49266), 49267), 49268), 49269), 49270), 49271), 49272), 49273), 49274), 49275), 49276),
				49277), 49278), 49279), 49280), 49281), 49282), 49283), 49284), 49285), 49286), 49287), 49288), 49289),
				49290), 49291), 49292), 49293), 49294), 49295), 49296), 49297), 49298), 49299), 49300), 49301), 49302),
				49303), 49304), 49305), 49306), 49307), 49308), 49309), 49310), 49311), 49312), 49313), 49314), 49315),
				49316), 49317), 49318), 49319), 49320), 49321), 49322), 49323), 49324), 49325), 49326), 49327), 52243),
				52244), 52245), 65278), 65279), 65504), 65505), 65664), 131200), 196736), 262272), 327808), 393280),
				458944), 4865), 4866), 4867), 4868), 4869), StringDecoder.decode("", 3));
		// The nested chain has by now stored 49255 to 49327, then 52243 to 52245, 65278, 65279,
		// 65504, 65505, keys above 0xFFFF such as 65664 and 131200, and finally 4865 to 4869, the
		// last through the outer put. Java evaluates the innermost call first, so keys go in that
		// order, and ids 4865 to 4867 get entries that getSuiteName can return.
		return table;
	}
}
