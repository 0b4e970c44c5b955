/*
 * Splits a SQL script into statements, one per parse call. Each statement ends at a line whose
 * text ends in a semicolon and is returned without that semicolon; null means end of file.
 */
package oracle.bi.jdbctestclient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

public class SqlFileReader {
	String fileName_; // FILENAME

	BufferedReader reader_;

	StreamTokenizer tokenizer_;

	/**
	 * After resetSyntax, only the characters given here are word characters, so a word token is
	 * the text of a line up to a tab. Line ends come back as single tokens, and tabs come back as
	 * characters with no text, which parse skips.
	 */
	SqlFileReader(String filename) throws FileNotFoundException {
		fileName_ = filename;
		//regular java record reading
        reader_ = new BufferedReader(new FileReader(fileName_));
        tokenizer_ = new StreamTokenizer(reader_);
        tokenizer_.resetSyntax();
        tokenizer_.wordChars('a', 'z');
        tokenizer_.wordChars('A', 'Z');
        tokenizer_.wordChars(160, 255);
        tokenizer_.wordChars(' ', '@');
        tokenizer_.wordChars('[', '`');
        tokenizer_.wordChars('{', '~');
        tokenizer_.slashSlashComments(true);
        tokenizer_.slashStarComments(true);
        tokenizer_.eolIsSignificant(true);
	}

	String parse() throws IOException {

		String token = "";
		String sql = "";

		int tokenType = tokenizer_.ttype;
		while ((tokenType = tokenizer_.nextToken()) != StreamTokenizer.TT_EOF) {
			if(tokenType == '\r' || tokenType == StreamTokenizer.TT_EOL) {
				token = "\n";
			}else{
				token = tokenizer_.sval;
			}
			
			// Text starting with // is dropped up to the next tab or line end.
			if (token == null || token.startsWith("//")) {
				continue;
			}

			// For example, the lines select a and from t; give select a, a line break, then from
			// t.
			if (token.trim().endsWith(";")) {
				sql += token.trim();
				sql = sql.substring(0, (sql.length() - 1));
				return sql;

			} 
			
			
			// A run of blank lines adds only one line break.
			if (sql.endsWith("\n") && token.equalsIgnoreCase("\n")) {
				continue;
			}else{
				sql += token;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		try {
			SqlFileReader reader_ = new SqlFileReader("d:\\nquire\\batches\\case_snowflake.sql.txt");
			String sqlStatement;
			while (null != (sqlStatement = reader_.parse())) {
				System.out.println(sqlStatement);
			}
		} catch (FileNotFoundException ex) {
			System.err.println(ex.toString());
		} catch (IOException e) {
			System.err.println(e.toString());
		}
	}
}
