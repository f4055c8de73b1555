package app.ranges;

/**
 * 空的根类，作为 RangeUtils / RangeHelper 的共同父类。
 */
abstract class RangeRoot {}
