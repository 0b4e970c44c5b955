/*
 * Holds the result of a session assignment: the chosen node, its controlling state, a return code
 * with an error message, and per-node assign states. isSuccess tests the return code against 0,
 * and isControlling tests the state against the Controlling constant.
 */
package oracle.bi.ccs.data;

public class Assignment {
  public NodeId nodeId;
  public int controllingState;                         // See Constants.kCCSControllingState_xxxx
  public int saRetCode;                                // 0 = OK, 1 = Fatal Error, 2 = No Nodes Available
  public String errorMessage;                          // When saRetCode is fatal, explanation about the error
  public Boolean masterAssigned;
  public AssignStateEntry[] assignStateEntries;

  @Override
  public String toString(){
    String stringNodeId = null != nodeId ? "nodeId="+nodeId.hostname+":"+nodeId.port : "nodeId=null";
    // Both codes index the display arrays, so each must lie in 0..2; for example, saRetCode 2
    // prints "No Nodes Available".
    String string = stringNodeId + ", controllingState="+Constants.stringControllingState[controllingState] + ", saRetCode="+Constants.stringSessionAssignerReturnCode[saRetCode] + ", errorMessage="+errorMessage + ", masterAssigned="+masterAssigned + ", assignStateEntries="+assignStateEntries;
    return string;
  }

  public boolean isSuccess(){
    return saRetCode == 0;
  }

  public boolean isControlling(){
    return controllingState == Constants.kCCSControllingState_Controlling;
  }

  public NodeId getNodeId(){
    return nodeId;
  }
}
