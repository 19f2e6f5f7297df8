/*
 * A DigestFive variant that sets offset to 384. After the parent's constant setup, it overwrites
 * the eight 64-bit state words with its own starting values.
 */
package crypto2;

public class Digest512 extends DigestFive
{
    public Digest512()
    {
        offset = 384;
        initConstants();
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Copies into a fresh instance built by the constructor, so the copy has the same runtime
        // type.
        Digest512 ctx = new Digest512();
        this.copyTo(ctx);
        return ctx;
    }


    @Override
    public void initConstants()
    {
        DigestFive ctx = this;

        super.initConstants();

        long[] arr = ctx.state;
        if (Integer.parseInt("0") == 0)
{
        arr[0] = 0xcbbb9d5dc1059ed8L;
}
        arr = ctx.state;
        if (Integer.parseInt("0") == 0)
{
        arr[1] = 0x629a292a367cd507L;
}
        ctx.state[2] = 0x9159015a3070dd17L;

        if (Integer.parseInt("0") == 0)
{
        arr = ctx.state;
}
        arr[3] = 0x152fecd8f70e5939L;

        ctx.state[4] = 0x67332667ffc00b31L;
        ctx.state[5] = 0x8eb44a8768581511L;
        ctx.state[6] = 0xdb0c2e0d64f98fa7L;
        ctx.state[7] = 0x47b5481dbefa4fa4L;
    }
}
