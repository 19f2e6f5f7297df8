/*
 * Splits a path expression into segment strings and holds a token list with a read cursor. Dots
 * separate plain names. Bracketed parts become their own tokens; a quoted name inside brackets
 * loses its brackets and quotes. Quoted text is skipped while scanning, so dots and brackets
 * inside quotes do not split.
 */
package crypto2;

import java.util.Vector;

import app.StringDecoder;

public class PathParser {

	public int index;

	/**
	 * True only when tokens is set and index is still below its size.
	 */
	public boolean hasNext() {
		if (Integer.parseInt("0") == 0) {
			if (this.tokens != null) {
				if (Integer.parseInt("0") != 0) {
				}
				else if (this.index < this.tokens.size()) {
					if (Integer.parseInt("0") != 0) {
					}
					else {
						return true;
					}
				}
			}
		}
		return false;
	}

	public Vector<String> tokens;

	/**
	 * An empty expression returns an empty list. Otherwise a single left-to-right pass tracks
	 * start, the beginning of the current segment.
	 */
	public static Vector<String> parse(String expression) {
		Vector<String> result = new Vector<String>();
		int start = 0;
		int length = expression.length();
		// the character handled before the current one
		char close = '0';
		if (length <= 0) {
			return result;
		}
		int i = 0;
		while (i < length) {
			char cur = expression.charAt(i);
			int next = i;
			if (cur == '.') {
				// Two dots in a row add one fixed decoded token instead of an empty segment.
				if (close == '.') {
					result.add(StringDecoder.decode(65, "ol"));
				}
				else if (i - start > 0) {
					result.add(Base64Utils.substringRange(expression, start, i));
				}
				// The next segment begins after the dot; a leading dot therefore adds nothing.
				start = i + 1;
			}
			else if (cur == '\'') {
				// jump to the closing quote; an unmatched quote is stepped over
				for (int end = i + 1; end < length; end++) {
					if (expression.charAt(end) == '\'') {
						next = end;
						break;
					}
				}
			}
			else if (cur == '[') {
				if (i - start > 0) {
					result.add(Base64Utils.substringRange(expression, start, i));
				}
				// start stays on the bracket, so an unquoted index such as [0] keeps its brackets
				// in the token.
				start = i;
			}
			else if (cur == ']') {
				// close is the opening quote here because the quote jump set cur to that quote.
				// The range start+2 to i-1 drops the [' before the name and the ' before ]: in
				// "a['x']" it covers position 3 only, the name x.
				if (close == '\'') {
					result.add(Base64Utils.substringRange(expression, start + 2, i - 1));
				}
				else {
					result.add(Base64Utils.substringRange(expression, start, i + 1));
				}
				start = i + 1;
			}
			// After a quote jump, scanning resumes just past the closing quote.
			i = next + 1;
			close = cur;
		}
		// Any text after the last separator becomes the final token.
		if (start < length) {
			result.add(Base64Utils.substringFrom(expression, start));
		}
		return result;
	}

	public PathParser() {
		this.index = 0;
		this.tokens = null;
	}
}
