package oracle.bi.utilitycomm;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The pool the socket pool is built on: a caller waiting for a full pool. */
public class ObjectPoolFactoryTest {

  /** Three tries, one object at most, and 30 s of waiting on each try. */
  static class OneObjectPool extends ObjectPoolFactory {
    OneObjectPool() {
      super(60000, 3, 1, 90000, Object.class);
    }

    Object create() {
      return new Object();
    }

    boolean validate(Object o) {
      return true;
    }

    void expire(Object o) {
    }
  }

  @Test(timeout = 10000)
  public void aWaitingCallerWakesWhenAnObjectComesBack() throws Throwable {
    OneObjectPool pool = new OneObjectPool();
    Object taken = pool.getObject();
    Thread returner = new Thread(() -> {
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
      }
      pool.returnObject(taken);
    });
    returner.start();
    assertNotNull(pool.getObject());
  }
}
