/*
 * Drives the driver through java.sql.DriverManager against one QueryServer, started for the whole
 * class with the login admin/secret. Setup loads the driver class, starts the server and builds
 * the base URL from the port the server reports. Each test then opens its own connection, through
 * connect() or a URL of its own, and column() drains and closes a result set. The tests cover
 * logins, column getters and metadata, binary values, server errors, statement limits, scrolling,
 * and the parameters of prepared and callable statements, all against the CUSTOMERS and ORDERS
 * rows the server returns.
 */
package oracle.bi.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.net.ServerSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.QueryServer;

/**
 * Jobs 1 to 6 of the driver, through DriverManager against the query-server stand-in.
 */
public class QueryJobsTest {

  /**
   * Shared by every test in the class; set in startServer and stopped in stopServer.
   */
  static QueryServer server;
  static String url;

  @BeforeClass
  public static void startServer() throws Exception {
    // Loads the driver class before any DriverManager call.
    Class.forName("oracle.bi.jdbc.AnaJdbcDriver");
    // Port 0 is passed and the URL below is built from getPort(), so the tests use whatever port
    // the server reports.
    server = new QueryServer(0, Map.of("admin", "secret"), ServerSocketFactory.getDefault()).start();
    // Connection options go after the slash as NAME=value pairs, each ended by a semicolon, which
    // is how connect() appends them.
    url = "jdbc:oraclebi://localhost:" + server.getPort() + "/";
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  static Connection connect() throws SQLException {
    return DriverManager.getConnection(url + "USER=admin;PASSWORD=secret;");
  }

  /**
   * Reads the named column from each remaining row as a string, then closes the result set, so a
   * result can go through this only once.
   */
  static List<String> column(ResultSet rows, String name) throws SQLException {
    List<String> values = new ArrayList<>();
    while (rows.next()) {
      values.add(rows.getString(name));
    }
    rows.close();
    return values;
  }

  @Test
  public void connectWithUrlOrPropertiesAndRefuseBadLogins() throws SQLException {
    Properties info = new Properties();
    info.put("USER", "admin");
    info.put("PASSWORD", "secret");
    // USER and PASSWORD come from the Properties and CATALOG comes from the URL, so both sources
    // must be merged for the login and the catalog to work.
    try (Connection byProperties = DriverManager.getConnection(url + "CATALOG=PUBLIC;", info)) {
      assertEquals("PUBLIC", byProperties.getCatalog());
    }
    try {
      DriverManager.getConnection(url + "USER=admin;PASSWORD=wrong;");
      fail("wrong password");
    } catch (SQLException e) {
      // A refused password must bring the server's code 43001 into the message.
      assertTrue(e.getMessage(), e.getMessage().contains("43001"));
    }
    try {
      // With no USER at all, the driver's own message is expected instead of a server error.
      DriverManager.getConnection(url + "PASSWORD=secret;");
      fail("missing USER");
    } catch (SQLException e) {
      assertTrue(e.getMessage().startsWith("Either USER or PASSWORD"));
    }
  }

  @Test
  public void queryReadsEveryColumnTypeThroughItsGetters() throws SQLException {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      ResultSet rows = statement.executeQuery(
          "SELECT ID, NAME, CITY, BALANCE, RATING, ACTIVE, SINCE, OPENS, LAST_VISIT, "
              + "CAST(ID AS SMALLINT) S, CAST(ID AS TINYINT) B FROM CUSTOMERS ORDER BY ID");
      ResultSetMetaData meta = rows.getMetaData();
      // Eleven columns: the nine named ones plus the two casts S and B.
      assertEquals(11, meta.getColumnCount());
      assertEquals("NAME", meta.getColumnName(2));
      assertEquals(Types.VARCHAR, meta.getColumnType(2));
      // NAME is reported as never null, unlike CITY, which is null in the third row.
      assertEquals(ResultSetMetaData.columnNoNulls, meta.isNullable(2));
      assertEquals(Types.INTEGER, meta.getColumnType(1));
      assertEquals(Types.DOUBLE, meta.getColumnType(4));
      assertEquals(Types.DATE, meta.getColumnType(7));
      assertEquals(Types.TIMESTAMP, meta.getColumnType(9));

      assertTrue(rows.next());
      assertEquals(1, rows.getInt("ID"));
      assertEquals(1L, rows.getLong(1));
      assertEquals("Ada", rows.getString(2));
      assertEquals("London", rows.getObject("CITY"));
      assertEquals(1200.5, rows.getDouble(4), 0.0);
      assertEquals(4.5f, rows.getFloat(5), 0.0f);
      assertTrue(rows.getBoolean(6));
      assertEquals(Date.valueOf("2020-01-15"), rows.getDate(7));
      assertEquals(Time.valueOf("09:00:00"), rows.getTime(8));
      assertEquals(Timestamp.valueOf("2024-03-01 10:15:30.123"), rows.getTimestamp(9));
      assertEquals((short) 1, rows.getShort(10));
      assertEquals((byte) 1, rows.getByte(11));
      // Lookup by name ignores case: "last_visit" finds LAST_VISIT at index 9.
      assertEquals(9, rows.findColumn("last_visit"));
      Calendar plusTwo = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
      // With a GMT+02:00 calendar, the stored 10:15:30.123 is expected two hours later, at
      // 12:15:30.123; the date and time below move by the same 7200000 ms.
      assertEquals(Timestamp.valueOf("2024-03-01 12:15:30.123"), rows.getTimestamp(9, plusTwo));
      assertEquals(Date.valueOf("2020-01-15").getTime() + 7200000L, rows.getDate(7, plusTwo).getTime());
      assertEquals(Time.valueOf("11:00:00"), rows.getTime(8, plusTwo));
      try {
        // Reading a VARCHAR as bytes throws the driver's TypeConversionError.
        rows.getBytes(2);
        fail("a string column has no bytes");
      } catch (TypeConversionError expected) {
      }

      assertTrue(rows.next());
      assertTrue(rows.next());
      // Two more next calls reach the third row, where CITY and LAST_VISIT are null; wasNull
      // reports on the most recent getter only.
      assertNull(rows.getString("CITY"));
      assertTrue(rows.wasNull());
      // A null DOUBLE reads as 0.0 from the primitive getter.
      assertEquals(0.0, rows.getDouble("BALANCE"), 0.0);
      assertNull(rows.getTimestamp("LAST_VISIT"));
      assertFalse(rows.getBoolean("ACTIVE"));
      // ACTIVE holds a real false, not a null, so wasNull turns false again after this read.
      assertFalse(rows.wasNull());
      assertTrue(rows.next());
      // There are four customer rows, so the fifth next returns false.
      assertFalse(rows.next());
      rows.close();
    }
  }

  @Test
  public void binaryColumnsReadAsBytesBlobAndStream() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      ResultSet rows = statement.executeQuery("SELECT BARCODE FROM ORDERS ORDER BY ID");
      assertEquals(Types.VARBINARY, rows.getMetaData().getColumnType(1));
      assertTrue(rows.next());
      assertArrayEquals(new byte[] { 10, 11, 12 }, rows.getBytes(1));
      assertArrayEquals(new byte[] { 10, 11, 12 }, (byte[]) rows.getObject(1));
      // Blob positions start at 1: getBytes(1, 2) gives the first two bytes, and getBytes(2, 5)
      // asks for five bytes from the second but gets only the two that remain.
      assertArrayEquals(new byte[] { 10, 11 }, rows.getBlob(1).getBytes(1, 2));
      assertArrayEquals(new byte[] { 11, 12 }, rows.getBlob(1).getBytes(2, 5));
      assertTrue(rows.next());
      assertEquals(1, rows.getBlob("BARCODE").length());
      assertTrue(rows.next());
      // The third order's barcode is null, so the stream getter returns null, not an empty stream.
      assertNull(rows.getBinaryStream(1));
      assertTrue(rows.next());
      InputStream stream = rows.getBinaryStream(1);
      // Bytes come back unsigned: 0xFF reads as 255, then 0, then -1 at the end of the two-byte
      // value.
      assertEquals(0xFF, stream.read());
      assertEquals(0, stream.read());
      assertEquals(-1, stream.read());
      rows.close();
    }
  }

  @Test
  public void badSqlCarriesTheServersMessage() throws SQLException {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      try {
        statement.executeQuery("SELECT * FROM NO_SUCH_TABLE");
        fail("bad SQL");
      } catch (SQLException e) {
        // The server's error text names the unknown table.
        assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
      }
      // The same statement still runs after a failed query.
      ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM ORDERS");
      assertTrue(rows.next());
      assertEquals(4, rows.getInt(1));
    }
  }

  @Test
  public void statementLimitsAndReuse() throws SQLException {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.setMaxRows(2);
      statement.setMaxFieldSize(3);
      statement.setFetchSize(1);
      statement.setQueryTimeout(5);
      // At most two rows come back, and each value is cut to three characters, so "Grace" becomes
      // "Gra".
      assertEquals(List.of("Ada", "Gra"), column(statement.executeQuery(
          "SELECT NAME FROM CUSTOMERS ORDER BY ID"), "NAME"));
      // Zero lifts each limit again, so the next query returns all four items in full.
      statement.setMaxRows(0);
      statement.setMaxFieldSize(0);
      statement.setFetchSize(0);
      assertEquals(List.of("Analytical engine", "Punched cards", "Compiler", "Book"), column(
          statement.executeQuery("SELECT ITEM FROM ORDERS ORDER BY ID"), "ITEM"));
      // Running another query on the same statement closes this still-open result set.
      ResultSet open = statement.executeQuery("SELECT ID FROM ORDERS");
      assertTrue(open.next());
      assertEquals(List.of("Ada", "Grace", "Edsger", "Barbara"), column(
          statement.executeQuery("SELECT NAME FROM CUSTOMERS ORDER BY ID"), "NAME"));
      assertTrue(open.isClosed());
      // cancel() with no query running is expected not to throw.
      statement.cancel();
      statement.close();
      assertTrue(statement.isClosed());
      Statement unused = connection.createStatement();
      unused.close();
      assertTrue(unused.isClosed());
      try {
        // The statement is closed by this point, and the test expects SQLException for -1.
        statement.setMaxRows(-1);
        fail("negative max rows");
      } catch (SQLException expected) {
      }
    }
  }

  @Test
  public void scrollableResultsMoveBothWays() throws SQLException {
    try (Connection connection = connect()) {
      Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
          ResultSet.CONCUR_READ_ONLY);
      ResultSet rows = statement.executeQuery("SELECT ID, NAME, SINCE FROM CUSTOMERS ORDER BY ID");
      // A new scrollable result starts before the first row.
      assertTrue(rows.isBeforeFirst());
      assertTrue(rows.last());
      assertEquals(4, rows.getRow());
      assertTrue(rows.isLast());
      assertEquals("Barbara", rows.getString("NAME"));
      assertNull(rows.getDate("SINCE"));
      assertTrue(rows.previous());
      assertEquals(3, rows.getInt(1));
      // A negative position counts from the end, so -4 of four rows is the first row.
      assertTrue(rows.absolute(-4));
      assertTrue(rows.isFirst());
      assertEquals(Date.valueOf("2020-01-15"), rows.getDate("SINCE"));
      // Moving two rows forward from row 1 lands on row 3, Edsger.
      assertTrue(rows.relative(2));
      assertEquals("Edsger", rows.getString(2));
      assertTrue(rows.first());
      assertEquals("Ada", rows.getString(2));
      rows.afterLast();
      assertTrue(rows.isAfterLast());
      // Position 9 lies past the four rows, so absolute returns false.
      assertFalse(rows.absolute(9));
      rows.beforeFirst();
      assertTrue(rows.next());
      assertEquals(1, rows.getRow());
      rows.close();

      ResultSet prepared = connection.prepareStatement("SELECT NAME FROM CUSTOMERS ORDER BY ID",
          ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery();
      assertTrue(prepared.first());
      assertEquals("Ada", prepared.getString(1));
      assertTrue(prepared.last());
      prepared.close();

      // A statement made without arguments is forward-only, so scrolling calls are refused with
      // the message below.
      ResultSet forward = connection.createStatement().executeQuery("SELECT ID FROM CUSTOMERS");
      try {
        forward.absolute(2);
        fail("forward-only result sets do not scroll");
      } catch (SQLException e) {
        assertEquals("Invalid operation on a forward-only resultset.", e.getMessage());
      }
      try {
        forward.previous();
        fail("forward-only result sets do not scroll");
      } catch (SQLException expected) {
      }
    }
  }

  @Test
  public void preparedStatementsPutTheirValuesIntoTheText() throws SQLException {
    try (Connection connection = connect()) {
      PreparedStatement statement = connection.prepareStatement(
          "SELECT NAME FROM CUSTOMERS WHERE ID >= ? AND (CITY = ? OR CITY IS NULL) "
              + "AND SINCE < ? AND BALANCE < ? ORDER BY ID");
      ParameterMetaData parameters = statement.getParameterMetaData();
      // Counts the four ? markers in the text.
      assertEquals(4, parameters.getParameterCount());
      assertEquals(ParameterMetaData.parameterNullable, parameters.isNullable(2));
      assertEquals(1, statement.getMetaData().getColumnCount());
      statement.setInt(1, 1);
      statement.setString(2, "London");
      statement.setDate(3, Date.valueOf("2021-01-01"));
      statement.setDouble(4, 5000.0);
      // Only Ada has an ID of at least 1, a city that is London or null, a start date before
      // 2021-01-01 and a balance below 5000.
      assertEquals(List.of("Ada"), column(statement.executeQuery(), "NAME"));

      // The quote in O'Hare must not break the statement text; no customer has that city, so no
      // row comes back.
      statement.setObject(2, "O'Hare");
      statement.setNull(4, Types.DOUBLE);
      assertEquals(List.of(), column(statement.executeQuery(), "NAME"));
      statement.setObject(2, "London");
      // BALANCE < NULL is never true, so even London matches no row while parameter 4 stays null.
      assertEquals(List.of(), column(statement.executeQuery(), "NAME")); // BALANCE < null

      // clearParameters unbinds every value, so execution fails and names the first unbound index.
      statement.clearParameters();
      try {
        statement.executeQuery();
        fail("unbound parameter");
      } catch (SQLException e) {
        assertEquals("Parameter 1 is not bound", e.getMessage());
      }

      PreparedStatement typed = connection.prepareStatement(
          "SELECT COUNT(*) FROM CUSTOMERS WHERE ID <> ? AND ID <> ? AND ID <> ? AND RATING < ? "
              + "AND OPENS < ? AND LAST_VISIT > ? AND CAST(ACTIVE AS INT) = ? AND BALANCE < ?");
      typed.setLong(1, 10L);
      typed.setShort(2, (short) 11);
      typed.setByte(3, (byte) 12);
      typed.setFloat(4, 9.5f);
      typed.setTime(5, Time.valueOf("12:00:00"));
      typed.setTimestamp(6, Timestamp.valueOf("2020-01-01 00:00:00"));
      typed.setBoolean(7, true);
      typed.setObject(8, Double.valueOf(1e6));
      // Each typed setter binds a value that the server compares; two customers pass all eight
      // conditions.
      ResultSet count = typed.executeQuery();
      assertTrue(count.next());
      assertEquals(2, count.getInt(1));
      count.close();
      Timestamp visit = Timestamp.valueOf("2024-03-01 06:15:30");
      // The GMT-06:00 calendar changes the bound instant, so only one customer matches, and the
      // caller's Timestamp keeps its value, as checked below.
      typed.setTimestamp(6, visit, Calendar.getInstance(TimeZone.getTimeZone("GMT-06:00")));
      count = typed.executeQuery();
      assertTrue(count.next());
      assertEquals(1, count.getInt(1));
      assertEquals(Timestamp.valueOf("2024-03-01 06:15:30"), visit);

      // A ? placed before a trailing -- comment is still bound.
      PreparedStatement commented = connection.prepareStatement(
          "SELECT NAME FROM CUSTOMERS WHERE ID = ? -- which one?");
      commented.setInt(1, 2);
      assertEquals(List.of("Grace"), column(commented.executeQuery(), "NAME"));
    }
  }

  @Test
  public void reExecutionClosesTheOpenResultSet() throws SQLException {
    try (Connection connection = connect()) {
      PreparedStatement statement = connection.prepareStatement(
          "SELECT ID, NAME FROM CUSTOMERS WHERE NAME <> ? AND ID > ? ORDER BY ID");
      // The apostrophe in "It's" is bound as part of the value.
      statement.setString(1, "It's");
      statement.setInt(2, 1);
      ResultSet first = statement.executeQuery();
      while (first.next()) {
      }
      statement.setString(1, "Edsger");
      statement.setLong(2, 0L);
      // Re-executing with new values closes the first result set; NAME <> Edsger and ID > 0 leaves
      // Ada, Grace and Barbara.
      assertEquals(List.of("Ada", "Grace", "Barbara"), column(statement.executeQuery(), "NAME"));
      assertTrue(first.isClosed());

      PreparedStatement plain = connection.prepareStatement("SELECT NAME FROM CUSTOMERS WHERE ID = 1");
      // A statement with no markers can run again while its earlier result is left open, and the
      // second run still returns Ada.
      assertTrue(plain.executeQuery().next());
      assertEquals(List.of("Ada"), column(plain.executeQuery(), "NAME"));

      CallableStatement call = connection.prepareCall("SELECT NAME FROM CUSTOMERS WHERE ID = ?");
      call.setInt(1, 2);
      assertTrue(call.executeQuery().next());
      // The parameter is bound again before the second run.
      call.setInt(1, 2);
      assertEquals(List.of("Grace"), column(call.executeQuery(), "NAME"));
    }
  }

  @Test
  public void callableStatementsSendTheParamRecord() throws SQLException {
    try (Connection connection = connect()) {
      // A call name with four string arguments: catalog null, schema PUBLIC, table pattern ORD%
      // and type list null; only ORDERS matches.
      CallableStatement tables = connection.prepareCall("getTables");
      tables.setString(1, null);
      tables.setString(2, "PUBLIC");
      tables.setString(3, "ORD%");
      tables.setString(4, null);
      assertEquals(List.of("ORDERS"), column(tables.executeQuery(), "TABLE_NAME"));

      CallableStatement query = connection.prepareCall(
          "SELECT NAME FROM CUSTOMERS WHERE ID > ? AND CITY <> ? AND LAST_VISIT = ? AND SINCE > ?");
      query.setInt(1, 1);
      query.setString(2, "Paris");
      query.setTimestamp(3, Timestamp.valueOf("2024-02-11 16:45:00.25"));
      query.setDate(4, Date.valueOf("2021-06-29"));
      // execute() returns true because the call produced a result set, which is then read through
      // getResultSet.
      assertTrue(query.execute());
      assertEquals(List.of("Grace"), column(query.getResultSet(), "NAME"));
    }
  }
}
