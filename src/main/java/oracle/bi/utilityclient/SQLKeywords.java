/*
 * Holds fixed word lists for the SQL dialect: one list of reserved words and three lists of
 * function names, grouped as string, numeric and time functions. The lists are plain public string
 * arrays with no lookup logic of their own, so callers iterate over or search them directly. Every
 * entry is in upper case, so a case-sensitive comparison matches only upper-case input. The
 * function lists are independent of reserved_words: a name can appear in a function list without
 * being a reserved word, as LOCATEN and RANDFROMSEED do.
 */
package oracle.bi.utilityclient;

/**
 * Only static constants, so there is no instance state and nothing needs creating before the
 * arrays are read.
 */
public class SQLKeywords
  {
    /**
     * Besides statement keywords, this list includes function names, ODBC-style type names such as
     * SQL_VARCHAR, and the SQL_TSI_ interval names used with TIMESTAMPADD and TIMESTAMPDIFF.
     * Entries run alphabetically up to YEAR, after which join keywords such as FULL, INNER and
     * OUTER are appended. Because the array as a whole is not sorted, a binary search over it
     * would miss entries.
     */
    public static final String[] reserved_words = { "ABS", "ACOS", "ACP", "AGGREGATE", "AGGREGATES", "ALL", "AND", "ANY",
                                                    "APPEND", "AS", "ASC", "ASCII", "ASIN", "AT", "ATAN", "ATAN2", "AVERAGEALL",
                                                    "AVG", "AVGALL", "BETWEEN", "BIT", "BIT_LENGTH", "BOTH", "BOTTOMN",
                                                    "BY", "CALL", "CASE", "CAST", "CEILING", "CHAR", "CHARACTER",
                                                    "CHARACTER_LENGTH", "CHAR_LENGTH", "CHOOSE", "CODE_PAGE", "COMMA", "COMMIT",
                                                    "CONCAT", "CONNECTION", "CONVERT", "CORR", "CORRALL", "CORRELATION",
                                                    "CORRELATIONALL", "COS", "COT", "COUNT", "CR", "CREATE", "CRLF", "CURDATE",
                                                    "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE",
                                                    "DATE", "DAY", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR",
                                                    "DAY_OF_QUARTER", "DAY_OF_YEAR", "DDLGEN", "DEC", "DECIMAL", "DEGREES",
                                                    "DELETE", "DELIMITER", "DESC", "DIFFERENCE", "DIMAVG", "DIMCOUNT",
                                                    "DIMENSIONAVERAGE", "DIMENSIONCOUNT", "DIMENSIONFIRST", "DIMENSIONLAST",
                                                    "DIMFIRST", "DIMLAST", "DIRECTORY", "DISTINCT", "DOUBLE", "ELSE", "END",
                                                    "ESCAPE", "EXCEPT", "EXECUTE", "EXISTS", "EXP", "EXTRACT", "FALSE", "FILE",
                                                    "FILTER", "FISCAL_EXTRACT", "FLOAT", "FLOOR", "FOR", "FROM", "GROUP",
                                                    "HAVING", "HOUR", "IFNULL", "IN", "INDEXCOL", "INSERT", "INT", "INTEGER",
                                                    "INTERSECT", "INTERVAL", "IS", "LCASE", "LEADING", "LEFT", "LENGTH",
                                                    "LEVELS", "LIKE", "LINE_ENDING", "LOCAL", "LOCATE", "LOG", "LOG10", "LOWER",
                                                    "LTRIM", "MAVG", "MAX", "MEDIAN", "MIN", "MINUTE", "MOD", "MODE", "MONTH",
                                                    "MONTHNAME", "MONTH_OF_QUARTER", "MSUM", "MULTIRANK", "NATURAL", "NOT",
                                                    "NOW", "NTILE", "NULL", "NUMERIC", "OCTET_LENGTH", "ON", "OR", "ORDER",
                                                    "PERCENT", "PERCENTILE", "PHYSICAL", "PI", "POOL", "POPULATE", "POSITION",
                                                    "POWER", "PRECISION", "PREPARE", "QUARTER", "QUARTER_OF_YEAR", "RADIANS",
                                                    "RAND", "RANGE", "RANK", "RCOUNT", "REAL", "REG", "REGALL", "REGRESSION",
                                                    "REGRESSIONALL", "REPEAT", "REPLACE", "REPORT_AVG", "REPORT_COUNT",
                                                    "REPORT_MAX", "REPORT_MIN", "REPORT_SUM", "RIGHT", "RMAX", "RMIN", "ROUND",
                                                    "RSUM", "RTRIM", "SECOND", "SELECT", "SET", "SIGN", "SIN", "SMALLINT",
                                                    "SOME", "SOUNDEX", "SPACE", "SQLANYWHERE", "SQL_BIGINT", "SQL_BINARY",
                                                    "SQL_BIT", "SQL_CHAR", "SQL_DATE", "SQL_DECIMAL", "SQL_DOUBLE", "SQL_FLOAT",
                                                    "SQL_INTEGER", "SQL_LONGVARBINARY", "SQL_LONGVARCHAR", "SQL_REAL",
                                                    "SQL_SMALLINT", "SQL_TIME", "SQL_TIMESTAMP", "SQL_TINYINT", "SQL_TSI_DAY",
                                                    "SQL_TSI_FRAC_SECOND", "SQL_TSI_HOUR", "SQL_TSI_MINUTE", "SQL_TSI_MONTH",
                                                    "SQL_TSI_QUARTER", "SQL_TSI_SECOND", "SQL_TSI_WEEK", "SQL_TSI_YEAR",
                                                    "SQL_VARBINARY", "SQL_VARCHAR", "SQRT", "STDDEV", "STDDEV_POP", "STDDEV_SAMP",
                                                    "SUBSTRING", "SUM", "TAB", "TABLE", "TAN", "TASKS", "THEN", "TIME", "TIMESTAMP",
                                                    "TIMESTAMPADD", "TIMESTAMPDIFF", "TO", "TOPN", "TRAILING", "TRANSLATE",
                                                    "TRIM", "TRUE", "TRUNCATE", "UCASE", "UNION", "UNKNOWN", "UNPREPARE",
                                                    "UPPER", "USER", "USING", "USING_SURROGATE_KEY","UTF_8", "VALUEOF",
                                                    "VARCHAR", "VARIABLE", "VARYING", "WEEK", "WEEK_OF_QUARTER", "WEEK_OF_YEAR",
                                                    "WHEN", "WHERE", "YEAR", "FULL", "INNER", "JOIN", "LEFT", "OUTER", "RIGHT", ""
                                                    };
    /**
     * Entries are in alphabetical order. Trimming appears here as the three names TRIMBOTH,
     * TRIMLEADING and TRIMTRAILING, whereas reserved_words lists TRIM and the words BOTH, LEADING
     * and TRAILING separately.
     */
    public static final String[] string_functions = { "ASCII", "BIT_LENGTH", "CHAR", "CHAR_LENGTH", "CONCAT", "INSERT", "LEFT",
                                                      "LENGTH", "LOCATE", "LOCATEN", "LOWER", "OCTET_LENGTH", "POSITION", "REPEAT",
                                                      "REPLACE", "RIGHT", "SUBSTRING", "TRIMBOTH", "TRIMLEADING", "TRIMTRAILING",
                                                      "UPPER" };
    /**
     * Entries are alphabetical. RANDFROMSEED sits next to RAND here but is not in reserved_words,
     * so checking a name against this list is not the same as checking it against the reserved
     * words.
     */
    public static final String[] numeric_functions = { "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT", 
                                                       "DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "PI", "POWER", 
                                                       "RADIANS", "RAND", "RANDFROMSEED", "ROUND", "SIGN", "SIN", "SQRT", 
                                                       "TAN", "TRUNCATE" };
    /**
     * Unlike the other function lists, these six entries are not in alphabetical order, so code
     * that relies on order has to sort a copy first. TIME, DATE, CURRENT_TIMESTAMP and NOW also
     * appear in reserved_words.
     */
    public static final String[] time_functions = { "TIME", "DATE", "CURRENT_TIMESTAMP", "NOW", "TIMESTAMP_DIFF",
                                                    "TIMESTAMP_ADD" };
  }
