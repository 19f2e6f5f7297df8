package crypto2;

import java.util.regex.Pattern;

/**
 * A compiled regular expression (java.util.regex flags) that key texts are matched against.
 */
public class PatternMatcher
{
	public Pattern pattern;

	public PatternMatcher(String regex, int flags)
	{
		this.pattern = Pattern.compile(regex, flags);
	}
}
