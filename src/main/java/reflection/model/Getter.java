package reflection.model;

import kotlin.jvm.functions.Function0;

/**
 * 属性取值器.
 * 同时实现 [Function0]，可通过 [get] 获取值。
 */
public interface Getter extends Invocable, Function0
{
  public Object get();
}
