/*
 * Holds two parallel int arrays, keys and values, each sized 16.
 */
package crypto2;

public class IntTable {
	public int keys [] = new int[0x10];
	public int values [] = new int[0x10];
};
