/*
 * DigestFive variant with offset 224 whose constructor and initConstants load eight fixed state
 * words after the parent's setup; clone builds a fresh instance and fills it through copyTo.
 */
package crypto2;

public class Sha512Family extends DigestFive
{
	public Sha512Family()
	{
		super();

		offset = 224;

		this.initConstants();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Sha512Family h = new Sha512Family();

		copyTo(h);
		return h;
	}

	@Override
	public void initConstants()
	{
		// The parent runs first, so the assignments below override whatever it placed in state.
		super.initConstants();

        // Initial hash values
        state[0] = -8341449602262348382L;
		state[1] = 8350123849800275158L;
		state[2] = 2160240930085379202L;
		state[3] = 7466358040605728719L;
		state[4] = 1111592415079452072L;
		state[5] = 8638871050018654530L;
		state[6] = 4583966954114332360L;
		state[7] = 1230299281376055969L;
	
}
}
