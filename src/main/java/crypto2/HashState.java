/*
 * A Sha256Digest subclass that sets offset to 224 and replaces all eight initial state words on
 * every reset.
 */
package crypto2;

public class HashState extends Sha256Digest{
  
  public HashState()     {
    offset = 224;
    reset();
  }
    
  @Override
public Object clone() throws CloneNotSupportedException {
    HashState result = new HashState();
    copyTo(result);
    return result;
  }
  
  @Override
public void reset() {
    // super.reset runs first so these eight words override the values it writes.
    super.reset();
    // initial hash values
    state[0] = -1056596264;
    state[1] = 914150663;
    state[2] = 812702999;
    state[3] = -150054599;
    state[4] = -4191439;
    state[5] = 1750603025;
    state[6] = 1694076839;
    state[7] = -1090891868;
  }
}
