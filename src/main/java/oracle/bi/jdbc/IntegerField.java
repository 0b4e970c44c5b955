/*
 * Holds an int column value as an Integer, with range-checked getByte and getShort, and setters
 * that all end in setInt; writeObject and readObject move four bytes per value.
 */
package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

class IntegerField extends NumberField {

  public IntegerField() {
  }

  public IntegerField(int rhs) {
    super(new Integer(rhs));
  }

  public int getInt() {
    return ((Number) data).intValue();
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

  public void setInt(int rhs) {
    this.data = new Integer(rhs);
  }

  public void setShort(short rhs) {
    setInt(rhs);
  }

  public void setByte(byte rhs) {
    setInt(rhs);
  }

  /**
   * The cast truncates toward zero and saturates: -2.7 becomes -2, 3E9 becomes Integer.MAX_VALUE,
   * and NaN becomes 0. setFloat uses the same cast.
   */
  public void setDouble(double rhs) {
    //TBD Should we throw SQLException?
    setInt((int) rhs);
  }

  public void setFloat(float rhs) {
    setInt((int) rhs);
  }

  /**
   * The cast keeps only the low 32 bits, so 4294967297L is stored as 1.
   */
  public void setLong(long rhs) {
    setInt((int) rhs);
  }

  @Override
  void writeObject(DataOutput out) throws IOException {
    out.writeInt(getInt());
  }

  @Override
  void readObject(DataInput in) throws IOException {
    int value = in.readInt();
    this.data = new Integer(value);
  }

}
