package oracle.bi.utilityclient;

/**
 *  Holds the machine, server and common ids.
 */
public class NQSID
{
  public int  machineID_;
  public int  serverID_;
  public int  commonID_;

  public NQSID()
  {
  }

  /**
   * Copy constructor that copies the three ids by value.
   */
  public NQSID(NQSID nqsId)
  {
    machineID_ = nqsId.machineID_;
    serverID_  = nqsId.serverID_;
    commonID_  = nqsId.commonID_;
  }
}
