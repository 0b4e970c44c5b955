/*
 * Emulates JDBC parameter binding on the client for a server that receives plain SQL text. The
 * constructor opens a request, prepares the SQL on the server and asks it to describe the input
 * parameters. If the server reports none, the driver's own count of unquoted '?' markers is used
 * instead, and the SQL is then split into literal fragments around those markers. Setters store
 * one typed Field per parameter. execute() splices each value's SQL string, or "null", between the
 * fragments and sends the result through the base statement. A connection failure leads to one
 * reconnect and retry, guarded by the shared bIsRetry flag.
 */
package oracle.bi.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.logging.Logger;

import oracle.bi.jdbcclient.TcpClientAPI;
import oracle.bi.utilityclient.NQRecordMetaData;

/**
 * An implementation of the JDBC prepared statement to execute SQL statements
 * against NQSERVER.
 */

public class AnaJdbcPreparedStatement extends AnaJdbcStatement implements
		PreparedStatement {

	private static final Logger LOG = Logger
			.getLogger(AnaJdbcPreparedStatement.class.getName());

	/**
	 * One bound value per parameter, in a 0-based slot, sized to the final parameter count; a null
	 * slot counts as unbound unless nullIndicator marks it.
	 */
	private Field[] inputParamList;
	/**
	 * Marks parameters bound explicitly to SQL NULL, so replaceParameters writes "null" for them
	 * instead of rejecting them as unbound.
	 */
	protected boolean[] nullIndicator;
	/**
	 * Literal SQL text around the markers, with one more entry than there are parameters;
	 * parameter i is placed between entries i and i+1.
	 */
	private String[] sqlFragments;
	/**
	 * Filled by the server's describe call during prepare; its countField_ is the parameter count
	 * that every array in this class is sized from.
	 */
	protected NQRecordMetaData nqInputMetadata;
	/**
	 * Returned by getParameterMetaData; it is loaded from nqInputMetadata on every prepare.
	 */
	protected AnaJdbcParameterMetaData paramMetadata = new AnaJdbcParameterMetaData();
	private int MAX_SUPPORTED_PARAMETERS = 100;

	private String sql;

	/**
	 * A new instance without a SQL statement.
	 * 
	 * @param connection
	 *            The connection instance for which the request is to be
	 *            prepared.
	 * @param nqsNativeAPI
	 *            The native API with which the request should be sent.
	 */
	public AnaJdbcPreparedStatement(AnaJdbcConnection connection,
			TcpClientAPI nqsNativeAPI, int type) throws SQLException {
		super(connection, nqsNativeAPI, type);
	}

	/**
	 * sql must be set before openAndPrepare, because prepare and parseSQL both read it;
	 * createSQLFragments must run after prepare, because it needs the final countField_.
	 */
	public AnaJdbcPreparedStatement(AnaJdbcConnection connection,
			TcpClientAPI nqsNativeAPI, int type, String sqlText) throws SQLException {
		super(connection, nqsNativeAPI, type);
		sql = sqlText;
		openAndPrepare();
		createSQLFragments();
	}

	/*
	 * Open TCP Connection to send prepare and get response back,
	 * retrying once on a connection failure.
	 */
	private void openAndPrepare() throws SQLException {
		try {
			internal_openAndPrepare();
		} catch (ConnectException e) {
			requestStatus = ERROR;
			retryOpenAndPrepare(e.toString());
		} catch (IOException e) {
			requestStatus = ERROR;
			// On other I/O failures the request is closed before the error is reported; if the
			// close itself hits a connection failure, the prepare is retried instead.
			try {
				internal_close();
			} catch (ConnectException ex) {
				retryOpenAndPrepare(ex.toString());
				return;
			} catch (IOException ex) {
			}
			throw new SQLException(e.toString());
		}
	}

	/**
	 * Open, prepare and describe must run in this order on the same request. The arrays are sized
	 * only after the count is final. Example: for "select a from t where b = ?", if the server
	 * describes 0 fields, the driver's count of 1 is used.
	 */
	private void internal_openAndPrepare() throws IOException, SQLException {
		internal_openRequest();
		internal_prepareQuery(sql);
		nqInputMetadata = new NQRecordMetaData();
		tcpClient.DescribeInputParameters(nqInputMetadata);
		int driverParsedParameters = parseSQL();
		if(nqInputMetadata.countField_ == 0 && driverParsedParameters != 0)
			nqInputMetadata.countField_ = driverParsedParameters;
		paramMetadata.setMetadata(nqInputMetadata);
		inputParamList = new Field[nqInputMetadata.countField_];
		nullIndicator = new boolean[nqInputMetadata.countField_];
	}
	
	/**
	 * Counts '?' characters that are outside single- and double-quoted spans; each quote kind
	 * toggles only when the other is not open. Example: "x = '?' and y = ?" gives 1. A doubled ''
	 * inside a literal toggles twice, so the state is unchanged.
	 */
	private int parseSQL() {
		int fragmentStart = 0;
		int bindIndex = 0;
		boolean quoted = false;
		boolean doubleQuoted = false;
		int numberOfParameters = 0;
		for(int charIndex = 0; charIndex < sql.length(); charIndex++) {
			switch(sql.charAt(charIndex)) {
			case '?':
				if(!(quoted || doubleQuoted))
					numberOfParameters++;
				break;
			case '\'':
				if(!doubleQuoted)
					quoted = !quoted;
				break;
			case '"':
				if(!quoted)
					doubleQuoted = !doubleQuoted;
				break;
			}
		}
		return numberOfParameters;
	}

	/**
	 * bIsRetry is true during the nested attempt, so a second connection failure throws instead of
	 * reconnecting again; it is reset on both success and failure.
	 */
	private void retryOpenAndPrepare(String connectExceptionMsg)
			throws SQLException {
		if (bIsRetry)
			throw new SQLException(connectExceptionMsg);
		try {
			reconnect();
		} catch (FailoverException e) {
			throw new SQLException(connectExceptionMsg + " "
					+ e.getMessage());
		}

		try {
			bIsRetry = true;
			openAndPrepare();
			bIsRetry = false;
		} catch (SQLException e) {
			bIsRetry = false;
			throw e;
		}
	}

	/**
	 * Uses the same quoting rules as parseSQL, but stops after countField_ markers; everything
	 * after the last split becomes the final fragment. Example: "a=? and b=?" with 2 parameters
	 * gives ["a=", " and b=", ""].
	 */
	private void createSQLFragments() {
		int fragmentStart = 0;
		int charIndex = 0;
		int bindIndex = 0;
		boolean quoted = false;
		boolean doubleQuoted = false;
		sqlFragments = new String[nqInputMetadata.countField_ + 1];
		for (; bindIndex < nqInputMetadata.countField_
				&& charIndex < sql.length(); charIndex++) {
			switch (sql.charAt(charIndex)) {
			case '?':
				if (quoted || doubleQuoted)
					break;
				sqlFragments[bindIndex++] = sql.substring(fragmentStart,
						charIndex);
				fragmentStart = charIndex + 1;
				break;
			case '\'':
				if (doubleQuoted)
					break;
				quoted = !quoted;
				break;
			case '"':
				if (quoted)
					break;
				doubleQuoted = !doubleQuoted;
				break;
			}
		}
		// Also covers the case of zero parameters, where the whole SQL text becomes the only
		// fragment.
		sqlFragments[bindIndex] = sql.substring(fragmentStart);
	}

	/**
	 * Runs execute() and then returns the result set that the base statement holds for the
	 * request.
	 */
	public ResultSet executeQuery() throws SQLException {
		// we have a generated query based on the input parameters from sql
		// fire the query and return the result set.
		execute();
		return this.getResultSet();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return this.resultMetadata;
	}

	/**
	 * Parameter indexes are 1-based as in JDBC and map to slot colIndex - 1; an index outside
	 * 1..count raises ArrayIndexOutOfBoundsException. A later value overrides an earlier setNull,
	 * because replaceParameters checks the stored value before the null mark.
	 */
	public void setByte(int colIndex, byte colVal) throws SQLException {
		inputParamList[colIndex - 1] = new ByteField(colVal);
	}

	public void setDouble(int colIndex, double colVal) throws SQLException {
		inputParamList[colIndex - 1] = new DoubleField(colVal);
	}

	public void setFloat(int colIndex, float colVal) throws SQLException {
		inputParamList[colIndex - 1] = new FloatField(colVal);
	}

	public void setInt(int colIndex, int colVal) throws SQLException {
		inputParamList[colIndex - 1] = new IntegerField(colVal);
	}

	/**
	 * Allowed only when the server describes the parameter as nullable and its compactNullOffset
	 * is below the parameter count; otherwise it throws. Any stored value is cleared so that the
	 * null mark applies.
	 */
	public void setNull(int colIndex, int sqlType) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = nqInputMetadata
				.getDesc(colIndex - 1);
		if (desc.isNullable_
				&& (desc.compactNullOffset < nullIndicator.length)) {
			inputParamList[colIndex - 1] = null;
			nullIndicator[colIndex - 1] = true;
		} else
			throw new SQLException("column is not nullable " + colIndex);

	}

	public void setLong(int colIndex, long colVal) throws SQLException {
		inputParamList[colIndex - 1] = new LongField(colVal);
	}

	public void setShort(int colIndex, short colVal) throws SQLException {
		inputParamList[colIndex - 1] = new ShortField(colVal);
	}

	/**
	 * Booleans travel as a byte: 1 for true, 0 for false.
	 */
	public void setBoolean(int colIndex, boolean colVal) throws SQLException {
		inputParamList[colIndex - 1] = new ByteField((byte) (colVal ? 1 : 0));
	}

	public void setBytes(int colIndex, byte[] colVal) throws SQLException {

	}

	public void setAsciiStream(int colIndex, InputStream stream, int length)
			throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));

	}

	public void setBinaryStream(int colIndex, InputStream stream, int length)
			throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));

	}

	public void setUnicodeStream(int colIndex, InputStream stream, int length)
			throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setCharacterStream(int colIndex, Reader reader, int length)
			throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));

	}

	/**
	 * Dispatches on the runtime type. Types whose setters throw (BigDecimal, Blob, Clob, Ref, URL)
	 * still throw here. A null value binds through setNull, so it needs a nullable parameter.
	 * Other types leave the slot unchanged.
	 */
	public void setObject(int colIndex, Object value) throws SQLException {
		if (value instanceof String)
			setString(colIndex, (String) value);
		else if (value instanceof Boolean)
			setBoolean(colIndex, (Boolean) value);
		else if (value instanceof Byte)
			setByte(colIndex, (Byte) value);
		else if (value instanceof Short)
			setShort(colIndex, (Short) value);
		else if (value instanceof Integer)
			setInt(colIndex, (Integer) value);
		else if (value instanceof Long)
			setLong(colIndex, (Long) value);
		else if (value instanceof Float)
			setFloat(colIndex, (Float) value);
		else if (value instanceof Double)
			setDouble(colIndex, (Double) value);
		else if (value instanceof BigDecimal)
			setBigDecimal(colIndex, (BigDecimal) value);
		else if (value instanceof Date)
			setDate(colIndex, (Date) value);
		else if (value instanceof Time)
			setTime(colIndex, (Time) value);
		else if (value instanceof Timestamp)
			setTimestamp(colIndex, (Timestamp) value);
		else if (value instanceof Blob)
			setBlob(colIndex, (Blob) value);
		else if (value instanceof Clob)
			setClob(colIndex, (Clob) value);
		else if (value instanceof Ref)
			setRef(colIndex, (Ref) value);
		else if (value instanceof URL)
			setURL(colIndex, (URL) value);
		else if (value == null)
			setNull(colIndex, Types.VARCHAR);
	}

	public void setObject(int colIndex, Object value, int targetSqlType)
			throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setObject(int colIndex, Object value, int targetSqlType,
			int scaleOrLength) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/**
	 * typeName is ignored; nullability is checked by the two-argument form.
	 */
	public void setNull(int colIndex, int sqlType, String typeName)
			throws SQLException {
		setNull(colIndex, sqlType);
	}

	public void setString(int colIndex, String colVal) throws SQLException {
		inputParamList[colIndex - 1] = new StringField(colVal);
	}

	public void setBigDecimal(int colIndex, BigDecimal value)
			throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setURL(int colIndex, URL value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setArray(int colIndex, Array value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(int colIndex, Blob value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(int colIndex, Clob value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setDate(int colIndex, Date colVal) throws SQLException {
		inputParamList[colIndex - 1] = new DateField(colVal);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return this.paramMetadata;
	}

	public void setRef(int colIndex, Ref colVal) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setTime(int colIndex, Time colVal) throws SQLException {
		inputParamList[colIndex - 1] = new TimeField(colVal);
	}

	public void setTimestamp(int colIndex, Timestamp colVal)
			throws SQLException {
		inputParamList[colIndex - 1] = new TimestampField(colVal);
	}

	/**
	 * The Calendar is handed to the Field along with the value; how it is applied depends on the
	 * Field's own conversion.
	 */
	public void setDate(int colIndex, Date colVal, Calendar calendar)
			throws SQLException {
		inputParamList[colIndex - 1] = new DateField(colVal, calendar);
	}

	public void setTime(int colIndex, Time colVal, Calendar calendar)
			throws SQLException {
		inputParamList[colIndex - 1] = new TimeField(colVal, calendar);

	}

	public void setTimestamp(int colIndex, Timestamp colVal, Calendar calendar)
			throws SQLException {
		inputParamList[colIndex - 1] = new TimestampField(colVal, calendar);
	}

	@Override
	public void setEscapeProcessing(boolean escape) throws SQLException {
		// Ignore
	}

	/**
	 * Any open result set is closed first. With parameters, the statement is marked CONSTRUCTED
	 * and the spliced text is sent. Without parameters, the server-side prepared request is run
	 * directly; if it has already run once, it is reopened and re-prepared first, with a fetch
	 * size of 10.
	 */
	public boolean execute() throws SQLException {
		closeResultSet();
		try {
			if(nqInputMetadata.countField_ > 0) {
				this.requestStatus = CONSTRUCTED;
				super.execute(replaceParameters());
			}
			else {
				if(requestStatus == EXECUTED) {
					try {
					internal_openAndPrepare();
					setFetchSize(10);
					}
					catch(SQLException e) {
						// Turning the failure into an IOException sends it through the
						// close-and-report path below, rather than escaping directly.
						throw new IOException("internal execute failed");
					}
				}
				super.internal_execute();
			}
			// Returns true on every successful path, whether or not the query produced rows.
			return true;
		} catch (ConnectException e) {
			this.requestStatus = ERROR;
			return retryExecute(e.toString());
		} catch (IOException e) {
			this.requestStatus = ERROR;
			try {
				internal_close();
			} catch (ConnectException ex) {
				return retryExecute(ex.toString());
			} catch (IOException ex) {
			}
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + e.toString());
		}
	}
	
	/**
	 * Uses the same single-retry guard as retryOpenAndPrepare. After a reconnect, the
	 * parameterized path only needs execute() to resend the full text, while the unparameterized
	 * path depends on a request prepared on the new connection.
	 */
	@Override
	protected boolean retryExecute(String connectExceptionMsg) throws SQLException{
		if (bIsRetry)
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + connectExceptionMsg);
		try {
			reconnect();
		} catch (FailoverException e) {
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + connectExceptionMsg + " " + e.getMessage());
		}
		
		if(nqInputMetadata.countField_ == 0) {
			// Retry the prepare call if it's currently unprepared
			// Else, just retry execute
			try {
				internal_openAndPrepare();
			} catch (IOException e ) {
				throw new SQLException(Messages
						.getString("AnaJdbcPreparedStatement.ExecutionFailure")
						+ " " + e.toString());
			}
		}
		
		try {
			bIsRetry = true;
			boolean b = execute();
			bIsRetry = false;
			return b;
		} catch (SQLException e) {
			bIsRetry = false;
			throw e;
		}
	}

	/**
	 * Builds the statement text from the fragments and each parameter's getSQLValueString.
	 * Example: fragments ["a=", " and b=", ""], with setInt(1, 5) and setNull(2, ...), give "a=5
	 * and b=null". A slot that was neither set nor marked null throws "Parameter N is not bound".
	 */
	String replaceParameters() throws SQLException {
		StringBuilder replacedSql = new StringBuilder(sqlFragments[0]);
		for (int i = 0; i < inputParamList.length; i++) {
			Field currentParam = inputParamList[i];
			// A Field whose data is null is treated the same as an empty slot, so it also needs
			// the null mark.
			if ((currentParam == null || currentParam.data == null)) {
				if (!nullIndicator[i])
					throw new SQLException("Parameter " + (i + 1)
							+ " is not bound");
				replacedSql.append("null");
			}

			else {
				String param = currentParam.getSQLValueString();
				replacedSql.append(param);
			}
			replacedSql.append(sqlFragments[i + 1]);
		}

		return replacedSql.toString();

	}

	/**
	 * Replaces both arrays with fresh ones of the same length, dropping all values and null marks
	 * while keeping the parameter count.
	 */
	public void clearParameters() throws SQLException {
		inputParamList = new Field[inputParamList.length];
		nullIndicator = new boolean[nullIndicator.length];
	}

	/*
	 * These methods are not supported by the server or are unreasonable.
	 */

	public int executeUpdate() throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcPreparedStatement.UnsupportedFunction"));
	}

	public void addBatch() throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcPreparedStatement.UnspportedFunction"));
	}

	//-- JDBC 4 ------------------------------------------------------------------------------------

	public void setNString(int colIndex, String colVal) throws SQLException {
		// National strings are bound exactly like ordinary strings.
		setString(colIndex, colVal);
	}

	public void setAsciiStream(int colIndex, InputStream stream) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setAsciiStream(int colIndex, InputStream stream, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBinaryStream(int colIndex, InputStream stream) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBinaryStream(int colIndex, InputStream stream, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setCharacterStream(int colIndex, Reader reader) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setCharacterStream(int colIndex, Reader reader, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(int colIndex, InputStream stream) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(int colIndex, InputStream stream, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(int colIndex, Reader reader) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(int colIndex, Reader reader, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setRowId(int colIndex, RowId value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNCharacterStream(int colIndex, Reader reader) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNCharacterStream(int colIndex, Reader reader, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNClob(int colIndex, NClob value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNClob(int colIndex, Reader reader) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNClob(int colIndex, Reader reader, long length) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setSQLXML(int colIndex, SQLXML value) throws SQLException {
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}
}
