/*
 * Gives the current local time as a sortable text stamp, which addBook stores in the shelf row.
 */
package com.calronix.util;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 功能说明：当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getNow() {
        return ToolUtils.getDateTimeByFormat("yyyy-MM-dd HH:mm:ss");
    }
}
