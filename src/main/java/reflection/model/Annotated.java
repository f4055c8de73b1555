package reflection.model;

import java.util.List;

/** 注解元素 */
public interface Annotated
{
  /** 列出元素上的注解 */
  public List getAnnotations();
}
