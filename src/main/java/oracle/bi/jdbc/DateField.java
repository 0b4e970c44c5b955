/*
 * Holds a SQL date as a Field value: getObject returns it via getDate, and getSQLValueString
 * renders it as a DATE literal.
 */
package oracle.bi.jdbc;

import java.sql.Date;
import java.util.Calendar;

/**
 * This class abstracts a SQL Date value.
 */
class DateField extends AbstractDateField {

  public DateField() {
    super();
  }

  public DateField(Date rhs) {
    super(rhs);
  }

  public DateField(Date rhs, Calendar rhscal) {
    // The incoming date is copied first, so the caller's mutable Date is not shared with this
    // field.
    super(new Date(rhs.getTime()), rhscal);
  }

  public Object getObject() throws TypeConversionError {
    return getDate();
  }

  public String getSQLValueString() {
    // The stored value is rewrapped as java.sql.Date so its yyyy-mm-dd form goes into the literal.
    return "DATE'" + new Date(((java.util.Date) data).getTime()) + "'";
  }
}
