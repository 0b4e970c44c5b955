package oracle.bi.utilityclient;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Describes the fields of a record and their layout within a binary row buffer.
 */
public class NQRecordMetaData implements Serializable{
    /**
     * Changing this value makes instances serialized before the change fail to deserialize.
     */
    static final long serialVersionUID = 1042L;
    /**
     * Bytes reserved per character of a character field.
     */
    public static final int   NQ_MAXUTF8_CHARSIZE     = 3;
        /* generic datatypes for Nq */
        public static final int kNQBitData            =  0;
        public static final int kNQCharData           =  1;
        public static final int kNQVarCharData        =  2;
        public static final int kNQLongVarCharData    =  3;
        public static final int kNQBinaryData         =  4;
        public static final int kNQVarBinaryData      =  5;
        public static final int kNQLongVarBinaryData  =  6;
        public static final int kNQInt1Data           =  7;
        public static final int kNQUInt1Data          =  8;
        public static final int kNQInt2Data           =  9;
        public static final int kNQUInt2Data          = 10;
        public static final int kNQInt4Data           = 11;
        public static final int kNQUInt4Data          = 12;
        public static final int kNQFloatData          = 13;
        public static final int kNQDoubleData         = 14;
        /**
         * kNQMoneyData, kNQNumericData and kNQDecimalData have no case in any helper below. A
         * descriptor of one of these types makes getByteLength, and so generateAlignedFieldOffset,
         * throw SQLException.
         */
        public static final int kNQMoneyData          = 15;
        public static final int kNQNumericData        = 16;
        public static final int kNQDecimalData        = 17;
        public static final int kNQDateData           = 18;
        public static final int kNQTimeData           = 19;
        public static final int kNQDateTimeData       = 20;
        public static final int kNQTimeStampData      = 21;
        public static final int kNQIntervalData       = 22;
        public static final int kNQObjectData         = 23;
        public static final int kNQBoolean            = 24;
        /**
         * kNQUnknown has a case only in getTextLength, with width 0. kNQArrayString has no case in
         * any helper.
         */
        public static final int kNQUnknown            = 25;
        public static final int kNQArrayString        = 26;// Array of strings stored as a binary field.

        /* Data for bitwised compare */
        public static final byte   NULL_BYTE     = (byte)0x0 ;
        public static final short  NULL_SHORT    = (short)0x0 ;
        public static final int    NULL_INTEGER  = 0x0;
        public static final float  NULL_FLOAT    = (float)0X0 ;
        public static final double NULL_DOUBLE   = (double)0x0;
        public static final boolean    NULL_BOOLEAN  = false ;

        public int countField_ ;  /* number of fields in a record */
        public int countVarField_; /* number of field which are variable size */
        public boolean  isUnicodeCharacter ;
        public boolean  isAligned ;
        private FieldDescriptor[] descriptorArray ;
        /**
         * Maps each lower-cased field name to the descriptor's fieldId_, which getDesc(String)
         * then uses as the array index.
         */
        private HashMap fieldNameMap  ;
        private int[]  compactedIdMap_ ; /* compacted map: fixed fields first, then varlen fields */
        /**
         * Date and time fields count 8 bytes here, whatever their length in the row buffer.
         */
        private int fixedFieldRecordSize_ ;
        private int varFieldRecordSize_ ;
        private int binaryRecordSize_ ; /* always equal to the aligned-offset for next null position */

        public int nullIndicatorCount_; /* number of null indicator */
        public int nullsOffset_; /* offset for the first null indicator bytes */
        /**
         * Set to true by generateAlignedFieldOffset once the offsets and sizes are computed.
         */
        public boolean isAligned_ ;


        public static class FieldDescriptor implements Serializable {
                public short      fieldId_ ;
                public int        dataType_;  /* data type */
                /**
                 * A character count for character types and a byte count for binary types.
                 * getByteLength ignores it for fixed-size types.
                 */
                public int        objectLength_ ;
                public boolean    isNullable_;
                public short      decimalPrecision_;
                public short      scale_ ;

                public int  columnUnicode_ ;
                public int  columnCodePage_ ;
                public String  fieldName_ ;
                public String    aliasName_ ;

                // data offset in the buffer
                public int byteOffset_; /* will be valid after call to generateAlignedFieldOffset()  */

                /**
                 * Offset of this field's null indicator byte in the row buffer. It is assigned
                 * only when isNullable_ is set.
                 */
                public int nullOffset_;

                /**
                 * Offset within the packed fixed part, with no alignment padding. It is not
                 * assigned for varlen fields.
                 */
                public int fixedByteOffset_;

                /**
                 * Position among the nullable fields only, counting 0, 1, 2, and so on.
                 */
                public int compactNullOffset;
        }
        /**
         * Leaves countField_ at 0 and the arrays null, so setFieldCount must run before any
         * descriptor is read or set.
         */
        public NQRecordMetaData (){

        }
        public NQRecordMetaData(int  cntField) {
            setFieldCount( cntField) ;
        }
        public int getBinaryRecordSize (){
                return binaryRecordSize_ ;
        }

        /**
         * Drops every descriptor and name mapping. Record sizes and counts from an earlier layout
         * are kept until generateAlignedFieldOffset runs again.
         */
        public void setFieldCount (int  cntField ) {
                countField_ = cntField ;
                fieldNameMap = new HashMap() ;
                descriptorArray = new FieldDescriptor[ cntField];
                compactedIdMap_ = new int[ cntField];
        }

        /**
         * Returns null for a slot not yet set. An index out of range throws
         * ArrayIndexOutOfBoundsException rather than SQLException.
         */
        public FieldDescriptor getDesc(int  columnIndex)
                {
                        return descriptorArray[columnIndex] ;
                }

        public FieldDescriptor getDesc(String fieldName) throws SQLException
        {
            // The lookup ignores case because setDesc stores names lower-cased. A null fieldName
            // throws NullPointerException.
            Short desc = (Short) fieldNameMap.get(fieldName.toLowerCase());
            if (desc != null) {
                return getDesc(desc.intValue());
            } else
                throw new SQLException("Invalid descriptor name" + fieldName);
        }

        public void setDesc(int columnIndex, FieldDescriptor desc ) throws SQLException
                {
                        // The index is checked before anything is stored, so a bad index leaves
                        // the array and the name map unchanged.
                        if ( columnIndex >= countField_ || columnIndex < 0)
                                throw new SQLException("array index out of bound"+ columnIndex);
                        descriptorArray[columnIndex] = desc ;
            // The map value is desc.fieldId_, not columnIndex. getDesc(String) finds the right
            // descriptor only when the two are equal.
            Short fieldId = new Short(desc.fieldId_);
                        // Names that differ only in case share one key, so the later field
                        // replaces the earlier mapping.
                        fieldNameMap.put( desc.fieldName_.toLowerCase(), fieldId ) ;

                }

        /**
         *
         * @param fieldIndex 0 start
         * @param fieldName
         * @param objectLength
         * @param NQDataType  fundamental data type, such as kNQInt4Data, kNQCharData...
         * @throws SQLException
         */
        public void descField( int  fieldIndex , String fieldName , int  objectLength , int NQDataType ) throws SQLException {
                FieldDescriptor desc = getDesc (fieldIndex);
                // An existing descriptor is reused only when fieldName contains its lower-cased
                // old name; it then keeps its other attributes, such as isNullable_. Either way
                // the old name leaves the name map, and fieldId_ becomes the index.
                // For a bad index, getDesc throws ArrayIndexOutOfBoundsException here, before
                // setDesc can check the range.
                if (desc != null)
                        fieldNameMap.remove(desc.fieldName_.toLowerCase() );
                if ( desc == null || !fieldName.contains(desc.fieldName_.toLowerCase()) )
                desc = new FieldDescriptor() ;

                desc.fieldId_ = (short) fieldIndex ;
                desc.fieldName_ = fieldName ;
                desc.objectLength_ = objectLength ;
                desc.dataType_ = NQDataType ;
                setDesc (fieldIndex, desc) ;
        }

        /*
         * within the specified byte buffer, get the byte length for this data type
         * e.g.: when within byteBuffer to put double, byte offset +8 is used
         */
        public static int getByteLength(int dataType, int objectLength) throws SQLException{
                // Bytes the type occupies in the row buffer. Character types take 3 bytes per
                // character plus a terminator, and varchar types add a 4-byte length. With
                // objectLength 10 that gives 33 for kNQCharData and 37 for kNQVarCharData. Binary
                // types take objectLength bytes as given. Interval, object, unknown, money,
                // numeric and decimal types throw.
                switch (dataType)
                {
                case kNQBitData:
                        return 1 ;

                case kNQCharData:
                        return NQ_MAXUTF8_CHARSIZE * (objectLength + 1) ; /* UTF8 characters plus terminator */

                case kNQVarCharData:
                case kNQLongVarCharData:
                        /* don't forget the length field */
                        return (NQ_MAXUTF8_CHARSIZE * (objectLength + 1)) + 4 ;

                case kNQBinaryData:
                        return objectLength ;

                case kNQVarBinaryData:
                case kNQLongVarBinaryData:
                        return objectLength;
                case kNQInt1Data:
                        return 1 ;

                case kNQUInt1Data:
                        return 1 ;

                case kNQInt2Data:
                        return 2 ;

                case kNQUInt2Data:
                        return 2 ;

                case kNQInt4Data:
                        return 4 ;

                case kNQUInt4Data:
                        return 4 ;

                case kNQFloatData:
                        return 4 ;

                case kNQDoubleData:
                        return 8 ;

                case kNQDateData:
                        return 6 ;

                case kNQTimeData:
                        return 12 ;

                case kNQDateTimeData:
                        return 16;

                case kNQTimeStampData:
                        return 16;

                case kNQBoolean:
                        return 1 ;

                default:
                        throw new SQLException("unsupported data type " + dataType);
                }

        }

        public static int getTextLength(int dataType , int objectLength , int decimalPrecision)
                        throws SQLException
                {

                // Display width in characters, not bytes. Binary values take two characters per
                // byte, so 16 bytes give 32. Unlike getByteLength, this accepts interval, object
                // and unknown types, the last with width 0.
                switch (dataType)
                {

                /*  SQL_BIT */
                case kNQBitData:
                case kNQBoolean:
                        return 1 ;

                case kNQCharData: 	/* SQL_CHAR */
                case kNQVarCharData:    /* SQL_VARCHAR */
                case kNQLongVarCharData:/* SQL_LONGVARCHAR */
                        return objectLength ;

                case kNQBinaryData: /* SQL_BINARY */
                case kNQVarBinaryData:/* SQL_VARBINARY */
                case kNQLongVarBinaryData:	/* SQL_LONGVARBINARY */
                        return objectLength * 2;

                /* SQL_INTEGER, SQL_SMALLINT, or SQL_TINYINT. */
                case kNQInt1Data:   /* one byte -128 .. 127 - 3 digits plus the sign */
                            return 4 ;

                case kNQUInt1Data:  /* one byte 0 .. 255 - 3 digits */
                        return 3 ;

                case kNQInt2Data:
                        return 6 ;


                case kNQUInt2Data:
                        return 5 ;

                case kNQInt4Data:
                        return 12 ;

                case kNQUInt4Data:
                        return 11 ;

                case kNQFloatData:
                case kNQDoubleData:
                        return 22 ;

                case kNQDateData: // SQL_DATE, fixed length 10
                        return 10;

                case kNQTimeData:// SQL_TIME, fixed length 8
                        return 8 ;

                case kNQDateTimeData:
                case kNQTimeStampData:
                        /* e.g. 1996-01-20 21:43:50.123 = 23 chars */
                        return 23;

                case kNQIntervalData:
                        return 11;

                case kNQUnknown:
                        return 0;

                case kNQObjectData:
                        return objectLength ;

                default:
                        throw new SQLException("unsupport data type");

                }
        }

        /** get the offset for the data type given the last end-offset */
        public static int getAlignmentBoundary(int dataType,int fromOffset , int isUnicodeCharacter) throws SQLException
                {
                        // Rounds fromOffset up to the next multiple of the type's boundary. Every
                        // accepted type sets a nonzero boundary and all other types throw first,
                        // so the modulo below never divides by zero.
                        int alignmentBoundary=0 ; /* default for no alignment needed */
                        switch (dataType)
                        {
                        case kNQBitData:
                                alignmentBoundary =1 ;
                                break ;
                        case kNQCharData: 	       /* SQL_CHAR */
                            // isUnicodeCharacter matters only for kNQCharData: 1 gives 4-byte
                            // alignment and any other value gives 1.
                            if (1 == isUnicodeCharacter)
                                alignmentBoundary =4 ;
                            else
                                alignmentBoundary =1 ;
                            break ;
                        case kNQVarCharData:    /* SQL_VARCHAR */
                                alignmentBoundary =4 ;
                                break ;
                        case kNQLongVarCharData:/* SQL_LONGVARCHAR */
                                alignmentBoundary =4 ;
                                break ;
                        case kNQBinaryData: /* SQL_BINARY */
                                alignmentBoundary =1 ;
                                break ;
                        case kNQVarBinaryData:/* SQL_VARBINARY */
                                alignmentBoundary =4 ;
                                break ;
                        case kNQLongVarBinaryData:	/* SQL_LONGVARBINARY */
                                alignmentBoundary =4 ;
                                break ;
                        /* SQL_INTEGER, SQL_SMALLINT, or SQL_TINYINT. */
                        case kNQInt1Data:
                                alignmentBoundary =1 ;
                                break ;
                        case kNQUInt1Data:
                                alignmentBoundary =1 ;
                                break ;
                        case kNQInt2Data:
                                alignmentBoundary =2 ;
                                break ;/* aligned 2 */
                        case kNQUInt2Data:
                                alignmentBoundary =2 ;
                                break ;/* aligned 2*/
                        case kNQInt4Data: /* aligned 4 */
                                alignmentBoundary =4 ;
                                break ;
                        case kNQUInt4Data:
                                alignmentBoundary =4 ;
                                break ;

                        case kNQFloatData:
                                alignmentBoundary =4 ;/* aligned 4 */
                                break;

                        case kNQDoubleData:
                                alignmentBoundary =8 ;
                                break;	 /* aligned 8 */

                        case kNQDateData:
                                alignmentBoundary =4 ;
                                break ;
                        case kNQTimeData:
                                alignmentBoundary =4 ;
                                break ;
                        case kNQDateTimeData:
                                alignmentBoundary =4 ;
                                break ;
                        case kNQTimeStampData:
                                alignmentBoundary =4 ;
                                break ;
                        case kNQIntervalData:
                                alignmentBoundary =4 ;
                                break ;

                        case kNQObjectData:
                                alignmentBoundary =8 ;
                                break ;
                        case kNQBoolean:
                                alignmentBoundary =1 ;
                                break ;
                        default:
                                throw new SQLException("unsupported data type " + dataType);

                        }
                        // For example, kNQInt4Data from offset 5 gives 8 and kNQDoubleData from 9
                        // gives 16. An offset that is already aligned is returned unchanged.
                        return (fromOffset % alignmentBoundary ) != 0 ? fromOffset + (alignmentBoundary - (fromOffset % alignmentBoundary )) : fromOffset ;

                }

        /**
         *  return standard jdbc types for the supported datatypes
         * @throws SQLException if the datatype is not supported
         */
        public static int getSqlTypeFromNQType(int datatype) throws SQLException {

            // Unsigned integer types map to the same JDBC type as their signed forms. Both
            // date-time codes map to TIMESTAMP and kNQObjectData maps to BINARY. Keep
            // getSqlTypeNameFromNQType in step with this mapping.
            switch (datatype) {

                case kNQBitData:

                    return java.sql.Types.BIT;

                case kNQBoolean:

                    return java.sql.Types.BOOLEAN;

                case kNQCharData:

                    return java.sql.Types.CHAR;

                case kNQVarCharData:

                    return java.sql.Types.VARCHAR;

                case kNQLongVarCharData:

                    return java.sql.Types.LONGVARCHAR;

                case kNQBinaryData:

                    return java.sql.Types.BINARY;

                case kNQVarBinaryData:

                    return java.sql.Types.VARBINARY;

                case kNQLongVarBinaryData:

                    return java.sql.Types.LONGVARBINARY;

                case kNQInt1Data:

                    return java.sql.Types.TINYINT;

                case kNQUInt1Data:

                    return java.sql.Types.TINYINT;

                case kNQInt2Data:

                    return java.sql.Types.SMALLINT;

                case kNQUInt2Data:

                    return java.sql.Types.SMALLINT;

                case kNQInt4Data:

                    return java.sql.Types.INTEGER;

                case kNQUInt4Data:

                    return java.sql.Types.INTEGER;

                case kNQFloatData:

                    return java.sql.Types.REAL;

                case kNQDoubleData:

                    return java.sql.Types.DOUBLE;

                case kNQDateData:

                    return java.sql.Types.DATE;

                case kNQTimeData:

                    return java.sql.Types.TIME;

                case kNQDateTimeData:

                    return java.sql.Types.TIMESTAMP;

                case kNQTimeStampData:

                    return java.sql.Types.TIMESTAMP;

                case kNQObjectData:

                    return java.sql.Types.BINARY;

                default:

                    throw new SQLException("unsupported data type");
            }

        }

        public static String getSqlTypeNameFromNQType(int datatype) throws SQLException
            {

                    // Accepts the same types as getSqlTypeFromNQType and returns the matching
                    // name; any other type throws.
                    switch (datatype)
                    {
                    /* SQL_CHAR */
                    case kNQCharData:
                            return "CHAR";

                    /* SQL_VARCHAR,kNQVarCharData */
                    case kNQVarCharData:
                            return "VARCHAR";

                    /*  kNQLongVarCharData, SQL_LONGVARCHAR */
                    case kNQLongVarCharData:
                            return "LONGVARCHAR";

                    /* SQL_TINYINT, kNQInt1Data */
                    case kNQInt1Data:
                            return "TINYINT";

                    /* SQL_TINYINT, kNQUInt1Data */
                    case kNQUInt1Data:
                            return "TINYINT";

                    /* kNQInt2Data, SQL_SMALLINT      */
                    case kNQInt2Data:
                            return "SMALLINT";

                    /* kNQUInt2Data, SQL_SMALLINT      */
                    case kNQUInt2Data:
                            return "SMALLINT";

                    /* kNQInt4Data, SQL_INTEGER      */
                    case kNQInt4Data:
                            return "INTEGER";

                    /* kNQUInt4Data, SQL_INTEGER      */
                    case kNQUInt4Data:
                            return "INTEGER";

                    /* SQL_REAL,SQL_FLOAT */
                    case kNQFloatData:
                            return "FLOAT";

                    /* SQL_DOUBLE */
                    case kNQDoubleData:
                            return "DOUBLE";

                    /* kNQDateData, SQL_DATE */
                    case kNQDateData:
                            return "DATE";

                    /* kNQTimeData, SQL_TIME */
                    case kNQTimeData:
                            return "TIME";

                    /* kNQDateTimeData, SQL_TIMESTAMP */
                    case kNQDateTimeData:
                            return "TIMESTAMP";

                    /* kNQTimeStampData, SQL_TIMESTAMP*/
                    case kNQTimeStampData:
                            return "TIMESTAMP";

                    /* kNQObjectData */
                    case kNQObjectData:
                            return "BINARY";

                    /* kNQBinaryData, SQL_BINARY*/
                    case kNQBinaryData:
                            return "BINARY";

                    /* kNQVarBinaryData, SQL_VARBINARY*/
                    case kNQVarBinaryData:
                            return "VARBINARY";

                    /* kNQLongVarBinaryData, SQL_LONGVARBINARY*/
                    case kNQLongVarBinaryData:
                            return "LONGVARBINARY";
                    case kNQBitData:
                            return "BIT";
                    case kNQBoolean:
                            return "BOOLEAN";
                    default:
                            throw new SQLException("unsupported data type");
                    }

            }

        /**
         * Used only to pick the field type whose alignment sets the row size, so each rank is the
         * boundary getAlignmentBoundary gives the type in the row buffer. So a row of kNQFloatData
         * and kNQDoubleData picks double and is rounded to a multiple of 8.
         */
        int getDataTypeBoundaryOffset(int NQDataType) throws SQLException
            {
                    switch (NQDataType)
                    {

                    case kNQBitData:
                            return 1 ;

                    case kNQCharData:
                        return 1 ;

                    case kNQVarCharData:
                        return 4;

                    case kNQLongVarCharData:
                            return 4;

                    case kNQBinaryData:
                            return 1 ;

                    case kNQVarBinaryData:
                            return 4 ;

                    case kNQLongVarBinaryData:
                            return 4;

                    case kNQInt1Data:
                            return 1 ;
                    case kNQUInt1Data:
                            return 1 ;
                    case kNQInt2Data:
                            return 2 ;
                    case kNQUInt2Data:
                            return 2 ;
                    case kNQInt4Data:
                            return 4 ;
                    case kNQUInt4Data:
                            return 4 ;

                    case kNQFloatData:
                            return 4;
                    case kNQDoubleData:
                            return 8;

                    case kNQDateData:
                            return 4 ;
                    case kNQTimeData:
                            return 4 ;
                    case kNQDateTimeData:
                            return 4 ;
                    case kNQTimeStampData:
                            return 4 ;
                    case kNQIntervalData:
                            return 4 ;
                    case kNQBoolean:
                            return 1 ;
                    case kNQObjectData:
                            return 8;

                    default:
                            throw new SQLException("not support datat type"+ NQDataType);
                    }
            }


        /**
         * kNQCharData counts as variable length here, while kNQLongVarCharData does not.
         * generateAlignedFieldOffset uses this test to split the compact ids and the fixed and
         * varlen sizes.
         */
        public static boolean isVarLenData (int datatype) {
                return (datatype == kNQVarCharData
                        || datatype == kNQVarBinaryData
                        || datatype == kNQLongVarBinaryData
                        || datatype == kNQCharData ) ;
        }

        // utility method - 11, 12, 9, 10, 7, 8
        public static boolean isLongTypeData (int datatype) {
                // True for all six integer codes, signed and unsigned, of 1, 2 or 4 bytes.
                return (  datatype == kNQInt4Data
                        || datatype == kNQUInt4Data
                        || datatype == kNQInt2Data
                        || datatype == kNQUInt2Data
                        || datatype == kNQInt1Data
                        || datatype == kNQUInt1Data ) ;
        }

        public static boolean isDoubleTypeData (int datatype) {
                return (datatype == kNQDoubleData
                                || datatype == kNQFloatData );
        }

        // date, time, datetime and timestamp
        public static boolean isDateTimeData (int datatype) {
            // These are the types given 8 bytes each in the fixed part, whatever their length in
            // the row buffer.
            return (datatype == kNQTimeStampData
                            || datatype == kNQDateTimeData
                            || datatype == kNQTimeData
                            || datatype == kNQDateData );
        }


            /* field id (0,1,2,3,..., X = fieldCount) => compact mapping id,
             * fixed length fields first, varlen fields after them
             */
            public int getCompactFieldId(int id) {

                // Valid only after generateAlignedFieldOffset. For fields (varchar, int4, date)
                // the map is int4 to 0, date to 1 and varchar to 2.
                return compactedIdMap_[id] ;
        }

        /**
         * Packed size of the non-varlen fields. For fields (varchar, int4, date) it is 4 + 8 = 12.
         */
        public int getFixedRecordSize() {
                    return fixedFieldRecordSize_ ;
        }

        /* total byte length of the varlen fields, 0 when there are none */
        public int getVarRecordSize() {
            // For a single varchar of objectLength 10 this is 37.
            return varFieldRecordSize_ ;
        }

        public int getCountVarField() {
            return countVarField_ ;
        }

            /* generate the aligned field offsets within a byte array,
             * call this when one of the fields is changed.
             */
            public void generateAlignedFieldOffset() throws SQLException {

                /* Fields are laid out at aligned offsets, followed by one null indicator
                   byte per nullable field; the row size is aligned out to the field type
                   with the largest alignment boundary. */

                int boundaryFieldOffset = 0 ;
                /* largest alignment boundary among the fields */
                int maxFieldAlignmentBoundary = 0 ;
                /* type of field that requires the maximum alignment boundary */
                int alignedMaxFieldBoundaryRecordFieldType = 0 ;
                /* Boundary for current field */
                int fieldAlignmentBoundary = 0 ;
                /* Size of current field */
                int fieldLength = 0 ;
                // Example: nullable fields (int1, double, varchar of 5) get row offsets 0, 8 and
                // 16, and the varchar takes 22 bytes. Their null bytes sit at 38, 39 and 40, and
                // the row size rounds 41 up to 48 using the double's alignment. In the fixed part,
                // int1 is at 0 and double at 1, for a size of 9.
                int curField = 0;
                /* number of null indicators */
                nullIndicatorCount_ = 0;
                int attr_fixed_id = 0 ;
                int fixedFieldRecordOffset = 0 ;
                // Sizes and counts from an earlier call start again, so a second call gives the same.
                fixedFieldRecordSize_ = 0 ;
                varFieldRecordSize_ = 0 ;
                countVarField_ = 0 ;

                // This is null only when setFieldCount never ran. countField_ is then 0 and every
                // loop below does nothing.
                if ( compactedIdMap_ == null)
                    compactedIdMap_ = new int[countField_];

                // First pass: place each field in the row buffer, and give non-varlen fields their
                // compact ids and fixed-part offsets. Every descriptor must already be set, or
                // SQLException is thrown.
                for (curField = 0 ; curField < countField_; ++curField )
                {
                    FieldDescriptor field = descriptorArray[curField] ;
                    if (field == null)
                        throw new SQLException("descriptor are not set yet") ;
                    /* align out the field offset */
                    boundaryFieldOffset =  getAlignmentBoundary(field.dataType_, boundaryFieldOffset, 0) ;

                    /* alignment boundary of the current field */
                    fieldAlignmentBoundary =  getDataTypeBoundaryOffset(field.dataType_) ;

                    // The strict comparison keeps the first field among those that share the
                    // largest rank.
                    if (maxFieldAlignmentBoundary < fieldAlignmentBoundary) {
                        maxFieldAlignmentBoundary = fieldAlignmentBoundary ;
                        alignedMaxFieldBoundaryRecordFieldType = field.dataType_;
                    }
                    // The row offset was aligned with isUnicodeCharacter 0, so character fields
                    // are 1-aligned in the row buffer.
                    field.byteOffset_ = boundaryFieldOffset ;

                    fieldLength = getByteLength ( field.dataType_ , field.objectLength_ ) ;

                    boundaryFieldOffset += fieldLength ;

                    if ( isDateTimeData( field.dataType_ ) ) {  /* date/time values take 8 bytes in the fixed part */
                        // only map used for fixed field  is set by order
                        compactedIdMap_[curField] = attr_fixed_id++ ; // for fixed data used only
                        // Fixed-part offsets are packed end to end, so a double here can sit at an
                        // odd offset.
                        field.fixedByteOffset_ = fixedFieldRecordOffset ;

                        fixedFieldRecordSize_ += 8 ;
                        fixedFieldRecordOffset += 8 ;
                    } else if ( !isVarLenData( field.dataType_ )) {
                        // only map used for fixed field  is set by order
                        compactedIdMap_[curField] = attr_fixed_id++ ; // for fixed data used only
                        field.fixedByteOffset_ = fixedFieldRecordOffset ; // for fixed data only

                        fixedFieldRecordSize_ += fieldLength ;
                        fixedFieldRecordOffset += fieldLength ;
                    }
                    else {
                                // varlen columns not mapped here - they are mapped after all fixed fields
                    }

                }
                // map the varlen columns after the fixed ones
                for (curField = 0 ; curField < countField_; ++curField )
                {
                // Second pass: varlen fields get ids after all the fixed ones, so the compact ids
                // run densely from 0 to countField_ - 1.
                FieldDescriptor field = descriptorArray[curField] ;
                fieldLength = getByteLength ( field.dataType_ , field.objectLength_ ) ;
                if ( isVarLenData( field.dataType_) ) {
                    compactedIdMap_[curField] = attr_fixed_id++ ;  // only used for varlen data
                    varFieldRecordSize_ += fieldLength ;
                    countVarField_ ++ ;
                }
                }
                /* null indicator fields - 1 byte to each nullable field */
                nullsOffset_ = boundaryFieldOffset ;
                // Null indicator bytes follow the last field directly, without alignment. With no
                // fields at all, the row size is set to 0.
                int compactNullOffset=0 ;

                for (curField = 0 ; curField < countField_; ++curField )
                {
                FieldDescriptor  field = descriptorArray[curField] ;

                if (field.isNullable_ )
                {
                    // boundaryFieldOffset keeps growing here, so the row size computed below
                    // includes the null bytes.
                    field.nullOffset_ =  boundaryFieldOffset++ ;
                    field.compactNullOffset = compactNullOffset++ ; // 0,1,2...,
                    nullIndicatorCount_++ ;
                }
                }
                // use maximum alignment offset to compute the row size
                if ( countField_ != 0 )  /* need to count the null indicator bytes */
                binaryRecordSize_ =  getAlignmentBoundary (alignedMaxFieldBoundaryRecordFieldType, boundaryFieldOffset, 0);
                else
                binaryRecordSize_ =  0;

                isAligned_ = true;

        }


        /**
         * True only for the three signed integer types. Unsigned and floating point types return
         * false.
         */
        public static boolean isSigned (int datatype) {
                return ( datatype == kNQInt4Data
                                || datatype == kNQInt2Data
                                || datatype == kNQInt1Data ) ;
        }


}
