package reflection.model;

/** 表示一个类型. */
public interface TypeRef extends Annotated
{
}
