package oracle.bi.jdbc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Logger;

import oracle.bi.utilityclient.NQRecordMetaData;

/**
 * One row: a Field per column, plus null flags only for nullable columns.
 */
class Record implements Cloneable {

  private Field[] fields;
  /**
   * Indexed by each column's compactNullOffset and sized by nullIndicatorCount_; non-nullable
   * columns have no slot.
   */
  private boolean[] nullInds;

  private NQRecordMetaData metadata;

  private final static Logger LOG = Logger.getLogger(Record.class.getName());

  public Object getObject(int colIndex) throws SQLException {
    // Checking isNull first means an index past the last column returns null instead of throwing.
    return isNull(colIndex) ? null : getField(colIndex).getObject();
  }

  public Date getDate(int colIndex) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getDate();
  }

  public Time getTime(int colIndex) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getTime();
  }

  public Timestamp getTimestamp(int colIndex) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getTimestamp();
  }

  public Date getDate(int colIndex, Calendar cal) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getDate(cal);
  }

  public Time getTime(int colIndex, Calendar cal) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getTime(cal);
  }

  public Timestamp getTimestamp(int colIndex, Calendar cal)
      throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getTimestamp(cal);
  }

  public int getInteger(int colIndex) throws SQLException {
    // A null column reads as 0, the same as a stored zero.
    return isNull(colIndex) ? 0 : getField(colIndex).getInt();
  }

  public short getShort(int colIndex) throws SQLException {
    return isNull(colIndex) ? 0 : getField(colIndex).getShort();
  }

  public byte getByte(int colIndex) throws SQLException {
    return isNull(colIndex) ? 0 : getField(colIndex).getByte();
  }

  public boolean getBoolean(int colIndex) throws SQLException {
    return isNull(colIndex) ? false : getField(colIndex).getBoolean();
  }

  public long getLong(int colIndex) throws SQLException {
    return isNull(colIndex) ? 0L : getField(colIndex).getLong();
  }

  public double getDouble(int colIndex) throws SQLException {
    return isNull(colIndex) ? 0.0 : getField(colIndex).getDouble();
  }

  public float getFloat(int colIndex) throws SQLException {
    return isNull(colIndex) ? 0.0F : getField(colIndex).getFloat();
  }

  public String getString(int colIndex) throws SQLException {
    // A null column reads as an empty string, not null.
    return isNull(colIndex) ? "" : getField(colIndex).getString();
  }

  public byte[] getBytes(int colIndex) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getBytes();
  }

  public Blob getBlob(int colIndex) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getBlob();
  }

  public InputStream getBinaryStream(int colIndex) throws SQLException {
    return isNull(colIndex) ? null : getField(colIndex).getBinaryStream();
  }

  /**
   * Get the data field at column <tt>colIndex</tt>
   *
   * @param colIndex
   * @return the indicated query field.
   * @throws SQLException
   */
  private Field getField(int colIndex) throws SQLException {
    // Throws for indexes outside 0..fields.length-1. isNull instead reports such indexes as null.
    if ((colIndex < fields.length) && (colIndex >= 0)) {
      return fields[colIndex];
    } else {
      throw new SQLException("field index out of available field size"
          + fields.length);
    }
  }

  /**
   * Replace the field at the given column.
   *
   * @param colIndex 0-based column index
   * @param f Field for that column
   */
  public void putField(int colIndex, Field f) {
    fields[colIndex] = f;
  }

  /**
   * if this field is null.
   *
   * @param colIndex
   * @return if the field indicated by <tt>colIndex</tt> a null type
   */
  public boolean isNull(int colIndex) {

    // Bounded by the metadata count, not by fields.length.
    if (metadata.countField_ <= colIndex) {
      // indexes past the last field are treated as null

      return true;
    }

    NQRecordMetaData.FieldDescriptor desc = metadata.getDesc(colIndex);

    if (desc.isNullable_) {
      return nullInds[desc.compactNullOffset];
    } else {
      return false;
    }
  }

  /**
   * Set the Null indicator of the field indicated by <tt>colIndex</tt>.
   * Has no effect on fields that are not nullable.
   *
   * @param colIndex - Indicate which given column value you want to set.
   */
  public void setNull(int colIndex, boolean nullInd) throws SQLException {
    NQRecordMetaData.FieldDescriptor desc = metadata.getDesc(colIndex);

    if (desc.isNullable_) {
      nullInds[desc.compactNullOffset] = nullInd;
    }
  }

  /**
   * Set the Date value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @throws SQLException
   */
  public void setDate(int colIndex, Date rhs) throws SQLException {
    // A null argument marks the column null. A non-null value does not clear an earlier null flag;
    // that takes setNull(colIndex, false). For a non-nullable column, a null argument changes
    // nothing.
    if (rhs != null) {
      getField(colIndex).setDate(rhs);
    } else {
      setNull(colIndex, true);
    }
  }

  /**
   * Set the Time value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @throws SQLException
   */
  public void setTime(int colIndex, Time rhs) throws SQLException {
    if (rhs != null) {
      getField(colIndex).setTime(rhs);
    }
    else {
      setNull(colIndex, true);
    }
  }

  /**
   * Set the Timestamp value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @throws SQLException
   */
  public void setTimestamp(int colIndex, Timestamp rhs) throws SQLException {
    if (rhs != null) {
      getField(colIndex).setTimestamp(rhs);
    }
    else {
      setNull(colIndex, true);
    }
  }

  /**
   * Set the Date value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @param cal
   * @throws SQLException
   */
  public void setDate(int colIndex, Date rhs, Calendar cal) throws SQLException {
    if (rhs != null) {
      getField(colIndex).setDate(rhs, cal);
    } else {
      setNull(colIndex, true);
    }
  }

  /**
   * Set the Time value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @param cal
   * @throws SQLException
   */
  public void setTime(int colIndex, Time rhs, Calendar cal) throws SQLException {
    if (rhs != null) {
      getField(colIndex).setTime(rhs, cal);
    }
    else {
      setNull(colIndex, true);
    }
  }

  /**
   * Set the Timestamp value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @param cal
   * @throws SQLException
   */
  public void setTimestamp(int colIndex, Timestamp rhs, Calendar cal) throws SQLException {
    if (rhs != null) {
      getField(colIndex).setTimestamp(rhs, cal);
    }
    else {
      setNull(colIndex, true);
    }
  }

  /**
   * Set the int value of the field indicated by <tt>colIndex</tt>.
   *
   * @param colIndex
   * @param rhs
   * @throws SQLException
   */
  public void setInt(int colIndex, int rhs) throws SQLException {
    // Primitive setters never touch the null flag.
    getField(colIndex).setInt(rhs);
  }

  public void setShort(int colIndex, short rhs) throws SQLException {
    getField(colIndex).setShort(rhs);
  }

  public void setByte(int colIndex, byte rhs) throws SQLException {
    getField(colIndex).setByte(rhs);
  }

  public void setLong(int colIndex, long rhs) throws SQLException {
    getField(colIndex).setLong(rhs);
  }

  public void setDouble(int colIndex, double rhs) throws SQLException {
    getField(colIndex).setDouble(rhs);
  }

  public void setFloat(int colIndex, float rhs) throws SQLException {
    getField(colIndex).setFloat(rhs);
  }

  public void setString(int colIndex, String rhs) throws SQLException {
    if (rhs != null) {
      getField(colIndex).setString(rhs);
    } else {
      setNull(colIndex, true);
    }
  }

  /* for debugging; dependent on the string representation of the fields.
   */
  public String toString() {
    String retValue = "";

    try {
      for (int i = 0; i < fields.length; i++) {
        if (!isNull(i)) {
          retValue += getField(i).getString();
          retValue += " ";
        } else {
          retValue += "null ";
        }
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    return retValue;
  }

  /**
   * Maps each dataType_ code reported by the metadata to the Field class created for that column.
   * Every code the metadata can report needs an entry here.
   */
  static private final HashMap TYPE_MAP = new HashMap(26);

  static {
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQBitData), ByteField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQBoolean), ByteField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQUInt1Data), ByteField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQInt1Data), ByteField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQUInt2Data), ShortField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQInt2Data), ShortField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQUInt4Data), IntegerField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQInt4Data), IntegerField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQFloatData), FloatField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQDoubleData), DoubleField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQCharData), StringField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQVarCharData), StringField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQDateData), DateField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQTimeData), TimeField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQDateTimeData), TimestampField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQTimeStampData), TimestampField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQBinaryData), ByteField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQVarBinaryData), ByteField.class);
    TYPE_MAP.put(new Integer(NQRecordMetaData.kNQLongVarBinaryData), ByteField.class);
  }

  /**
   * @param meta the record metadata; one field is created per described column
   */
  public Record(NQRecordMetaData meta) {
    metadata = meta;
    // Each Record gets its own Field objects; FileRowBuffer reuses one Record for every row it
    // reads.
    fields = new Field[meta.countField_];
    nullInds = new boolean[meta.nullIndicatorCount_];

    int i = 0;
    try {
      for (; i < meta.countField_; i++) {
        Class clazz = (Class) TYPE_MAP.get(new Integer(meta.getDesc(i).dataType_));
        // Every mapped class needs an accessible no-arg constructor.
        fields[i] = (Field) clazz.newInstance();
      }
    } catch (InstantiationException ex) {
      assert (false) : ex; /* programming error */
    } catch (IllegalAccessException exc) {
      assert (false) : exc; /* programming error */
    }
  }

  /**
   * Writes this record in to the given DataOutput<br>.
   * Writes all the null indicators as BOOLEAN, followed by the value
   * of each field that is not null.
   * @param out
   * @throws IOException - exceptions thrown out of underlying implementation of DataOutput
   * @throws SQLException - exceptions thrown out of fields
   */
  public void writeRecord(DataOutput out) throws IOException, SQLException {

    // Layout: every null flag as one boolean, then each non-null field in column order. readRecord
    // must read in the same order.
    for (int k = 0; k < nullInds.length; k++) {
      boolean nullIndicator = nullInds[k];
      out.writeBoolean(nullIndicator);
    }

    for (int i = 0; i < fields.length; i++) {
      // Null fields write nothing, so the record length depends on the data.
      if (!isNull(i)) {
        getField(i).writeObject(out);
      }
    }
  }

  /**
   * Reads this record from the given DataInput
   * @param in
   * @throws IOException - exception thrown out of underlying implementation of DataInput
   * @throws SQLException - exception thrown out of fields reading.
   */
  public void readRecord(DataInput in) throws IOException, SQLException {

    // read null indicators
    for (int i = 0; i < nullInds.length; i++) {
      // Flags must be read first because isNull decides which fields follow in the stream.
      nullInds[i] = in.readBoolean();
    }

    for (int i = 0; i < fields.length; i++) {
      if (!isNull(i)) {
        // A null field keeps its previous value in its Field object; only the flag marks it as
        // null.
        getField(i).readObject(in);
      }
    }
  }
}
