/*
 * Keeps a pool of reusable objects in two tables keyed by the object itself: unlocked maps idle
 * objects to the time they were returned, and locked maps handed-out objects to the time they were
 * taken. Subclasses supply create, validate and expire. getObject first scans idle objects,
 * expiring stale or invalid ones and handing out the first valid one. Failing that, it creates new
 * objects up to maxCount and waits on the instance monitor while the pool is full. Every concrete
 * method is synchronized on the instance, so the wait in getObject and the notifyAll in
 * returnObject and removeObject share one monitor.
 */
package oracle.bi.utilitycomm;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ObjectPoolFactory
{
  private int                      maxTry;
  private int                      maxCount;
  private int                      waitTime;
  protected long                   expirationTime;
  protected int                    internalLoginTimeout;
  private Class                    objClass;
  private Hashtable                locked;
  private Hashtable                unlocked;

  abstract Object create()                                            throws ObjectPoolCreateException;
  abstract boolean validate(Object o)                                 throws ObjectPoolValidateException;
  abstract void expire(Object o);

  public ObjectPoolFactory( long exptime, int maxTry, int maxCount, int loginTimeout, Class objClass)
  {
    expirationTime      = exptime;
    this.maxTry         = maxTry;
    this.maxCount       = maxCount;
    // The login timeout is split evenly over the tries, so 30000 ms with maxTry 3 gives 10000 ms
    // each; maxTry must be positive, since zero throws ArithmeticException here.
    this.internalLoginTimeout = loginTimeout/this.maxTry;
    waitTime            = (loginTimeout)/this.maxTry;
    // A login timeout smaller than maxTry, for example 2 with maxTry 3, divides to 0, so a 15000
    // ms wait is used instead; internalLoginTimeout stays 0.
    if(waitTime==0)
    {
        waitTime=15000;
    }
    this.objClass       = objClass;
    unlocked            = new Hashtable();
    locked              = new Hashtable();
  }

  protected synchronized Object getObject()
         throws ObjectPoolCreateException, ObjectPoolValidateException, ObjectPoolFullException
  {
    long now = System.currentTimeMillis();
    if (unlocked.size() > 0)
    {
      Enumeration e = unlocked.keys();
      while (e.hasMoreElements())
      {
        Object o = e.nextElement();
        // Age is the time since the object was put in unlocked, measured in the same milliseconds
        // as expirationTime.
        if ((now - ((Long)unlocked.get(o)).longValue()) > expirationTime)
        {
          // object has expired
          unlocked.remove(o);
          expire(o);
          o = null;
        }
        else
        {
          // If validate throws, the exception leaves getObject at once and the object stays in
          // unlocked.
          if (validate(o))
          {
            unlocked.remove(o);
            locked.put(o, new Long(now));
            return(o);
          }
          else
          {
            // object failed validation
            unlocked.remove(o);
            expire(o);
            o = null;
          }
        }
      }
    }
    // no objects available, create a new one
    for (int i = 0; i< maxTry; i++)
    {
     try
     {
      // Only handed-out objects count toward maxCount; idle ones do not.
      if((locked.size()) >= maxCount)
      {
       // object pool is full wait available for one to be returned
      try
      {                    

        wait(waitTime);
        // An object returned meanwhile is handed out again rather than a new one made.
        if (unlocked.size() > 0)
          return getObject();
      }
      catch (InterruptedException ie)
      {
            // An interrupt ends the tries and falls through to ObjectPoolFullException.
            break;
      }
      }
      else
      {
      // A null from create counts as a try that did not fail, and the loop goes on.
      Object o = create();
      if(o != null)
      {
        locked.put(o, new Long(now));
        return(o);
      }
      }
     }
     catch (ObjectPoolCreateException fe)
     {

        // Earlier create failures are retried; with maxTry 3, failures at i 0 and 1 continue and
        // the failure at i 2 throws.
        if(((i+1)== maxTry)) {
        // object failed to be created
          throw new ObjectPoolCreateException(fe.toString());
        }
        continue;
     }
    }
    // Reached when every try waited on a full pool or got null from create, or after an interrupt.
    throw new ObjectPoolFullException(objClass);

  }

  protected synchronized void returnObject(Object o)
  {
    locked.remove(o);
    // The timestamp starts the idle clock that getObject and cleanUp compare with expirationTime.
    unlocked.put(o, new Long(System.currentTimeMillis()));
    // wakes a caller waiting in getObject for a free slot
    notifyAll();
  }

  protected synchronized void removeObject(Object o)
  {
      // The object is dropped and expired instead of going back to unlocked.
      locked.remove(o);
      expire(o);
      o = null;
      notifyAll();
  }

  /**
   * Only idle objects are expired here; handed-out objects stay in locked.
   */
  protected synchronized void shutdown()
  {
    Enumeration e = unlocked.keys();
    while (e.hasMoreElements())
    {
      Object o = e.nextElement();
      unlocked.remove(o);
      expire(o);
      o = null;
    }
    System.gc();
  }

  protected synchronized boolean isBusy()
  {
    // True while at least one object is handed out.
    return (locked.size()!=0);
  }

  /**
   * Applies the same expiry test as getObject, without validating or handing out anything.
   */
  protected synchronized void cleanUp()
  {

      long now = System.currentTimeMillis();

      Enumeration e = unlocked.keys();
      while (e.hasMoreElements())
      {
        Object o = e.nextElement();
        if ((now - ((Long)unlocked.get(o)).longValue()) > expirationTime)
        {
          // object has expired
          unlocked.remove(o);
          expire(o);
          o = null;
        }
      }
    System.gc();
  }
}
