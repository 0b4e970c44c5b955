/*
 * Fixed byte sizes of the long, int and short primitive types, as named constants.
 */
package oracle.bi.utilityclient;

public class Consts {

    public static final int LONGSIZE = 8;
    public static final int INTSIZE = 4;
    public static final int SHORTSIZE = 2;

}
