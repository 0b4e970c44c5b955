/*
 * Stand-in for the JDK's old JDBC-ODBC bridge driver, which Java 8 and later no longer have. JDBCCmd
 * only loads it by name; no bridge is rebuilt here, and this class does nothing.
 */
package sun.jdbc.odbc;

public class JdbcOdbcDriver {
}
