/*
 * Appends the given number of blanks in chunks no longer than the blank constant, so any length
 * works, and a zero or negative length adds nothing.
 */
package oracle.bi.jdbctestclient;

public class StringUtils {
	private static final String BLANK = "                                                                                                ";

	private StringUtils() {

	}

	public static void rightPaddingBlank(StringBuilder input, int padLength) {
		while (padLength > 0) {
			int charsToPad = Math.min(padLength, BLANK.length());
			input.append(BLANK.substring(0, charsToPad));
			padLength -= charsToPad;
		}
	}
}
