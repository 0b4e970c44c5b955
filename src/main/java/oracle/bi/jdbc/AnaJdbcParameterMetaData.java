package oracle.bi.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

import oracle.bi.utilityclient.NQRecordMetaData;

/**
 * implementation of the parameter meta data interface.
 *
 * @see ParameterMetaData
 */

public class AnaJdbcParameterMetaData implements ParameterMetaData {

  /**
   * The Oracle BI server protocol object.
   */
  NQRecordMetaData nativeMetaData;

  /**
   * Set the class with the protocol object.
   *
   * @param metadata the Matadata from the query
   */
  protected void setMetadata(NQRecordMetaData metadata)
  {
    nativeMetaData = metadata;
  }

 /**
   * Retrieves the number of parameters in the parameter metadata object.
   *
   * @return The number of parameters in the result set.
   * @throws SQLException if there was an error retrieving the column count.
   */
  public int getParameterCount() throws SQLException
  {
    return nativeMetaData.countField_;
  }


  /**
   * Every parameter is reported as an input parameter.
   *
   * @return parameterModeIn
   */
  public int getParameterMode(int colIndex) throws SQLException
  {
    return ParameterMetaData.parameterModeIn;
  }

  /**
   * Get the sql type at the specified column.
   *
   * @param colIndex 1-based index of the column
   * @return java.sql.Types value
   * @throws SQLException if there was an error retrieving type information for the specified column.
   * java.sql.Types
   */
  public int getParameterType(int colIndex) throws SQLException
  {
    NQRecordMetaData.FieldDescriptor desc =nativeMetaData.getDesc(colIndex -1);

    return NQRecordMetaData.getSqlTypeFromNQType(desc.dataType_); // map Oracle BI Server protocol codes to JDBC codes
  }

  /**
   * Retrieves the designated column's precision.
   *
   * @param colIndex 1-based index of the column
   * @return The precision of the column.
   * @throws SQLException if there was an error retrieving type information for the specified column.
   */
  public int getPrecision(int colIndex) throws SQLException
  {
    NQRecordMetaData.FieldDescriptor desc = nativeMetaData.getDesc(colIndex -1);

    return desc.decimalPrecision_;
  }

  /**
   * Retrieves the designated column's number of digits to
   * right of the decimal point.
   *
   * @param colIndex 1-based index of the column
   * @return int scale
   * @throws SQLException if there was an error retrieving scale information for the specified column.
   */
  public int getScale(int colIndex) throws SQLException
  {
    NQRecordMetaData.FieldDescriptor desc = nativeMetaData.getDesc(colIndex -1); // columns in Oracle BI Server protocol are 0-based

    return desc.scale_;
  }

  /**
   * Return a java.sql.ParameterMetaData.isNullable value.
   *
   * @param colIndex 1-based index of the column
   * @return ParameterMetaData.parameterNullable or ParameterMetaData.parameterNoNulls
   * @throws SQLException if there was an error retrieving nullability information for the specified column.
   */
  public int isNullable(int colIndex) throws SQLException
  {
    NQRecordMetaData.FieldDescriptor desc = nativeMetaData.getDesc(colIndex -1); // columns in Oracle BI Server protocol are 0-based

    return desc.isNullable_ ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls;
  }

   /**
   * Tells whether values of the specified column are signed numbers.
   *
   * @param colIndex 1-based index of the column
   * @return True If column is signed
   * @throws SQLException if there was an error retrieving signed/unsigned information for the specified column.
   */
  public boolean isSigned(int colIndex) throws SQLException
  {
    NQRecordMetaData.FieldDescriptor desc = nativeMetaData.getDesc(colIndex -1);

    return  NQRecordMetaData.isSigned(desc.dataType_);
  }

  /**
   * Not supported; always throws.
   *
   * @throws SQLException always, since this function is unsupported.
   */
  public String getParameterClassName(int colIndex) throws SQLException
  {
    throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
  }

  /**
   * Get the sql type name at the specified column.
   *
   * @param colIndex 1-based index of the column
   * @return The String type name
   * @see java.sql.Types
   * @throws SQLException if there was an error retrieving type name for the specified column.
   */
  public String getParameterTypeName(int colIndex) throws SQLException
  {
    NQRecordMetaData.FieldDescriptor desc =nativeMetaData.getDesc(colIndex -1);

    return NQRecordMetaData.getSqlTypeNameFromNQType(desc.dataType_);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (!iface.isInstance(this))
      throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
    return iface.cast(this);
  }
}
