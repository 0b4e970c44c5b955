package oracle.bi.ccs.data;

/**
 *  Host name and port of a node.
 **/
public class NodeId {
  public String hostname;
  /**
   * The port is kept as text and passed on as such to the TCP client and the HOST/PORT session
   * values.
   */
  public String port;

  /**
   * Leaves both fields null.
   */
  public NodeId(){ }

  public NodeId(String hostname, String port) {
    this.hostname = hostname;
    this.port = port;
  }
}
