package crypto2;

import app.StringDecoder;
import java.util.Hashtable;
import java.util.Vector;

public class AlgorithmSpec {

	public static Hashtable suitesById = new Hashtable<>();

	public static Vector allSuites = new Vector<>();
	public static Hashtable codes = initCodes();

	public static Vector suiteNames = initSuiteNames();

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

	public static AlgorithmSpec SUITE_1301 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x1301, 0, 3,
		StringDecoder.decode("", 2337), 128, 1, 0, 0x0304
	);

	public static AlgorithmSpec SUITE_1302 = new AlgorithmSpec(
		StringDecoder.decode("", 399), 0x1302, 0, 4,
		StringDecoder.decode("", 168), 256, 2, 0, 0x0304
	);

	public static AlgorithmSpec SUITE_1303 = new AlgorithmSpec(
		StringDecoder.decode("", 2), 0x1303, 0, 3,
		StringDecoder.decode("", 4), 256, 1, 0, 0x0304
	);

	public static AlgorithmSpec SUITE_107 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x006B, 7, 3,
		StringDecoder.decode("", 1127), 256, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_106 = new AlgorithmSpec(
		StringDecoder.decode("", 3), 0x006A, 5, 3,
		StringDecoder.decode("", 6), 256, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_0039 = new AlgorithmSpec(
		StringDecoder.decode("", 5), 0x0039, 7, 2,
		StringDecoder.decode("", -9), 256, 1, 12
	);

	public static AlgorithmSpec SUITE_0038 = new AlgorithmSpec(
		StringDecoder.decode("", -2), 0x0038, 5, 2,
		StringDecoder.decode("", -35), 256, 1, 12
	);

	public static AlgorithmSpec SUITE_103 = new AlgorithmSpec(
		StringDecoder.decode("", 975), 0x0067, 7, 3,
		StringDecoder.decode("", 1083), 128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_0040 = new AlgorithmSpec(
		StringDecoder.decode("", 5), 0x0040, 5, 3,
		StringDecoder.decode("", 931), 128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_0033 = new AlgorithmSpec(
		StringDecoder.decode("", 44), 0x0033, 7, 2,
		StringDecoder.decode("", -80), 128, 1, 12
	);

	public static AlgorithmSpec SUITE_0032 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x0032, 5, 2,
		StringDecoder.decode("", -14), 128, 1, 12
	);

	public static AlgorithmSpec SUITE_0016 = new AlgorithmSpec(
		StringDecoder.decode("", 1155), 0x0016, 7, 2,
		StringDecoder.decode("", 127), 192,
		1, 12
	);

	public static AlgorithmSpec SUITE_0013 = new AlgorithmSpec(
		StringDecoder.decode("", 3), 0x0013, 5, 2,
		StringDecoder.decode("", 2091), 192,
		1, 12
	);

	public static AlgorithmSpec SUITE_0015 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x0015, 7, 2,
		StringDecoder.decode("", 2), 64, 1, 12
	);

	public static AlgorithmSpec SUITE_0012 = new AlgorithmSpec(
		StringDecoder.decode("", 110), 0x0012, 5, 2,
		StringDecoder.decode("", -49), 64, 1, 12
	);

	public static AlgorithmSpec SUITE_0011 = new AlgorithmSpec(
		StringDecoder.decode("", 127), 0x0011, 6, 2,
		StringDecoder.decode("", 1475), 40, 1, 12
	);

	public static AlgorithmSpec SUITE_0014 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x0014, 8, 2,
		StringDecoder.decode("", 2183), 40, 1, 12
	);

	public static AlgorithmSpec SUITE_61 = new AlgorithmSpec(
		StringDecoder.decode("", 78), 0x003D, 1, 3,
		StringDecoder.decode("", 41), 256, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_109 = new AlgorithmSpec(
		StringDecoder.decode("", 2385), 0x006D, 9, 3,
		StringDecoder.decode("", 6), 256, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_53 = new AlgorithmSpec(
		StringDecoder.decode("", -57), 0x0035, 1, 2,
		StringDecoder.decode("", -65), 256, 1, 12
	);

	public static AlgorithmSpec SUITE_003A = new AlgorithmSpec(
		StringDecoder.decode("", 5), 0x003A, 9, 2,
		StringDecoder.decode("", 265), 256, 1, 12
	);

	public static AlgorithmSpec SUITE_003C = new AlgorithmSpec(
		StringDecoder.decode("", 33),
		0x003C,
		1, 3,
		StringDecoder.decode("", 4),
		128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_006C = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x006C, 9, 3,
		StringDecoder.decode("", 6), 128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_47 = new AlgorithmSpec(
		StringDecoder.decode("", 68), 0x002F, 1, 2,
		StringDecoder.decode("", 3), 128, 1, 12
	);

	public static AlgorithmSpec SUITE_52 = new AlgorithmSpec(
		StringDecoder.decode("", 1653), 0x0034, 9, 2,
		StringDecoder.decode("", 74), 128, 1, 12
	);

	public static AlgorithmSpec SUITE_10 = new AlgorithmSpec(
		StringDecoder.decode("", -61), 0x000A, 1, 2,
		StringDecoder.decode("", 391), 192, 1, 12
	);

	public static AlgorithmSpec SUITE_27 = new AlgorithmSpec(
		StringDecoder.decode("", 1517), 0x001B, 9, 2,
		StringDecoder.decode("", -31), 192, 1, 12
	);

	public static AlgorithmSpec SUITE_9 = new AlgorithmSpec(
		StringDecoder.decode("", 4),
		0x0009, 1, 2,
		StringDecoder.decode("", 795), 64, 1, 12
	);

	public static AlgorithmSpec SUITE_26 = new AlgorithmSpec(
		StringDecoder.decode("", -82),
		0x001A, 9, 2,
		StringDecoder.decode("", 26), 64, 1, 12
	);

	public static AlgorithmSpec SUITE_8 = new AlgorithmSpec(
		StringDecoder.decode("", 3), 0x0008, 2, 2,
		StringDecoder.decode("", 87), 40, 1, 12
	);

	public static AlgorithmSpec SUITE_25 = new AlgorithmSpec(
		StringDecoder.decode("", 2009), 0x0019, 10, 2,
		StringDecoder.decode("", -9), 40, 1, 12
	);

	public static AlgorithmSpec SUITE_4 = new AlgorithmSpec(
		StringDecoder.decode("", 205), 0x0004, 1, 1,
		StringDecoder.decode("", 5), 128, 1, 12
	);

	public static AlgorithmSpec SUITE_5 = new AlgorithmSpec(
		StringDecoder.decode("", -43),
		0x0005, 1, 2,
		StringDecoder.decode("", 76), 128, 1, 12
	);

	public static AlgorithmSpec SUITE_24 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0x0018, 9, 1,
		StringDecoder.decode("", -40),
		128, 1, 12
	);

	public static AlgorithmSpec SUITE_156 = new AlgorithmSpec(
		StringDecoder.decode("", 38),
		0x009C, 1, 3,
		StringDecoder.decode("", 1593),
		128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_157 = new AlgorithmSpec(
		StringDecoder.decode("", 211),
		0x009D, 1, 4,
		StringDecoder.decode("", 14),
		256, 2, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_158 = new AlgorithmSpec(
		StringDecoder.decode("", 1593), 0x009E, 7, 3,
		StringDecoder.decode("", 35), 128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_159 = new AlgorithmSpec(
		StringDecoder.decode("", 84),
		0x009F, 7, 4,
		StringDecoder.decode("", 161),
		256, 2, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_160 = new AlgorithmSpec(
		StringDecoder.decode("", 133), 0x00A0, 4, 3,
		StringDecoder.decode("", 107),
		128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_161 = new AlgorithmSpec(
		StringDecoder.decode("", 4), 0x00A1, 4, 4,
		StringDecoder.decode("", 4),
		256, 2, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_162 = new AlgorithmSpec(
		StringDecoder.decode("", 1323), 0x00A2, 5, 3,
		StringDecoder.decode("", 6), 128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_163 = new AlgorithmSpec(
		StringDecoder.decode("", 189), 0x00A3, 5, 4,
		StringDecoder.decode("", -16),
		256, 2, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_164 = new AlgorithmSpec(
		StringDecoder.decode("", -27), 0x00A4, 3, 3,
		StringDecoder.decode("", 51), 128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_165 = new AlgorithmSpec(
		StringDecoder.decode("", 255), 0x00A5, 3, 4,
		StringDecoder.decode("", -5),
		256, 2, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_166 = new AlgorithmSpec(
		StringDecoder.decode("", -80),
		0x00A6, 9, 3,
		StringDecoder.decode("", 29),
		128, 1, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_167 = new AlgorithmSpec(
		StringDecoder.decode("", 3),
		0x00A7, 9, 4,
		StringDecoder.decode("", 1365),
		256, 2, 12, 0x0303
	);

	public static AlgorithmSpec SUITE_49155 = new AlgorithmSpec(
		StringDecoder.decode("", 297), 0xC003, 13, 2,
		StringDecoder.decode("", 1377),
		192, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49156 = new AlgorithmSpec(
		StringDecoder.decode("", 44), 0xC004, 13, 2,
		StringDecoder.decode("", 109),
		128, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49157 = new AlgorithmSpec(
		StringDecoder.decode("", 693), 0xC005, 13, 2,
		StringDecoder.decode("", 114),
		256, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49160 = new AlgorithmSpec(
		StringDecoder.decode("", 44), 0xC008, 11, 2,
		StringDecoder.decode("", 705),
		192, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49161 = new AlgorithmSpec(
		StringDecoder.decode("", 25), 0xC009, 11, 2,
		StringDecoder.decode("", 3),
		128, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49162 = new AlgorithmSpec(
		StringDecoder.decode("", -25), 0xC00A, 11, 2,
		StringDecoder.decode("", -16),
		256, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49165 = new AlgorithmSpec(
		StringDecoder.decode("", 1), 0xC00D, 14, 2,
		StringDecoder.decode("", 4),
		192, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49166 = new AlgorithmSpec(
		StringDecoder.decode("", 3), 0xC00E, 14, 2,
		StringDecoder.decode("", 2419),
		128, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49167 = new AlgorithmSpec(
		StringDecoder.decode("", 437), 0xC00F, 14, 2,
		StringDecoder.decode("", 117),
		256, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49170 = new AlgorithmSpec(
		StringDecoder.decode("", 6), 0xC012, 12, 2,
		StringDecoder.decode("", 377),
		192, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49171 = new AlgorithmSpec(
		StringDecoder.decode("", 825), 0xC013, 12, 2,
		StringDecoder.decode("", 3),
		128, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49172 = new AlgorithmSpec(
		StringDecoder.decode("", 351), 0xC014, 12, 2,
		StringDecoder.decode("", -5),
		256, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49175 = new AlgorithmSpec(
		StringDecoder.decode("", 697), 0xC017, 15, 2,
		StringDecoder.decode("", 3969),
		192, 1, 12, 0x0301
	);

	public static AlgorithmSpec SUITE_49176 = new AlgorithmSpec(
		StringDecoder.decode("", 28), 0xC018, 15, 2,
		StringDecoder.decode("", 57),
		128, 1, 12, 0x0301
	);

}
