/*
 * Wraps String.format, and formatN pads with blanks or cuts text to exactly the given length, so
 * NAME at length 2 becomes NA.
 */
package oracle.bi.jdbctestclient;

class StringWrapper {
	private StringWrapper(){}
	
	static String format(String pattern, Object input){
		return String.format( pattern, input);

	}

	static String formatN(String in, int length){
		StringBuilder out = new StringBuilder(in);
		if(length > in.length()){
			StringUtils.rightPaddingBlank(out, length- in.length());
		}
		else{
			out.setLength(length);
		}
		return out.toString();
	}

}
