/*
 * Holds a float column value as a Float, though a new field starts from the Double zero that
 * NumberField supplies until a setter replaces it. getFloat never throws, the narrowing getters
 * range-check, and every setter passes its value to setFloat. Serialization writes and reads four
 * bytes per value.
 */
package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

class FloatField extends NumberField {

  public FloatField() {
  }

  public FloatField(float rhs) {
    super(new Float(rhs));
  }

  public float getFloat() {
    return ((Number) data).floatValue();
  }

  public byte getByte() throws SQLException {
    if (((Number) data).longValue() > Byte.MAX_VALUE || ((Number) data).longValue() < Byte.MIN_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).byteValue();
  }

  public short getShort() throws SQLException {
    if (((Number) data).longValue() > Short.MAX_VALUE || ((Number) data).longValue() < Short.MIN_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).shortValue();
  }

  public int getInt() throws SQLException {
    if (((Number) data).longValue() > Integer.MAX_VALUE || ((Number) data).longValue() < Integer.MIN_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).intValue();
  }

  public long getLong() throws SQLException {
    // A float can reach about 3.4E38, so a large finite value such as 1E20 exceeds Long.MAX_VALUE
    // and throws.
    if (((Number) data).doubleValue() > Long.MAX_VALUE || ((Number) data).doubleValue() < Long.MIN_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).longValue();
  }

  public void setInt(int rhs) {
    setFloat(rhs);
  }

  public void setShort(short rhs) {
    setFloat(rhs);
  }

  public void setByte(byte rhs) {
    setFloat(rhs);
  }

  /**
   * Narrowing to float rounds to the nearest float and turns doubles beyond about 3.4E38 into
   * infinity, without an exception.
   */
  public void setDouble(double rhs) {
    //TBD Should we throw SQLException?
    setFloat((float) rhs);
  }

  public void setFloat(float rhs) {
    this.data = new Float(rhs);
  }

  /**
   * Longs above 2^24 may not be exact as a float: 16777217 is stored as 16777216.
   */
  public void setLong(long rhs) {
    setFloat(rhs);
  }

  @Override
  void writeObject(DataOutput out) throws IOException {
    out.writeFloat(getFloat());
  }

  @Override
  void readObject(DataInput in) throws IOException {
    float fl = in.readFloat();
    this.data = new Float(fl);
  }

}
