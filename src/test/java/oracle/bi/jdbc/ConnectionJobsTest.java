/*
 * Exercises database metadata, connection calls, a data source and the lower-level TcpClientAPI
 * against one local query server that accepts admin/secret. The server is started once for the
 * whole class, and startServer points the static QueryJobsTest.url at it before the tests call
 * QueryJobsTest.connect and QueryJobsTest.column. The metadata tests check names and order in the
 * returned result sets. The last test opens sessions directly, sets and reads request options,
 * kills a session, and shuts down a second server that it starts for that purpose.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.jdbcclient.SessionValueMap;
import oracle.bi.jdbcclient.TcpClientAPI;
import oracle.bi.utilityclient.NQSDSN;
import oracle.bi.utilityclient.Security;
import standin.QueryServer;

/**
 * Jobs 7, 8, 13 and 14: database metadata, connection calls, the data source and server
 * administration, against the query-server stand-in.
 */
public class ConnectionJobsTest {

  /**
   * Shared by every test in the class; it starts before the first test and stops after the last.
   */
  static QueryServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new QueryServer(0, Map.of("admin", "secret"), ServerSocketFactory.getDefault()).start();
    // QueryJobsTest.url is a static field, so setting it here points the shared connect helper at
    // this class's server; the trailing slash ends host and port, with no properties after it.
    QueryJobsTest.url = "jdbc:oraclebi://localhost:" + server.getPort() + "/";
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Test
  public void databaseMetaDataThroughTheProcedures() throws SQLException {
    try (Connection connection = QueryJobsTest.connect()) {
      DatabaseMetaData meta = connection.getMetaData();
      assertEquals(1, QueryJobsTest.column(meta.getCatalogs(), "TABLE_CAT").size());
      assertTrue(QueryJobsTest.column(meta.getSchemas(), "TABLE_SCHEM").contains("ARCHIVE"));
      // The pattern PUB% matches PUBLIC alone, so ARCHIVE from the previous line is left out.
      assertEquals(List.of("PUBLIC"), QueryJobsTest.column(meta.getSchemas(null, "PUB%"), "TABLE_SCHEM"));
      // Both table types are asked for, and the names must come back in this order.
      assertEquals(List.of("CUSTOMERS", "ORDERS"),
          QueryJobsTest.column(meta.getTables(null, "PUBLIC", "%", new String[] { "TABLE", "VIEW" }), "TABLE_NAME"));
      assertEquals(List.of("ID", "ITEM"), QueryJobsTest.column(meta.getColumns(null, "ARCHIVE", "OLD_ORDERS", "%"), "COLUMN_NAME"));
      assertTrue(QueryJobsTest.column(meta.getTypeInfo(), "TYPE_NAME").contains("INTEGER"));
      assertEquals(List.of("ID"), QueryJobsTest.column(meta.getPrimaryKeys(null, "PUBLIC", "ORDERS"), "COLUMN_NAME"));
      // unique=false lets the non-unique index ORDERS_CUSTOMER appear in the list.
      assertTrue(QueryJobsTest.column(meta.getIndexInfo(null, "PUBLIC", "ORDERS", false, true), "INDEX_NAME")
          .contains("ORDERS_CUSTOMER"));
      // These three calls look at one foreign key from each side: ORDERS.CUSTOMER_ID refers to
      // CUSTOMERS.ID.
      assertEquals(List.of("CUSTOMER_ID"), QueryJobsTest.column(meta.getImportedKeys(null, "PUBLIC", "ORDERS"), "FKCOLUMN_NAME"));
      assertEquals(List.of("ORDERS"), QueryJobsTest.column(meta.getExportedKeys(null, "PUBLIC", "CUSTOMERS"), "FKTABLE_NAME"));
      assertEquals(List.of("ID"), QueryJobsTest.column(
          meta.getCrossReference(null, "PUBLIC", "CUSTOMERS", null, "PUBLIC", "ORDERS"), "PKCOLUMN_NAME"));
      assertEquals(List.of("ID"), QueryJobsTest.column(
          meta.getBestRowIdentifier(null, "PUBLIC", "CUSTOMERS", DatabaseMetaData.bestRowSession, false), "COLUMN_NAME"));
      // A table with no version columns gives an empty result rather than an error.
      assertEquals(List.of(), QueryJobsTest.column(meta.getVersionColumns(null, "PUBLIC", "CUSTOMERS"), "COLUMN_NAME"));
      // Procedure names come back in upper case, and NQS% matches NQSSETSESSIONVALUE.
      assertTrue(QueryJobsTest.column(meta.getProcedures(null, null, "NQS%"), "PROCEDURE_NAME").contains("NQSSETSESSIONVALUE"));
      assertTrue(QueryJobsTest.column(meta.getProcedureColumns(null, null, "NQS%", "%"), "COLUMN_NAME").size() > 0);
    }
  }

  @Test
  public void localResultSetsAndStaticFacts() throws SQLException {
    try (Connection connection = QueryJobsTest.connect()) {
      DatabaseMetaData meta = connection.getMetaData();
      assertEquals(List.of("TABLE", "VIEW"), QueryJobsTest.column(meta.getTableTypes(), "TABLE_TYPE"));
      // The result has no rows but still carries the full column layout, so column 7 must be named
      // BASE_TYPE.
      ResultSet udts = meta.getUDTs(null, null, "%", null);
      assertEquals("BASE_TYPE", udts.getMetaData().getColumnName(7));
      assertFalse(udts.next());
      // Even with no rows, the client-info result must declare four columns.
      assertEquals(4, meta.getClientInfoProperties().getMetaData().getColumnCount());
      assertFalse(meta.getTablePrivileges(null, null, "%").next());
      assertFalse(meta.getFunctionColumns(null, null, "%", "%").next());
      assertEquals(AnaJdbcDriver.class.getName(), meta.getDriverName());
      assertEquals("11.1.1.0.0.0", meta.getDriverVersion());
      assertEquals(11, meta.getDatabaseMajorVersion());
      assertEquals(1, meta.getDriverMajorVersion());
      // The keyword list is comma-separated and has no trailing comma.
      assertTrue(meta.getSQLKeywords().startsWith("ABS,ACOS,"));
      assertFalse(meta.getSQLKeywords().endsWith(","));
      assertTrue(meta.getTimeDateFunctions().contains("TIMESTAMP_DIFF"));
      // The connection is read-only and has no transactions; scroll-insensitive is the only
      // scrollable type allowed, and updatable concurrency is refused.
      assertTrue(meta.isReadOnly());
      assertFalse(meta.supportsTransactions());
      assertTrue(meta.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
      assertFalse(meta.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));
      assertFalse(meta.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
      // getConnection must give back the connection the metadata came from.
      assertEquals(connection, meta.getConnection());
      assertEquals("admin", meta.getUserName());
    }
  }

  @Test
  public void connectionCalls() throws SQLException {
    // Not in try-with-resources, so the test can close it itself and then check isClosed and
    // isValid.
    Connection connection = QueryJobsTest.connect();
    assertEquals("PUBLIC", connection.getCatalog());
    // The catalog name is stored in upper case, and later queries without a schema, such as
    // OLD_ORDERS at 631, resolve against it.
    connection.setCatalog("archive");
    assertEquals("ARCHIVE", connection.getCatalog());
    Statement statement = connection.createStatement();
    assertEquals(List.of("Difference engine"),
        QueryJobsTest.column(statement.executeQuery("SELECT ITEM FROM OLD_ORDERS"), "ITEM"));
    // nativeSQL returns the text unchanged.
    assertEquals("SELECT 1", connection.nativeSQL("SELECT 1"));
    assertTrue(connection.getAutoCommit());
    assertTrue(connection.isReadOnly());
    assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
    assertNull(connection.getWarnings());
    assertNull(connection.getTypeMap());
    // setSavepoint returns null rather than throwing.
    assertNull(connection.setSavepoint());
    assertTrue(connection.isValid(5));
    // The holdability the connection reports is accepted, while the other holdability below is
    // refused with a message naming CLOSE_CURSORS_AT_COMMIT.
    connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        connection.getHoldability()).close();
    try {
      connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
          ResultSet.HOLD_CURSORS_OVER_COMMIT);
      fail("only CLOSE_CURSORS_AT_COMMIT");
    } catch (SQLException e) {
      assertTrue(e.getMessage().contains("CLOSE_CURSORS_AT_COMMIT"));
    }
    try {
      connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      fail("only read-only concurrency");
    } catch (SQLException expected) {
    }
    connection.close();
    assertTrue(connection.isClosed());
    // isValid returns false on a closed connection instead of throwing.
    assertFalse(connection.isValid(5));
  }

  @Test
  public void dataSourceConnects() throws SQLException {
    AnaJdbcDataSource source = new AnaJdbcDataSource();
    source.setMachineName("localhost");
    source.setPortNumber(server.getPort());
    // The database name becomes the connection's catalog, as the next lines check.
    source.setDatabaseName("ARCHIVE");
    source.setUser("admin");
    source.setPassword("secret");
    try (Connection connection = source.getConnection()) {
      assertEquals("ARCHIVE", connection.getCatalog());
    }
    try (Connection connection = source.getConnection("admin", "secret")) {
      assertFalse(connection.isClosed());
    }
    try {
      // Credentials passed here override the data source's own, so a wrong password fails with
      // 43001.
      source.getConnection("admin", "nope");
      fail("wrong password");
    } catch (SQLException e) {
      assertTrue(e.getMessage().contains("43001"));
    }
  }

  @Test
  public void serverAdministrationThroughTcpClientApi() throws Exception {
    // Host and the running server's port as a string; the second DSN at 711 differs from this one
    // only in its port and two of the trailing numbers.
    NQSDSN dsn = new NQSDSN("localhost", String.valueOf(server.getPort()), "false", null, "",
        "true", null, "", "", "9706", "", "9706", 3, 60, 100, 3, 60, 3);
    TcpClientAPI admin = new TcpClientAPI(dsn, null, 0);
    // The plain socket factory is set before any session is opened.
    admin.setSocketFactory(SocketFactory.getDefault());
    SessionValueMap values = new SessionValueMap();
    values.setSessionValue("UID", "admin");
    // The password is sent as NQS_ENCRYPT: followed by the Base64 of its UTF-8 bytes, as
    // Security.NQSEncryption produces it.
    values.setSessionValue("PWD", "NQS_ENCRYPT:" + Security.NQSEncryption("secret"));
    // OpenSession and the admin calls return 0 when they succeed.
    assertEquals(0, admin.OpenSession(values));
    assertEquals(0, admin.SetServerAdminMode(true));
    admin.SetOnlineBackupMode(true);

    // The second client is built with the admin client's session id and opens its request inside
    // that session.
    TcpClientAPI request = new TcpClientAPI(dsn, admin.getNqsID(), null, 0);
    request.setSocketFactory(SocketFactory.getDefault());
    request.OpenRequest(admin.getNqsID());
    assertEquals(0, request.SetRequestOption(8, 30));
    // Option 8 reads back the 30 just set, and option 3, which was never set, reads 0.
    assertEquals(30, request.GetRequestOption(8));
    assertEquals(0, request.GetRequestOption(3));

    // Once the session is killed, opening a request on its id throws an IOException whose message
    // contains Unknown session.
    assertEquals(0, admin.KillSession());
    try {
      request.OpenRequest(admin.getNqsID());
      fail("the session was killed");
    } catch (IOException e) {
      assertTrue(e.getMessage().contains("Unknown session"));
    }

    // A separate server, so that shutting it down leaves the class's shared server running for the
    // other tests.
    QueryServer doomed = new QueryServer(0, Map.of("admin", "secret"), ServerSocketFactory.getDefault()).start();
    NQSDSN doomedDsn = new NQSDSN("localhost", String.valueOf(doomed.getPort()), "false", null, "",
        "true", null, "", "", "9706", "", "9706", 3, 60, 100, 1, 60, 1);
    TcpClientAPI shutdown = new TcpClientAPI(doomedDsn, null, 0);
    shutdown.setSocketFactory(SocketFactory.getDefault());
    shutdown.OpenSession(values);
    assertEquals(0, shutdown.Shutdown());
    // Gives the server 300 ms to close its listener before the probe connects.
    Thread.sleep(300);
    // Connecting must fail; if the connection succeeds, the body reaches fail.
    try (java.net.Socket probe = new java.net.Socket("localhost", doomed.getPort())) {
      fail("the stand-in still listens after Shutdown");
    } catch (IOException expected) {
    }
  }
}
