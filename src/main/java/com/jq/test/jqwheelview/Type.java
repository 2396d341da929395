package com.jq.test.jqwheelview;

/**
 * Reordering constants changes their ordinal() values.
 */
public enum Type {

    ALL,
    /**
     * 显示 年、月、日
     */
    YEAR_MONTH_DAY,
    /**
     * 显示 时、分
     */
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    /**
     * 显示 年、月
     */
    YEAR_MONTH,
    /**
     * 显示 年
     */
    YEAR;

}
