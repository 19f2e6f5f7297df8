/*
 * Walks the matches of a Matcher from its start; found tells whether a first match exists, and end
 * holds where the latest match stops.
 */
package crypto2;

import java.util.regex.Matcher;

public class MatchCursor
{
	public Matcher matcher = null;
	public int end = 0;
	public boolean found = false;
	
	
	public MatchCursor(String source, Matcher matcher)
	{
		this.matcher = matcher;
		if (this.matcher != null)
			this.matcher.reset();
		
		end = 0;
		found = advance();
	}		
	
	
	public boolean advance()
	{
		boolean result = false;
		if (matcher != null && (result = matcher.find()))
		{
			int start = matcher.start();
			end = matcher.end();
		}
		
		return result;
	}
	
	
	/**
	 * Needs a current match, since it reads the matcher directly.
	 */
	public String group(int index)
	{
		return matcher.group(index);
	}
}
