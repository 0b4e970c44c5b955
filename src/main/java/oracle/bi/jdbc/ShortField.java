/*
 * Holds a short column value as a Short; getByte is range-checked, the other setters narrow their
 * value and pass it to setShort, and serialization uses two bytes per value.
 */
package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

class ShortField extends NumberField {

  public ShortField() {
  }

  public ShortField(short rhs) {
    super(new Short(rhs));
  }

  public short getShort() {
    return ((Number) data).shortValue();
  }

  public byte getByte() throws SQLException {
    if (((Number) data).longValue() > Byte.MAX_VALUE || ((Number) data).longValue() < Byte.MIN_VALUE) {
      throw new SQLException("Numeric Overflow");
    }

    return ((Number) data).byteValue();
  }

  /**
   * The cast keeps the low 16 bits without any check: 70000 is stored as 4464 (70000 - 65536).
   * setLong behaves the same way.
   */
  public void setInt(int rhs) {
    setShort((short) rhs);
  }

  public void setShort(short rhs) {
    this.data = new Short(rhs);
  }

  public void setLong(long rhs) {
    setShort((short) rhs);
  }

  public void setByte(byte rhs) {
    setShort(rhs);
  }

  /**
   * The double first converts to int, truncating and saturating, and then keeps the low 16 bits:
   * 70000.9 becomes 4464.
   */
  public void setDouble(double rhs) {
    // TBD Should we throw SQLException?
    setShort((short) rhs);
  }

  public void setFloat(float rhs) {
    // TBD Should we throw SQLException?
    setShort((short) rhs);
  }

  @Override
  void writeObject(DataOutput out) throws IOException {
    out.writeShort(getShort());
  }

  @Override
  void readObject(DataInput in) throws IOException {
    short sht = in.readShort();
    this.data = new Short(sht);
  }

}
