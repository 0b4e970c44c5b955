/*
 * Holds a double column value as a Double in the inherited data slot, starting at 0.0 until a
 * setter replaces it. Narrowing getters range-check before converting and throw
 * SQLException("Numeric Overflow") when the value would not fit. The int, short, byte and float
 * setters all widen their argument and pass it to setDouble. writeObject and readObject move
 * exactly eight bytes per value, because Record writes the non-null fields back to back in column
 * order with no type tags and reads them back the same way.
 */
package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

class DoubleField extends NumberField {

  public DoubleField() {
  }

  public DoubleField(double rhs) {
    super(new Double(rhs));
  }

  public byte getByte() throws SQLException {
    // The check compares the truncated long, so a fraction alone never trips it: 127.9 truncates
    // to 127 and passes, while 128.0 throws. Infinity becomes Long.MAX_VALUE and throws, and NaN
    // becomes 0 and passes.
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
    // Long.MAX_VALUE widens to 2^63 as a double, so above the range only values from about 9.3E18
    // up fail.
    if (((Number) data).doubleValue() > Long.MAX_VALUE || ((Number) data).doubleValue() < Long.MIN_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).longValue();
  }

  public float getFloat() throws SQLException {
    // Compares against the largest finite float on both sides, so 1E39 throws. NaN fails both
    // comparisons and is returned as NaN.
    if (((Number) data).doubleValue() > Float.MAX_VALUE || ((Number) data).doubleValue() < -Float.MAX_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).floatValue();
  }

  public void setInt(int rhs) {
    setDouble(rhs);
  }

  public void setShort(short rhs) {
    setDouble(rhs);
  }

  public void setByte(byte rhs) {
    setDouble(rhs);
  }

  public void setDouble(double rhs) {
    this.data = new Double(rhs);
  }

  public void setFloat(float rhs) {
    setDouble(rhs);
  }

  @Override
  void writeObject(DataOutput out) throws IOException {
    out.writeDouble(getDouble());
  }

  @Override
  void readObject(DataInput in) throws IOException {
    double db = in.readDouble();
    this.data = new Double(db);
  }

}
