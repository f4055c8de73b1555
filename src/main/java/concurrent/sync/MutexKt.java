/*
 * Static factories that build a Mutex backed by MutexImpl, plus the NO_OWNER marker symbol.
 */
package concurrent.sync;

import concurrent.internal.Symbol;

public abstract class MutexKt
{
  /**
   * 创建 Mutex，可指定初始是否处于锁定状态。
   */
  static public final Mutex createMutex(boolean locked)
  {
    return new MutexImpl(locked);
  }

  /**
   * 带默认参数的重载：{@code i} 的最低位被置位时，{@code locked} 取 {@code false}。
   */
  public static Mutex createMutex(boolean locked, int i, Object obj)
  {
    // Example: i = 1 gives an unlocked mutex whatever locked says; i = 0 passes locked through;
    // obj is ignored.
    return createMutex((i & 1) != 0 ? false : locked);
  }

  /**
   * 表示没有所有者的标记。
   */
  static public final Symbol getNoOwner()
  {
    return NO_OWNER;
  }

  private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
  private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");
}
