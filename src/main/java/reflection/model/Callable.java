package reflection.model;

import java.util.List;
import java.util.Map;

/** 所有可调用元素的基类. 可调用元素可以通过 `call` 的方式进行调用 */
public interface Callable extends Annotated
{
  /**
   * 以给定的实参调用此可调用对象。返回结果。
   */
  public Object call(Object... args);

  /**
   * 调用此可调用对象，并返回结果。
   */
  public Object callBy(Map args);

  /** 当前调用工具的参数列表. */
  public List getParameters();

  /** 当前可调用对象的返回类型. */
  public TypeRef getReturnType();

  /** 当前可调用对象的类型参数的列表。 */
  public List getTypeParameters();

  /** 当前可调用对象的可见性. */
  public Visibility getVisibility();

  /**
   * 如果是抽象元素，为 `true`.
   */
  public boolean isAbstract();

  /**
   * 如果是终止成员，为 `true`.
   */
  public boolean isFinal();

  /**
   * 如果是可被覆写元素，为 `true`.
   */
  public boolean isOpen();
}
