/*
 * Keeps a date or time value as a java.util.Date in the inherited data field and converts it for
 * the JDBC getters and setters. Getters build new java.sql Date, Time or Timestamp objects from
 * its millisecond value. The Calendar variants shift that value through convertToTimeZone, using
 * the calendar's zone. Values are written and read as one long of milliseconds.
 */
package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

abstract class AbstractDateField extends Field {

  protected AbstractDateField() {}
  
  protected AbstractDateField(Date dt) {
    super(dt);
  }
  
  /**
   * Shifts a copy of the caller's Date object, so the caller's own object keeps its time.
   */
  protected AbstractDateField(Date dt, Calendar cal) {
    super(dt.clone());
    ((Date)data).setTime(convertToTimeZone(dt.getTime(), cal.getTimeZone()));
  }
  @Override
  public java.sql.Date getDate() throws TypeConversionError {
    return new java.sql.Date(((Date)data).getTime());    
  }
  @Override
  public Time getTime() throws TypeConversionError {
    return new Time(((Date)data).getTime());    
  }
  @Override
  public Timestamp getTimestamp() {
    Timestamp ts = new Timestamp(((Date)data).getTime());
    // A stored Timestamp keeps its nanoseconds below the millisecond.
    if (data instanceof Timestamp)
      ts.setNanos(((Timestamp)data).getNanos());
    return ts;
  }
  @Override
  public java.sql.Date getDate(Calendar cal) throws TypeConversionError {
    // Each Calendar getter starts from getTimestamp and converts its milliseconds with the
    // calendar's zone; the shifted value is a new object and data is left as it was.
    Timestamp ts = getTimestamp();
    return ts==null ? null : new java.sql.Date(convertToTimeZone(ts.getTime(), cal.getTimeZone()));
  }
  @Override
  public Time getTime(Calendar cal) throws TypeConversionError {
    Timestamp ts = getTimestamp();
    return ts==null ? null : new Time(convertToTimeZone(ts.getTime(), cal.getTimeZone()));
  }
  @Override
  public Timestamp getTimestamp(Calendar cal) throws TypeConversionError {
    Timestamp ts = getTimestamp();
    return ts==null ? null : new Timestamp(convertToTimeZone(ts.getTime(), cal.getTimeZone()));
  }
  
  @Override
  void writeObject(DataOutput out) throws IOException {
    // Only the millisecond count is written, so nanoseconds below the millisecond are lost;
    // readObject restores a plain Date, not a Timestamp.
    out.writeLong(((Date)data).getTime());
  }
  @Override
  void readObject(DataInput in) throws IOException {
    long ts = in.readLong();
    data = new Date(ts);
  }

  @Override
  public void setDate(java.sql.Date rhs) throws TypeConversionError {
    // Each setter stores a new plain Date of the value's milliseconds, so data holds no reference
    // to the caller's object, and setTimestamp drops nanoseconds below the millisecond.
    data = new Date(rhs.getTime());    
  }
  @Override
  public void setTime(Time rhs) throws TypeConversionError {
    data = new Date(rhs.getTime());    
  }
  @Override
  public void setTimestamp(Timestamp rhs) throws TypeConversionError {
    data = new Date(rhs.getTime());    
  }
}
