package oracle.bi.jdbc;

import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Base for numeric fields; data always holds a Number, and every getter converts through it.
 */
abstract class NumberField extends Field {

  private final static Logger LOG = Logger.getLogger(Field.class.getName());

  public NumberField(Number data) {
    super(data);
  }

  public NumberField() {
    // The subclasses' no-arg constructors start from a Double zero until a value is set or read.
    super(new Double(0));
  }

  public boolean getBoolean() {
    // Any nonzero value, including NaN, reads as true.
    return ((Number) data).doubleValue() == 0.0 ? false : true;
  }

  public short getShort() throws SQLException {
    return ((Number) data).shortValue();
  }

  public byte getByte() throws SQLException {
    return ((Number) data).byteValue();
  }

  public double getDouble() {
    return ((Number) data).doubleValue();
  }

  public float getFloat() throws SQLException {
    return ((Number) data).floatValue();
  }

  public int getInt() throws SQLException {
    return ((Number) data).intValue();
  }

  public long getLong() throws SQLException {
    return ((Number) data).longValue();
  }

  /**
   * Get a string representation of this number value. This string
   * must be in a format that the ODBC engine will recognize and
   * translate into a number.
   * @return a string representation of this number
   */
  public String getSQLValueString() {
    // Uses Number.toString, so a Double of ten billion gives 1.0E10.
    return data.toString();
  }

}
