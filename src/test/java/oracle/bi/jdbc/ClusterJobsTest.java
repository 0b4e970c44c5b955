/*
 * Checks clustered connections through a cluster controller. Before each test it starts two local
 * query servers and a controller that lists them, and after each test it stops all three. The
 * cluster URL names that controller as primary and a port with no listener as secondary. The tests
 * cover the first assignment, failover that replays session values once the assigned node stops, a
 * heartbeat flagging a dead node, a bad password that ends after one assignment, and finding the
 * controllers through an HTTP lookup service keyed by application name.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.net.ServerSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ClusterController;
import standin.QueryServer;
import standin.RdsWebService;

/**
 * Jobs 9, 10 and 11: clustered connections through the controller stand-in, failover between two
 * query-server stand-ins, and the lookup of the controllers through the web-service stand-in.
 */
public class ClusterJobsTest {

  private QueryServer nodeA;
  private QueryServer nodeB;
  private ClusterController controller;
  /**
   * A port that was bound and at once released, so nothing listens on it; as the secondary
   * controller, any attempt to reach it fails.
   */
  private int deadPort;

  /**
   * Each test gets fresh servers: two query servers that accept admin/secret, and a controller
   * that lists nodeA before nodeB.
   */
  @Before
  public void startCluster() throws Exception {
    // Loading the driver class makes it available to DriverManager for the jdbc:oraclebi URLs
    // below.
    Class.forName("oracle.bi.jdbc.AnaJdbcDriver");
    nodeA = new QueryServer(0, Map.of("admin", "secret"), ServerSocketFactory.getDefault()).start();
    nodeB = new QueryServer(0, Map.of("admin", "secret"), ServerSocketFactory.getDefault()).start();
    // Node order matters: the first connection is expected to land on nodeA, as the test at 448
    // checks.
    controller = new ClusterController(0, List.of("localhost:" + nodeA.getPort(), "localhost:" + nodeB.getPort()),
        ServerSocketFactory.getDefault()).start();
    // try-with-resources closes the socket right after its port is read, which frees the port.
    try (ServerSocket closed = new ServerSocket(0)) {
      deadPort = closed.getLocalPort();
    }
  }

  @After
  public void stopCluster() {
    nodeA.stop();
    nodeB.stop();
    controller.stop();
  }

  private String clusterUrl(String more) {
    // Builds the semicolon-separated property list. Callers append more pairs, each ending in ";",
    // so clusterUrl("PASSWORD=secret;") ends with USER=admin;PASSWORD=secret;.
    return "jdbc:oraclebi:PRIMARYCCS=localhost;PRIMARYCCSPORT=" + controller.getPort()
        + ";SECONDARYCCS=localhost;SECONDARYCCSPORT=" + deadPort + ";USER=admin;" + more;
  }

  private static String nodePort(Connection connection) {
    // The connection's DSN server service holds the port of the node it is using, which is how the
    // tests tell nodeA from nodeB.
    return ((AnaJdbcConnection) connection).getNqsDSN().getServerService();
  }

  /**
   * Runs the query, requires at least one row, and returns column 1 of that first row as a string
   * after closing the result set.
   */
  private static String first(Statement statement, String sql) throws SQLException {
    ResultSet rows = statement.executeQuery(sql);
    assertTrue(rows.next());
    String value = rows.getString(1);
    rows.close();
    return value;
  }

  @Test
  public void clusteredConnectReachesANodeThroughTheController() throws SQLException {
    try (Connection connection = DriverManager.getConnection(clusterUrl("PASSWORD=secret;"))) {
      assertEquals(String.valueOf(nodeA.getPort()), nodePort(connection));
      assertEquals("4", first(connection.createStatement(), "SELECT CAST(COUNT(*) AS INT) FROM CUSTOMERS"));
    }
  }

  @Test
  public void failoverReplaysTheSessionValuesOnTheNextNode() throws SQLException {
    try (Connection connection = DriverManager.getConnection(clusterUrl("PASSWORD=secret;"))) {
      Statement statement = connection.createStatement();
      // NQSSetSessionValue returns the value it set; the driver has to keep it so it can be set
      // again after failover.
      assertEquals("blue", first(statement, "SELECT NQSSetSessionValue('color','blue')"));
      assertTrue(statement.executeQuery("SELECT ID FROM CUSTOMERS").next());
      // Once nodeA stops, the next query has to move to nodeB, and @color reading "blue" there
      // shows that the session value was replayed.
      nodeA.stop();
      assertEquals("blue", first(statement, "SELECT @color"));
      assertEquals(String.valueOf(nodeB.getPort()), nodePort(connection));
    }
  }

  @Test
  public void heartbeatFlagsADeadNodeAndTheNextCallFailsOverAndReplays() throws Exception {
    // Small heartbeat settings, so the stopped node can be flagged within the 10-second wait
    // below.
    try (Connection connection = DriverManager.getConnection(
        clusterUrl("PASSWORD=secret;HEARTBEATINTERVAL=1;MAXHEARTBEATATTEMPTS=1;"))) {
      Statement statement = connection.createStatement();
      assertEquals("teal", first(statement, "SELECT NQSSetSessionValue('color', 'teal')"));
      nodeA.stop();
      // Polls every 100 ms for at most 10000 ms and stops as soon as the heartbeat flag is set;
      // the assertion after the loop catches a timeout.
      long deadline = System.currentTimeMillis() + 10000;
      while (!((AnaJdbcConnection) connection).isHeartbeatDown() && System.currentTimeMillis() < deadline) {
        Thread.sleep(100);
      }
      assertTrue(((AnaJdbcConnection) connection).isHeartbeatDown());
      // The flagged node forces this call to fail over to nodeB and replay "teal" there.
      assertEquals("teal", first(statement, "SELECT @color"));
      assertEquals(String.valueOf(nodeB.getPort()), nodePort(connection));
    }
  }

  @Test
  public void badPasswordStopsWithoutTryingOtherNodes() {
    try {
      DriverManager.getConnection(clusterUrl("PASSWORD=wrong;"));
      fail("wrong password");
    } catch (SQLException e) {
      // The message is passed as the assertion text, so a failure shows what came back instead of
      // 43001.
      assertTrue(e.getMessage(), e.getMessage().contains("43001"));
    }
    // Exactly one assignment was handed out, so the driver did not ask for another node after the
    // login failed.
    assertEquals(1, controller.assignmentCount());
  }

  @Test
  public void controllersAreFoundThroughTheWebService() throws Exception {
    // The lookup service maps application "app" to the live controller first and the dead port
    // second.
    RdsWebService service = new RdsWebService(0, Map.of("app",
        List.of("localhost:" + controller.getPort(), "localhost:" + deadPort))).start();
    // The base URL has no APPLICATION_NAME; each case below either appends one or leaves it out.
    String base = "jdbc:oraclebi:OBIRDSWS=http://localhost:" + service.getPort() + "/rds;USER=admin;PASSWORD=secret;";
    try {
      try (Connection connection = DriverManager.getConnection(base + "APPLICATION_NAME=app;")) {
        assertEquals("4", first(connection.createStatement(), "SELECT CAST(COUNT(*) AS INT) FROM ORDERS"));
      }
      try {
        DriverManager.getConnection(base);
        fail("no application name");
      } catch (SQLException e) {
        assertEquals("The connection property APPLICATION_NAME is required.", e.getMessage());
      }
      try {
        // An application the service does not know yields an empty controller list, and only the
        // end of the message is checked.
        DriverManager.getConnection(base + "APPLICATION_NAME=other;");
        fail("no controllers for the application");
      } catch (SQLException e) {
        assertTrue(e.getMessage(), e.getMessage().endsWith(
            "getAllCCSNodesElement returned an empty list of cluster controllers."));
      }
    } finally {
      // Stopped in finally, so a failed assertion does not leave the service listening.
      service.stop();
    }
  }
}
