/*
 * Implements a JDBC connection to a BI server session over a TCP client, with cluster failover.
 * The constructor opens the session directly, or, for a clustered data source, runs the same node
 * search that failover uses. Heartbeat loss, reported through update, sets a flag that
 * heartbeatReconnect checks before each catalog or option request. A ConnectException in those
 * requests triggers one reconnect and one retry. Failover asks the cluster controllers for nodes
 * not yet failed, reopens the session there and replays the recorded set-session-value statements.
 */
package oracle.bi.jdbc;

import java.io.IOException;
import java.net.ConnectException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.net.SocketFactory;

import oracle.bi.ccs.client.NodeFinder;
import oracle.bi.ccs.client.NodeFinderException;
import oracle.bi.ccs.data.NodeId;
import oracle.bi.jdbcclient.RpcClientConsts;
import oracle.bi.jdbcclient.SessionValueMap;
import oracle.bi.jdbcclient.TcpClientAPI;
import oracle.bi.utilityclient.NQSDSN;
import oracle.bi.utilityclient.NQSID;

public class AnaJdbcConnection implements Connection,Observer
{
  /**
   * Lifecycle values for connectionState_, which starts at CONSTRUCTED (0) and is set to CLOSED
   * only by close; isClosed compares with CLOSED alone.
   */
  private static final int CONSTRUCTED = 0;
  private static final int OPENED = 1;
  private static final int CLOSED = 2;

  private NQSID sessionID_;
  private TcpClientAPI tcpClientAPI_;
  private NQSDSN nqsDSN_;
  private int connectionState_;

  private SessionValueMap sessionValueMap_;
  /**
   * Raw SQL strings added through addSetSessionValueStatement, kept so reapplyStatements can
   * replay them on a new node after failover; close empties the list.
   */
  private ArrayList setSessionValueStmt_;
  private int loginTimeout_;
  /**
   * Set from the heartbeat observer; cleared when a reconnect begins, and set back if it fails.
   */
  private boolean isHeartbeatDown_;
  /**
   * True while a request is being retried after one failover, so a second ConnectException fails
   * instead of reconnecting again.
   */
  private boolean isRequestRetry_;
  /**
   * Set by setIsTestingHeartbeat; after that, isHeartbeatDown throws unless the heartbeat flag has
   * been raised.
   */
  private boolean isTestingHeartbeat_;
  /**
   * When set, failover restarts the server process on the current machine instead of listing the
   * node as failed.
   */
  private boolean isSingleServerCluster_;
  //Logs node lookup failures.
  private static Logger logger = Logger.getLogger(AnaJdbcConnection.class.getName());

  private String url_;
  private String userName_;

  public String getUrl() { return url_; }

  public String getUserName() { return userName_; }

  public AnaJdbcConnection(NQSDSN nqsDSN, String url, String userName, SocketFactory socketFactory,
                           SessionValueMap map, int loginTimeout)
    throws IOException, SQLException {
    nqsDSN_ = nqsDSN;
    url_ = url;
    userName_ = userName;
    sessionValueMap_ = map;
    //Pass login timeout
    tcpClientAPI_ = new TcpClientAPI(nqsDSN_, this, loginTimeout);
    tcpClientAPI_.setSocketFactory(socketFactory);
    // The session id comes from the client; reconnect compares its serverID_ to decide whether a
    // failover request belongs to the current session.
    sessionID_ = tcpClientAPI_.getNqsID();
    setSessionValueStmt_ = new ArrayList();
    loginTimeout_ = loginTimeout;
    isHeartbeatDown_ = false;
    isRequestRetry_ = false;
    isSingleServerCluster_ = false;
    isTestingHeartbeat_ = false;

    if (!nqsDSN_.isClustered()) {
      //Not clustered: open the session directly
      tcpClientAPI_.OpenSession(map);
    } else {
      try {
        // A clustered source starts with an empty bad node, so the first lookup has nothing real
        // to exclude; a lookup failure becomes an SQLException, while IO failures pass through as
        // IOException.
        internal_reconnect(new NodeId("", ""));
      } catch (NodeFinderException e) {
        throw new SQLException(e.toString());
      }
    }
  }

  public NQSID getSessionID() {
    return sessionID_;
  }

  public void setSessionID(NQSID sessionID_) {
    this.sessionID_ = sessionID_;
  }

  public int getHoldability() throws SQLException {
    return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getTransactionIsolation() throws SQLException {
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  public void clearWarnings() throws SQLException {
  }

  /**
   * Clears the replay list and session map even when already closed. If CloseSession throws
   * IOException, the exception is dropped and the state and client stay as they were, so a later
   * close tries again.
   */
  public synchronized void close() throws SQLException {
    try {
      setSessionValueStmt_.clear();
      sessionValueMap_.clear();
      if (!isClosed()) {
        tcpClientAPI_.CloseSession();
        connectionState_ = CLOSED;
        tcpClientAPI_ = null;
      }
    } catch (IOException ex) {}
  }

  /**
   * Commit and rollback do nothing, in line with getAutoCommit always returning true.
   */
  public void commit() throws SQLException {
  }

  public void rollback() throws SQLException {
  }

  public boolean getAutoCommit() throws SQLException {
    return true;
  }

  public boolean isClosed() throws SQLException {
    return connectionState_ == CLOSED;
  }

  public boolean isReadOnly() throws SQLException {
    return true;
  }

  public void setHoldability(int holdability) throws SQLException {
  }

  public void setTransactionIsolation(int level) throws SQLException {
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
  }

  public String getCatalog() throws SQLException {
    // A heartbeat loss reported through update is handled here, before the request, by a full
    // reconnect.
    heartbeatReconnect();
    try {
      String catalog = tcpClientAPI_.GetSessionOption(RpcClientConsts.kNQS_OptionCatalog);
      return catalog;
    } catch (ConnectException ex) {
      // ConnectException is caught ahead of its superclass IOException. On a first failure this
      // reconnects once and retries; during the retry (isRequestRetry_ true) it fails at once, so
      // each call fails over at most once.
      if (isRequestRetry_)
        throw new SQLException(ex.toString());
      try {
        reconnect(sessionID_);
      } catch (IOException ex1) {
        throw new SQLException(ex.toString() + " Failover attempt failed: " +
                               ex1.getMessage());
      } catch (NodeFinderException ex1) {
        throw new SQLException(ex.toString() + " Failover attempt failed: " +
                               ex1.getMessage());
      }
      try {
        // The flag is cleared whether the retry succeeds or fails, so the next call may fail over
        // again.
        isRequestRetry_ = true;
        String catalog = getCatalog();
        isRequestRetry_ = false;
        return catalog;
      } catch (SQLException ex2) {
        isRequestRetry_ = false;
        throw ex2;
      }
    } catch (IOException ex) {
      // Any other IO failure is wrapped without attempting failover.
      throw new SQLException(ex.toString());
    }

  }

  public void setCatalog(String catalog) throws SQLException {
    heartbeatReconnect();
    try {
      tcpClientAPI_.SetSessionOption(RpcClientConsts.kNQS_OptionCatalog, catalog);
    } catch (ConnectException ex) {
      // Same single failover and retry as getCatalog; the catalog value is sent again on the new
      // session.
      if (isRequestRetry_)
        throw new SQLException(ex.toString());
      try {
        reconnect(sessionID_);
      } catch (IOException ex1) {
        throw new SQLException(ex.toString() + " Failover attempt failed: " +
                               ex1.getMessage());
      } catch (NodeFinderException ex1) {
        throw new SQLException(ex.toString() + " Failover attempt failed: " +
                               ex1.getMessage());
      }
      try {
        isRequestRetry_ = true;
        setCatalog(catalog);
        isRequestRetry_ = false;
      } catch (SQLException ex2) {
        isRequestRetry_ = false;
        throw ex2;
      }
    } catch (IOException ex) {
      throw new SQLException(ex.toString());
    }
  }

  protected String getConnectionOption(int option) throws SQLException {
    // Reads any session option by code, with the same heartbeat check and single failover retry as
    // getCatalog.
    heartbeatReconnect();
    try {
      return tcpClientAPI_.GetSessionOption(option);
    } catch (ConnectException ex) {
      if (isRequestRetry_)
        throw new SQLException(ex.toString());
      try {
        reconnect(sessionID_);
      } catch (IOException ex1) {
        throw new SQLException(ex.toString() + " Failover attempt failed: " +
                               ex1.getMessage());
      } catch (NodeFinderException ex1) {
        throw new SQLException(ex.toString() + " Failover attempt failed: " +
                               ex1.getMessage());
      }
      try {
        isRequestRetry_ = true;
        String opt = getConnectionOption(option);
        isRequestRetry_ = false;
        return opt;
      } catch (SQLException ex2) {
        isRequestRetry_ = false;
        throw ex2;
      }

    } catch (IOException ex) {
      throw new SQLException(ex.toString());
    }
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return new AnaJdbcDatabaseMetaData(this);
  }

  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public Savepoint setSavepoint() throws SQLException {
    return null;
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
  }

  public void rollback(Savepoint savepoint) throws SQLException {
  }

  public Statement createStatement() throws SQLException {
    // Each statement is given the current client; failover updates that same client in place
    // through updateNqsDSN instead of replacing it.
    AnaJdbcStatement statement = new AnaJdbcStatement(this, tcpClientAPI_);
    return statement;
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws
    SQLException {    
    // Only CONCUR_READ_ONLY is accepted; the result set type is passed to the statement unchecked.
    if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY) {
      throw new SQLException("This connection supports only read only concurrency.");
    }
    AnaJdbcStatement statement = new AnaJdbcStatement(this, tcpClientAPI_, resultSetType);
    return statement;
  }

  public Statement createStatement(int resultsetType,  int resultSetConcurrency, int resultSetHoldability)
           throws SQLException {
    // Holdability is checked here, and the two-argument form then checks concurrency.
    if(resultSetHoldability != java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw new SQLException("This connection supports only CLOSE_CURSORS_AT_COMMIT result set holdability.");
    }
    return createStatement(resultsetType,resultSetConcurrency);
  }

  public Map getTypeMap() throws SQLException {
    return null;
  }

  public void setTypeMap(Map map) throws SQLException {
  }

  public String nativeSQL(String sql) throws SQLException {
    return sql;
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    AnaJdbcCallableStatement stmt = new AnaJdbcCallableStatement(this, tcpClientAPI_, sql, java.sql.ResultSet.TYPE_FORWARD_ONLY);
    return stmt;
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws
    SQLException {
    // Unlike createStatement, concurrency is not checked here; only the type reaches the
    // statement.
    AnaJdbcCallableStatement stmt = new AnaJdbcCallableStatement(this, tcpClientAPI_, sql, resultSetType);
    return stmt;
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                       int resultSetHoldability) throws SQLException {
    // Holdability and concurrency are both ignored.
    AnaJdbcCallableStatement stmt = new AnaJdbcCallableStatement(this, tcpClientAPI_, sql, resultSetType);
    return stmt;
  }


  public PreparedStatement prepareStatement(String sql) throws SQLException {
    AnaJdbcPreparedStatement stmt = new AnaJdbcPreparedStatement(this, tcpClientAPI_,
      java.sql.ResultSet.TYPE_FORWARD_ONLY, sql);

    return stmt;
  }

  public PreparedStatement prepareStatement(String sql, int automatedGeneratedKey) throws SQLException {
    // The generated-keys flag is ignored, and the statement is forward-only.
    AnaJdbcPreparedStatement stmt = new AnaJdbcPreparedStatement(this, tcpClientAPI_, java.sql.ResultSet.TYPE_FORWARD_ONLY, sql);
    
    return stmt;
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws
    SQLException {
    if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY) {
      throw new SQLException("This connection supports only read only concurrency.");
    }
    return new AnaJdbcPreparedStatement(this, tcpClientAPI_, resultSetType, sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType,
                                            int resultSetConcurrency,
                                            int resultSetHoldability) throws
    SQLException {
    if (resultSetHoldability != java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw new SQLException("This connection supports only CLOSE_CURSORS_AT_COMMIT result set holdability.");
    }
    return prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public PreparedStatement prepareStatement(String sql,
                                            int[] columnIndexes) throws
    SQLException {
    // Column indexes are ignored; the same holds for column names below.
    AnaJdbcPreparedStatement stmt = new AnaJdbcPreparedStatement(this, tcpClientAPI_,
      java.sql.ResultSet.TYPE_FORWARD_ONLY, sql);
    return stmt;
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    return null;
  }

  public PreparedStatement prepareStatement(String sql,
                                            String[] columnNames) throws
    SQLException {
    AnaJdbcPreparedStatement stmt = new AnaJdbcPreparedStatement(this, tcpClientAPI_,
      java.sql.ResultSet.TYPE_FORWARD_ONLY, sql);
    return stmt;
  }

  protected synchronized NQSDSN getNqsDSN() {
    return nqsDSN_;
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Runs close at collection; on an already closed connection that only clears the replay list
      // and session map.
      close();
    } finally {
      super.finalize();
    }
  }

  private NodeId getNodeFromCluster(NQSDSN nqsDSN, NodeId[] failedNodes,
                                    SocketFactory factory, int socketTimeout) throws
    NodeFinderException {
    NodeFinder nodeFinder;
    try {
      // The primary controller is always listed, and the secondary only when its host name is
      // non-empty, so the finder gets one or two controllers.
      NodeId primaryCCSNode = new NodeId(nqsDSN.getPrimaryCCS(),
                                         nqsDSN.getPrimaryCCSPort());
      nodeFinder = new NodeFinder("".equals(nqsDSN.getSecondaryCCS()) ?
                                  new NodeId[] { primaryCCSNode } :
                                  new NodeId[] { primaryCCSNode,
                                  new NodeId(nqsDSN.getSecondaryCCS(),
                                             nqsDSN.getSecondaryCCSPort()) },
                                  failedNodes, factory, socketTimeout);
    } catch (NodeFinderException ex) {
      // Only failures building the finder are logged; failures from getNQSNode propagate unlogged.
      logger.warning(ex.getMessage());
      throw ex;
    }
    return nodeFinder.getNQSNode();
  }

  protected synchronized void reconnect(NQSID nqsID) throws IOException, NodeFinderException {

    if (!nqsDSN_.isClustered()) {
      //Non clustered server connections throw error
      throw new IOException("Data source is not clustered.");
    }
    // A request carrying a serverID_ different from the current session's is ignored; callers in
    // this class pass sessionID_ itself, so their ids match.
    if (nqsID.serverID_ != sessionID_.serverID_) {
      return;
    }
    // Cleared first, so the statements that the replay builds start no second failover; set back
    // if reconnect throws, so the next call tries failover again.
    boolean wasHeartbeatDown = isHeartbeatDown_;
    isHeartbeatDown_ = false;
    try {
      internal_reconnect(new NodeId(nqsDSN_.getMachineName(), nqsDSN_.getServerService()));
    } catch (IOException | NodeFinderException ex) {
      isHeartbeatDown_ = wasHeartbeatDown;
      throw ex;
    }
  }

  private synchronized void internal_reconnect(NodeId badNodeId) throws IOException,
                                                                        NodeFinderException {
    NodeId badNode = badNodeId;
    // Holds every node to exclude from the next lookup, and grows by one for each failed
    // connection or replay.
    LinkedList failedNodes = new LinkedList();
    // In single-server mode the bad node is not excluded, so the lookup may return the same node
    // after the 20-second restart wait.
    if (isSingleServerCluster_) {
      //The server is down, restart
      startProcess("nqsserver", nqsDSN_.getMachineName(), 20);
    } else
      failedNodes.add(badNode);
    NodeId newNode;
    //Ask the cluster controller for a node to connect to
    int maxTry = nqsDSN_.getMaxReconnectAttempts();
    // Splits the login timeout across the attempts: a loginTimeout_ of 30 s with 3 attempts gives
    // 30000 / 3 = 10000 ms per lookup; maxTry must be positive, or the division throws
    // ArithmeticException.
    int socketTimeout = (loginTimeout_ * 1000) / maxTry;
    // Restore targets are fixed from the first bad node, so every rollback returns to it rather
    // than to the node tried last.
    String oldHostname = badNode.hostname;
    String oldPort = badNode.port;
    for (int i = 0; i < maxTry; i++) {
      try {
        newNode = getNodeFromCluster(nqsDSN_, (NodeId[])failedNodes.toArray(new NodeId[0]),
                                      tcpClientAPI_.getSocketFactory(), socketTimeout);
      } catch (NodeFinderException ex) {
        // A failed lookup counts as an attempt; only the last attempt's exception propagates.
        if (i + 1 == maxTry) {
          throw ex;
        }
        continue;
      }
      //Attempt to connect to the node and open session
      //catch connection error - if whole retry fails throw cluster error
      try {        
        //Point the client at the new host/port
        tcpClientAPI_.updateNqsDSN(newNode.hostname, newNode.port);
        // HOST and PORT are updated in the session map before OpenSession, so the map it receives
        // carries the new node's address.
        sessionValueMap_.setSessionValue("HOST", newNode.hostname);
        sessionValueMap_.setSessionValue("PORT", newNode.port);
        tcpClientAPI_.OpenSession(sessionValueMap_);        
      } catch (IOException ex) {
        //reset driver data with the old values
        restore(oldHostname, oldPort);
        // A message containing 43001 ends failover at once, after the restore, without trying
        // further nodes.
        if (ex.getMessage().contains("43001")) {
          //Errors with code 43001 are not treated as connection failures
          throw ex;
        }
        if (i + 1 == maxTry) {
          throw new IOException("Cluster Error: No active server node found.");
        }
        // The refused node is excluded from later lookups; with maxTry 3, a third failure reports
        // that no active node was found.
        badNode = new NodeId(newNode.hostname, newNode.port);
        failedNodes.add(badNode);
        continue;
      }
      try {

        //Store the new node in the data source and replay session statements
        nqsDSN_.setMachineName(newNode.hostname);
        nqsDSN_.setServerService(newNode.port);
        // A replay failure rolls back to the old address and excludes this node too, so a node
        // that opens sessions but rejects the stored statements is skipped.
        reapplyStatements();
        return;
      } catch (IOException ex) {
        restore(oldHostname, oldPort);
        if (i + 1 == maxTry) {
          throw new IOException("Cluster Error: No active server node found.");
        }
        failedNodes.add(new NodeId(newNode.hostname, newNode.port));
        continue;
      }
    }
  }


  /**
   * Restore back to the old server name and port
   * @param oldHostname String
   * @param oldPort String
   */
  private void restore(String oldHostname, String oldPort)
  {
    //Restore the tcpClient to use old hostname and port
    tcpClientAPI_.updateNqsDSN(oldHostname, oldPort);
    // The client, data source and session map are all reset, which keeps them in step for the next
    // attempt and for later requests.
    nqsDSN_.setMachineName(oldHostname);
    nqsDSN_.setServerService(oldPort);
    sessionValueMap_.setSessionValue("HOST", oldHostname);
    sessionValueMap_.setSessionValue("PORT", oldPort);
  }

  private void reapplyStatements() throws IOException {
    if (!setSessionValueStmt_.isEmpty()) {
      try {
        // One statement marked as a replay runs each recorded SQL string in order and is closed
        // after each query; with no recorded strings, nothing is sent.
        AnaJdbcStatement statement = new AnaJdbcStatement(this, tcpClientAPI_);
        statement.setIsReapplyStatement();
        for (Iterator it = setSessionValueStmt_.iterator(); it.hasNext(); ) {
          statement.executeQuery((String)it.next());
          statement.close();
        }
      } catch (SQLException ex) {
        // SQLException is turned into IOException so that internal_reconnect treats a replay
        // failure as a failed node.
        throw new IOException(ex.getMessage());
      }
    }
  }

  //Trigger a failover when heartbeat fails

  public void update(Observable o, Object arg) {
    synchronized (this) {
      // Only raises the flag; the reconnect itself waits for the next request that calls
      // heartbeatReconnect.
      isHeartbeatDown_ = true;
    }
  }

  //Internal
  protected synchronized void addSetSessionValueStatement(String pstmt) {
    // Recorded strings are kept for the life of the connection and replayed on every failover
    // until close clears them.
    setSessionValueStmt_.add(pstmt);
  }

 //Internal
  protected int getLoginTimeout()
 {
   return loginTimeout_;
 }

  protected synchronized boolean isHeartbeatDown() throws SQLException {

    // In heartbeat testing mode, a flag not raised by update is reported as an error instead of
    // returning false.
    if (isTestingHeartbeat_) {
      if (!isHeartbeatDown_)
        throw new SQLException("Heartbeat did not trigger failover.");
    }
    return isHeartbeatDown_;
  }

  private synchronized void heartbeatReconnect() throws SQLException {
    // Runs only after update has reported heartbeat loss; reconnect clears the flag before trying
    // and sets it back on failure, so each later request tries again until one succeeds.
    if (isHeartbeatDown_) {
      try {
        reconnect(sessionID_);
      } catch (IOException ex1) {
        // The message names the data source's current host and port, which after a failed failover
        // are the restored old values.
        throw new SQLException("Unable to connect to port " +
                               nqsDSN_.getServerService() + " on machine " +
                               nqsDSN_.getMachineName() +
                               ". Failover attempt failed: " +
                               ex1.getMessage());
      } catch (NodeFinderException ex1) {
        throw new SQLException("Unable to connect to port " +
                               nqsDSN_.getServerService() + " on machine " +
                               nqsDSN_.getMachineName() +
                               ". Failover attempt failed: " +
                               ex1.getMessage());
      }
    }
  }

  void setIsSingleServerCluster() {
    isSingleServerCluster_ = true;
  }

  void setIsTestingHeartbeat() {
      isTestingHeartbeat_ = true;
  }

  String getServerMachineName() {
    // Reads the data source's current host, which a successful failover changes and a failed one
    // restores.
    return nqsDSN_.getMachineName();
  }

  private void startProcess(String processName, String machineName, int setupWaitTimeInSec) throws IOException {
    String command;

    // On Windows the process is launched on machineName through psexec with -d; elsewhere
    // processName runs locally and machineName is not used.
    if (System.getProperty("os.name").toLowerCase().contains("windows"))
      command = "psexec \\\\" + machineName + " -d " + processName;
    else
      command = processName;

    Runtime rt = Runtime.getRuntime();
    // The started process is neither waited for nor checked; a failure to launch surfaces as
    // IOException.
    rt.exec(command);
    //give it some time to start up
    try {
    // Fixed wait for startup, 20 seconds when called from internal_reconnect; an interrupt ends
    // the wait early and is discarded.
    Thread.sleep(setupWaitTimeInSec * 1000);
    }
    catch (InterruptedException ex) {}
  }

  //-- JDBC 4 ------------------------------------------------------------------------------------

  private Properties clientInfo_ = new Properties();

  /**
   * Valid while the connection is open and the server answers for its catalog.
   */
  public boolean isValid(int timeout) throws SQLException {
    // The timeout is checked only for sign. The probe is a getCatalog call, which may itself run a
    // heartbeat or connection failover before answering.
    if (timeout < 0)
      throw new SQLException("Value of timeout is negative.");
    if (isClosed())
      return false;
    try {
      getCatalog();
      return true;
    } catch (SQLException ex) {
      return false;
    }
  }

  public void abort(Executor executor) throws SQLException {
    // The executor is not used; abort closes the connection synchronously.
    close();
  }

  public Clob createClob() throws SQLException {
    throw new SQLException("This connection does not create LOBs.");
  }

  public Blob createBlob() throws SQLException {
    throw new SQLException("This connection does not create LOBs.");
  }

  public NClob createNClob() throws SQLException {
    throw new SQLException("This connection does not create LOBs.");
  }

  public SQLXML createSQLXML() throws SQLException {
    throw new SQLException("This connection does not create SQLXML values.");
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new SQLException("This connection does not create arrays.");
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new SQLException("This connection does not create structs.");
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    clientInfo_.setProperty(name, value);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // A copy is stored, so later changes to the caller's Properties do not reach this connection;
    // getClientInfo likewise returns a copy.
    clientInfo_ = (Properties) properties.clone();
  }

  public String getClientInfo(String name) throws SQLException {
    return clientInfo_.getProperty(name);
  }

  public Properties getClientInfo() throws SQLException {
    return (Properties) clientInfo_.clone();
  }

  /**
   * The schema is the catalog of the session.
   */
  public void setSchema(String schema) throws SQLException {
    setCatalog(schema);
  }

  public String getSchema() throws SQLException {
    return getCatalog();
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
  }

  public int getNetworkTimeout() throws SQLException {
    // setNetworkTimeout is ignored, and this reports the login timeout in milliseconds; for
    // example, 30 s gives 30000.
    return loginTimeout_ * 1000;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Only this object itself is ever unwrapped, as any type it is an instance of; any other type
    // raises SQLException.
    if (!iface.isInstance(this))
      throw new SQLException("Not a wrapper for " + iface.getName());
    return iface.cast(this);
  }
}
