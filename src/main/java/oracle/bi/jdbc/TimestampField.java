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
    // The copy keeps only millisecond precision, so nanos of 123456789 become 123000000.
    super(new Timestamp(rhs.getTime()), rhscal);
  }

  public Object getObject() {
    return getTimestamp();
  }

  public String getSQLValueString() {
    return "TIMESTAMP'" + getTimestamp() + "'";
  }
}
