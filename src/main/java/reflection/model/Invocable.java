package reflection.model;

/** 可调用元素 */
public interface Invocable extends Callable
{
}
