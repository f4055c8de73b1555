package reflection.model;

import app.core2.Marker;

/**
 * 函数元素。
 * 提供 [isExternal]、[isInfix]、[isInline]、[isOperator]、[isSuspend] 修饰符查询。
 */
public interface Member extends Callable, Marker
{
  /**
   * 如果是使用 `external` 修饰符声明的，为 `true`.
   */
  public boolean isExternal();

  /**
   * 如果是使用 `infix` 修饰符声明的，为 `true`.
   */
  public boolean isInfix();

  /**
   * 如果是使用 `inline` 修饰符声明的，为 `true`.
   */
  public boolean isInline();

  /**
   * 如果是使用 `operator` 修饰符声明的，为 `true`.
   */
  public boolean isOperator();

  /**
   * 如果是使用 `suspend` 修饰符声明的，为 `true`.
   */
  public boolean isSuspend();
}
