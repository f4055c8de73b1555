package app.ranges;

/**
 * 聚合型工具入口：
 * - 公开继承 RangeUtils 的全部静态方法
 * - 注意：这里没有任何逻辑代码，只是“聚合入口”
 */
public abstract class RangeHelper extends RangeUtils {

}
