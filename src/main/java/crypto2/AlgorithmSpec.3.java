package crypto2;

import app.StringDecoder;
import java.util.Hashtable;
import shared.core.codec.util.TableCodec;

public class AlgorithmSpec{

	/*
	 * Code table, filled once when the class is loaded.
	 */
	public static Hashtable codes = buildCodes();

	/*
	 * Stores one decoded entry per step. The Integer.parseInt checks and the
	 * step counter only decide which branch of each step runs.
	 */
	public static Hashtable buildCodes(){
		Hashtable codes = new Hashtable<>();
		String seed = "";
		Hashtable table;
		String pending;
		int step;
		if (Integer.parseInt("") != 0) {
			int initial = 8;
			table = null;
			pending = seed;
			step = initial;
		} else {
			StringDecoder.put(codes, Integer.valueOf(1), StringDecoder.decode("", 3));
			step = 13;
			pending = "";
			table = codes;
		}
		int state;
		String flag;
		if (step != 0) {
			StringDecoder.put(table, Integer.valueOf(2), StringDecoder.decode("", 1125));
			state = 0;
			flag = "";
		} else {
			step += 6;
			state = step;
			flag = pending;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", 1581, table, Integer.valueOf(3), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(4), StringDecoder.decode("", 175));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 10, table, Integer.valueOf(5), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(6), StringDecoder.decode("", 174));
			state = 0;
			flag = "";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 38, table, Integer.valueOf(7), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(8), StringDecoder.decode("", 567));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 39, table, Integer.valueOf(9), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(10), StringDecoder.decode("", 57));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", -62, table, Integer.valueOf(11), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(12), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 65, table, Integer.valueOf(13), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(14), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", 275, table, Integer.valueOf(15), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(16), StringDecoder.decode("", 201));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 799, table, Integer.valueOf(17), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(18), StringDecoder.decode("", -39));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 25, table, Integer.valueOf(19), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(20), StringDecoder.decode("", 945));
			state = 0;
			flag = "";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", -90, table, Integer.valueOf(21), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(22), StringDecoder.decode("", 97));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", 182, table, Integer.valueOf(23), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(24), StringDecoder.decode("", 363));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 113, table, Integer.valueOf(25), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(26), StringDecoder.decode("", 99));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 31, table, Integer.valueOf(27), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(28), StringDecoder.decode("", 10));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 1035, table, Integer.valueOf(29), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(30), StringDecoder.decode("", 65));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(31), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(32), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(33), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(34), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 98, table, Integer.valueOf(35), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(36), StringDecoder.decode("", 34));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", -48, table, Integer.valueOf(37), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(38), StringDecoder.decode("", 1219));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 177, table, Integer.valueOf(39), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(40), StringDecoder.decode("", 6));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 100, table, Integer.valueOf(41), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(42), StringDecoder.decode("", 6));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 475, table, Integer.valueOf(43), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(44), StringDecoder.decode("", 1271));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", -9, table, Integer.valueOf(45), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(46), StringDecoder.decode("", -25));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 703, table, Integer.valueOf(47), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(48), StringDecoder.decode("", 18));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 3111, table, Integer.valueOf(49), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(50), StringDecoder.decode("", -78));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 23, table, Integer.valueOf(51), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(52), StringDecoder.decode("", 4));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 147, table, Integer.valueOf(53), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(54), StringDecoder.decode("", 6));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(55), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(56), StringDecoder.decode("", 1813));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 615, table, Integer.valueOf(57), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(58), StringDecoder.decode("", 253));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 1711, table, Integer.valueOf(59), state, 15);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(60), StringDecoder.decode("", 60));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", -35, table, Integer.valueOf(61), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(62), StringDecoder.decode("", 525));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(63), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(64), StringDecoder.decode("", 94));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(65), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(66), StringDecoder.decode("", 58));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(67), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(68), StringDecoder.decode("", 106));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(69), state, 15);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(70), StringDecoder.decode("", 81));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", -2, table, Integer.valueOf(96), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(97), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(98), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(99), StringDecoder.decode("", 115));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 65, table, Integer.valueOf(100), state, 14);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(101), StringDecoder.decode("", 8));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", 195, table, Integer.valueOf(102), state, 14);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(103), StringDecoder.decode("", 16));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 42, table, Integer.valueOf(104), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(105), StringDecoder.decode("", 7));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 6, table, Integer.valueOf(106), state, 8);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(107), StringDecoder.decode("", 2793));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 62, table, Integer.valueOf(108), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(109), StringDecoder.decode("", 363));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", -55, table, Integer.valueOf(128), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(129), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 26, table, Integer.valueOf(130), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(131), StringDecoder.decode("", 1239));
			state = 0;
			flag = "";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(132), state, 5);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(133), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", -60, table, Integer.valueOf(134), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(135), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 735, table, Integer.valueOf(136), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(137), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 9, table, Integer.valueOf(138), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(139), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 72, table, Integer.valueOf(140), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(141), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 609, table, Integer.valueOf(142), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(143), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", -4, table, Integer.valueOf(144), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(145), StringDecoder.decode("", 188));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(146), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(147), StringDecoder.decode("", 477));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 731, table, Integer.valueOf(148), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(149), StringDecoder.decode("", 1113));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(150), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(151), StringDecoder.decode("", -97));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 134, table, Integer.valueOf(152), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(153), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", -28, table, Integer.valueOf(154), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(155), StringDecoder.decode("", 945));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 35, table, Integer.valueOf(156), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(157), StringDecoder.decode("", 52));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 124, table, Integer.valueOf(158), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(159), StringDecoder.decode("", 111));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 106, table, Integer.valueOf(160), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(161), StringDecoder.decode("", 183));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(162), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(163), StringDecoder.decode("", 2));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(164), state, 5);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(165), StringDecoder.decode("", 116));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(166), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(167), StringDecoder.decode("", 2107));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 85, table, Integer.valueOf(168), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(169), StringDecoder.decode("", 441));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 225, table, Integer.valueOf(170), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(171), StringDecoder.decode("", 1071));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", 111, table, Integer.valueOf(172), state, 15);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(173), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(174), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(175), StringDecoder.decode("", 11));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 621, table, Integer.valueOf(176), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(177), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", -43, table, Integer.valueOf(178), state, 14);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(179), StringDecoder.decode("", 147));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", -103, table, Integer.valueOf(180), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(181), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 6, table, Integer.valueOf(182), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(183), StringDecoder.decode("", -115));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", -87, table, Integer.valueOf(184), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(185), StringDecoder.decode("", -63));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 2145, table, Integer.valueOf(186), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(187), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 667, table, Integer.valueOf(188), state, 8);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(189), StringDecoder.decode("", -53));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 123, table, Integer.valueOf(190), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(191), StringDecoder.decode("", 114));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 19, table, Integer.valueOf(192), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(193), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", -58, table, Integer.valueOf(194), state, 5);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(195), StringDecoder.decode("", 1617));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", -1, table, Integer.valueOf(196), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(197), StringDecoder.decode("", 72));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", -48, table, Integer.valueOf(49153), state, 5);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49154), StringDecoder.decode("", 4));
			state = 0;
			flag = "";
		} else {
			state += 11;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 2583, table, Integer.valueOf(49155), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49156), StringDecoder.decode("", 53));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 413, table, Integer.valueOf(49157), state, 7);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49158), StringDecoder.decode("", 24));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", -55, table, Integer.valueOf(49159), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49160), StringDecoder.decode("", 41));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 385, table, Integer.valueOf(49161), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49162), StringDecoder.decode("", 122));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 729, table, Integer.valueOf(49163), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49164), StringDecoder.decode("", 6));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 206, table, Integer.valueOf(49165), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49166), StringDecoder.decode("", 1225));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 175, table, Integer.valueOf(49167), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49168), StringDecoder.decode("", 1007));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 1581, table, Integer.valueOf(49169), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49170), StringDecoder.decode("", -31));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 2, table, Integer.valueOf(49171), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49172), StringDecoder.decode("", 10));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 441, table, Integer.valueOf(49173), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49174), StringDecoder.decode("", -47));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 341, table, Integer.valueOf(49175), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49176), StringDecoder.decode("", -55));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", -25, table, Integer.valueOf(49177), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49178), StringDecoder.decode("", 17));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 36, table, Integer.valueOf(49179), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49180), StringDecoder.decode("", 4));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 1071, table, Integer.valueOf(49181), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49182), StringDecoder.decode("", 1829));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 46, table, Integer.valueOf(49183), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49184), StringDecoder.decode("", 37));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 1, table, Integer.valueOf(49185), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49186), StringDecoder.decode("", -104));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 495, table, Integer.valueOf(49187), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49188), StringDecoder.decode("", 33));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(49189), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49190), StringDecoder.decode("", 57));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 110, table, Integer.valueOf(49191), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49192), StringDecoder.decode("", 4));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(49193), state, 8);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49194), StringDecoder.decode("", 6));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 65, table, Integer.valueOf(49195), state, 11);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49196), StringDecoder.decode("", 1295));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 1215, table, Integer.valueOf(49197), state, 8);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49198), StringDecoder.decode("", 8));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 10;
		} else {
			state = TableCodec.putDecoded("", 36, table, Integer.valueOf(49199), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49200), StringDecoder.decode("", 4));
			state = 0;
			flag = "";
		} else {
			state += 4;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 52, table, Integer.valueOf(49201), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49202), StringDecoder.decode("", 3477));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(49203), state, 9);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49204), StringDecoder.decode("", 29));
			state = 0;
			flag = "";
		} else {
			state += 5;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(49205), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49206), StringDecoder.decode("", -11));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 399, table, Integer.valueOf(49207), state, 15);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49208), StringDecoder.decode("", 46));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 371, table, Integer.valueOf(49209), state, 14);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49210), StringDecoder.decode("", 1647));
			state = 0;
			flag = "";
		} else {
			state += 6;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", -87, table, Integer.valueOf(49211), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49212), StringDecoder.decode("", -36));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 1, table, Integer.valueOf(49213), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49214), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 5;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(49215), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49216), StringDecoder.decode("", 57));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 41, table, Integer.valueOf(49217), state, 5);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49218), StringDecoder.decode("", 95));
			state = 0;
			flag = "";
		} else {
			state += 15;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 6, table, Integer.valueOf(49219), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49220), StringDecoder.decode("", 1443));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 14;
		} else {
			state = TableCodec.putDecoded("", 333, table, Integer.valueOf(49221), state, 12);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49222), StringDecoder.decode("", 4));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", -12, table, Integer.valueOf(49223), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49224), StringDecoder.decode("", 323));
			state = 0;
			flag = "";
		} else {
			state += 14;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", 52, table, Integer.valueOf(49225), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49226), StringDecoder.decode("", 575));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 72, table, Integer.valueOf(49227), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49228), StringDecoder.decode("", 10));
			state = 0;
			flag = "";
		} else {
			state += 9;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 4;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(49229), state, 8);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49230), StringDecoder.decode("", 1053));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 8;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(49231), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49232), StringDecoder.decode("", -34));
			state = 0;
			flag = "";
		} else {
			state += 12;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 11;
		} else {
			state = TableCodec.putDecoded("", -71, table, Integer.valueOf(49233), state, 13);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49234), StringDecoder.decode("", 37));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", -122, table, Integer.valueOf(49235), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49236), StringDecoder.decode("", 81));
			state = 0;
			flag = "";
		} else {
			state += 8;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", 4, table, Integer.valueOf(49237), state, 4);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49238), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 7;
		} else {
			state = TableCodec.putDecoded("", 5, table, Integer.valueOf(49239), state, 14);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49240), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 12;
		} else {
			state = TableCodec.putDecoded("", -25, table, Integer.valueOf(49241), state, 6);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49242), StringDecoder.decode("", 148));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 9;
		} else {
			state = TableCodec.putDecoded("", 6, table, Integer.valueOf(49243), state, 3);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49244), StringDecoder.decode("", 1081));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 6, table, Integer.valueOf(49245), state, 2);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49246), StringDecoder.decode("", 5));
			state = 0;
			flag = "";
		} else {
			state += 13;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 15;
		} else {
			state = TableCodec.putDecoded("", 3, table, Integer.valueOf(49247), state, 14);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49248), StringDecoder.decode("", 136));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 13;
		} else {
			state = TableCodec.putDecoded("", -84, table, Integer.valueOf(49249), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49250), StringDecoder.decode("", 3));
			state = 0;
			flag = "";
		} else {
			state += 10;
		}
		if (Integer.parseInt(flag) != 0) {
			state += 6;
		} else {
			state = TableCodec.putDecoded("", 6, table, Integer.valueOf(49251), state, 10);
			flag = "";
		}
		if (state != 0) {
			StringDecoder.put(table, Integer.valueOf(49252), StringDecoder.decode("", 6));
			state = 0;
			flag = "";
		} else {
			state += 7;
		}
		if ((Integer.parseInt(flag) != 0 ? state + 13
				: TableCodec.putDecoded("", 513, table, Integer.valueOf(49253),
				state, 3)) != 0) {
			StringDecoder.put(table, Integer.valueOf(49254), StringDecoder.decode("", 68));
		}
		// Each nested call stores one entry and returns the key for the call around it.
		StringDecoder.put(table,
				TableCodec.putDecodedNextKey("", 1045, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", 20, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 1, table,
				TableCodec.putDecodedNextKey("", 159, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 39, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", 98, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", -25, table,
				TableCodec.putDecodedNextKey("", 3, table,
				TableCodec.putDecodedNextKey("", 3, table,
				TableCodec.putDecodedNextKey("", 667, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", 525, table,
				TableCodec.putDecodedNextKey("", 319, table,
				TableCodec.putDecodedNextKey("", -31, table,
				TableCodec.putDecodedNextKey("", 697, table,
				TableCodec.putDecodedNextKey("", 56, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 11, table,
				TableCodec.putDecodedNextKey("", 6, table,
				TableCodec.putDecodedNextKey("", 3, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", -72, table,
				TableCodec.putDecodedNextKey("", 1311, table,
				TableCodec.putDecodedNextKey("", 1953, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 97, table,
				TableCodec.putDecodedNextKey("", 235, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", 60, table,
				TableCodec.putDecodedNextKey("", 57, table,
				TableCodec.putDecodedNextKey("", 6, table,
				TableCodec.putDecodedNextKey("", 51, table,
				TableCodec.putDecodedNextKey("", 115, table,
				TableCodec.putDecodedNextKey("", 3, table,
				TableCodec.putDecodedNextKey("", 145, table,
				TableCodec.putDecodedNextKey("", 6, table,
				TableCodec.putDecodedNextKey("", -109, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 117, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", 1209, table,
				TableCodec.putDecodedNextKey("", -14, table,
				TableCodec.putDecodedNextKey("", 200, table,
				TableCodec.putDecodedNextKey("", 98, table,
				TableCodec.putDecodedNextKey("", 21, table,
				TableCodec.putDecodedNextKey("", 72, table,
				TableCodec.putDecodedNextKey("", 9, table,
				TableCodec.putDecodedNextKey("", 3, table,
				TableCodec.putDecodedNextKey("", 6, table,
				TableCodec.putDecodedNextKey("", 77, table,
				TableCodec.putDecodedNextKey("", 705, table,
				TableCodec.putDecodedNextKey("", 118, table,
				TableCodec.putDecodedNextKey("", 83, table,
				TableCodec.putDecodedNextKey("", 108, table,
				TableCodec.putDecodedNextKey("", 945, table,
				TableCodec.putDecodedNextKey("", 108, table,
				TableCodec.putDecodedNextKey("", 611, table,
				TableCodec.putDecodedNextKey("", 83, table,
				TableCodec.putDecodedNextKey("", 1037, table,
				TableCodec.putDecodedNextKey("", -84, table,
				TableCodec.putDecodedNextKey("", 42, table,
				TableCodec.putDecodedNextKey("", -118, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 173, table,
				TableCodec.putDecodedNextKey("", 527, table,
				TableCodec.putDecodedNextKey("", 2115, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", -21, table,
				TableCodec.putDecodedNextKey("", 3481, table,
				TableCodec.putDecodedNextKey("", -6, table,
				TableCodec.putDecodedNextKey("", 13, table,
				TableCodec.putDecodedNextKey("", -60, table,
				TableCodec.putDecodedNextKey("", 99, table,
				TableCodec.putDecodedNextKey("", 69, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", 90, table,
				TableCodec.putDecodedNextKey("", 5, table,
				TableCodec.putDecodedNextKey("", 4, table,
				TableCodec.putDecodedNextKey("", -7, table,
				TableCodec.putDecodedNextKey("", 455, table,
				TableCodec.putDecodedNextKey("", -104, table,
				TableCodec.putDecodedNextKey("", 23, table,
				TableCodec.putDecodedNextKey("", 777, table,
				TableCodec.putDecodedNextKey("", 2773, table,
				TableCodec.putDecodedNextKey("", 60, table,
				TableCodec.putDecodedNextKey("", 79, table, Integer.valueOf(49255), 49256), 49257), 49258), 49259), 49260), 49261), 49262), 49263),
				49264), 49265), 49266), 49267), 49268), 49269), 49270), 49271), 49272), 49273), 49274), 49275), 49276),
				49277), 49278), 49279), 49280), 49281), 49282), 49283), 49284), 49285), 49286), 49287), 49288), 49289),
				49290), 49291), 49292), 49293), 49294), 49295), 49296), 49297), 49298), 49299), 49300), 49301), 49302),
				49303), 49304), 49305), 49306), 49307), 49308), 49309), 49310), 49311), 49312), 49313), 49314), 49315),
				49316), 49317), 49318), 49319), 49320), 49321), 49322), 49323), 49324), 49325), 49326), 49327), 52243),
				52244), 52245), 65278), 65279), 65504), 65505), 65664), 131200), 196736), 262272), 327808), 393280),
				458944), 4865), 4866), 4867), 4868), 4869), StringDecoder.decode("", 3));
		return table;
	}
}
