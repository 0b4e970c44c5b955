package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Holds a String; the numeric getters parse it, and text that is not a number fails.
 */
class StringField extends Field {

  public StringField() {
  }

  public StringField(String rhs) {
    super(rhs);
  }

  private BigDecimal getNumber(Class castType) throws SQLException {
    try {
      return new BigDecimal(((String) data).trim());
    } catch (RuntimeException e) {
      throw new TypeConversionError(getClass(), castType);
    }
  }

  public boolean getBoolean() throws SQLException {
    // "true" in any case, or any number other than zero, reads as true.
    String value = ((String) data).trim();
    return "true".equalsIgnoreCase(value)
        || (!"false".equalsIgnoreCase(value) && getNumber(boolean.class).signum() != 0);
  }

  public byte getByte() throws SQLException {
    return getNumber(byte.class).byteValue();
  }

  public short getShort() throws SQLException {
    return getNumber(short.class).shortValue();
  }

  public int getInt() throws SQLException {
    return getNumber(int.class).intValue();
  }

  public long getLong() throws SQLException {
    return getNumber(long.class).longValue();
  }

  public float getFloat() throws SQLException {
    return getNumber(float.class).floatValue();
  }

  public double getDouble() throws SQLException {
    return getNumber(double.class).doubleValue();
  }

  public void setString(String rhs) {
    data = rhs;
  }

  /**
   * A quoted SQL string literal; a quote inside the value is doubled, so O'Brien gives
   * 'O''Brien'.
   */
  public String getSQLValueString() {
    return "'" + ((String) data).replace("'", "''") + "'";
  }

  @Override
  void writeObject(DataOutput out) throws IOException {
    out.writeUTF((String) data);
  }

  @Override
  void readObject(DataInput in) throws IOException {
    data = in.readUTF();
  }
}
