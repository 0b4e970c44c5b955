/*
 * Five integer version fields, sent by DataBlobUtil in declaration order.
 */
package oracle.bi.jdbcclient;

public class JdbcAppVersion {
    public int appType_ = 0;
    public int clientOdbcVersion_ = 3;
    public int clientVersion_ = 7;
    public int serverVersion_ = 0;
    public int chosenVersion_ = 0;
}
