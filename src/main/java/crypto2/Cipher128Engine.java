/*
 * Sets tag 128 on construction; all other behaviour comes from BytesField.
 */
package crypto2;

public class Cipher128Engine extends BytesField
{
        public Cipher128Engine()
    {
        tag = 128;
    }
}
