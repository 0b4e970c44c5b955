package oracle.bi.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * An implementation of the DataSource interface for the Oracle Bi
 * Server Driver. This class must not reference Swing classes.
 *
 * @see DataSource
 */
public class AnaJdbcDataSource implements DataSource {

  static {
    try {
      Class.forName("oracle.bi.jdbc.AnaJdbcDriver");
    } catch (ClassNotFoundException e) {
      System.err.println("Oracle BI Server DataSource cannot find Oracle BI Server JDBC Driver");
    }
  }

  // see setDescription()
  private String description = "";

  /**
   * A map to store the dataSource properties. <li>HOST</li>
   * <li>PORT</li> <li>CATALOG</li> <li>PASSWORD</li>
   * <li>USER</li> <li>LOGLEVEL</li> <li>LOGFILEPATH</li>
   * <li>PRIMARYCCS</li> <li>SECONDARYCCS</li>
   * <li>PRIMARYCCSPORT</li> <li>SECONDARYCCSPORT</li>
   */
  private Properties connectProperties = AnaJdbcDriver.getDefaultProperties();

  /**
   * The log writer to use.
   */
  private PrintWriter logWriter;

  /**
   * The timeout, in seconds, for this data source to log onto NQS.
   */
  private int logonTimeout;

  /**
   * Create a connection to a node in the BI cluster.
   * 
   * @return Connection
   */
  public Connection getConnection() throws SQLException {
    return DriverManager.getConnection("jdbc:oraclebi:", connectProperties);
  }

  /**
   * Create a connection to a node in the BI cluster.
   * 
   * @param uid The user name of the server to connect to.
   * @param pwd The password of the server to connect to.
   * @return Connection
   */
  public Connection getConnection(String uid, String pwd) throws SQLException {
    setUser(uid);
    setPassword(pwd);
    return getConnection();
  }

  /**
   * Retrieves the log writer for this DataSource object.
   * 
   * @return PrintWriter
   * @throws SQLException if there is an error accessing the log
   *           writer.
   */
  public PrintWriter getLogWriter()  throws SQLException  {
    return logWriter;
  }

  /**
   * Sets the log writer for this DataSource object.
   * 
   * @param out The writer to which to sets the log for this
   *          DataSource object.
   */
  public void setLogWriter(PrintWriter out)  throws SQLException  {
    logWriter = out;
  }

  /**
   * Specifies the maximum time in seconds that this data source
   * will wait while attempting to connect to a database.
   * 
   * @param seconds The login time limit.
   * @throws SQLException if there is an error setting the login
   *           time limit.
   */
  public void setLoginTimeout(int seconds)  throws SQLException  {
    logonTimeout = seconds;
  }

  /**
   * Gets the maximum time in seconds that this data source can
   * wait while attempting to connect to a database. A value of
   * zero means that the timeout is the default system timeout if
   * there is one; otherwise, it means that there is no timeout.
   * When a DataSource object is created, the login timeout is
   * initially zero.
   * 
   * @return The data source login time limit.
   * @throws SQLException if there is an error accessing the login
   *           time limit.
   */
  public int getLoginTimeout()  throws SQLException  {
    return logonTimeout;
  }

  // ---------------------------------------------------------------
  // BEAN Properties (Driver Specific)
  // ---------------------------------------------------------------

  /**
   * Return the port number to connect to.
   * 
   * @return The port number to connect to.
   */
  public int getPortNumber() {
    return ((Integer) connectProperties.get("PORT")).intValue();
  }

  /**
   * Set the port number to connect to.
   * 
   * @param portNumber the port number to connect to.
   */
  public void setPortNumber(int portNumber) {
    connectProperties.put("PORT", new Integer(portNumber));
  }

  /**
   * Return the host name to connect to.
   * 
   * @return The host name to connect to.
   */
  public String getMachineName() {
    return (String) connectProperties.get("HOST");
  }

  /**
   * Set the host name to connect to.
   * 
   * @param machineName The host name to connect to.
   */
  public void setMachineName(String machineName) {
    connectProperties.put("HOST", machineName);
  }

  /**
   * Return the database name (NQS server name) to connect to.
   * 
   * @return The database name (NQS server name) to connect to.
   * 
   */
  public String getDatabaseName() {
    return (String) connectProperties.get("CATALOG");
  }

  /**
   * Set the database name (NQS server name) to connect to.
   * 
   * @param databaseName The database name (NQS server name) to connect to.
   */
  public void setDatabaseName(String databaseName) {
    connectProperties.put("CATALOG", databaseName);
  }

  /**
   * Get the description for this data source.
   * 
   * @return The description for this data source.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Set the description for this data source.
   * 
   * @param description The description for this data source.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Returns the password to use for authenticating this DataSource
   * object.
   * 
   * @return the password to use for authenticating this
   *         DataSource object
   * 
   */
  public String getPassword() {
    return (String) connectProperties.get("PASSWORD");
  }

  /**
   * Sets the password to use for authenticating with this
   * DataSource object.
   * 
   * @param password The password to use for authenticating this
   *          DataSource object.
   */
  public void setPassword(String password) {
    connectProperties.put("PASSWORD", password == null ? "" : password);
  }

  /**
   * Returns the user name to use for authenticating this
   * DataSource object.
   *
   * @return The user name to use for authenticating this
   *          DataSource object.
   *
   */
  public String getUser() {
    return (String) connectProperties.get("USER");
  }

  /**
   * Sets the user name to use with this DataSource object.
   * 
   * @param user the user name to use with this DataSource
   *          object
   */
  public void setUser(String user) {
    connectProperties.put("USER", user);
  }

  /**
   * Get Primary Cluster Coordination Service
   * 
   * @return Primary Cluster Coordination Service (CCS)
   */
  public final String getPrimaryCCS() {
    return (String) connectProperties.get("PRIMARYCCS");
  }

  /**
   * Set Primary Cluster Coordination Service.
 * This is the cluster coordination service used for initial contact to OBII
   * 
   * @param argCcsServerName
   */
  public final void setPrimaryCCS(String argCcsServerName) {
    connectProperties.put("PRIMARYCCS", argCcsServerName);
  }

  /**
   * Get Primary Cluster Coordination Ports
   * 
   * @return Cluster Coordination Ports
   */
  public final int getPrimaryCCSPort() {
    return ((Integer) connectProperties.get("PRIMARYCCSPORT")).intValue();
  }

  /**
   * Set Primary Cluster Coordination Ports
   * 
   * @param argCcsPortNumber
   */
  public final void setPrimaryCCSPort(int argCcsPortNumber) {
    connectProperties.put("PRIMARYCCSPORT", new Integer(argCcsPortNumber));
  }

  /**
   * Get Secondary Cluster Coordination Service
   * 
   * @return Secondary Cluster Coordination Service (CCS)
   */
  public final String getSecondaryCCS() {
    return (String) connectProperties.get("SECONDARYCCS");
  }

  /**
   * Set Secondary Cluster Coordination Service.
   * This is the cluster coordination service used for initial contact to OBII
   * 
   * @param argCcsServerName
   */
  public final void setSecondaryCCS(String argCcsServerName) {
    connectProperties.put("SECONDARYCCS", argCcsServerName);
  }

  /**
   * Get Secondary Cluster Coordination Ports
   * @return Cluster Coordination Ports
   */
  public final int getSecondaryCCSPort() {
    return ((Integer) connectProperties.get("SECONDARYCCSPORT")).intValue();
  }

  /**
   * Set Secondary Cluster Coordination Ports
   * @param argCcsPortNumber
   */
  public final void setSecondaryCCSPort(int argCcsPortNumber) {
    connectProperties.put("SECONDARYCCSPORT", new Integer(argCcsPortNumber));
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return java.util.logging.Logger.getLogger(AnaJdbcDriver.class.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (!iface.isInstance(this))
      throw new SQLException("Not a wrapper for " + iface.getName());
    return iface.cast(this);
  }
}
