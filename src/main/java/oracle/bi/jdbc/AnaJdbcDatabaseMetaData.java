/*
 * Answers DatabaseMetaData for one AnaJdbcConnection in three ways. Catalog queries go through
 * callProcedure, which prepares a call on the connection by procedure name and binds each
 * argument, in order, as a string parameter. Catalog calls with no server procedure get an
 * in-memory result set from localResultSet, whose columns are all varchar and whose rows, mostly
 * none, are supplied by the caller. The remaining methods return constants or read the connection
 * and the version constants. The connection is the only state, and every catalog call builds a new
 * result set.
 */
package oracle.bi.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.ProcedureMetaData;
import oracle.bi.utilityclient.SQLKeywords;

/**
 * Database metadata of a connection. The catalog calls run the server's metadata procedures
 * through {@link AnaJdbcCallableStatement}; the calls the server has no procedure for answer with
 * result sets built here.
 */
public class AnaJdbcDatabaseMetaData implements DatabaseMetaData {

  /**
   * The only state; every procedure call is prepared on it, and the URL, user name and isolation
   * answers are read from it.
   */
  private final AnaJdbcConnection connection;

  public AnaJdbcDatabaseMetaData(AnaJdbcConnection connection) {
    // Stored without a null check, so a null connection fails only on the first call that uses it.
    this.connection = connection;
  }

  /**
   * Runs the named server procedure with the arguments as its input parameters, in order.
   */
  private ResultSet callProcedure(String procedureName, String... args) throws SQLException {
    // Only the procedure name is prepared; the number of parameters bound below is simply
    // args.length.
    CallableStatement statement = connection.prepareCall(procedureName);
    for (int i = 0; i < args.length; i++) {
      // Parameter indices start at 1, so args[0] binds to parameter 1; getPrimaryKeys(null, "S",
      // "T") binds null, "S", "T" to 1, 2, 3, and nulls are passed to setString unchanged.
      statement.setString(i + 1, args[i]);
    }
    // The result set of the executed call is handed back directly to the caller.
    return statement.executeQuery();
  }

  /**
   * A result set of varchar columns with the given names, holding the given rows.
   */
  private ResultSet localResultSet(String[] columnNames, String[]... rows) throws SQLException {
    // One descriptor slot per column name, filled by position below.
    NQRecordMetaData metaData = new NQRecordMetaData(columnNames.length);
    for (int i = 0; i < columnNames.length; i++) {
      NQRecordMetaData.FieldDescriptor desc = new NQRecordMetaData.FieldDescriptor();
      // The field id equals the column's zero-based position, matching the index given to setDesc
      // and putField.
      desc.fieldId_ = (short) i;
      desc.dataType_ = NQRecordMetaData.kNQVarCharData;
      // Every column is declared varchar with the same fixed length, whatever its JDBC type would
      // normally be, since all values are put in as StringField.
      desc.objectLength_ = ProcedureMetaData.kNQS_MaxFieldNameSize;
      desc.isNullable_ = true;
      desc.fieldName_ = columnNames[i];
      // Name and alias are the same, so a column's label and name read back alike.
      desc.aliasName_ = columnNames[i];
      metaData.setDesc(i, desc);
    }
    // Runs once every descriptor is set and before any Record is built on this metadata, so the
    // records see the final field offsets.
    metaData.generateAlignedFieldOffset();
    ListRowBuffer buffer = new ListRowBuffer();
    // With no rows passed, the buffer stays empty and the result set has columns but zero rows;
    // getTableTypes is the one caller that passes rows.
    for (int r = 0; r < rows.length; r++) {
      Record record = new Record(metaData);
      for (int i = 0; i < columnNames.length; i++) {
        // Each row needs at least columnNames.length entries; a shorter row throws
        // ArrayIndexOutOfBoundsException.
        record.putField(i, new StringField(rows[r][i]));
      }
      buffer.addRow(record);
    }
    // The record metadata is wrapped for the result set's getMetaData, and the result set reads
    // its rows from the buffer.
    AnaJdbcResultSetMetaData resultMetaData = new AnaJdbcResultSetMetaData();
    resultMetaData.setResultMetaData(metaData);
    return AnaJdbcResultSet.create(resultMetaData, buffer);
  }

  /**
   * The kinds of special columns that the getSpecialColumns procedure takes first.
   */
  private static final int BEST_ROW_IDENTIFIER = 1;
  /**
   * Both kinds are sent as decimal strings, "1" or "2", as the first procedure argument.
   */
  private static final int VERSION_COLUMNS = 2;

  /**
   * Joins the words with commas, skipping empty ones so no commas are doubled: {"TABLE", "",
   * "VIEW"} gives "TABLE,VIEW", and all-empty or zero words give "". A null element throws
   * NullPointerException.
   */
  private static String join(String[] words) {
    StringBuilder joined = new StringBuilder();
    for (int i = 0; i < words.length; i++) {
      if (words[i].length() == 0)
        continue;
      // A comma goes only before the second and later kept words, never at the start.
      if (joined.length() > 0)
        joined.append(',');
      joined.append(words[i]);
    }
    return joined.toString();
  }

  private static String versionString() {
    // Four version parts joined with dots, major.minor.buildMajor.buildMinor; the same string
    // serves as product version and driver version.
    return AnaJdbcVersionClass.NQUIRE_FILE_VERSION_MAJOR + "."
        + AnaJdbcVersionClass.NQUIRE_FILE_VERSION_MINOR + "."
        + AnaJdbcVersionClass.NQUIRE_FILE_VERSION_BUILD_MAJOR + "."
        + AnaJdbcVersionClass.NQUIRE_FILE_VERSION_BUILD_MINOR;
  }

  //-- Calls through the server's metadata procedures -------------------------------------------

  public ResultSet getCatalogs() throws SQLException {
    return callProcedure("getCatalogs");
  }

  public ResultSet getSchemas() throws SQLException {
    // Both filters reach the procedure as null.
    return getSchemas(null, null);
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    return callProcedure("getSchemas", catalog, schemaPattern);
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
                             String[] types) throws SQLException {
    // The type filter travels as one comma-joined string: {"TABLE", "VIEW"} becomes "TABLE,VIEW".
    // A null array stays null, while an empty array becomes "", which the procedure receives as a
    // different value.
    return callProcedure("getTables", catalog, schemaPattern, tableNamePattern,
                         types == null ? null : join(types));
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
                              String columnNamePattern) throws SQLException {
    return callProcedure("getColumns", catalog, schemaPattern, tableNamePattern, columnNamePattern);
  }

  public ResultSet getTypeInfo() throws SQLException {
    // Type information comes from the server procedure named getDataTypes.
    return callProcedure("getDataTypes");
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    return callProcedure("getPrimaryKeys", catalog, schema, table);
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
                                boolean approximate) throws SQLException {
    // The two flags are sent as the strings "true" or "false" after the three names.
    return callProcedure("getIndexKeys", catalog, schema, table, String.valueOf(unique),
                         String.valueOf(approximate));
  }

  /**
   * The parent table comes first and the foreign table second; the imported and exported keys
   * leave one side null.
   */
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
                                     String foreignCatalog, String foreignSchema,
                                     String foreignTable) throws SQLException {
    // All six arguments are sent in this order, parent triple then foreign triple, with nulls left
    // as they are.
    return callProcedure("getForeignKeys", parentCatalog, parentSchema, parentTable,
                         foreignCatalog, foreignSchema, foreignTable);
  }

  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    // Imported keys name the given table as the foreign side and send null for the whole parent
    // triple.
    return getCrossReference(null, null, null, catalog, schema, table);
  }

  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    // Exported keys name the given table as the parent side and send null for the whole foreign
    // triple.
    return getCrossReference(catalog, schema, table, null, null, null);
  }

  /**
   * The first argument says which special columns: bestRowIdentifier or versionColumn.
   */
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
                                        boolean nullable) throws SQLException {
    // Six arguments: "1", the three names, scope as a decimal string, and nullable as "true" or
    // "false".
    return callProcedure("getSpecialColumns", String.valueOf(BEST_ROW_IDENTIFIER),
                         catalog, schema, table, String.valueOf(scope), String.valueOf(nullable));
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    // Sends "2" and nulls for scope and nullable, so the procedure gets the same six-argument
    // shape as for the best row identifier.
    return callProcedure("getSpecialColumns", String.valueOf(VERSION_COLUMNS),
                         catalog, schema, table, null, null);
  }

  public ResultSet getProcedures(String catalog, String schemaPattern,
                                 String procedureNamePattern) throws SQLException {
    return callProcedure("getProcedures", catalog, schemaPattern, procedureNamePattern);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern,
                                       String procedureNamePattern,
                                       String columnNamePattern) throws SQLException {
    return callProcedure("getProcedureColumns", catalog, schemaPattern, procedureNamePattern,
                         columnNamePattern);
  }

  //-- Result sets built locally ----------------------------------------------------------------

  public ResultSet getTableTypes() throws SQLException {
    // Two fixed rows, TABLE and VIEW, in a single TABLE_TYPE column.
    return localResultSet(new String[] { "TABLE_TYPE" },
                          new String[] { "TABLE" }, new String[] { "VIEW" });
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
                           int[] types) throws SQLException {
    // This and each local call below ignore their filter arguments and return the standard column
    // names with zero rows.
    return localResultSet(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME",
                                         "DATA_TYPE", "REMARKS", "BASE_TYPE" });
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table,
                                       String columnNamePattern) throws SQLException {
    return localResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
                                         "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" });
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern,
                                      String tableNamePattern) throws SQLException {
    return localResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR",
                                         "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" });
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern,
                                 String typeNamePattern) throws SQLException {
    return localResultSet(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT",
                                         "SUPERTYPE_SCHEM", "SUPERTYPE_NAME" });
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern,
                                  String tableNamePattern) throws SQLException {
    return localResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
                                         "SUPERTABLE_NAME" });
  }

  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                 String attributeNamePattern) throws SQLException {
    // Numeric JDBC columns such as DATA_TYPE and ATTR_SIZE are typed varchar here as well, like
    // every column built by localResultSet.
    return localResultSet(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME",
                                         "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE",
                                         "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
                                         "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
                                         "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
                                         "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
                                         "SOURCE_DATA_TYPE" });
  }

  public ResultSet getFunctions(String catalog, String schemaPattern,
                                String functionNamePattern) throws SQLException {
    return localResultSet(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME",
                                         "REMARKS", "FUNCTION_TYPE", "SPECIFIC_NAME" });
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern,
                                      String functionNamePattern,
                                      String columnNamePattern) throws SQLException {
    return localResultSet(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME",
                                         "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
                                         "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE",
                                         "REMARKS", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
                                         "IS_NULLABLE", "SPECIFIC_NAME" });
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    // No client info properties are listed; only the four columns come back.
    return localResultSet(new String[] { "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" });
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
                                    String columnNamePattern) throws SQLException {
    return localResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
                                         "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS",
                                         "NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS",
                                         "CHAR_OCTET_LENGTH", "IS_NULLABLE" });
  }

  //-- Static facts -----------------------------------------------------------------------------

  public Connection getConnection() throws SQLException {
    // The connection given to the constructor, not a new one.
    return connection;
  }

  public String getURL() throws SQLException {
    return connection.getUrl();
  }

  public String getUserName() throws SQLException {
    return connection.getUserName();
  }

  public String getDatabaseProductName() throws SQLException {
    // A fixed product name, independent of the connected server.
    return "Analytics Query Server";
  }

  public String getDatabaseProductVersion() throws SQLException {
    // Built from the driver's own version constants, so it matches getDriverVersion rather than
    // reporting the server's version.
    return versionString();
  }

  public int getDatabaseMajorVersion() throws SQLException {
    // The constant is parsed as a decimal integer; a value that is not all digits throws
    // NumberFormatException.
    return Integer.parseInt(AnaJdbcVersionClass.NQUIRE_FILE_VERSION_MAJOR);
  }

  public int getDatabaseMinorVersion() throws SQLException {
    return Integer.parseInt(AnaJdbcVersionClass.NQUIRE_FILE_VERSION_MINOR);
  }

  public String getDriverName() throws SQLException {
    // Gives the fully qualified name oracle.bi.jdbc.AnaJdbcDriver, the same name the driver class
    // is loaded by.
    return AnaJdbcDriver.class.getName();
  }

  public String getDriverVersion() throws SQLException {
    return versionString();
  }

  public int getDriverMajorVersion() {
    // A fresh driver instance is created on each call only to read its version.
    return new AnaJdbcDriver().getMajorVersion();
  }

  public int getDriverMinorVersion() {
    return new AnaJdbcDriver().getMinorVersion();
  }

  public int getJDBCMajorVersion() throws SQLException {
    // Together with the minor version below, this reports JDBC 4.0.
    return 4;
  }

  public int getJDBCMinorVersion() throws SQLException {
    return 0;
  }

  public String getSQLKeywords() throws SQLException {
    // Each keyword list is comma-joined with empty entries dropped, as the interface expects a
    // comma-separated string.
    return join(SQLKeywords.reserved_words);
  }

  public String getNumericFunctions() throws SQLException {
    return join(SQLKeywords.numeric_functions);
  }

  public String getStringFunctions() throws SQLException {
    return join(SQLKeywords.string_functions);
  }

  public String getTimeDateFunctions() throws SQLException {
    return join(SQLKeywords.time_functions);
  }

  public String getSystemFunctions() throws SQLException {
    // The empty string reports no system functions.
    return "";
  }

  public String getIdentifierQuoteString() throws SQLException {
    // Quoted identifiers use the double quote character.
    return "\"";
  }

  public String getSearchStringEscape() throws SQLException {
    // A single backslash escapes the wildcards _ and % in metadata pattern arguments such as those
    // of getTables.
    return "\\";
  }

  public String getExtraNameCharacters() throws SQLException {
    return "";
  }

  public String getSchemaTerm() throws SQLException {
    return "schema";
  }

  public String getProcedureTerm() throws SQLException {
    return "procedure";
  }

  public String getCatalogTerm() throws SQLException {
    return "catalog";
  }

  public boolean isCatalogAtStart() throws SQLException {
    // With the catalog first and "." as separator, a fully qualified table name reads
    // CAT.SCHEMA.TABLE.
    return true;
  }

  public String getCatalogSeparator() throws SQLException {
    return ".";
  }

  public boolean usesLocalFiles() throws SQLException {
    return false;
  }

  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    // No conversion is reported for any pair of types.
    return false;
  }

  public int getDefaultTransactionIsolation() throws SQLException {
    // The default isolation is whatever the connection reports at the time of the call.
    return connection.getTransactionIsolation();
  }

  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    // Only the connection's current level counts as supported; every other level answers false.
    return level == connection.getTransactionIsolation();
  }

  /**
   * Forward-only and scroll-insensitive result sets, both read only.
   */
  public boolean supportsResultSetType(int type) throws SQLException {
    // Scroll-sensitive result sets answer false.
    return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    // Both checks must pass: (TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) gives true, while
    // (TYPE_SCROLL_INSENSITIVE, CONCUR_UPDATABLE) gives false.
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    // Only CLOSE_CURSORS_AT_COMMIT is supported, the same value getResultSetHoldability returns.
    return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getResultSetHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getSQLStateType() throws SQLException {
    // SQLSTATE values follow the SQL convention rather than the X/Open one.
    return DatabaseMetaData.sqlStateSQL;
  }

  public RowIdLifetime getRowIdLifetime() throws SQLException {
    // Row ids are reported as unsupported.
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // True when this object is an instance of iface, so DatabaseMetaData.class gives true; nothing
    // is unwrapped beyond this object.
    return iface.isInstance(this);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Any interface this object does not implement throws with the message under the
    // AnaJdbcStatement.Unsupported_Function key.
    if (!iface.isInstance(this))
      throw new SQLException(Messages.getString("AnaJdbcStatement.Unsupported_Function"));
    return iface.cast(this);
  }

  /**
   * The fixed feature answers below describe a read-only server: no transactions, batches,
   * savepoints or updatable cursors; UNION is supported but UNION ALL is not.
   */
  public boolean allProceduresAreCallable() throws SQLException { return false; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStoredProcedures() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean supportsTransactions() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return false; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return false; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  /**
   * The true answers: every table is selectable, the database is read only, nulls sort low, and
   * unquoted identifiers are stored in upper case.
   */
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  public boolean isReadOnly() throws SQLException { return true; }
  public boolean nullsAreSortedLow() throws SQLException { return true; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
  public boolean supportsColumnAliasing() throws SQLException { return true; }
  public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
  public boolean supportsGroupBy() throws SQLException { return true; }
  public boolean supportsGroupByUnrelated() throws SQLException { return true; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
  public boolean supportsLikeEscapeClause() throws SQLException { return true; }
  public boolean supportsNonNullableColumns() throws SQLException { return true; }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
  public boolean supportsOuterJoins() throws SQLException { return true; }
  public boolean supportsOrderByUnrelated() throws SQLException { return true; }
  public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
  public boolean supportsSubqueriesInExists() throws SQLException { return true; }
  public boolean supportsSubqueriesInIns() throws SQLException { return true; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
  public boolean supportsUnion() throws SQLException { return true; }
  /**
   * Visibility and change detection answer false for every result-set type argument.
   */
  public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean updatesAreDetected(int type) throws SQLException { return false; }
  public boolean deletesAreDetected(int type) throws SQLException { return false; }
  public boolean insertsAreDetected(int type) throws SQLException { return false; }
  /**
   * Under the JDBC contract, 0 for these limits means that no limit applies or that the limit is
   * unknown.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }
}
