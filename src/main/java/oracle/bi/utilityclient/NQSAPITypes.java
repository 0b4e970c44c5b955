package oracle.bi.utilityclient;

/**
 * Constants used when talking to the Nqs server.
 */
public class NQSAPITypes {

    /**
     * Fixed codes used when talking to the server; keep their values as they are.
     */
    public static final int kNQS_CursorAccessNextRowSet = 1;
    public static final int KNQS_JDBCCLIENT = 4;

}
