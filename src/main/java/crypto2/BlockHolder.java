/*
 * Declares no members, so it encodes and decodes exactly like IntCell.
 */
package crypto2;

public class BlockHolder extends IntCell
{
	
}
