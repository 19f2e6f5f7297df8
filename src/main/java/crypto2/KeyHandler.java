package crypto2;

public abstract interface KeyHandler
{
  public abstract void process(byte[] data);
  
  public abstract void report(int code, String message);
  
  public abstract void loadKey(byte[] data);
}
