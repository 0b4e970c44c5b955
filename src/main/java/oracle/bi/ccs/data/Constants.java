package oracle.bi.ccs.data;

//  This contains Enums (controlling states etc)
//
public class Constants {
//  CCS controlling state
//
  public static final int kCCSControllingState_Controlling = 0;                                  // The CCS has started and is controlling
  public static final int kCCSControllingState_NotControlling = 1;                               // The CCS has started and is NOT controlling
  public static final int kCCSControllingState_Unknown = 2;                                      // The CCS has NOT reported its controlling state

//  Administration Command Return Code
//
  public static final int kAdmin_RCSuccess                  = 0;
  public static final int kAdmin_RCNoSuchNode               = 1;
  public static final int kAdmin_RCInvalidStateTransition   = 2;
  public static final int kAdmin_RCInvalidSecurityKey       = 3;
  public static final int kAdmin_RCFailedCCS                = 100;
  public static final int kAdmin_RCLogicError               = 101;
  public static final int kAdmin_RCFailed                   = 102;

//  Display names, indexed by controlling state and by session assigner return code
//
  static String[] stringControllingState = {"Controlling", "Not Controlling", "Unknown"};
  static String[] stringSessionAssignerReturnCode = {"OK", "Fatal Error", "No Nodes Available"};

}
