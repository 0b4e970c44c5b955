package oracle.bi.jdbcclient;

/**
 * Class contains the client and server version values that
 * facilitate version checking when the connection to the 
 * server is established.
 */
public class VersionOption 
{   
  /**
   * Defaults sent to the server; OpenSession reads the reply back into this object.
   */
  public int m_clientVersion = 6;

  public int m_serverVersion = 6;

  public int m_chosenVersion = 6;
}
