/*
 * Starts a TLS QueryServer, and a ClusterController that points at it, both using a key store made
 * by the JDK's keytool in a new temporary directory. The tests then connect with SSL=true, both
 * directly and through the controller. keyPairAndTrustStore makes two identities, server and
 * other. The server presents server.p12, while the other files serve as a trust store that lacks
 * the server's certificate and as a client key store. query() logs in and checks one known row, so
 * each test gives only a URL and whether the connection must succeed.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ClusterController;
import standin.QueryServer;

/**
 * Job 12: SSL=true runs the session over TLS, with key material made here by the JDK's keytool.
 */
public class TlsJobTest {

  static File keys;
  static QueryServer server;
  static ClusterController controller;

  /**
   * Runs keytool from java.home inside the keys directory, so keys must be set first; standard
   * error is merged into the output, which becomes the failure message if the exit code is not 0.
   */
  static void keytool(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    System.arraycopy(args, 0, command, 1, args.length);
    // All output is read before waitFor, so the child process cannot block on a full pipe.
    Process process = new ProcessBuilder(command).directory(keys).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(output, 0, process.waitFor());
  }

  /** A key pair in NAME.p12 and its certificate in the trust store NAME-trust.p12. */
  static void keyPairAndTrustStore(String name) throws Exception {
    // The certificate is valid for two days and has the subject CN=localhost, and every store uses
    // the password changeit.
    keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
        "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", name + ".p12", "-storepass", "changeit");
    keytool("-exportcert", "-alias", name, "-keystore", name + ".p12", "-storepass", "changeit",
        "-file", name + ".cer");
    keytool("-importcert", "-noprompt", "-alias", name, "-file", name + ".cer", "-storetype", "PKCS12",
        "-keystore", name + "-trust.p12", "-storepass", "changeit");
  }

  @BeforeClass
  public static void startTlsServers() throws Exception {
    Class.forName("oracle.bi.jdbc.AnaJdbcDriver");
    keys = Files.createTempDirectory("tls").toFile();
    keyPairAndTrustStore("server");
    keyPairAndTrustStore("other");
    String keyStore = new File(keys, "server.p12").getPath();
    server = new QueryServer(0, Map.of("admin", "secret"), QueryServer.tls(keyStore, "changeit")).start();
    // The controller is given the server's address, so a URL that names the controller reaches the
    // same data.
    controller = new ClusterController(0, List.of("localhost:" + server.getPort()),
        QueryServer.tls(keyStore, "changeit")).start();
  }

  @AfterClass
  public static void stopTlsServers() {
    server.stop();
    controller.stop();
  }

  private static String path(String name) {
    return new File(keys, name).getPath();
  }

  private static void query(String url) throws SQLException {
    try (Connection connection = DriverManager.getConnection(url + "USER=admin;PASSWORD=secret;")) {
      ResultSet rows = connection.createStatement().executeQuery("SELECT NAME FROM CUSTOMERS WHERE ID = 2");
      assertTrue(rows.next());
      assertEquals("Grace", rows.getString(1));
      rows.close();
    }
  }

  @Test
  public void trustAnyServerConnectsDirectlyAndThroughTheController() throws SQLException {
    query("jdbc:oraclebi://localhost:" + server.getPort() + "/SSL=true;TRUSTANYSERVER=true;");
    // There is no host or port after the prefix; the controller named by PRIMARYCCS and
    // PRIMARYCCSPORT supplies the server.
    query("jdbc:oraclebi:SSL=true;TRUSTANYSERVER=true;PRIMARYCCS=localhost;PRIMARYCCSPORT=" + controller.getPort() + ";");
  }

  @Test
  public void trustStoreDecidesWhetherTheServerIsTrusted() throws SQLException {
    String base = "jdbc:oraclebi://localhost:" + server.getPort() + "/SSL=true;TRUSTANYSERVER=false;"
        + "TRUSTSTOREPASSWORD=changeit;TRUSTSTOREFILENAME=";
    query(base + path("server-trust.p12") + ";");
    try {
      // other-trust.p12 holds only the other certificate, so the server's certificate is not
      // trusted and the connection fails.
      query(base + path("other-trust.p12") + ";");
      fail("a trust store without the server's certificate");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Unable to connect"));
    }
    // the server is not trusted unless the URL says so or names a trust store that can be read
    try {
      query("jdbc:oraclebi://localhost:" + server.getPort() + "/SSL=true;");
      fail("no trust store and no TRUSTANYSERVER");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("trustFileName is not specified"));
    }
    try {
      // A trust store file that does not exist gives a "cannot be read" error, and no connection
      // is made.
      query(base + path("missing.p12") + ";");
      fail("a trust store that is not there");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("cannot be read"));
    }
  }

  @Test
  public void clientKeyStoreIsLoaded() throws SQLException {
    String base = "jdbc:oraclebi://localhost:" + server.getPort() + "/SSL=true;TRUSTANYSERVER=true;"
        + "SSLKEYSTOREFILENAME=" + path("other.p12") + ";SSLKEYSTOREPASSWORD=";
    // The client key store is opened with the given password, so a wrong password fails before any
    // query.
    query(base + "changeit;");
    try {
      query(base + "wrong;");
      fail("wrong key store password");
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("password"));
    }
  }
}
