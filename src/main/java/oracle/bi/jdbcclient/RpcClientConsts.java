/*
 * Integer constants shared with the server: status codes, message version numbers, option ids and
 * their values, metadata procedure ids, and RPC opcodes. The class holds only static finals and
 * has a private constructor, so it is never instantiated. The values form part of the wire
 * contract with the server, so changing one changes what goes over the network.
 */
package oracle.bi.jdbcclient;

//Opcodes and status codes shared with the server.
//Don't add custom operations to this class (use the App range, below).


public final class RpcClientConsts {

    // NQS Status Codes ---------------------------------------------------------

    public static final int kNQS_Succeeded = 0;
    /**
     * Non-error statuses use small even values.
     */
    public static final int kNQS_EndOfData = 2;
    public static final int kNQS_StillRunning = 4;
    public static final int kNQS_TaskCancelled = 6;
    public static final int kNQS_TaskTimeOut = 8;
    public static final int kNQS_TaskKilled = 10;
    public static final int kNQS_ImproperCallSequence = 12;
    public static final int kNQS_ServerShutdown = 14;
    /**
     * 4096 and 8192 are the single bits 2^12 and 2^13, well clear of the small status codes above.
     */
    public static final int kNQS_SucceededWithWarnings = 4096;
    public static final int kNQS_Error = 8192;

    // NQS Client MessageVersion  ---------------------------------------------------------

    //version of the client to server messages
    public static final int kRpcClientVersion = 6;

    // JDBC Specific
    public static final int kJdbcClientVersion =  6;

    // Session Level Options  ---------------------------------------------------------

    public static final int kNQS_OptionSessionTimeOut = 2;

    // Session Level Configuration constants

    public static final int kNQS_OptionCatalog = 5;

    // Configuration Constants that can be either set at the session level or request level ----------

    public static final int kNQS_OptionNullSortSetting = 9;

    // Null sort setting values to set for option kNQS_OptionNullSortSetting

    public static final int kNQS_PropertyNullSortFirst = 1;
    /**
     * These are the values for option 9: 1 sorts nulls first, 0 sorts them last.
     */
    public static final int kNQS_PropertyNullSortLast = 0;

    // Request Level Options  ---------------------------------------------------------

    public static final int kNQS_OptionRequestTimeOut = 8;

    // Session Level Information constants

    public static final  int  kUnknown = 0;

    // IntroHandshake  ---------------------------------------------------------

    public static final int kIntroHandshake = 0;

    // Query Meta data Procedure  ---------------------------------------------------------

    public static final int kNQSProc_LogicalCatalogList = 0;
    public static final int kNQSProc_LogicalSchemaList = 1;
    public static final int kNQSProc_LogicalTableList = 2;
    public static final int kNQSProc_LogicalColumnList = 3;
    public static final int kNQSProc_DataTypeList = 4;

    // JDBC Message Types ------------------------------------------------------------

    public static final int kNQSProc_PrimaryKeyList = 5;
    public static final int kNQSProc_IndexKeyList = 6;
    public static final int kNQSProc_ForeignKeyList = 7;
    public static final int kNQSProc_SpecialColumnsList = 8;
    /**
     * Ids 42 and 43 stand apart from the run 0 to 8 and must keep these exact values.
     */
    public static final int kNQSProc_SQLProcedures = 42;
    public static final int kNQSProc_SQLProcedureColumns = 43;

    /**
     * The core opcodes run one after another from 10000 to 10028, with no gaps or duplicates.
     */
    public static final int kOpenServer = 10000;
    public static final int kCloseServer = 10001;
    public static final int kOpenSession = 10002;
    public static final int kCloseSession = 10003;
    public static final int kGetSessionOption = 10004;
    public static final int kSetSessionOption = 10005;

    public static final int kOpenRequest = 10006;
    public static final int kCloseRequest = 10007;
    public static final int kGetRequestOption = 10008;
    public static final int kSetRequestOption = 10009;

    public static final int kPrepareQuery = 10010;
    public static final int kPrepareProcedure = 10011;
    public static final int kDescribeOutputFields = 10012;
    public static final int kDescribeInputParameters = 10013;
    public static final int kExecute = 10014;
    public static final int kCloseRequestCursor = 10015;
    public static final int kFetch = 10016;
    public static final int kGetMessages = 10017;
    public static final int kCheckReturnStatus = 10018;
    public static final int kKillSessionOrRequest = 10019;
    public static final int kSetServerAdminMode = 10020;

    public static final int kShutdown = 10021;
    public static final int kNegotiateVersion = 10022;
    public static final int kNegotiateAppVersion = 10023;
    public static final int kOpenSessionMap = 10024;

    public static final int kQuiesce = 10025;
    public static final int kGetSessionCount = 10026;
    public static final int kIsMasterServer = 10027;
    public static final int kSetOnlineBackupMode = 10028;
    
    // Application messages:

    public static final int kAppMsgStart = 20000;

    /**
     * Upper end of the application message range that starts at kAppMsgStart (20000).
     */
    public static final int kEndOfUserFunctions = 90000;
    
    /**
     * The private constructor blocks instantiation.
     */
    private RpcClientConsts() {}
}
