/*
 * When its timer fires, cancels and then closes the statement given at construction, printing the
 * stack trace of any SQLException.
 */
package oracle.bi.jdbctestclient;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.TimerTask;

public class SqlCanceller extends TimerTask {

	private Statement stmt;

	@Override
	public void run() {
		try {
			stmt.cancel();
			stmt.close();
			System.out.print("statement cancelled" + stmt.toString());
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	SqlCanceller(Statement statement) {
		stmt = statement;
	}

	public static void main(String args[]) {

	}
}
