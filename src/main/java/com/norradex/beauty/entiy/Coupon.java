/*
 * Describes one coupon: its id, name, validity text, value text and a usable flag. The flag is
 * false unless it is set.
 */
package com.norradex.beauty.entiy;

/**
 * 
 * 优惠券类
 * 
 */
public class Coupon {

	// 优惠券id
	private String couponId;
	// 优惠券名称
	private String couponName;
	// 优惠券有效期
	private String couponUsefulLife;
	// 优惠券价值
	private String couponValue;
	// 默认为false
	private boolean isUseful;

	/**
	 * Empty constructor for filling the fields one by one through setters.
	 */
	public Coupon() {
	}

	/**
	 * Leaves couponId null, so coupons built here need setCouponId before the id can be used.
	 */
	public Coupon(String couponName, String couponUsefulLife,
			String couponValue, boolean isUseful) {
		this.couponName = couponName;
		this.couponUsefulLife = couponUsefulLife;
		this.couponValue = couponValue;
		this.isUseful = isUseful;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponUsefulLife() {
		return couponUsefulLife;
	}

	public void setCouponUsefulLife(String couponUsefulLife) {
		this.couponUsefulLife = couponUsefulLife;
	}

	public String getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}

	/**
	 * Boolean bean convention: isUseful() and setUseful() expose the property "useful".
	 */
	public boolean isUseful() {
		return isUseful;
	}

	public void setUseful(boolean isUseful) {
		this.isUseful = isUseful;
	}

}
