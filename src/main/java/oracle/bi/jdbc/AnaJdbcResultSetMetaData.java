package oracle.bi.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oracle.bi.utilityclient.NQRecordMetaData;

/*
 * An interface to retrieve column names, data types and other descriptive
 * information about the result set that the statement executed. Since we are
 * basically dealing with relational data, the column names, data-types and
 * properties for the results are expected to be spelt out in some sort of a
 * result information schema. 
 * Since we don't really have a schema, we leave it up to 
 * the customer to call individual attributes of the record member fields for
 * this information
 */


public class AnaJdbcResultSetMetaData implements ResultSetMetaData {
	
	/*
	 * Convenience method for clients who need access to native metadata
	 */
	public NQRecordMetaData getNativeMetaData() {
		return recordMetaData;
	}
	
	public AnaJdbcResultSetMetaData() {
		
	}
	
	public AnaJdbcResultSetMetaData(AnaJdbcStatement stmt) {
		statement = stmt;
	}
	
	private NQRecordMetaData recordMetaData;
	//Needed to get catalog
	private AnaJdbcStatement statement;
	
	void setResultMetaData(NQRecordMetaData metaData) {
		recordMetaData = metaData;
	}
	
	/*
	 * The number of columns in the result set
	 */
	public int getColumnCount() throws SQLException {
		return recordMetaData.countField_;
	}
	
	/*
	 * The maximum number of characters required to display the contents of this 
	 * column.
	 */
	public int getColumnDisplaySize(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return NQRecordMetaData.getTextLength(desc.dataType_,
				desc.objectLength_,
				desc.decimalPrecision_);
	}
	
	/*
	 * The sql type of the value in the result set.
	 */
	public int getColumnType(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return recordMetaData.getSqlTypeFromNQType(desc.dataType_);
	}
	
	/*
	 * Total number of significant digits associated with this column.
	 */
	public int getPrecision(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return desc.decimalPrecision_;	
	}
	
	/*
	 * The number of digits to the right of the decimal separator.
	 */
	public int getScale(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return desc.scale_;	
	}

	/*
	 * Indication of whether a  column can contain a null element.
	 */
	public int isNullable(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		if (desc.isNullable_)
			return ResultSetMetaData.columnNullable;
		else
			return ResultSetMetaData.columnNoNulls;
	}
	
	/*
	 * Indicates whether a column's case matters.
	 */
	public boolean isCaseSensitive(int column) throws SQLException {
		return false;
	}
	
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}
	
	/*
	 * Indicates whether a read-only column definitely cannot be written to.
	 */
	
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}
	
	/*
	 * Indicates whether a column is read-only. Columns are always
	 * read-only here.
	 */
	
	public boolean isReadOnly(int column) throws SQLException {
		return true;
	}
	
	/*
	 * Indicates whether a column is searchable
	 */
	public boolean isSearchable(int column) throws SQLException {
		return false;
	}
	
	/*
	 * Indicates whether a column contains signed numbers. You need to find the 
	 * data type and apply.
	 */
	public boolean isSigned(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return recordMetaData.isSigned(desc.dataType_);
	}
	
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}
	
	/*
	 * Indicates whether a column can be written to. Columns are never
	 * writable here.
	 */	
	public boolean isWritable(int colIndex) throws SQLException {
		return false;
	}

	/*
	 * The catalog of the table from which the result is derived,
	 * taken from the statement's connection.
	 */
	public String getCatalogName(int colIndex) throws SQLException {
		return statement.getConnection().getCatalog();
	}

	/*
	 * The column data type in java. Not provided.
	 */
	public String getColumnClassName(int colIndex) throws SQLException {
		return null;
	}

	/*
	 * The title of the column in the result set
	 */
	public String getColumnLabel(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return desc.aliasName_;	
	}

	/*
	 * The name of the column in the result set
	 */
	public String getColumnName(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return desc.fieldName_;
	}

	/*
	 * The name of the column specific data type.
	 */
	public String getColumnTypeName(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		return recordMetaData.getSqlTypeNameFromNQType(desc.dataType_);
	}

	/*
	 * The schema of the table which has the column.
	 */
	public String getSchemaName(int colIndex) throws SQLException {
		return null;
	}

	/*
	 * The table name is the part of the field name before the first dot.
	 */
	public String getTableName(int colIndex) throws SQLException {
		NQRecordMetaData.FieldDescriptor desc = recordMetaData.getDesc(colIndex - 1);
		String columnName = desc.fieldName_;
		String[] twoPartNames = columnName.split("\\.");
		return twoPartNames[0];	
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
