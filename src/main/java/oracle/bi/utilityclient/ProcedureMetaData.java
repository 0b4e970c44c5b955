package oracle.bi.utilityclient;

import java.io.IOException;
import java.sql.SQLException;

public class ProcedureMetaData extends NQRecordMetaData
{
    /**
     * Every name-like field in descMetadata gets a width of 128 written as a literal, so those
     * widths match this constant only by value; changing it changes none of them.
     */
    public static final int kNQS_MaxFieldNameSize 		= 128;
  
    // Input and output field counts of the metadata procedures.
    public static final int kLogicalCatalogList_InputParam    = 0;
    /**
     * The table and column counts here equal the literals that descMetadata passes to
     * setFieldCount. The method does not read these constants, so a count must be changed in both
     * places.
     */
    public static final int kLogicalCatalogList_OutputParam   = 1;
    public static final int kLogicalTableList_InputParam      = 4;
    public static final int kLogicalTableList_OutputParam     = 10;
    public static final int kLogicalColumnList_InputParam     = 4;
    public static final int kLogicalColumnList_OutputParam    = 22;
    
    public static final String catalogQualifier = "TABLE_CAT";
    public static final String schemaQualifier  = "TABLE_SCHEM";
    public static final String tableQualifier   = "TABLE_NAME";
    public static final String columnQualifier   = "COLUMN_NAME";
    

    public static final String catalog          = "catalog";
    public static final String schemaPattern    = "schemaPattern";
    public static final String tableNamePattern = "tableNamePattern";
    public static final String columnNamePattern = "columnNamePattern";
    public static final String types            = "types";
    public static final String tableType        = "TABLE_TYPE";
    public static final String dataType         = "DATA_TYPE";
    public static final String remarks          = "REMARKS";

    public static final String typeCat          = "TYPE_CAT";
    public static final String typeSchema       = "TYPE_SCHEMA";
    public static final String typeName          = "TYPE_NAME";
    public static final String selfReferencingColName = "SELF_REFERENCING_COL_NAME";
    public static final String refGeneration    = "REF_GENERATION";

    /**
     * Describes the input or output record layout of one metadata procedure, and input chooses the
     * parameter side. Only ids 0, 2 and 3 are handled; any other id, including 1, throws an
     * IOException before any field is described.
     */
    public void descMetadata(int procedureId, boolean input)  throws IOException, SQLException
    {
       switch (procedureId)
       {
        case 0: // catalog list
            if ( input )
            {
                // The catalog list takes no parameters, so its input side has zero fields and no
                // descField call.
                setFieldCount(0);
            }
            else
            {
                setFieldCount(1);

                descField(0, catalogQualifier,               128,     2);   //     1. catalog
            }
          break;
        case 2: // table list
          if (input)
          {
                // In every case the count is set first and then exactly indexes 0 through count-1
                // are described, one call per field.
                setFieldCount(4);

                descField(0, catalog,                       128,     2);    //     1. catalog
                descField(1, schemaPattern,                 128,     2);    //     2. schemaPattern
                descField(2, tableNamePattern,              128,     2);    //     3. tableNamePattern
                // types is the only table-list input described with kind 26; the other string
                // fields use kind 2.
                descField(3, types,                         128,     26);   //     4. types
          }
          else
          {
                setFieldCount(10);
                descField(0, catalogQualifier,                  128,     2);   //     1. catalog
                descField(1, schemaQualifier,                   128,     2);   //     2. schema
                descField(2, tableQualifier,                    128,     2);   //     3. table name
                descField(3, tableType,                         128,     2);   //     4. table type
                descField(4, remarks,                           128,     2);   //     5. remarks

                // Fields 6 to 10 carry the type-related table columns and follow the five basic
                // ones.
                descField(5, typeCat,                           128,     2);   //     6. typeCat
                descField(6, typeSchema,                        128,     2);   //     7. typeSchema
                descField(7, typeName,                          128,     2);   //     8. typeName
                descField(8, selfReferencingColName,                    128,     2);   //     9. selfReferencingColName
                descField(9, refGeneration,                     128,     2);   //    10. refGeneration
          }
          break;
        case 3: // column list
            if ( input )
            {
                setFieldCount(4);

                descField(0, catalog,                       128,     2);    //     1. catalog
                descField(1, schemaPattern,                 128,     2);    //     2. schemaPattern
                descField(2, tableNamePattern,              128,     2);    //     3. tableNamePattern
                descField(3, columnNamePattern,             128,     2);    //     4. columnNamePattern
            }
            else
            {
                // The trailing comments number the fields from 1, while descField indexes from 0,
                // so the Nth column is at index N-1. For example, NULLABLE is column 11 at index
                // 10.
                setFieldCount(22);
                // These names are literals that match catalogQualifier, schemaQualifier,
                // tableQualifier and columnQualifier, so renaming one of those constants leaves
                // this layout unchanged.
                descField(0,  "TABLE_CAT",                       128,  2);    //     1. TABLE_CAT
                descField(1,  "TABLE_SCHEM",                     128,  2);    //     2. TABLE_SCHEM
                descField(2,  "TABLE_NAME",                      128,  2);    //     3. TABLE_NAME
                descField(3,  "COLUMN_NAME",                     128,  2);    //     4. COLUMN_NAME

                // DATA_TYPE and SOURC_DATA_TYPE use width 2 and kind 9, unlike the width 4, kind
                // 11 numeric fields around them.
                descField(4,  "DATA_TYPE",                       2,   9);    //     5. DATA_TYPE
                // TYPE_NAME has width 10, not the 128 used by the other name fields.
                descField(5,  "TYPE_NAME",                       10,  2);    //     6. TYPE_NAME

                descField(6,  "COLUMN_SIZE",                     4,   11);    //     7. COLUMN_SIZE
                descField(7,  "BUFFER_LENGTH",                   4,   11);    //     8. BUFFER_LENGTH
                descField(8,  "DECIMAL_DIGITS",                  4,   11);    //     9. DECIMAL_DIGITS
                descField(9,  "NUM_PREC_RADIX",                  4,   11);    //    10. NUM_PREC_RADIX
                descField(10, "NULLABLE",                        4,   11);
                descField(11, "REMARKS",                         128, 2);
                descField(12, "COLUMN_DEF",                      128, 2);    //    13. COLUMN_DEF
                descField(13, "SQL_DATA_TYPE",                   4,   11);    //    14. SQL_DATA_TYPE
                descField(14, "SQL_DATETIME_SUB",                4,   11);    //    15. SQL_DATETIME_SUB
                descField(15, "CHAR_OCTET_LENGTH",               4,   11);    //    16. CHAR_OCTET_LENGTH
                descField(16, "ORDINAL_POSITION",                4,   11);    //    17. ORDINAL_POSITION
                descField(17, "IS_NULLABLE",                     128, 2);
                descField(18, "SCOPE_CATALOG",                   128, 2 );
                descField(19, "SCOPE_SCHEMA",                    128, 2);
                descField(20, "SCOPE_TABLE",                     128, 2);    //    21. SCOPE_TABLE
                descField(21, "SOURC_DATA_TYPE",                 2,   9);    //    22. SOURC_DATA_TYPE
            }
            break;
        default:
            throw new IOException("not supported procedure id");
                  
      }
      
    }
  }
