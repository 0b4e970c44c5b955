/*
 * Pairs a node id, created empty, with whether it is assignable.
 */
package oracle.bi.ccs.data;

public class AssignStateEntry {
  public NodeId nodeId = new NodeId();
  public boolean assignable;
}
