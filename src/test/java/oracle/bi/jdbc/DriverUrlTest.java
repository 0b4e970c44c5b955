/*
 * Checks how AnaJdbcDriver turns a jdbc:oraclebi URL and a Properties object into typed connection
 * properties. It covers the merge and its precedence, the values that are refused with an exact
 * message, and the values that are replaced by defaults. It also checks that LOGLEVEL reaches the
 * driver's logger even when connect fails.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class DriverUrlTest {

  /**
   * JUnit creates a new test instance for each test method, so each test gets its own driver.
   */
  private final AnaJdbcDriver driver = new AnaJdbcDriver();

  @Test
  public void hostPortAndPropertiesComeFromTheUrlAndTheInfo() throws SQLException {
    Properties info = new Properties();
    // Keys in info are matched regardless of case, so they come out as PASSWORD and
    // TRUSTANYSERVER, and the info password overrides the URL's PASSWORD=x.
    info.put("password", "fromInfo");
    info.put("TrustAnyServer", "true");
    info.put("HEARTBEATINTERVAL", "5");
    Properties props = driver.parseURL(
        "jdbc:oraclebi://db.example:9811/USER=ann;PASSWORD=x;CATALOG=Sales;SSL=true;MAXRPCCLIENTCOUNT=7;", info);
    assertEquals("db.example", props.get("HOST"));
    // Values come back typed: PORT and integer properties as Integer, flags as Boolean.
    assertEquals(9811, props.get("PORT"));
    assertEquals("ann", props.get("USER"));
    assertEquals("fromInfo", props.get("PASSWORD"));
    assertEquals("Sales", props.get("CATALOG"));
    assertEquals(Boolean.TRUE, props.get("SSL"));
    assertEquals(7, props.get("MAXRPCCLIENTCOUNT"));
    assertEquals(Boolean.TRUE, props.get("TRUSTANYSERVER"));
    assertEquals(5, props.get("HEARTBEATINTERVAL"));
    // A URL with a different prefix gives null rather than an exception.
    assertNull(driver.parseURL("jdbc:other://h:1/", new Properties()));
  }

  @Test
  public void badValuesAreRefusedOrReplacedByDefaults() throws SQLException {
    try {
      driver.parseURL("jdbc:oraclebi://h:1/HEARTBEATINTERVAL=soon;", new Properties());
      fail("an integer property that is not one");
    } catch (SQLException e) {
      assertEquals("The value of HEARTBEATINTERVAL must be an integer.", e.getMessage());
    }
    try {
      driver.parseURL("jdbc:oraclebi://h:1/COLOUR=red;", new Properties());
      fail("unsupported property");
    } catch (SQLException e) {
      assertEquals("Unsupported property COLOUR", e.getMessage());
    }
    Properties props = driver.parseURL(
        "jdbc:oraclebi://h:1/TRUSTANYSERVER=maybe;MAXHEARTBEATATTEMPTS=0;PRIMARYCCSPORT=;", new Properties());
    assertEquals(Boolean.FALSE, props.get("TRUSTANYSERVER"));
    assertEquals(3, props.get("MAXHEARTBEATATTEMPTS"));
    assertEquals(9706, props.get("PRIMARYCCSPORT"));
    assertEquals(Level.WARNING, props.get("LOGLEVEL"));
  }

  @Test
  public void logLevelReachesTheDriverLogger() throws SQLException {
    Logger logger = Logger.getLogger(AnaJdbcDriver.class.getName());
    // The logger is shared across the JVM, so its level is saved here and restored in finally.
    Level before = logger.getLevel();
    try {
      // No USER is given, so connect fails on the credential check, but by then LOGLEVEL=FINE has
      // already been applied to the logger.
      driver.connect("jdbc:oraclebi://localhost:1/LOGLEVEL=FINE;", new Properties());
      fail("no user given");
    } catch (SQLException e) {
      assertTrue(e.getMessage().startsWith("Either USER or PASSWORD"));
    } finally {
      assertEquals(Level.FINE, logger.getLevel());
      logger.setLevel(before);
    }
  }
}
