/*
 * Implements a JDBC callable statement that runs a server procedure or query over a TCP client and
 * sends its input parameters as one packed binary record. On construction the name is looked up in
 * a static table: known catalog-style names are prepared by numeric procedure id, and any other
 * text is prepared as a query. Preparing opens a request, reads output and input metadata, and
 * sizes a Record plus a null-indicator array from the input metadata. Positional setters fill that
 * Record; execute() then runs buildParamRecord(), which packs the fields into byteStream at the
 * metadata's offsets, and sends the bytes. A connection failure in prepare or execute triggers one
 * reconnect-and-retry guarded by the shared bIsRetry flag; output parameters and named parameters
 * are not supported.
 */
package oracle.bi.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.bi.jdbcclient.DataBlobUtil;
import oracle.bi.jdbcclient.RpcClientConsts;
import oracle.bi.jdbcclient.TcpClientAPI;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.ProcedureMetaData;

public class AnaJdbcCallableStatement extends AnaJdbcPreparedStatement implements
		CallableStatement
{
	/**
	 * -1 is not used by any id in procedureNameToIdMap, so it marks a procedure name that has no
	 * mapping.
	 */
	private static final int kInvalidProcedureId = -1;

	/**
	 * Numeric id used when procedureName matched a table entry; it keeps kInvalidProcedureId
	 * otherwise, and internal_prepareProcedure uses that to choose between PrepareProcedure and
	 * PrepareQuery.
	 */
	private int procedureId = kInvalidProcedureId;
	/**
	 * Holds the constructor's procName verbatim; for an unmapped name this is the text sent to
	 * PrepareQuery, so it is also what a retry re-prepares.
	 */
	private String procedureName = "";
	private ProcedureMetaData inputProcMetadata;
	private ProcedureMetaData outputProcMetadata;
	/**
	 * Parameter values indexed from zero, built from nqInputMetadata on each prepare and on
	 * clearParameters; setters write here and buildParamRecord reads it back field by field.
	 */
	private Record inputParamRecord;
	/**
	 * Snapshot of byteStream taken in execute() just before sending, so it holds the bytes of the
	 * most recent execution.
	 */
	private byte inputParamBytes[];

	private ByteBuffer byteBuffer;
	/**
	 * Reused serialization buffer; buildParamRecord resets it first, so field offsets measured
	 * with size() are relative to the start of the current record.
	 */
	private ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

	/**
	 * Maps each supported catalog call name to its server procedure id as an Integer; it is filled
	 * once in the static block and only read afterwards, so lookups are by exact, case-sensitive
	 * name.
	 */
	private static final HashMap procedureNameToIdMap = new HashMap();

	static
	{
		// For example, a statement created with "getTables" is prepared with
		// PrepareProcedure(kNQSProc_LogicalTableList), whereas "gettables" finds no entry and is
		// sent as query text.
		procedureNameToIdMap.put("getCatalogs", new Integer(RpcClientConsts.kNQSProc_LogicalCatalogList));
		procedureNameToIdMap.put("getSchemas", new Integer(RpcClientConsts.kNQSProc_LogicalSchemaList));
		procedureNameToIdMap.put("getTables", new Integer(RpcClientConsts.kNQSProc_LogicalTableList));
		procedureNameToIdMap.put("getColumns", new Integer(RpcClientConsts.kNQSProc_LogicalColumnList));
		procedureNameToIdMap.put("getDataTypes", new Integer(RpcClientConsts.kNQSProc_DataTypeList));
		procedureNameToIdMap.put("getPrimaryKeys", new Integer(RpcClientConsts.kNQSProc_PrimaryKeyList));
		procedureNameToIdMap.put("getIndexKeys", new Integer(RpcClientConsts.kNQSProc_IndexKeyList));
		procedureNameToIdMap.put("getForeignKeys", new Integer(RpcClientConsts.kNQSProc_ForeignKeyList));
		procedureNameToIdMap.put("getSpecialColumns", new Integer(RpcClientConsts.kNQSProc_SpecialColumnsList));
		procedureNameToIdMap.put("getProcedures", new Integer(RpcClientConsts.kNQSProc_SQLProcedures));
		procedureNameToIdMap.put("getProcedureColumns", new Integer(RpcClientConsts.kNQSProc_SQLProcedureColumns));
	}

	/**
	 * Class logger
	 */
	static private final Logger LOG = 
		Logger.getLogger(AnaJdbcCallableStatement.class.getName());

	/**
	 * Construction does real network work: it resolves the procedure id, then prepares on the
	 * server, so a failure to reach the server surfaces here as SQLException and no usable
	 * statement is returned.
	 */
	public AnaJdbcCallableStatement(AnaJdbcConnection connection,
			TcpClientAPI nqsNativeAPI, String procName, int type)
			throws SQLException
	{
		super(connection, nqsNativeAPI, type);
		procedureName = procName;
		byteStream = new ByteArrayOutputStream();

		// A null from the map means the name is not one of the known catalog calls, and
		// procedureId stays at kInvalidProcedureId.
		Integer id = (Integer) procedureNameToIdMap.get(procName);
		if (id != null)
		{
			procedureId = id.intValue();
		}

		// Must run after procedureName and procedureId are set, because internal_prepareProcedure
		// picks the prepare call from them.
		prepareProcedure();
	}

	/**
	 * On a connection failure the request is marked ERROR and one reconnect-and-prepare
	 * retry is attempted. For any other I/O failure the request is closed and the failure is
	 * rethrown as SQLException. A connection failure during that close also triggers the retry
	 * path, but the SQLException at the end is still thrown afterwards.
	 */
	private void prepareProcedure() throws SQLException
	{
		try
		{
			// Opens the request and loads both metadata sets; any setter before this has completed
			// would find inputParamRecord still null.
			internal_prepareProcedure();
		} catch (ConnectException e)
		{
			// Marking the request ERROR before retrying records that the current request is
			// unusable, whatever the retry does next.
			requestStatus = ERROR;
			retryPrepareProcedure(e.toString());
		} catch (IOException e)
		{
			requestStatus = ERROR;
			try
			{
				// Closes the failed request before reporting; a ConnectException here is handled
				// as a lost connection rather than as the original I/O failure.
				internal_close();
			} catch (ConnectException ex)
			{
				retryPrepareProcedure(ex.toString());
				// After a successful reconnect and re-prepare, the method returns normally and the
				// original I/O failure is not rethrown; a failed retry propagates its own
				// SQLException instead.
				return;
			} catch (IOException ex)
			{
			}

			// Reached when the close either succeeded or failed with a non-connection I/O error;
			// in both cases the original exception's text becomes the SQLException message.
			throw new SQLException(e.toString());
		}
	}

	/**
	 * Makes one reconnect-and-prepare attempt per failure; bIsRetry is the shared guard so that a
	 * second connection loss during the retried prepare ends in an exception instead of recursing
	 * again.
	 */
	private void retryPrepareProcedure(String connectExceptionMsg)
			throws SQLException
	{
		// Already inside a retry: a second connection loss fails straight away, carrying the
		// message of the failure that triggered this call.
		if (bIsRetry)
			throw new SQLException(connectExceptionMsg);

		try
		{
			// A FailoverException means no new connection could be obtained; its message is
			// appended to the original connection error so both causes appear in the SQLException.
			reconnect();
		} catch (FailoverException e)
		{
			throw new SQLException(connectExceptionMsg + " " + e.getMessage());
		}

		try
		{
			// Setting the flag before re-entering prepareProcedure is what stops the nested call
			// from retrying again; it is cleared on both success and failure so later operations
			// can retry once more.
			bIsRetry = true;
			prepareProcedure();
			bIsRetry = false;
		} catch (SQLException e)
		{
			bIsRetry = false;
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(int, int)
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException
	{
		// All registerOutParameter overloads throw, so this statement never declares output
		// parameters and results come back only through the result metadata described at prepare
		// time.
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(int, int,
	 * java.lang.String)
	 */
	public void registerOutParameter(int paramIndex, int sqlType, String typeName)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(java.lang.String,
	 * int)
	 */
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(java.lang.String,
	 * int, int)
	 */
	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(java.lang.String,
	 * int, java.lang.String)
	 */
	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/**
	 * Prepares on the already open connection and rebuilds all parameter state; it is used by the
	 * constructor path and again by retryExecute after a reconnect, so each call discards any
	 * values previously set.
	 */
	private void internal_prepareProcedure() throws IOException, SQLException
	{
		// A request must be open before any prepare or describe call on tcpClient.
		internal_openRequest();

		// Unmapped names go to the server as query text; mapped names go as a numeric procedure
		// id.
		if (procedureId == kInvalidProcedureId)
		{
			LOG.info("prepare procedure " + procedureName);
			tcpClient.PrepareQuery(procedureName);
		}
		else
		{
			LOG.info("prepare procedure " + procedureId);
			tcpClient.PrepareProcedure(procedureId);
		}

		// Fresh metadata objects per prepare, so nothing from an earlier prepare on a lost
		// connection survives into the new one.
		nqInputMetadata = new NQRecordMetaData();
		nqResultMetadata = new NQRecordMetaData();

		// Output fields are described first and handed to resultMetadata, which supplies the
		// column layout for results of execute().
		tcpClient.DescribeOutputFields(nqResultMetadata);
		resultMetadata.setResultMetaData(nqResultMetadata);

		// Input descriptions give the field count, types, byte offsets and null offsets that
		// buildParamRecord relies on when packing the record.
		tcpClient.DescribeInputParameters(nqInputMetadata);
		paramMetadata.setMetadata(nqInputMetadata);

		// The Record and the null-indicator array are sized from this metadata, so both must be
		// rebuilt whenever the metadata is; a mismatch would make buildParamRecord index past
		// their ends.
		inputParamRecord = new Record(nqInputMetadata);
		// One flag per nullable input, addressed by each descriptor's compactNullOffset; for
		// example, 3 nullable inputs give a 3-element array, all false after construction.
		nullIndicator = new boolean[nqInputMetadata.nullIndicatorCount_];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Statement#clearBatch()
	 */
	public void clearBatch() throws SQLException
	{
		// Batching is not offered: clearBatch throws like the other unsupported calls, all using
		// the same localized message key.
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getArray(int)
	 */
	public Array getArray(int i) throws SQLException
	{
		// The JDBC getters for output values throw because no output parameters can be registered;
		// getURL(String) is the one getter here that returns without throwing.
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getArray(java.lang.String)
	 */
	public Array getArray(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBigDecimal(int, int)
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBigDecimal(int)
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBigDecimal(java.lang.String)
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBlob(int)
	 */
	public Blob getBlob(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBlob(java.lang.String)
	 */
	public Blob getBlob(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBoolean(int)
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBoolean(java.lang.String)
	 */
	public boolean getBoolean(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getByte(int)
	 */
	public byte getByte(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getByte(java.lang.String)
	 */
	public byte getByte(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBytes(int)
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getBytes(java.lang.String)
	 */
	public byte[] getBytes(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getClob(int)
	 */
	public Clob getClob(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getClob(java.lang.String)
	 */
	public Clob getClob(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getDate(int, java.util.Calendar)
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getDate(int)
	 */
	public Date getDate(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getDate(java.lang.String,
	 * java.util.Calendar)
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getDate(java.lang.String)
	 */
	public Date getDate(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getDouble(int)
	 */
	public double getDouble(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getDouble(java.lang.String)
	 */
	public double getDouble(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getFloat(int)
	 */
	public float getFloat(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getFloat(java.lang.String)
	 */
	public float getFloat(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getInt(int)
	 */
	public int getInt(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getInt(java.lang.String)
	 */
	public int getInt(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getLong(int)
	 */
	public long getLong(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getLong(java.lang.String)
	 */
	public long getLong(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getObject(int, java.util.Map)
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getObject(int)
	 */
	public Object getObject(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getObject(java.lang.String,
	 * java.util.Map)
	 */
	public Object getObject(String parameterName, Map map) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getObject(java.lang.String)
	 */
	public Object getObject(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getRef(int)
	 */
	public Ref getRef(int i) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getRef(java.lang.String)
	 */
	public Ref getRef(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getShort(int)
	 */
	public short getShort(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getShort(java.lang.String)
	 */
	public short getShort(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getString(int)
	 */
	public String getString(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getString(java.lang.String)
	 */
	public String getString(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTime(int, java.util.Calendar)
	 */
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTime(int)
	 */
	public Time getTime(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTime(java.lang.String,
	 * java.util.Calendar)
	 */
	public Time getTime(String parameterName, Calendar cal) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTime(java.lang.String)
	 */
	public Time getTime(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTimestamp(int, java.util.Calendar)
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTimestamp(int)
	 */
	public Timestamp getTimestamp(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTimestamp(java.lang.String,
	 * java.util.Calendar)
	 */
	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getTimestamp(java.lang.String)
	 */
	public Timestamp getTimestamp(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getURL(int)
	 */
	public URL getURL(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#getURL(java.lang.String)
	 */
	public URL getURL(String parameterName) throws SQLException
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setAsciiStream(java.lang.String,
	 * java.io.InputStream, int)
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException
	{
		// Setters addressed by parameter name all throw; only the positional setters below write
		// into inputParamRecord.
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setBigDecimal(java.lang.String,
	 * java.math.BigDecimal)
	 */
	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setBinaryStream(java.lang.String,
	 * java.io.InputStream, int)
	 */
	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setBoolean(java.lang.String, boolean)
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setByte(java.lang.String, byte)
	 */
	public void setByte(String parameterName, byte x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setBytes(java.lang.String, byte[])
	 */
	public void setBytes(String parameterName, byte[] x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setCharacterStream(java.lang.String,
	 * java.io.Reader, int)
	 */
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/**
	 * JDBC parameter indexes start at 1 while Record slots start at 0, so index 1 writes slot 0;
	 * an index below 1 or above the field count reaches Record with an out-of-range slot.
	 */
	public void setByte(int colIndex, byte colVal) throws SQLException
	{
		inputParamRecord.setByte(colIndex - 1, colVal);
	}

	public void setDouble(int colIndex, double colVal) throws SQLException
	{
		inputParamRecord.setDouble(colIndex - 1, colVal);
	}

	public void setFloat(int colIndex, float colVal) throws SQLException
	{
		inputParamRecord.setFloat(colIndex - 1, colVal);
	}

	public void setInt(int colIndex, int colVal) throws SQLException
	{
		inputParamRecord.setInt(colIndex - 1, colVal);
	}

	public void setLong(int colIndex, long colVal) throws SQLException
	{
		inputParamRecord.setLong(colIndex - 1, colVal);
	}

	public void setShort(int colIndex, short colVal) throws SQLException
	{
		inputParamRecord.setShort(colIndex - 1, colVal);
	}

	/**
	 * A boolean is stored as a byte, 1 for true and 0 for false, which buildParamRecord later
	 * writes for kNQBitData and kNQBoolean fields.
	 */
	public void setBoolean(int colIndex, boolean colVal) throws SQLException
	{
		inputParamRecord.setByte(colIndex - 1, (byte) (colVal ? 1 : 0));
	}

	public void setBytes(int colIndex, byte[] colVal) throws SQLException
	{
	}

	public void setAsciiStream(int colIndex, InputStream x, int length)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBinaryStream(int colIndex, InputStream x, int length)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/**
	 * @deprecated
	 */
	public void setUnicodeStream(int colIndex, InputStream x, int length)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setCharacterStream(int colIndex, Reader reader, int length)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setObject(int colIndex, Object x, int targetSqlType)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setObject(int colIndex, Object x, int targetSqlType, int scale)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/**
	 * The type name is dropped and the call goes to the two-argument setNull that this class
	 * inherits.
	 */
	public void setNull(int colIndex, int sqlType, String typeName)
			throws SQLException
	{
		setNull(colIndex, sqlType);
	}

	/**
	 * Strings are kept as given; encoding to UTF-8 and padding to the field width happen only when
	 * buildParamRecord serializes the record.
	 */
	public void setString(int colIndex, String colVal) throws SQLException
	{
		inputParamRecord.setString(colIndex - 1, colVal);
	}

	public void setBigDecimal(int colIndex, BigDecimal x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setURL(int colIndex, URL x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setArray(int colIndex, Array x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(int colIndex, Blob x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(int colIndex, Clob x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setDate(int colIndex, Date colVal) throws SQLException
	{
		inputParamRecord.setDate(colIndex - 1, colVal);
	}

	public void setRef(int colIndex, Ref colVal) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setTime(int colIndex, Time colVal) throws SQLException
	{
		inputParamRecord.setTime(colIndex - 1, colVal);
	}

	/**
	 * Date, time and timestamp values are stored in the Record and converted to bytes by
	 * DataBlobUtil during buildParamRecord.
	 */
	public void setTimestamp(int colIndex, Timestamp colVal)
			throws SQLException
	{
		inputParamRecord.setTimestamp(colIndex - 1, colVal);
	}

	/**
	 * The Calendar is forwarded to the Record together with the value, so any time-zone handling
	 * is done there.
	 */
	public void setDate(int colIndex, Date colVal, Calendar calendar)
			throws SQLException
	{
		inputParamRecord.setDate(colIndex - 1, colVal, calendar);

	}

	public void setTime(int colIndex, Time colVal, Calendar calendar)
			throws SQLException
	{
		inputParamRecord.setTime(colIndex - 1, colVal, calendar);
	}

	public void setTimestamp(int colIndex, Timestamp colVal, Calendar calendar)
			throws SQLException
	{
		inputParamRecord.setTimestamp(colIndex - 1, colVal, calendar);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date,
	 * java.util.Calendar)
	 */
	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException
	{
		// Date, numeric, string and null setters addressed by name all throw the
		// unsupported-function error.
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date)
	 */
	public void setDate(String parameterName, Date x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setDouble(java.lang.String, double)
	 */
	public void setDouble(String parameterName, double x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setFloat(java.lang.String, float)
	 */
	public void setFloat(String parameterName, float x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setInt(java.lang.String, int)
	 */
	public void setInt(String parameterName, int x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setLong(java.lang.String, long)
	 */
	public void setLong(String parameterName, long x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setNull(java.lang.String, int,
	 * java.lang.String)
	 */
	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setNull(java.lang.String, int)
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setObject(java.lang.String,
	 * java.lang.Object, int, int)
	 */
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setObject(java.lang.String,
	 * java.lang.Object, int)
	 */
	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setObject(java.lang.String,
	 * java.lang.Object)
	 */
	public void setObject(String parameterName, Object x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setShort(java.lang.String, short)
	 */
	public void setShort(String parameterName, short x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setString(java.lang.String,
	 * java.lang.String)
	 */
	public void setString(String parameterName, String x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time,
	 * java.util.Calendar)
	 */
	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time)
	 */
	public void setTime(String parameterName, Time x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setTimestamp(java.lang.String,
	 * java.sql.Timestamp, java.util.Calendar)
	 */
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setTimestamp(java.lang.String,
	 * java.sql.Timestamp)
	 */
	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#setURL(java.lang.String, java.net.URL)
	 */
	public void setURL(String parameterName, URL val) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.CallableStatement#wasNull()
	 */
	public boolean wasNull() throws SQLException
	{
		return true;
	}

	/*
	 * execution related functions
	 */

	public boolean execute() throws SQLException
	{
		// Any result set from an earlier execution is closed before the new request is sent.
		closeResultSet();
		try
		{
			// Packs the current parameter values into byteStream; an unknown field type raises
			// IOException and is handled by the I/O catch below.
			buildParamRecord();

			if (inputParamRecord != null)
			{
				LOG.info("Input record : " + inputParamRecord.toString());
			}
			// The bytes are copied out only after packing, so they include the null-indicator
			// section written after the data fields.
			inputParamBytes = byteStream.toByteArray();
			// The record size comes from the metadata, not from the number of bytes written, and
			// the server receives both values.
			int inputParameterRecordSize = nqInputMetadata.getBinaryRecordSize();
			tcpClient.Execute(inputParamBytes, inputParameterRecordSize);

			// Success is always reported as true; the statement's results come back through the
			// result set machinery of the parent classes.
			return true;

		} catch (ConnectException e)
		{
			// A lost connection marks the request ERROR and hands over to retryExecute, whose
			// boolean becomes this call's result.
			requestStatus = ERROR;
			return retryExecute(e.toString());

		} catch (IOException e)
		{
			requestStatus = ERROR;
			try
			{
				// Closes the failed request; a connection loss during the close also goes to the
				// retry path, while other close errors are ignored so the original failure is
				// reported.
				internal_close();
			} catch (ConnectException ex)
			{
				return retryExecute(ex.toString());
			} catch (IOException ex)
			{
			}

			// The message joins the localized execution-failure text with the original exception,
			// e.g. the failure text, a space, then the IOException's toString().
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + e.toString());
		}
	}

	/**
	 * Reconnects, re-prepares this procedure, then calls execute() once more with bIsRetry set, so
	 * a second connection loss during that nested execute ends here with an exception instead of
	 * another retry.
	 */
	protected boolean retryExecute(String connectExceptionMsg)
			throws SQLException
	{
		// Inside a retry already: fail with the execution-failure text plus the message of the
		// connection error that led here.
		if (bIsRetry)
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + connectExceptionMsg);

		try
		{
			// Without a new connection there is nothing to re-prepare, so a FailoverException ends
			// the retry with both messages.
			reconnect();
		} catch (FailoverException e)
		{
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + connectExceptionMsg + " " + e.getMessage());
		}

		try
		{
			// Re-preparing is needed because the server-side request on the old connection is
			// gone; it rebuilds both metadata sets before the nested execute.
			internal_prepareProcedure();
		} catch (IOException e)
		{
			throw new SQLException(Messages
					.getString("AnaJdbcPreparedStatement.ExecutionFailure")
					+ " " + e.toString());
		}

		try
		{
			// The flag stays set only for the nested execute and is cleared on both exits, so
			// later executions can again retry once.
			bIsRetry = true;
			boolean b = execute();
			bIsRetry = false;
			return b;
		} catch (SQLException e)
		{
			bIsRetry = false;
			throw e;
		}
	}

	/**
	 * Drops every value set so far by building a new Record from the current input metadata; it
	 * needs a completed prepare, since both nqInputMetadata and nullIndicator must already exist.
	 */
	public void clearParameters() throws SQLException
	{
		inputParamRecord = new Record(nqInputMetadata);
		// A new array of the same length starts with every flag false, so no nullable input stays
		// marked null.
		nullIndicator = new boolean[nullIndicator.length];
	}

	/**
	 * Packs inputParamRecord into byteStream in two passes over the same descriptors: first each
	 * data field at its byteOffset_, then each null indicator at its nullOffset_, padding with
	 * zero bytes to reach each offset.
	 */
	protected void buildParamRecord() throws IOException, SQLException
	{
		int i;

		// field offsets are relative to the start of the record
		byteStream.reset();

		// build input data array
		for (i = 0; i < nqInputMetadata.countField_; i++)
		{
			NQRecordMetaData.FieldDescriptor desc = nqInputMetadata.getDesc(i);

			// Padding rule: if 6 bytes are written so far and the next field's byteOffset_ is 8,
			// two zero bytes are added first; when the stream is already at or past the offset
			// nothing is added.
			int offset = byteStream.size();
			int nextOffset = desc.byteOffset_;
			if (nextOffset > offset)
			{
				byte skippedByte[] = new byte[nextOffset - offset];
				DataBlobUtil.toByteVector(byteStream, skippedByte);
			}

			// The write for each field is chosen by its server data type; signed and unsigned
			// variants of the same width share a branch and are written from the same Java type.
			switch (desc.dataType_)
			{
			case NQRecordMetaData.kNQBitData:
			case NQRecordMetaData.kNQBoolean:
			{
				// Booleans and bit fields are held as bytes in the Record and passed on as a
				// short.
				DataBlobUtil.toByteVector(byteStream, (short)inputParamRecord.getByte(i));
				break;
			}

			case NQRecordMetaData.kNQCharData:
			case NQRecordMetaData.kNQVarCharData:
			{
				// Character fields are written as UTF-8 text, and a string shorter than the length
				// computed by getByteLength for the field is followed by zero bytes.
				String s = inputParamRecord.getString(i);
				
				int appendLen = 0;
				
				DataBlobUtil.toByteVector(byteStream, s, "UTF-8");

				if (s == null)
				{
					s = "";
				}

				if (s.length() < NQRecordMetaData.getByteLength(desc.dataType_, desc.objectLength_))
				{
					appendLen = desc.objectLength_ - s.length();
					byte blanks[] = new byte[appendLen];
					DataBlobUtil.toByteVector(byteStream, blanks);
				}
				break;
			}

			case NQRecordMetaData.kNQInt2Data:
			case NQRecordMetaData.kNQUInt2Data:
			{
				// Two-byte integer fields are read back with getShort, which matches what setShort
				// stores.
				DataBlobUtil.toByteVector(byteStream, inputParamRecord.getShort(i));
				break;
			}
			case NQRecordMetaData.kNQInt4Data:
			case NQRecordMetaData.kNQUInt4Data:
			{
				// Four-byte integer fields are read with getInteger, the counterpart of setInt.
				DataBlobUtil.toByteVector(byteStream, inputParamRecord.getInteger(i));
				break;
			}
			case NQRecordMetaData.kNQFloatData:
			{
				DataBlobUtil.toByteVector(byteStream, inputParamRecord.getFloat(i));
				break;
			}
			case NQRecordMetaData.kNQDoubleData:
			{
				DataBlobUtil.toByteVector(byteStream, inputParamRecord.getDouble(i));
				break;
			}
			case NQRecordMetaData.kNQDateData:
			{
				// Dates, times and timestamps are read back as the java.sql types that their
				// setters stored, and DataBlobUtil chooses each one's binary form.
				Date d = inputParamRecord.getDate(i);
				DataBlobUtil.toByteVector(byteStream, d);
				break;
			}
			case NQRecordMetaData.kNQTimeData:
			{
				Time ti = inputParamRecord.getTime(i);
				DataBlobUtil.toByteVector(byteStream, ti);
				break;
			}
			case NQRecordMetaData.kNQDateTimeData:
			case NQRecordMetaData.kNQTimeStampData:
			{
				// Datetime and timestamp fields share one branch and both are written from a
				// Timestamp.
				Timestamp ts = inputParamRecord.getTimestamp(i);
				DataBlobUtil.toByteVector(byteStream, ts);
				break;
			}
			// A type with no branch here aborts packing with IOException, which execute() reports
			// as an execution failure after closing the request.
			default:
				throw new IOException(Messages.getString("AnaJdbcPreparedStatement.UndefinedType"));
			}
		}

		// null indicators follow the data; non-nullable fields write nothing
		for (i = 0; i < nqInputMetadata.countField_; i++)
		{
			NQRecordMetaData.FieldDescriptor desc = nqInputMetadata.getDesc(i);

			// Null indicators use the same padding rule as the data pass, but against nullOffset_,
			// so zero bytes fill any gap between the last write and the next indicator.
			int offset = byteStream.size();
			int nextOffset = desc.nullOffset_;
			if (nextOffset > offset)
			{
				byte skippedByte[] = new byte[nextOffset - offset];
				DataBlobUtil.toByteVector(byteStream, skippedByte);
			}

			// A field counts as null if the Record says so or, for a nullable field, if its flag
			// in nullIndicator is set; either case writes the value 1.
			if (inputParamRecord.isNull(i)
					|| (desc.isNullable_ && nullIndicator[desc.compactNullOffset]))
			{
				DataBlobUtil.toByteVector(byteStream, (short) 1);
			}
			else if (desc.isNullable_
					&& !nullIndicator[desc.compactNullOffset])
			{
				// A nullable field that is not null gets the value 0.
				DataBlobUtil.toByteVector(byteStream, (short) 0);
			}
		}
	}

	//-- JDBC 4 ------------------------------------------------------------------------------------

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
	{
		// The JDBC 4 getters throw as well, for the same reason as the older getters: no output
		// parameters exist.
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public RowId getRowId(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public RowId getRowId(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public NClob getNClob(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public NClob getNClob(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public String getNString(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public String getNString(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	/**
	 * The JDBC 4 stream, LOB, row-id and national-character setters by name all throw the
	 * unsupported-function error.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setRowId(String parameterName, RowId x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNString(String parameterName, String value) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNClob(String parameterName, NClob value) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(String parameterName, Reader reader) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setClob(String parameterName, Clob x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setBlob(String parameterName, Blob x) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
	{
		throw new SQLException(Messages
				.getString("AnaJdbcStatement.Unsupported_Function"));
	}
}
