/*
 * A savepoint stub whose id is always 0 and whose name is always null.
 */
package oracle.bi.jdbc;

import java.sql.SQLException;
import java.sql.Savepoint;

public class AnaJdbcSavepoint implements Savepoint {

	public int getSavepointId() throws SQLException {
		return 0;
	}

	public String getSavepointName() throws SQLException {
		return null;
	}

}
