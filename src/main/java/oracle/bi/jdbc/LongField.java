/*
 * Every setter ends in setLong, and writeObject and readObject move eight bytes so that Record can
 * read the non-null fields back in column order.
 */
package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Holds a Long; narrowing getters throw when the value lies outside the target type's range.
 */
class LongField extends NumberField {

  public LongField() {
  }

  public LongField(long rhs) {
    super(new Long(rhs));
  }

  /**
   * Returns the stored value unchanged, so unlike the narrowing getters it never throws.
   */
  public long getLong() {
    return ((Number) data).longValue();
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

  public void setInt(int rhs) {
    setLong(rhs);
  }

  public void setShort(short rhs) {
    setLong(rhs);
  }

  public void setByte(byte rhs) {
    setLong(rhs);
  }

  /**
   * The cast drops any fraction toward zero and saturates out-of-range values: 2.9 becomes 2, 1E20
   * becomes Long.MAX_VALUE, and NaN becomes 0.
   */
  public void setDouble(double rhs) {
    // TBD Should we throw SQLException?
    setLong((long) rhs);
  }

  /**
   * Uses the same truncating, saturating cast as setDouble, starting from a float.
   */
  public void setFloat(float rhs) {
    // TBD Should we throw SQLException?
    setLong((long) rhs);
  }

  public void setLong(long rhs) {
    this.data = new Long(rhs);
  }

  @Override
  void writeObject(DataOutput out) throws IOException {
    out.writeLong(getLong());
  }

  @Override
  void readObject(DataInput in) throws IOException {
    // readLong consumes the eight bytes that writeLong produced, so reading must start at a value
    // boundary.
    long lng = in.readLong();
    this.data = new Long(lng);
  }

}
