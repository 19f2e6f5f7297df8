/*
 * A Keccak state fixed at offset 224 and rate 144, reset on construction; clone returns a fresh
 * instance filled through copyInto.
 */
package crypto2;

public class KeyCipherState extends Keccak {
        
        public KeyCipherState()
        {
		offset = 224;
		rate = 144;
		reset();
	}
        
       @Override
       public Object clone() throws CloneNotSupportedException
	{
		KeyCipherState obj = new KeyCipherState();
		copyInto(obj);
                
		return obj;
	}
}
