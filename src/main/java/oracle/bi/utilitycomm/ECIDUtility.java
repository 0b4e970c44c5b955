package oracle.bi.utilitycomm;

import oracle.dms.context.ExecutionContext;

/**
 * For the given thread, gets the ECID if it exists.
 *
 */
public class ECIDUtility
{
  public static boolean hasECIDSupport = false;

  /**
   * Looks the class up by name, so without the DMS library hasECIDSupport stays false and getECID
   * returns null instead of failing.
   */
  static
  {
    try
    {
      Class c = Class.forName("oracle.dms.context.ExecutionContext");
      c.getName();
      hasECIDSupport = true;
    }
    catch (Throwable t)
    {
    }
  }

  /**
   * Gets the ECID on the current thread.
   *
   */
  public static String getECID()
  {
    String ecid = null;

    if (hasECIDSupport)
    {
      ecid = ExecutionContext.get().getECID();
    }

    return ecid;
  }

  public static void main(String[] args)
  {
    System.out.println("ecid="+getECID());
  }
}
