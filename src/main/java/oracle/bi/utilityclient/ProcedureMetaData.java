/*
 * Describes the record layouts used by three metadata procedures: the logical catalog list, the
 * logical table list and the logical column list. For each procedure there is one layout for input
 * and one for output, giving the number of fields and each field's name, width and data kind.
 * descMetadata picks the layout from the procedure id and the input flag. It first sets the field
 * count through setFieldCount and then describes each field by zero-based index with descField.
 * Input field names match the parameters of JDBC DatabaseMetaData.getTables and getColumns, output
 * fields follow the order of those methods' result columns, and any other procedure id is rejected
 * with an IOException.
 */
package oracle.bi.utilityclient;

import java.io.IOException;
import java.sql.SQLException;

import oracle.bi.jdbcclient.RpcClientConsts;

/**
 * Adds no state of its own and works only through the inherited setFieldCount and descField calls
 * and the unqualified kNQ field-kind constants.
 */
public class ProcedureMetaData extends NQRecordMetaData
{
    /**
     * Width of the name-like fields that descMetadata describes.
     */
    public static final int kNQS_MaxFieldNameSize 		= 128;
  
    // Input and output field counts of the metadata procedures.
    public static final int kLogicalCatalogList_InputParam    = 0;
    /**
     * Each count equals the number of descField calls in the matching branch of descMetadata, and
     * those calls use indices 0 to count-1. For example, the catalog list output count of 1
     * matches the single TABLE_CAT field at index 0, and its input count of 0 means no input
     * fields are described.
     */
    public static final int kLogicalCatalogList_OutputParam   = 1;
    public static final int kLogicalTableList_InputParam      = 4;
    /**
     * Ten output fields, in getTables result-column order, run from TABLE_CAT at index 0 to
     * REF_GENERATION at index 9.
     */
    public static final int kLogicalTableList_OutputParam     = 10;
    public static final int kLogicalColumnList_InputParam     = 4;
    /**
     * The column list output branch describes indices 0 through 21, so this count and the
     * descField calls have to be changed together.
     */
    public static final int kLogicalColumnList_OutputParam    = 22;
    
    /**
     * Output field names shared by the table and column list layouts; the column list reuses the
     * first three and adds COLUMN_NAME.
     */
    public static final String catalogQualifier = "TABLE_CAT";
    public static final String schemaQualifier  = "TABLE_SCHEM";
    public static final String tableQualifier   = "TABLE_NAME";
    public static final String columnQualifier   = "COLUMN_NAME";
    

    /**
     * Input field names, spelled like the parameters of getTables and getColumns; both procedures
     * share the first three.
     */
    public static final String catalog          = "catalog";
    public static final String schemaPattern    = "schemaPattern";
    public static final String tableNamePattern = "tableNamePattern";
    public static final String columnNamePattern = "columnNamePattern";
    public static final String types            = "types";
    /**
     * TABLE_TYPE is a table-list output only, DATA_TYPE a column-list output only, and REMARKS is
     * used by both.
     */
    public static final String tableType        = "TABLE_TYPE";
    public static final String dataType         = "DATA_TYPE";
    public static final String remarks          = "REMARKS";

    /**
     * Table-list output fields at indices 5 to 9; typeName is also the column list's TYPE_NAME
     * field, so renaming it changes both layouts.
     */
    public static final String typeCat          = "TYPE_CAT";
    public static final String typeSchema       = "TYPE_SCHEMA";
    public static final String typeName          = "TYPE_NAME";
    public static final String selfReferencingColName = "SELF_REFERENCING_COL_NAME";
    public static final String refGeneration    = "REF_GENERATION";

    /**
     * The input flag selects the layout counted by the _InputParam constant, otherwise the
     * _OutputParam one. Each branch sets the count before describing any field, and an unknown
     * procedureId throws before any count is set.
     */
    public void descMetadata(int procedureId, boolean input)  throws IOException, SQLException
    {
       switch (procedureId)
       {
        case RpcClientConsts.kNQSProc_LogicalCatalogList:
            if ( input )
            {
                // No descField calls follow, so the catalog list input layout has zero fields.
                setFieldCount(kLogicalCatalogList_InputParam);
            }
            else
            {
                setFieldCount(kLogicalCatalogList_OutputParam);

                descField(0, catalogQualifier,               kNQS_MaxFieldNameSize,     kNQVarCharData);   //     1. catalog
            }
          break;
        case RpcClientConsts.kNQSProc_LogicalTableList:
          if (input)
          {
                // These four inputs mirror getTables(catalog, schemaPattern, tableNamePattern,
                // types), each with width kNQS_MaxFieldNameSize.
                setFieldCount(kLogicalTableList_InputParam);

                descField(0, catalog,                       kNQS_MaxFieldNameSize,     kNQVarCharData);    //     1. catalog
                descField(1, schemaPattern,                 kNQS_MaxFieldNameSize,     kNQVarCharData);    //     2. schemaPattern
                descField(2, tableNamePattern,              kNQS_MaxFieldNameSize,     kNQVarCharData);    //     3. tableNamePattern
                // types is the only table-list input described as kNQArrayString; the other
                // string fields are kNQVarCharData.
                descField(3, types,                         kNQS_MaxFieldNameSize,     kNQArrayString);   //     4. types
          }
          else
          {
                // Every table-list output field is a kNQVarCharData field of width
                // kNQS_MaxFieldNameSize.
                setFieldCount(kLogicalTableList_OutputParam);
                descField(0, catalogQualifier,                  kNQS_MaxFieldNameSize,     kNQVarCharData);   //     1. catalog
                descField(1, schemaQualifier,                   kNQS_MaxFieldNameSize,     kNQVarCharData);   //     2. schema
                descField(2, tableQualifier,                    kNQS_MaxFieldNameSize,     kNQVarCharData);   //     3. table name
                descField(3, tableType,                         kNQS_MaxFieldNameSize,     kNQVarCharData);   //     4. table type
                descField(4, remarks,                           kNQS_MaxFieldNameSize,     kNQVarCharData);   //     5. remarks

                descField(5, typeCat,                           kNQS_MaxFieldNameSize,     kNQVarCharData);   //     6. typeCat
                descField(6, typeSchema,                        kNQS_MaxFieldNameSize,     kNQVarCharData);   //     7. typeSchema
                descField(7, typeName,                          kNQS_MaxFieldNameSize,     kNQVarCharData);   //     8. typeName
                descField(8, selfReferencingColName,                    kNQS_MaxFieldNameSize,     kNQVarCharData);   //     9. selfReferencingColName
                descField(9, refGeneration,                     kNQS_MaxFieldNameSize,     kNQVarCharData);   //    10. refGeneration
          }
          break;
        case RpcClientConsts.kNQSProc_LogicalColumnList:
            if ( input )
            {
                // Here the fourth input is a kNQVarCharData column pattern rather than a
                // kNQArrayString list, mirroring getColumns(catalog, schemaPattern,
                // tableNamePattern, columnNamePattern).
                setFieldCount(kLogicalColumnList_InputParam);

                descField(0, catalog,                       kNQS_MaxFieldNameSize,     kNQVarCharData);    //     1. catalog
                descField(1, schemaPattern,                 kNQS_MaxFieldNameSize,     kNQVarCharData);    //     2. schemaPattern
                descField(2, tableNamePattern,              kNQS_MaxFieldNameSize,     kNQVarCharData);    //     3. tableNamePattern
                descField(3, columnNamePattern,             kNQS_MaxFieldNameSize,     kNQVarCharData);    //     4. columnNamePattern
            }
            else
            {
                // In this layout, character fields use kNQS_MaxFieldNameSize with kNQVarCharData
                // and numeric fields use Consts.INTSIZE with kNQInt4Data, so a field's size and
                // kind are changed as a pair.
                setFieldCount(kLogicalColumnList_OutputParam);
                descField(0,  catalogQualifier,                  kNQS_MaxFieldNameSize,  kNQVarCharData);    //     1. TABLE_CAT
                descField(1,  schemaQualifier,                   kNQS_MaxFieldNameSize,  kNQVarCharData);    //     2. TABLE_SCHEM
                descField(2,  tableQualifier,                    kNQS_MaxFieldNameSize,  kNQVarCharData);    //     3. TABLE_NAME
                descField(3,  columnQualifier,                   kNQS_MaxFieldNameSize,  kNQVarCharData);    //     4. COLUMN_NAME

                // DATA_TYPE and SOURC_DATA_TYPE are kNQInt2Data, unlike the kNQInt4Data numeric
                // fields around them.
                descField(4,  dataType,                          Consts.SHORTSIZE,   kNQInt2Data);    //     5. DATA_TYPE
                // TYPE_NAME has width 10, not the kNQS_MaxFieldNameSize of the other name fields.
                descField(5,  typeName,                          10,  kNQVarCharData);    //     6. TYPE_NAME

                // COLUMN_SIZE through NUM_PREC_RADIX are four consecutive integer fields at
                // indices 6 to 9.
                descField(6,  "COLUMN_SIZE",                     Consts.INTSIZE,   kNQInt4Data);    //     7. COLUMN_SIZE
                descField(7,  "BUFFER_LENGTH",                   Consts.INTSIZE,   kNQInt4Data);    //     8. BUFFER_LENGTH
                descField(8,  "DECIMAL_DIGITS",                  Consts.INTSIZE,   kNQInt4Data);    //     9. DECIMAL_DIGITS
                descField(9,  "NUM_PREC_RADIX",                  Consts.INTSIZE,   kNQInt4Data);    //    10. NUM_PREC_RADIX
                // NULLABLE is numeric, while IS_NULLABLE at index 17 is a character field,
                // matching the JDBC pairing of a nullability code with its text form.
                descField(10, "NULLABLE",                        Consts.INTSIZE,   kNQInt4Data);
                descField(11, remarks,                           kNQS_MaxFieldNameSize, kNQVarCharData);
                descField(12, "COLUMN_DEF",                      kNQS_MaxFieldNameSize, kNQVarCharData);    //    13. COLUMN_DEF
                descField(13, "SQL_DATA_TYPE",                   Consts.INTSIZE,   kNQInt4Data);    //    14. SQL_DATA_TYPE
                descField(14, "SQL_DATETIME_SUB",                Consts.INTSIZE,   kNQInt4Data);    //    15. SQL_DATETIME_SUB
                descField(15, "CHAR_OCTET_LENGTH",               Consts.INTSIZE,   kNQInt4Data);    //    16. CHAR_OCTET_LENGTH
                descField(16, "ORDINAL_POSITION",                Consts.INTSIZE,   kNQInt4Data);    //    17. ORDINAL_POSITION
                descField(17, "IS_NULLABLE",                     kNQS_MaxFieldNameSize, kNQVarCharData);
                // The three SCOPE_ fields at indices 18 to 20 are character fields of name width.
                descField(18, "SCOPE_CATALOG",                   kNQS_MaxFieldNameSize, kNQVarCharData );
                descField(19, "SCOPE_SCHEMA",                    kNQS_MaxFieldNameSize, kNQVarCharData);
                descField(20, "SCOPE_TABLE",                     kNQS_MaxFieldNameSize, kNQVarCharData);    //    21. SCOPE_TABLE
                descField(21, "SOURC_DATA_TYPE",                 Consts.SHORTSIZE,   kNQInt2Data);    //    22. SOURC_DATA_TYPE
            }
            break;
        // Any procedure id other than the three cases lands here, and the message does not include
        // the id.
        default:
            throw new IOException("not supported procedure id");
                  
      }
      
    }
  }
