/*
 * Prints a JDBC result set as fixed-width text on the stream given at construction. Callers set
 * the metadata, then call format to build one format string per column, then formatHeader, which
 * prints the column names and builds the dash delimiter, then formatResult to print rows and get a
 * per-query timer, and last formatTotals. The delimiter built in formatHeader is reused by the two
 * later calls, so that order matters. As a logging formatter, it emits a record's message alone.
 */
package oracle.bi.jdbctestclient;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class OutputFormatter extends SimpleFormatter {
	/**
	 * One date formatter serves every temporal column and the timing line, and each use first sets
	 * its own pattern.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat();
	private ResultSetMetaData metadata;
	/**
	 * Indexed by column number minus one; a type outside the switch in format leaves a null entry.
	 */
	private String[] formats;
	private PrintStream out;
	/**
	 * Dashes as long as the header line; formatResult and formatTotals print it again to close
	 * their blocks.
	 */
	private StringBuilder delimiter;

	public OutputFormatter(PrintStream stream) {
		out = stream;
	}

	public void setMetadata(ResultSetMetaData resultMetadata) {
		metadata = resultMetadata;
	}

	@Override
	public String format(LogRecord record) {
		return record.getMessage();
	}

	/**
	 * Generate the column formats from the current result set metadata.
	 * 
	 * @throws SQLException
	 */
	public void format() throws SQLException {
		// Widths come from the column display size and values are left-justified: a VARCHAR of
		// size 10 gets %-10s, and a DECIMAL of size 8 gets %-8.2f, so 3.14159 prints as 3.14
		// followed by four blanks.
		formats = new String[metadata.getColumnCount()];
		for (int colIndex = 1; colIndex <= metadata.getColumnCount(); colIndex++) {
			int colType = metadata.getColumnType(colIndex);
			int colWidth = metadata.getColumnDisplaySize(colIndex);

			switch (colType) {
			case Types.BOOLEAN:
				formats[colIndex - 1] = "%-" + colWidth + "B";
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				formats[colIndex - 1] = "%-" + colWidth + "s";
				break;
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				formats[colIndex - 1] = "%-" + colWidth + "d";
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				formats[colIndex - 1] = "%-" + colWidth + ".2f";
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				// Binary values print as upper-case hex text, two characters a byte.
				formats[colIndex - 1] = "%-" + colWidth + "s";
				break;
			case Types.DATE:
				formats[colIndex - 1] = "%tD";
				break;
			case Types.TIME:
				formats[colIndex - 1] = "%tT";
				break;
			case Types.TIMESTAMP:
				formats[colIndex - 1] = "%tF ";
				break;
			}
		}
	}

	/**
	 * Each name is padded or cut to its display size and followed by a blank, and one more blank
	 * ends the line. For example, columns ID and NAME of size 3 give ID plus two blanks, then NAM
	 * plus two blanks: nine characters and a nine-dash delimiter.
	 */
	public void formatHeader() throws SQLException {
		StringBuilder header = new StringBuilder();
		for (int colIndex = 1; colIndex <= metadata.getColumnCount(); colIndex++) {
			String columnName = metadata.getColumnName(colIndex);
			columnName = StringWrapper.formatN(columnName, metadata
					.getColumnDisplaySize(colIndex));
			header.append(columnName).append(" ");
		}
		delimiter = new StringBuilder();

		// output header delimiter
		header.append(" ");
		for (int headerLen = 0; headerLen < header.length(); headerLen++) {
			delimiter.append("-");
		}

		out.println(delimiter);
		out.println(header);
		out.println(delimiter);
	}

	/**
	 * Times are epoch milliseconds. The returned timer has prepare time 0, execute equal to
	 * queryExecute minus queryStart, fetch equal to end minus queryExecute, and total equal to end
	 * minus queryStart. So start 1000, execute 1300 and end 1800 give 300, 500 and 800.
	 */
	public QueryTimer formatResult(ResultSet rs, long batchStart, long queryStart,
			long queryExecute, boolean isTimingRequested, boolean isRowOutputEnabled)
			throws SQLException {
		GregorianCalendar calendar = new GregorianCalendar();
		int rowCount = 0;
		while (rs.next()) {
			rowCount++;
			StringBuilder formattedOutput = new StringBuilder();
			if (isRowOutputEnabled) {
				// when row output is suppressed, rows are still fetched,
				// just not printed
				for (int colIndex = 1; colIndex <= metadata.getColumnCount(); colIndex++) {
					int colType = metadata.getColumnType(colIndex);
					// Read first so that wasNull reports on this column; the typed getter below
					// reads it again.
					rs.getObject(colIndex);
					boolean wNull = rs.wasNull();
					if (wNull) {
						// A null cell becomes blanks as wide as the column and gets no separating
						// blank.
						StringUtils.rightPaddingBlank(formattedOutput,
								metadata.getColumnDisplaySize(colIndex));
					} else {
						ByteArrayInputStream inputStream;
						switch (colType) {
						case Types.BINARY:
						case Types.VARBINARY:
							// The cast needs the driver's blob stream to be a
							// ByteArrayInputStream; any other stream type throws
							// ClassCastException out of this method.
							inputStream = (ByteArrayInputStream) rs.getBlob(colIndex).getBinaryStream();
							formattedOutput.append(StringWrapper.format(formats[colIndex - 1],
									java.util.HexFormat.of().withUpperCase().formatHex(inputStream.readAllBytes())));
							break;
						// These bytes go to a file named by row count and column, such as
						// long_var_binary3_2 for row 3, column 2, and add no text to the row. A
						// failed write is printed to standard error and the row goes on.
						case Types.LONGVARBINARY:
							inputStream = (ByteArrayInputStream) rs.getBlob(colIndex).getBinaryStream();
							try (FileOutputStream fs = new FileOutputStream(
										"c:\\temp\\long_var_binary" + rowCount + "_"
												+ colIndex)) {
								Blob b = rs.getBlob(colIndex);
								long length = b.length();
								byte[] data = new byte[(int) length];
								inputStream.read(data);
								fs.write(data);
								fs.flush();
							} catch (Exception ex) {
								System.err.println(ex.toString());
							}
							break;
						case Types.BOOLEAN:
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getBoolean(colIndex)));
							break;
						case Types.CHAR:
						case Types.VARCHAR:
							String resultString = rs.getString(colIndex);
							if (resultString == null) {
								System.err.println("logic error ");
							}
							if (resultString.length() > metadata
									.getColumnDisplaySize(colIndex)) {
								// Values longer than the display size are cut: ABCDEFGHIJKL in a
								// column of size 10 prints as ABCDEFGHIJ.
								resultString = resultString
										.substring(0, metadata
												.getColumnDisplaySize(colIndex));
							}
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], resultString));
							break;
						case Types.BIT:
						case Types.TINYINT:
							// Read as a byte so the %d format gets a number; a Boolean would not
							// match %d.
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getByte(colIndex)));
							break;
						case Types.SMALLINT:
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getShort(colIndex)));
							break;
						case Types.INTEGER:
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getInt(colIndex)));
							break;
						case Types.BIGINT:
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getLong(colIndex)));
							break;
						case Types.FLOAT:
						case Types.REAL:
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getFloat(colIndex)));
							break;
						case Types.DOUBLE:
						case Types.NUMERIC:
						case Types.DECIMAL:
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getDouble(colIndex)));
							break;
						case Types.DATE:
							Date date = rs.getDate(colIndex);
							calendar.setTimeInMillis(date.getTime());
							dateFormatter.applyLocalizedPattern("yyyy/MM/dd");

							String dateString = dateFormatter.format(rs
									.getDate(colIndex));
							formattedOutput.append(dateString);
							// Padding is display size minus text length. yyyy/MM/dd gives 10
							// characters, so size 12 adds two blanks, and a size below 10 adds
							// none.
							StringUtils.rightPaddingBlank(formattedOutput,
									metadata.getColumnDisplaySize(colIndex)
											- dateString.length());
							break;
						case Types.TIME:
							Time time = rs.getTime(colIndex);
							calendar.setTimeInMillis(time.getTime());
							dateFormatter.applyLocalizedPattern("HH:mm:ss");

							String timeString = dateFormatter.format(time);
							formattedOutput.append(timeString);
							StringUtils.rightPaddingBlank(formattedOutput,
									metadata.getColumnDisplaySize(colIndex)
											- timeString.length());
							break;
						case Types.TIMESTAMP:
							Timestamp ts = rs.getTimestamp(colIndex);
							// Converted through the calendar and printed with the 19-character
							// pattern, then padded like dates.
							calendar.setTimeInMillis(ts.getTime());
							dateFormatter.applyLocalizedPattern("yyyy/MM/dd HH:mm:ss");
							String timestampString = dateFormatter.format(calendar
									.getTime());
							formattedOutput.append(timestampString);
							StringUtils.rightPaddingBlank(formattedOutput,
									metadata.getColumnDisplaySize(colIndex)
											- timestampString.length());
							break;
						// Written to a numbered file as for long binary columns, and also printed
						// as text with its column format.
						case Types.LONGVARCHAR:
							inputStream = (ByteArrayInputStream) rs.getBlob(colIndex).getBinaryStream();
							try (FileOutputStream fs = new FileOutputStream(
										"c:\\temp\\long_var_char" + rowCount + "_"
												+ colIndex)) {
								Blob b = rs.getBlob(colIndex);
								long length = b.length();
								byte[] data = new byte[(int) length];
								inputStream.read(data);
								fs.write(data);
								fs.flush();
							} catch (Exception ex) {
								System.err.println(ex.toString());
							}
							formattedOutput.append(StringWrapper.format(
									formats[colIndex - 1], rs.getString(colIndex)));
							break;
						}
						// One blank separates each non-null cell from the next.
						formattedOutput.append(" ");
					}
				}
				out.println(formattedOutput);
			}
		}
		// Taken after the last row is read, so fetch time covers reading and printing the rows.
		long queryEnd = System.currentTimeMillis();
		out.println(delimiter);
		// The clock line needs a positive batch start. Pattern k:m:s.S has unpadded fields and
		// hours 1 to 24, so 13:05:07.042 prints as 13:5:7.42.
		if (batchStart > 0 && isTimingRequested) {
			dateFormatter.applyPattern("k:m:s.S");
			out.print("Clock time: batch start: "
					+ dateFormatter.format(new java.util.Date(batchStart)));
			out.print(" Query from: "
					+ dateFormatter.format(new java.util.Date(queryStart)));
			out.println(" to: "
					+ dateFormatter.format(new java.util.Date(queryEnd)));
		}
		out.println("Row count: " + rowCount);
		return new QueryTimer(queryStart, 0, queryExecute - queryStart, queryEnd
				- queryExecute, queryEnd - queryStart, rowCount);
	}

	/**
	 * Durations are milliseconds cut to whole seconds by integer division, so 1800 ms prints as 1
	 * and anything under a second prints as 0. The closing delimiter and blank line print even
	 * with timing off.
	 */
	public void formatTotals(boolean isTimingRequested, QueryTimer lastQuery,
			QueryTimer allQueries) {

		if (isTimingRequested) {
			// output timings only if a flag was passed
			out.print(" total:  " + (lastQuery.getTotalTime()) / 1000);
			out.print(" prepare:  " + lastQuery.getPrepareTime() / 1000);
			out.print(" execute:  " + lastQuery.getExecuteTime() / 1000);
			out.println(" fetch:  " + lastQuery.getFetchTime() / 1000);
			// Batch elapsed is computed when printed, from the cumulative timer's start to now.
			out.print("Cumulative time(seconds): "
					+ "Batch elapsed: "
					+ (allQueries.getWallTime()) / 1000);
			out.print(" Query total:  " + (allQueries.getTotalTime()) / 1000);
			out.print(" prepare:  " + allQueries.getPrepareTime());
			out.print(", execute:  " + allQueries.getExecuteTime() / 1000);
			out.print(", fetch:  " + allQueries.getFetchTime() / 1000);
			out.print(", query count:  " + allQueries.getQueryCount());
			out.println(", cumulative rows:  " + allQueries.getRowsFetched());
			out.println();
		}
		out.println(delimiter);
		out.println();
	}

}
