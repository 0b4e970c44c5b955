/*
 * Connects to the query server through DriverManager, runs one query and prints each row as
 * label=value pairs joined by " | ", then lists the table names the driver's metadata reports for
 * schema PUBLIC.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Example of the driver: connects, runs a query, prints its rows and reads one piece of
 * metadata. Arguments: host:port user password [sql].
 */
public class DriverExample {
  public static void main(String[] args) throws Exception {
    // Loads the driver class by name before DriverManager is asked for a connection.
    Class.forName("oracle.bi.jdbc.AnaJdbcDriver");
    String url = "jdbc:oraclebi://" + args[0] + "/USER=" + args[1] + ";PASSWORD=" + args[2] + ";";
    // Without a fourth argument the built-in CUSTOMERS query runs instead.
    String sql = args.length > 3 ? args[3] : "SELECT ID, NAME, CITY, BALANCE, SINCE FROM CUSTOMERS ORDER BY ID";
    // Try-with-resources closes the result set, statement and connection in reverse order, even
    // when printing fails.
    try (Connection connection = DriverManager.getConnection(url);
         Statement statement = connection.createStatement();
         ResultSet rows = statement.executeQuery(sql)) {
      ResultSetMetaData columns = rows.getMetaData();
      while (rows.next()) {
        StringBuilder line = new StringBuilder();
        // JDBC column indices start at 1, so the loop runs from 1 to the column count inclusive.
        for (int i = 1; i <= columns.getColumnCount(); i++) {
          line.append(i > 1 ? " | " : "").append(columns.getColumnLabel(i)).append('=').append(rows.getString(i));
        }
        System.out.println(line);
      }
      DatabaseMetaData metaData = connection.getMetaData();
      System.out.println("Tables:");
      // The null type filter reaches the driver's getTables as null, and "%" matches every table
      // name.
      try (ResultSet tables = metaData.getTables(null, "PUBLIC", "%", null)) {
        while (tables.next()) {
          System.out.println("  " + tables.getString("TABLE_NAME"));
        }
      }
    }
  }
}
