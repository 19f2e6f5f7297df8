package crypto2;

import app.StringDecoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AlgorithmSpec {
	public static Hashtable suitesById = new Hashtable();
	public static Vector allSuites = new Vector();
	public static Hashtable codes = buildCodes();

	public static AlgorithmSpec SUITE_1301 = new AlgorithmSpec(StringDecoder.decode("", 6), 4865, 0, 3,
			StringDecoder.decode("", 2337), 128, 1, 0, 772);
	public static AlgorithmSpec SUITE_1302 = new AlgorithmSpec(StringDecoder.decode("", 399), 4866, 0, 4,
			StringDecoder.decode("", 168), 256, 2, 0, 772);
	public static AlgorithmSpec SUITE_1303 = new AlgorithmSpec(StringDecoder.decode("", 2), 4867, 0, 3,
			StringDecoder.decode("", 4), 256, 1, 0, 772);
	public static AlgorithmSpec SUITE_006B = new AlgorithmSpec(StringDecoder.decode("", 6), 107, 7, 3,
			StringDecoder.decode("", 1127), 256, 1, 12, 771);
	public static AlgorithmSpec SUITE_006A = new AlgorithmSpec(StringDecoder.decode("", 3), 106, 5, 3,
			StringDecoder.decode("", 6), 256, 1, 12, 771);
	public static AlgorithmSpec SUITE_0039 = new AlgorithmSpec(StringDecoder.decode("", 5), 57, 7, 2,
			StringDecoder.decode("", -9), 256, 1, 12);
	public static AlgorithmSpec SUITE_0038 = new AlgorithmSpec(StringDecoder.decode("", -2), 56, 5, 2,
			StringDecoder.decode("", -35), 256, 1, 12);
	public static AlgorithmSpec SUITE_0040 = new AlgorithmSpec(StringDecoder.decode("", 5), 64, 5, 3,
			StringDecoder.decode("", 931), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_0033 = new AlgorithmSpec(StringDecoder.decode("", 44), 51, 7, 2,
			StringDecoder.decode("", -80), 128, 1, 12);
	public static AlgorithmSpec SUITE_0032 = new AlgorithmSpec(StringDecoder.decode("", 6), 50, 5, 2,
			StringDecoder.decode("", -14), 128, 1, 12);
	public static AlgorithmSpec SUITE_0016 = new AlgorithmSpec(StringDecoder.decode("", 1155), 22, 7, 2,
			StringDecoder.decode("", 127), 192, 1, 12);
	public static AlgorithmSpec SUITE_0013 = new AlgorithmSpec(StringDecoder.decode("", 3), 19, 5, 2,
			StringDecoder.decode("", 2091), 192, 1, 12);
	public static AlgorithmSpec SUITE_0015 = new AlgorithmSpec(StringDecoder.decode("", 6), 21, 7, 2,
			StringDecoder.decode("", 2), 64, 1, 12);
	public static AlgorithmSpec SUITE_0012 = new AlgorithmSpec(StringDecoder.decode("", 110), 18, 5, 2,
			StringDecoder.decode("", -49), 64, 1, 12);
	public static AlgorithmSpec SUITE_0011 = new AlgorithmSpec(StringDecoder.decode("", 127), 17, 6, 2,
			StringDecoder.decode("", 1475), 40, 1, 12);
	public static AlgorithmSpec SUITE_0014 = new AlgorithmSpec(StringDecoder.decode("", 6), 20, 8, 2,
			StringDecoder.decode("", 2183), 40, 1, 12);
	public static AlgorithmSpec SUITE_003A = new AlgorithmSpec(StringDecoder.decode("", 5), 58, 9, 2,
			StringDecoder.decode("", 265), 256, 1, 12);
	public static AlgorithmSpec SUITE_003C = new AlgorithmSpec(StringDecoder.decode("", 33), 60, 1, 3,
			StringDecoder.decode("", 4), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_006C = new AlgorithmSpec(StringDecoder.decode("", 6), 108, 9, 3,
			StringDecoder.decode("", 6), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C019 = new AlgorithmSpec(StringDecoder.decode("", 77), 49177, 15, 2,
			StringDecoder.decode("", -55), 256, 1, 12, 769);
	public static AlgorithmSpec SUITE_C023 = new AlgorithmSpec(StringDecoder.decode("", 5), 49187, 11, 3,
			StringDecoder.decode("", 75), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C024 = new AlgorithmSpec(StringDecoder.decode("", 45), 49188, 11, 4,
			StringDecoder.decode("", 140), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C025 = new AlgorithmSpec(StringDecoder.decode("", 111), 49189, 13, 3,
			StringDecoder.decode("", 3363), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C026 = new AlgorithmSpec(StringDecoder.decode("", 4), 49190, 13, 4,
			StringDecoder.decode("", 1643), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C027 = new AlgorithmSpec(StringDecoder.decode("", 1475), 49191, 12, 3,
			StringDecoder.decode("", 2655), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C028 = new AlgorithmSpec(StringDecoder.decode("", 113), 49192, 12, 4,
			StringDecoder.decode("", 6), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C029 = new AlgorithmSpec(StringDecoder.decode("", -6), 49193, 14, 3,
			StringDecoder.decode("", -8), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C02A = new AlgorithmSpec(StringDecoder.decode("", 305), 49194, 14, 4,
			StringDecoder.decode("", -31), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C02B = new AlgorithmSpec(StringDecoder.decode("", 60), 49195, 11, 3,
			StringDecoder.decode("", 14), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C02C = new AlgorithmSpec(StringDecoder.decode("", 118), 49196, 11, 4,
			StringDecoder.decode("", -60), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C02D = new AlgorithmSpec(StringDecoder.decode("", 135), 49197, 13, 3,
			StringDecoder.decode("", 5), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C02E = new AlgorithmSpec(StringDecoder.decode("", 1881), 49198, 13, 4,
			StringDecoder.decode("", 6), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C02F = new AlgorithmSpec(StringDecoder.decode("", -95), 49199, 12, 3,
			StringDecoder.decode("", 220), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C030 = new AlgorithmSpec(StringDecoder.decode("", 779), 49200, 12, 4,
			StringDecoder.decode("", 3), 256, 2, 12, 771);
	public static AlgorithmSpec SUITE_C031 = new AlgorithmSpec(StringDecoder.decode("", 3), 49201, 14, 3,
			StringDecoder.decode("", 5), 128, 1, 12, 771);
	public static AlgorithmSpec SUITE_C032 = new AlgorithmSpec(StringDecoder.decode("", 5), 49202, 14, 4,
			StringDecoder.decode("", 55), 256, 2, 12, 771);

	public String name;
	public int id;
	public int keyExchange;
	public int bulkType;
	public int flags;
	public int keyLength;
	public String algorithmName;
	public int cipherKeyBytes;
	public KeyedParameters cipher;
	public byte[] buffer;
	public AbstractCipherBuilder digest;
	public StreamCipher encryptor;
	public StreamCipher decryptor;
	public byte[] iv;
	public int version;

	// Registers every suite by id, in preference order; suites without bits in 0xff0000
	// that are not anonymous also go into the list of allowed suites.
	static {
		AlgorithmSpec suites[] = {
				SUITE_1302,
				SUITE_1303,
				SUITE_1301,
				SUITE_C02C,
				SUITE_C02B,
				SUITE_C02F,
				SUITE_C030,
				SUITE_C02E,
				SUITE_RANK_8,
				SUITE_RANK_9,
				SUITE_C02D,
				SUITE_RANK_11,
				SUITE_RANK_12,
				SUITE_C032,
				SUITE_C031,
				SUITE_RANK_15,
				SUITE_RANK_16,
				SUITE_RANK_17,
				SUITE_RANK_18,
				SUITE_RANK_19,
				SUITE_RANK_20,
				SUITE_C024,
				SUITE_C023,
				SUITE_C026,
				SUITE_006A,
				SUITE_RANK_25,
				SUITE_C028,
				SUITE_C02A,
				SUITE_006B,
				SUITE_RANK_29,
				SUITE_C027,
				SUITE_003C,
				SUITE_C025,
				SUITE_C029,
				SUITE_0040,
				SUITE_RANK_35,
				SUITE_RANK_36,
				SUITE_RANK_37,
				SUITE_RANK_38,
				SUITE_0039,
				SUITE_RANK_40,
				SUITE_0038,
				SUITE_RANK_42,
				SUITE_RANK_43,
				SUITE_RANK_44,
				SUITE_RANK_45,
				SUITE_RANK_46,
				SUITE_0033,
				SUITE_0032,
				SUITE_RANK_49,
				SUITE_RANK_50,
				SUITE_RANK_51,
				SUITE_RANK_52,
				SUITE_0016,
				SUITE_0013,
				SUITE_RANK_55,
				SUITE_RANK_56,
				SUITE_0015,
				SUITE_0012,
				SUITE_RANK_59,
				SUITE_RANK_60,
				SUITE_0011,
				SUITE_0014,
				SUITE_RANK_63,
				SUITE_RANK_64,
				SUITE_RANK_65,
				SUITE_RANK_66,
				SUITE_C019,
				SUITE_003A,
				SUITE_006C,
				SUITE_RANK_70,
				SUITE_RANK_71,
				SUITE_RANK_72,
				SUITE_RANK_73,
				SUITE_RANK_74,
				SUITE_RANK_75,
				SUITE_RANK_76,
		};
		allSuites.clear();
		suitesById.clear();
		for (int counter = 0; counter < suites.length; counter++) {
			StringDecoder.putEntry(suitesById, new Integer(suites[counter].getIdentifier()), suites[counter]);
			if ((suites[counter].getIdentifier() & 0x00ff0000) == 0) {
				if (!suites[counter].isAnonymousKeyType())
					allSuites.add(suites[counter]);
			}
		}
	}
	public static String getSuiteName(int suiteId) {
		Map codes = AlgorithmSpec.codes;
		String name = (String) codes.get(suiteId);
		if (!Base64Utils.isEmptyString(name)) {
			return name;
		}
		return StringDecoder.decodeKeyed(-85, "") + suiteId + "";
	}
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
}
