/*
 * Runs SQL queries against the BI server through a TcpClientAPI request and returns the rows as an
 * AnaJdbcResultSet. executeQuery drives each request through internal_openRequest,
 * internal_prepareQuery and internal_execute, and records progress in requestStatus. The status
 * checks compare these numeric values, so their order matters. cancel, close and internal_close
 * tear a request down again. A ConnectException makes the statement reconnect through its
 * AnaJdbcConnection, and a failed query gets one re-execution, guarded by bIsRetry. Updates,
 * batches and escape processing throw SQLException.
 */
package oracle.bi.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.ccs.client.NodeFinderException;
import oracle.bi.jdbcclient.RpcClientConsts;
import oracle.bi.jdbcclient.TcpClientAPI;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.NQSDSN;

public class AnaJdbcStatement implements Statement {

	/**
	 * Each statement builds its own client in the constructor from the connection's DSN, session
	 * ID and login timeout. Its host and service are refreshed from the connection each time
	 * internal_openRequest opens a new request.
	 */
	protected TcpClientAPI tcpClient;
	
	private AnaJdbcConnection connection;
	private AnaJdbcResultSet resultSet;
	/**
	 * DescribeOutputFields fills this on every prepare, and it is then handed to resultMetadata,
	 * which the result sets created by getResultSet receive.
	 */
	protected NQRecordMetaData nqResultMetadata;
	protected AnaJdbcResultSetMetaData resultMetadata;
	/**
	 * Holds one of the constants declared below and moves forward as the request is opened,
	 * prepared and executed; ERROR marks a request lost to an I/O failure.
	 */
	protected int requestStatus = NOT_INITIALIZED;
	private String cursorName;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	/**
	 * Passed, together with fetchDirection, to each result set that getResultSet creates.
	 */
	private int fetchSize = 10; // used while fetch data,
									// just a memory optimization
									// doesn't guarantee to all drivers
	private int resultSetMaxRows = 0;
	private int resultSetMaxFieldSize = 0; // the maximum number of
											// bytes that can be
											// returned for character
											// and binary column values
											// in a ResultSet
	private int queryTimeout = 0;
	/**
	 * Ordered codes: tests such as requestStatus < OPENED treat NOT_INITIALIZED and CONSTRUCTED as
	 * "no request yet", and checkRequestStatus compares values by size, so renumbering changes
	 * cancel, close, internal_openRequest and the transition check.
	 */
	protected static final int NOT_INITIALIZED = -1;
	protected static final int CONSTRUCTED = 0;
	protected static final int OPENED = 1;
	protected static final int PREPARED = 2;
	protected static final int EXECUTED = 3;
	protected static final int CANCELED = 4;
	protected static final int CLOSED = 5;
	protected static final int ERROR = 6;
	/**
	 * Set only after a query has executed; retryExecute runs it again.
	 */
	private String lastExecutedSql;
	/**
	 * Set through setIsReapplyStatement; such a statement is never retried and is never recorded
	 * on the connection as a session-value statement.
	 */
	private boolean bIsReapplyStatement;
	/**
	 * True only while retryExecuteQuery re-runs a query. It stops a second retry and keeps
	 * closeResultSet from closing the result set being read.
	 */
	protected boolean bIsRetry;
	/**
	 * Any SQL containing this text, in any letter case, is recorded on the connection after it
	 * executes.
	 */
	private final static String NQSSETSESSIONVALUE = "NQSSetSessionValue";
    private static final Logger LOG =
            Logger.getLogger(AnaJdbcStatement.class.getName());

	public AnaJdbcStatement(AnaJdbcConnection conn, TcpClientAPI tcpClient) throws SQLException {
		this.connection = conn;
		this.tcpClient = new TcpClientAPI(conn.getNqsDSN(), conn.getSessionID(), conn, conn.getLoginTimeout());			
		// Reconnects here if the connection's heartbeat is down, so a dead server is handled or
		// reported as SQLException when the statement is created.
		heartbeatReconnect();
		
		resultMetadata = new AnaJdbcResultSetMetaData(this);
		this.nqResultMetadata = new NQRecordMetaData();
		LOG.log(Level.FINE,"statement has been created for " + this);	
		this.requestStatus = AnaJdbcStatement.CONSTRUCTED;
		bIsReapplyStatement = false;
		bIsRetry = false;
	}

	public AnaJdbcStatement(AnaJdbcConnection conn, TcpClientAPI tcpClient, int type) throws SQLException {
		this.connection = conn;
		this.tcpClient = new TcpClientAPI(conn.getNqsDSN(), conn.getSessionID(), conn, conn.getLoginTimeout());	
		heartbeatReconnect();
		
		resultMetadata = new AnaJdbcResultSetMetaData(this);
		this.nqResultMetadata = new NQRecordMetaData();

		LOG.log(Level.FINE,"statement has been created for" + this);	
		this.requestStatus = AnaJdbcStatement.CONSTRUCTED;
		// Only stored; getResultSetType hands it back.
		this.resultSetType = type;
		bIsReapplyStatement = false;
		bIsRetry = false;
	}
	
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public int getMaxFieldSize() throws SQLException {
		return resultSetMaxFieldSize;
	}

	public int getMaxRows() throws SQLException {
		return resultSetMaxRows;
	}

	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}
	
	public int getResultSetHoldability() throws SQLException {
	    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetType() {
		return resultSetType;
	}

	/**
	 * JDBC reads -1 as "the current result is a result set or there are no more results"; this
	 * driver runs only queries.
	 */
	public int getUpdateCount() throws SQLException {
		return -1;
	}

	public synchronized void cancel() throws SQLException {
		
		// NOT_INITIALIZED and CONSTRUCTED mean no server request exists, so there is nothing to
		// cancel.
		if (this.requestStatus < OPENED)
			return;
		// Only an executed request has a server cursor; OPENED, PREPARED and later statuses return
		// with the status unchanged.
		if (this.requestStatus == EXECUTED) {
			try {
				this.tcpClient.CloseRequestCursor(true);
				LOG.log(Level.FINE,"statement has been canceled for " + this);
				this.requestStatus = CANCELED;
			} catch (java.net.ConnectException e) {	
				// The channel is lost. Reconnect so later requests can run, but still report the
				// cancel as failed, adding the reconnect error if that fails too.
				this.requestStatus = ERROR;
				try {
					reconnect();
				} catch (FailoverException ex) {
					throw new SQLException(e.toString() + " " + ex.getMessage());	
				}
				throw new SQLException(e.toString());
			}
			catch (java.io.IOException e) {
				this.requestStatus = ERROR;
				throw new SQLException(e.toString());
			}
		}
	}
	
	public void clearBatch() throws SQLException {
  }

  public void clearWarnings() throws SQLException {
  }

  /**
   * This only marks the statement closed if no request was ever opened or it is already closed. A
   * lost connection is handled as in cancel.
   */
  public synchronized void close() throws SQLException {		
		if ((this.requestStatus < OPENED) || (this.requestStatus == CLOSED)) {
			this.requestStatus = CLOSED;
			return;
		}
		try {
			internal_close();
		} catch (java.net.ConnectException e) {
			this.requestStatus = ERROR;			
			try {
				reconnect();
			} catch (FailoverException ex) {
				throw new SQLException(e.toString() + " " + ex.getMessage());
			}
			throw new SQLException(e.toString());
		}
		catch (java.io.IOException e) {
			this.requestStatus = ERROR;
			throw new SQLException(e.toString());
		}
	}
  
  public boolean getMoreResults() throws SQLException {
    return false;
  }

  
	public int[] executeBatch() throws SQLException {
    return null;
  }
  
  public void setFetchDirection(int type) throws SQLException {
		// Stored without validation and used only for result sets created afterwards.
		this.fetchDirection = type;
	}

	public void setFetchSize(int size) throws SQLException {
		this.fetchSize = size;
	}

	public void setMaxFieldSize(int size) throws SQLException {
		if ( size < 0 )
			throw new SQLException("Value of maxFieldSize is negative.");
		this.resultSetMaxFieldSize = size;
	}

	public void setMaxRows(int maxRows) throws SQLException {
		if ( maxRows < 0 )
			throw new SQLException("Value of maxRows is negative.");
		this.resultSetMaxRows = maxRows;
	}

	public void setQueryTimeout(int timeout) throws SQLException {
		if (timeout < 0)
			throw new SQLException("Value of query timeout is negative.");
		this.queryTimeout = timeout;
	}
	
	public boolean getMoreResults(int current) throws SQLException {
	  return false;
	}
  
  public void setEscapeProcessing(boolean enable) throws SQLException {
		throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public int executeUpdate(String sql) throws SQLException {
		throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public void addBatch(String sql) throws SQLException {
		throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
	}
	
	public void setCursorName(String name) throws SQLException {
		this.cursorName = name;
	}

	public boolean execute(String sql) throws SQLException {
		// Always true, because every statement is run as a query.
		executeQuery(sql);
		return true;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    executeQuery(sql);
    return true;
	}
	
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
	}
	
  public boolean execute(String sql, int[] columnNames) throws SQLException {
		executeQuery(sql);
		return true;
	}
	
	public Connection getConnection() throws SQLException {
		return this.connection;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return null;
	}
	
	/**
	 * A user's execution closes the open result set before it runs; a failure to close it is only
	 * logged, as the execution then fails over by itself. A retry keeps the result set, which goes
	 * on reading after retryExecute.
	 */
	protected void closeResultSet() {
		if (!bIsRetry && this.resultSet != null) {
			try {
				this.resultSet.close();
			} catch (SQLException e) {
				LOG.fine("old result set not closed: " + e.getMessage());
			}
		}
	}

	public ResultSet getResultSet() throws SQLException {
		// Calls made while the result set is still open return the same object; a closed or
		// missing one is replaced using the current fetch size and direction.
		if ((this.resultSet == null) || (!this.resultSet.isOpen())) {
			this.resultSet = AnaJdbcResultSet.create(this, this.resultMetadata, this.tcpClient, this.fetchSize, this.fetchDirection);
		}
		return this.resultSet;
	}
		
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return false;
	}
	
	  public ResultSet executeQuery(String sql) throws SQLException {
		// Runs before the heartbeat check so that a reconnect cannot leave the previous result set
		// open.
		closeResultSet();
		heartbeatReconnect();

	    try {
			internal_openRequest();
			internal_prepareQuery(sql);
			internal_execute();
			// Reached only after internal_execute succeeded, so a failed statement is never
			// recorded.
			if (!bIsReapplyStatement)
			{
				if (sql.toUpperCase().indexOf(NQSSETSESSIONVALUE.toUpperCase()) != -1) {			
					connection.addSetSessionValueStatement(sql);
				}
			}
			lastExecutedSql = sql; // Save the last executed statement in case of retry
			
			return getResultSet();
		} catch (java.net.ConnectException e) {
			// ERROR makes the next internal_openRequest open a fresh request once
			// retryExecuteQuery has reconnected.
			this.requestStatus = ERROR;
			return retryExecuteQuery(sql, e.toString());
		} catch (java.io.IOException e) {
			this.requestStatus = ERROR;
			// The request is closed after any other I/O failure. If closing shows the connection
			// was lost, the query is retried. Any other close error is dropped, and the original
			// error is reported.
			try {
				internal_close();
			} catch (java.net.ConnectException ex) {
				return retryExecuteQuery(sql, ex.toString());
			} catch (java.io.IOException ex) {
				// DO NOTHING
			}
			
			
			throw new SQLException(e.toString());
		}
		
	}

	private ResultSet retryExecuteQuery(String sql, String connectExceptionMsg) throws SQLException {
		
		// Trace: on a first ConnectException both flags are false, so this reconnects and re-runs
		// the query with bIsRetry true. If that run hits ConnectException again, this method is
		// entered with bIsRetry true and throws, so there is at most one retry per call. bIsRetry
		// is reset on success and on failure.
		if (!bIsReapplyStatement && !bIsRetry)
		{
			// This is a non-reapply statement and retry is inactive,
			// try to reconnect
			try {
				reconnect();	// if fail, will throw exception
			} catch (FailoverException e) {
				throw new SQLException(connectExceptionMsg + " " + e.getMessage());	
			}
			
			try {
				bIsRetry = true;
				ResultSet rs = executeQuery(sql);
				bIsRetry = false;  // assume can try again
				return rs;
			} catch (SQLException e) {
				bIsRetry = false;
				throw e;
			}
		}
			
		throw new SQLException(connectExceptionMsg);
	}

	protected boolean retryExecute(String connectExceptionMsg) throws SQLException {
		// Re-runs the last executed SQL. The returned result set is dropped; callers get only
		// true, or the SQLException if the retry fails.
		retryExecuteQuery(lastExecutedSql, connectExceptionMsg);
		return true;
	}
	
	protected synchronized void internal_prepareQuery(String sql) throws IOException, SQLException {
		// Opening here lets prepare run on its own; when executeQuery has already opened the
		// request, this call changes nothing.
		internal_openRequest();
		if (this.requestStatus < OPENED)
			throw new IllegalStateException("request not opened yet");
		if (this.requestStatus == PREPARED)
			return;

		int cntOutField = 0;
		LOG.fine("prepare sql " + sql);	
		// Element 0 of the reply holds the number of output columns.
		int[] returnColumns = this.tcpClient.PrepareQuery(sql);	
		
		cntOutField = returnColumns[0];

		// regenerate column mapping for query results
		this.tcpClient.DescribeOutputFields(this.nqResultMetadata);
		this.resultMetadata.setResultMetaData(this.nqResultMetadata);		
		
		LOG.log(Level.FINE,"statement has been prepared for " + this);	
		this.requestStatus = PREPARED;
	}

		protected synchronized void internal_execute() throws IOException {
		if (this.requestStatus != PREPARED)
			throw new IllegalStateException("request not prepared yet");
		// A nonzero status counts as failure and becomes IOException, which executeQuery handles
		// by closing the request and throwing SQLException.
		int returnStatus = this.tcpClient.Execute(null, 0);
		if (returnStatus != 0)
			throw new IOException(Messages.getString("AnaJdbcStatement.Execution_Failed"));
		
		LOG.log(Level.FINE,"statement has been executed for " + this);
		
		this.requestStatus = EXECUTED;
	}


	protected synchronized void internal_openRequest() throws IOException {
		// A new request is opened only before the first one or after CLOSED or ERROR; for every
		// other status the open request is reused.
		if (this.requestStatus < OPENED || this.requestStatus == CLOSED || this.requestStatus == ERROR) {
			LOG.log(Level.FINE, "statement opened");
			NQSDSN updatedNqsDSN = connection.getNqsDSN();
			this.tcpClient.updateNqsDSN(updatedNqsDSN.getMachineName(), updatedNqsDSN.getServerService());	
			this.tcpClient.OpenRequest(connection.getSessionID());
			// The timeout is sent only when positive, so 0 leaves the server default in place.
			if (queryTimeout > 0)
				this.tcpClient.SetRequestOption(RpcClientConsts.kNQS_OptionRequestTimeOut, queryTimeout);
			
			this.requestStatus = OPENED;
			LOG.log(Level.FINE,"statement has been opened for " + this);
		}
	}

	protected synchronized void internal_close() throws IOException, SQLException {
		if ( connection.isClosed() )	// connection already closed; nothing left to do for the statement
			return;
		// cancel closes the server cursor first when the request was executed; CloseRequest then
		// ends the request itself.
		cancel();
		this.tcpClient.CloseRequest();
		if (resultSet != null) {
			resultSet.close();
			// Clearing the field makes getResultSet build a new result set for the next query.
			resultSet = null;
		}
		LOG.log(Level.FINE,"statement has been closed for " + this);			
		this.requestStatus = CLOSED;
	}

  @Override
  protected void finalize() throws Throwable {
    try {
      // Closes any request left open when the statement is garbage collected; super.finalize runs
      // even if close throws.
      close();
    } finally {
      super.finalize();
    }
  }
  
	// Reconnect attempt failed
  protected class FailoverException extends Throwable {

    /**
     * A checked Throwable outside the Exception hierarchy, so catch (Exception) does not catch it.
     * Callers turn it into SQLException, and its message always starts with the failover prefix.
     */
    FailoverException(String s) {
      super("Failover attempt failed: " + s);
    }
    
  }

  protected synchronized void reconnect() throws FailoverException {
    
    try {
      // The client's server ID is passed to the connection. Both failure types are wrapped so that
      // callers handle only FailoverException.
      this.connection.reconnect(tcpClient.getNqsID());
    } catch (NodeFinderException e) {
      throw new FailoverException(e.getMessage());
    } catch (IOException e) {
      throw new FailoverException(e.getMessage());
    }
  }
  
  protected synchronized void setIsReapplyStatement() {
    bIsReapplyStatement = true;
  }
  
  private synchronized void heartbeatReconnect() throws SQLException {
  	// Reconnects only when the connection reports its heartbeat as down; otherwise this does
  	// nothing.
  	if (this.connection.isHeartbeatDown()) {
    	try {
    		reconnect();
    	} catch (FailoverException e) {
      	NQSDSN nqsDSN = connection.getNqsDSN();
      	throw new SQLException("Unable to connect to port " + nqsDSN.getServerService()
          + " on machine " + nqsDSN.getMachineName()
          + ". " + e.getMessage());
     }
		}
  }
  
  /**
   * Checks that the request may move from its current status to newStatus.
   * @param newStatus the status to move to
   * @throws SQLException if the transition is not allowed
   */
  protected void checkRequestStatus(int newStatus) throws SQLException {
    // Forward moves only: OPENED (1) to PREPARED (2) passes, while EXECUTED (3) to PREPARED (2) or
    // PREPARED to PREPARED throws. CANCELED and CLOSED always pass, and ERROR or any unknown
    // target throws.
    switch ( newStatus ) {
    case CONSTRUCTED:
    case OPENED:
    case PREPARED:
    case EXECUTED:
      if ( requestStatus < newStatus )
         return;
      break;
    case CANCELED:
    case CLOSED:
      return;   // cancel and close have no limitations
    }
    throw new SQLException(Messages.getString("AnaJdbcStatement.Invalid_Sequence")
        + requestStatus + " to " + newStatus);
  }

	//-- JDBC 4 ------------------------------------------------------------------------------------

	private boolean closeOnCompletion = false;

	public boolean isClosed() throws SQLException {
		// Only CLOSED counts; CANCELED and ERROR statements report as open.
		return this.requestStatus == CLOSED;
	}

	public void setPoolable(boolean poolable) throws SQLException {
	}

	public boolean isPoolable() throws SQLException {
		return false;
	}

	public void closeOnCompletion() throws SQLException {
		// Only stored; isCloseOnCompletion returns it.
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return closeOnCompletion;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True for this class, for its superclasses and for any interface it implements, such as
		// Statement.
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this))
			throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
		return iface.cast(this);
	}
}
