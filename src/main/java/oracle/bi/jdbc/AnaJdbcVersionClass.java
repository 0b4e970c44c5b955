/*
 * Holds the driver's major, minor and build version numbers as separate strings.
 */
package oracle.bi.jdbc;

/**
 * This class includes version related information.
 */
public class AnaJdbcVersionClass {
    static String NQUIRE_FILE_VERSION_MAJOR = "11";
    static String NQUIRE_FILE_VERSION_MINOR = "1";
    static String NQUIRE_FILE_VERSION_BUILD_MAJOR = "1";
    static String NQUIRE_FILE_VERSION_BUILD_MINOR = "0.0.0";
}
