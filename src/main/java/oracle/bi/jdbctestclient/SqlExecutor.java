/*
 * Runs one SQL script file over its own connection and writes each statement, its result table and
 * timings to its own output file. run reads the script numLoops times, opening and closing a
 * Statement per statement and calling executeSql, which times the query and drives the formatter
 * in the order it needs. Timings are added into a static timer shared by every executor and read
 * by the rate printer. run closes the connection and output stream at its end, so an executor runs
 * once.
 */
package oracle.bi.jdbctestclient;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlExecutor implements Runnable {
	private Connection con;
	private Statement stmt;
	private String sqlStatement;
	private String srcFile;
	private String destFile;
	private String inputFileName;
	private OutputFormatter formatter;
	private PrintStream out;
	/**
	 * Shared by all executors and raised only through the synchronized method, so the printed
	 * count includes errors from other scripts.
	 */
	private static int countError = 0;

	// this static is used to track the time across all queries
	private static QueryTimer cumulativeTime = new QueryTimer(System
			.currentTimeMillis());
	private boolean isTimingEnabled;
	private boolean isRowOutputEnabled;
	private final int numLoops;

	private static synchronized void increaseErrorQuery() {
		countError++;
	}

	public static QueryTimer getCumulativeTime() {
		return cumulativeTime;
	}

	public void run() {
		sqlStatement = "";
		try {
			for (int i = 0; i < numLoops; i++) {
				// A new reader on each pass reads the file again from the start.
				SqlFileReader reader = new SqlFileReader(srcFile);
				while (null != (sqlStatement = reader.parse())) {
					// the statement is closed after each query, so open a new one
					stmt = con.createStatement();
					try {
						out.println(sqlStatement);
						executeSql();
						stmt.close();
					} catch (SQLException ex) {
						out.println(ex.toString());
						increaseErrorQuery();
						stmt.close();
					}
				}
				reader.reader_.close();
			}
			con.close();
			con = null;
		} catch (Exception exs) {

			exs.printStackTrace();
		} finally {
			// a failure before the close above still closes the connection
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
			}
		}
		out.println("Processed " + cumulativeTime.getQueryCount() + " queries");
		out.println("Encountered " + countError + " errors");
		out.close();
		out = null;

	}

	SqlExecutor(Connection conn, String inputFileName, String outputFileName,
			boolean timingRequested, boolean rowOutputEnabled, int loops)
			throws FileNotFoundException {
		con = conn;
		srcFile = inputFileName;
		destFile = outputFileName;
		// Output is buffered, so the file fills as the stream flushes or closes at the end of run.
		out = new PrintStream(new BufferedOutputStream(new FileOutputStream(
				outputFileName)));
		formatter = new OutputFormatter(out);
		isTimingEnabled = timingRequested;
		isRowOutputEnabled = rowOutputEnabled;
		numLoops = loops;
	}

	public void executeSql() throws SQLException {
		long queryStart = System.currentTimeMillis();

		ResultSet rs = stmt.executeQuery(sqlStatement);
		long queryExecute = System.currentTimeMillis();
		ResultSetMetaData metadata = rs.getMetaData();
		formatter.setMetadata(metadata);
		formatter.format();
		formatter.formatHeader();

		QueryTimer lastQuery = formatter.formatResult(rs, cumulativeTime
				.getStartTime(), queryStart, queryExecute, isTimingEnabled,
				isRowOutputEnabled);

		// Locked on the shared timer so that add and the printed totals see one consistent sum.
		synchronized (cumulativeTime) {
			cumulativeTime.add(lastQuery);
			formatter.formatTotals(isTimingEnabled, lastQuery, cumulativeTime);
		}
		rs.close();
	}

	public static void main(String args[]) {

	}
}
