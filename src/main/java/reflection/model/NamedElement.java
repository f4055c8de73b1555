package reflection.model;

/** 具有名称的元素. */
public interface NamedElement extends Declarable, Annotated
{
  /** 元素的名称. */
  public String getName();
}
