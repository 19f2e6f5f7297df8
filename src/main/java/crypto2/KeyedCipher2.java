package crypto2;

public class KeyedCipher2 extends BlockCipherBase {
   public Salsa20Core engine = new Salsa20Core();

   /**
    * Block and related sizes are fixed at 64; only the key, IV and engine options vary per
    * instance.
    */
   public KeyedCipher2(byte[] key, byte[] iv, int mode, int padding, long initValue, int initFlags, int initOption) throws FormatException {
      super(iv, 64, 64, mode, padding, 64);
      this.engine.init(key, iv, initValue, initFlags, initOption);
      // Streaming is enabled only after the engine has been initialised with the key and IV.
      this.streaming = true;
   }

   @Override
   public void transformBlock() throws Exception {
      // The engine works on iv directly, so the result is left in the same buffer.
      this.engine.process(this.iv);
   }
}
