/*
 * Holds one mutable static int, default 0, that any code in the app can read or write.
 */
package com.norradex.beauty.utils;

public class GotoConstant {
	/**
	 * 进入订单的位置，gotoType：0表示从商品详情进入，1表示从个人图片进入，
     * 2表示从分销商进行进入，3表示从其他艺术品进入
	 */
	public static int gotoType = 0;
}
