package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One column value of a {@link Record}. Every getter and setter that a field type cannot serve
 * throws {@link TypeConversionError}; the subclasses override the conversions they support.
 */
abstract class Field {

  /**
   * The value held by the field; its class depends on the subclass.
   */
  Object data;

  Field() {
  }

  Field(Object data) {
    this.data = data;
  }

  /**
   * Shifts a point in time so that it shows, in the default time zone, the wall-clock time it has
   * in <tt>tz</tt>.
   */
  static long convertToTimeZone(long time, TimeZone tz) {
    return time + tz.getOffset(time) - TimeZone.getDefault().getOffset(time);
  }

  private TypeConversionError conversionError(Class castType) {
    return new TypeConversionError(getClass(), castType);
  }

  public Object getObject() throws SQLException {
    return data;
  }

  public String getString() throws SQLException {
    Object value = getObject();
    return value == null ? null : value.toString();
  }

  public boolean getBoolean() throws SQLException {
    throw conversionError(boolean.class);
  }

  public byte getByte() throws SQLException {
    throw conversionError(byte.class);
  }

  public short getShort() throws SQLException {
    throw conversionError(short.class);
  }

  public int getInt() throws SQLException {
    throw conversionError(int.class);
  }

  public long getLong() throws SQLException {
    throw conversionError(long.class);
  }

  public float getFloat() throws SQLException {
    throw conversionError(float.class);
  }

  public double getDouble() throws SQLException {
    throw conversionError(double.class);
  }

  public byte[] getBytes() throws SQLException {
    throw conversionError(byte[].class);
  }

  public Blob getBlob() throws SQLException {
    throw conversionError(Blob.class);
  }

  public InputStream getBinaryStream() throws SQLException {
    throw conversionError(InputStream.class);
  }

  public java.sql.Date getDate() throws SQLException {
    throw conversionError(java.sql.Date.class);
  }

  public Time getTime() throws SQLException {
    throw conversionError(Time.class);
  }

  public Timestamp getTimestamp() throws SQLException {
    throw conversionError(Timestamp.class);
  }

  public java.sql.Date getDate(Calendar cal) throws SQLException {
    throw conversionError(java.sql.Date.class);
  }

  public Time getTime(Calendar cal) throws SQLException {
    throw conversionError(Time.class);
  }

  public Timestamp getTimestamp(Calendar cal) throws SQLException {
    throw conversionError(Timestamp.class);
  }

  public void setInt(int rhs) throws SQLException {
    throw conversionError(int.class);
  }

  public void setShort(short rhs) throws SQLException {
    throw conversionError(short.class);
  }

  public void setByte(byte rhs) throws SQLException {
    throw conversionError(byte.class);
  }

  public void setLong(long rhs) throws SQLException {
    throw conversionError(long.class);
  }

  public void setFloat(float rhs) throws SQLException {
    throw conversionError(float.class);
  }

  public void setDouble(double rhs) throws SQLException {
    throw conversionError(double.class);
  }

  public void setString(String rhs) throws SQLException {
    throw conversionError(String.class);
  }

  public void setDate(java.sql.Date rhs) throws SQLException {
    throw conversionError(java.sql.Date.class);
  }

  public void setTime(Time rhs) throws SQLException {
    throw conversionError(Time.class);
  }

  public void setTimestamp(Timestamp rhs) throws SQLException {
    throw conversionError(Timestamp.class);
  }

  // The Calendar forms shift the value into the calendar's time zone, then set it as usual.
  public void setDate(java.sql.Date rhs, Calendar cal) throws SQLException {
    setDate(new java.sql.Date(convertToTimeZone(rhs.getTime(), cal.getTimeZone())));
  }

  public void setTime(Time rhs, Calendar cal) throws SQLException {
    setTime(new Time(convertToTimeZone(rhs.getTime(), cal.getTimeZone())));
  }

  public void setTimestamp(Timestamp rhs, Calendar cal) throws SQLException {
    setTimestamp(new Timestamp(convertToTimeZone(rhs.getTime(), cal.getTimeZone())));
  }

  /**
   * The value as a literal that can be put into SQL text.
   */
  public abstract String getSQLValueString();

  /**
   * Writes the value for {@link FileRowBuffer}; readObject must read back exactly these bytes.
   */
  void writeObject(DataOutput out) throws IOException {
    throw new IOException("not supported function");
  }

  void readObject(DataInput in) throws IOException {
    throw new IOException("not supported function");
  }
}
