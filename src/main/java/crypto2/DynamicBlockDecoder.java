/*
 * Decodes, step by step, the header of a DEFLATE-style dynamic Huffman block: the literal and
 * distance code counts, the code-length code lengths, and then the run-length-coded literal and
 * distance lengths. decodeBlock can be resumed: when the reader runs out of bits it returns false
 * and keeps state, position and phase in fields, so the next call carries on from there.
 * decodeCodeLengths fills codeLengths through the table built from codeLengthCodes, and
 * decodeBlock then splits the result into literalLengths and distanceLengths.
 */
package crypto2;

import app.StringDecoder;

public class DynamicBlockDecoder
{
	private static final int FILL_PREV = 16;
	private static final int FILL_ZERO = 17;
	/**
	 * Gives the slot in codeLengthCodes that each successive 3-bit value read in state 3 fills.
	 */
	public static int[] CODE_LENGTH_ORDER = new int[19];
	
	public HuffmanTable treeDecoder;
	public byte[] literalLengths;
	public byte[] distanceLengths;
	
	public int literalCount;
	public int distanceCount;

	public int state;
	
	public byte[] codeLengthCodes;
	public byte[] codeLengths;
	public int codeLengthCount;
	
	public int symbol;
	/**
	 * 6 means a new symbol must be decoded. 7 means the symbol is decoded but its run is not yet
	 * written, so a retry after missing bits reuses it.
	 */
	public int phase;
	public int position;
	
	public DynamicBlockDecoder()
	{
		int[] order = new int[19];
		
		if(Integer.parseInt("0")!=0)
		{
			order = null;
		}
		else
		{
			order[0] = 16;
			order[1] = 17;
			order[2] = 18;
			order[3] = 0;
			order[4] = 8;
			order[5] = 7;
			order[6] = 9;		
			order[7] = 6;
			order[8] = 10;
			order[9] = 5;
			order[10] = 11;
			order[11] = 4;
			order[12] = 12;
			order[13] = 3;
			order[14] = 13;
			order[15] = 2;
			order[16] = 14;
			order[17] = 1;
			order[18] = 15;
		}
		
		CODE_LENGTH_ORDER = order;
		state = 0;
	}
	
	public boolean decodeCodeLengths(BitReader reader, byte[] buffer, HuffmanTable decoder) throws ArrayIndexOutOfBoundsException
	{
		int len;
		
		while(position < buffer.length)
		{
			if(phase == 6)
			{
				symbol = decoder.decodeSymbol(reader);
				
				// -1 means the reader has too few bits; phase stays 6, so the next call decodes
				// again.
				if(symbol == -1)
				{
					return false;
				}				

				phase = 7;
			}
            
			switch(symbol)
			{
				case FILL_PREV: //fill with the last byte
				
					// At position 0 this read throws, and decodeBlock wraps the throw as a
					// ProtocolException.
					byte prev = buffer[position-1];
					int count;
					
					if(Integer.parseInt("0")!=0)
					{
						count = 1;
						prev = 1;
					}
					else
					{
						// A failed read returns -1, which gives count 2, and the check below
						// treats that as missing bits with phase still 7. Values 0..3 give runs of
						// 3..6.
						count = 3 + reader.readBitsNoThrow(2);
					}
					
					if(count == 2)
					{
						return false;
					}
					
					phase = 6;
					
					for(int n = 0; n < count; n++)
					{
						buffer[position++] = prev;
					}
					
					break;
				case FILL_ZERO: //fill with zeros
					
					count = 3 + reader.readBitsNoThrow(3);
				
					if(count == 2)
					{
						return false;
					}
					
					phase = 6;
					
					for(int n = 0; n < count; n++)
					{
						buffer[position++] = 0;
					}
					
					break;
			    case 18: //fill with zeros (long)
			    	
			    	// 7 bits give runs of 11..138, and a failed read gives 10.
			    	count = 11 + reader.readBitsNoThrow(7);
				
			    	if(count == 10)
			    	{
			    		return false;
			    	}
			    	
			    	phase = 6;
					
					for(int n = 0; n < count; n++)
					{
						buffer[position++] = 0;
					}
			    	
			    	break;
			    default:
			    	
			    	len = symbol;					    	
			    
			    	buffer[position++] = (byte)len;
			    	
			    	phase = 6;
			}			
		}

		return true;
	}

	public boolean decodeBlock(BitReader reader) throws ProtocolException
	{			
		int n;
				
		try
		{
			//each state falls through to the next one
			switch(state)
			{
				case 0: //received header

					n = reader.readBits(5);
							
					if(n == -1)
					{
						return false;
					}
					
					// 5 bits give 257..288 literal codes; for example n=29 gives 286.
					literalCount = n + 257;			
					state = 1;

				case 1: //parsed literal codes: number of literal codes
			
					n = reader.readBits(5);
				
					if(n == -1)
					{
						return false;
					}
				
					distanceCount = n + 1;
				
					state = 2;
					codeLengths = new byte[literalCount+distanceCount];

				case 2: //parsed distance codes: number of distance codes				

					n = reader.readBits(4);
				
					if(n == -1)
					{
						return false;
					}
				
					// 4 bits give 4..19 code-length codes. Slots that are never read stay zero in
					// the new 19-byte array.
					codeLengthCount = n + 4;
					codeLengthCodes = new byte[19];
					position = 0;
					state = 3;				
				
				case 3: //parsed code length codes
					
					while(position < codeLengthCount)
					{
						n = reader.readBitsNoThrow(3);
								
						if(n == -1)
						{
							return false;
						}
								
						codeLengthCodes[CODE_LENGTH_ORDER[position]] = (byte)n;
								
						position++;
					}
					
					//build huffman tree
					treeDecoder = new HuffmanTable(codeLengthCodes);
					position = 0;
					state = 4;
					phase = 6;

				case 4: //decoding literal codes and then distance codes

					if(decodeCodeLengths(reader, codeLengths, treeDecoder) == false)
					{
						return false;
					}				
					
					//split literal and distance code lengths
					literalLengths = new byte[literalCount];
					distanceLengths = new byte[distanceCount];

					System.arraycopy(codeLengths, 0, literalLengths, 0, literalLengths.length);
					System.arraycopy(codeLengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);
				
				default:
					
					return true;
			}
		}
		catch(Exception e)
		{
			if(e instanceof ProtocolException)
			{
				throw (ProtocolException)e;
			}
			else
			{
				// Any other failure, such as a run that writes past the buffer end, becomes error
				// 101.
				throw new ProtocolException(101, StringDecoder.decode(18, "Wafzd7qw:}uq{?hdcgaw"));
			}
		}
	}
}
