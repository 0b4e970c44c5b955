/*
 * Wraps a SQL time of day; getObject returns it as a Time and the SQL form is a TIME'hh:mm:ss'
 * literal.
 */
package oracle.bi.jdbc;

import java.sql.Time;
import java.util.Calendar;

/**
 * This class abstracts a SQL Time value.
 */
class TimeField extends AbstractDateField {

  public TimeField() {
    super();
  }

  public TimeField(Time rhs) {
    super(rhs);
  }

  public TimeField(Time rhs, Calendar rhscal) {
    // A copy of the caller's Time is stored, not the caller's object itself.
    super(new Time(rhs.getTime()), rhscal);
  }

  public Object getObject() throws TypeConversionError {
    return getTime();
  }

  public String getSQLValueString() {
    return "TIME'" + new Time(((java.util.Date) data).getTime()) + "'";
  }
}
