package oracle.bi.ccs.data;

/**
 * Process id and thread id pair.
 **/
public class CCSInfo {
  public int pid;
  public int tid;

  @Override
  public String toString() {
    return "pid=" + pid + ", tid=" + tid;
  }
}
