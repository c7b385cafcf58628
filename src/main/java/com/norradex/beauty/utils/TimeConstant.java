/*
 * Limits and day labels used by OrderTimeUtils to build its order-time wheels.
 */
package com.norradex.beauty.utils;

public class TimeConstant {
	public static final int MAXSERVICE_TIME = 21;// 最晚服务时间（时）
	public static final int DELAY_ORDER_HOUR = 4;
	public static final String[] DATATIME_FOR4 = {"今天", "明天", "后天", "大后天"};
	public static final String[] DATATIME_FOR3 = {"明天", "后天", "大后天"};
}
