/*
 * Holds shared integer flags for artist and order records and string codes for coupon kinds.
 */
package com.norradex.beauty.utils;

public class ConstantUtils {
	/**
	 * Artist表中HasartistPr字段值，1表示有艺术品，0表示没有艺术品
	 */
	public static final int HAVE_ART_PERSON=1;
	public static final int NO_ART_PERSON=0;
	/**
	 * UserOrderInfo表中HasJumpOption字段值，0表示要跳到订单页，1表示再来一单
	 */
	public static final int HAVE_JUMP_AGAIN=0;
	/**
	 * In this pair the HAVE_ value is 0 and the NO_ value is 1, the reverse of the artist pair.
	 */
	public static final int NO_JUMP_AGAIN=1;

	/**
	 * 评论优惠券
	 */
	public static final String COMMENT_COUPON = "2";
	/**
	 * 分享优惠券
	 */
	public static final String SHARE_COUPON = "3";
}
