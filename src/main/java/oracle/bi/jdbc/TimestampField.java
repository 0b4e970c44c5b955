package oracle.bi.jdbc;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * This class abstracts a SQL Timestamp value.
 */
class TimestampField extends AbstractDateField {

  public TimestampField() {
    super();
  }

  public TimestampField(Timestamp rhs) {
    super(rhs);
  }

  public TimestampField(Timestamp rhs, Calendar rhscal) {
    super(rhs, rhscal);
    // The shift keeps only millisecond precision, so the nanoseconds are set again.
    ((Timestamp)data).setNanos(rhs.getNanos());
  }

  public Object getObject() {
    return getTimestamp();
  }

  public String getSQLValueString() {
    return "TIMESTAMP'" + getTimestamp() + "'";
  }
}
