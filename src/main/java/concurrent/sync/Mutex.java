/*
 * Contract for a lock that records an arbitrary owner object while held.
 */
package concurrent.sync;

/**
 * 互斥锁，可以给锁分配一个任意的“所有者”。
 */
public interface Mutex
{
  /**
   * 以给定的所有者锁定互斥锁；互斥锁被锁着时，等到它被解锁。
   */
  public Object trySelect(Object object, coroutines.ResumeCallback param);

  public void unlock(Object owner);
}
