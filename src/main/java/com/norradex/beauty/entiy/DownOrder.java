/*
 * Keeps one order draft for the whole process through a lazily created singleton. Each
 * getDownOrder call returns the same instance, so a value set on one screen stays visible to every
 * later reader until it is overwritten. Nothing shown here ever clears or replaces the instance.
 * Prices and ids are kept as Strings, and the chosen service item is held as a Works reference.
 */
package com.norradex.beauty.entiy;

public class DownOrder {

	// 订单ID
	private String orderId;
	// 用户姓名
	private String orderUserName;
	// 用户的电话号码
	private String orderUserPhone;
	// 用户提交的地址
	private String orderLocation_address;
	// 用户提交的详细地址
	private String orderDetailAddress;
	// 订单服务时间
	private String orderServiceTime;
	// 细项类型ID
	private String orderKindId;
	// 用户所选优惠券ID
	private String userCouponId;
	// 总价
	private String totalPrice;
	// 应付款
	private String payPrice;
	// 订单细项类型
	private Works works;
	/**
	 * A separate flag from orderServiceTime; it starts false and changes only through
	 * setHasServiceTime, whatever the time field holds.
	 */
	private boolean isHasServiceTime = false;

	// 用户留言
	private String remark;
	/**
	 * Private, so the only way to get an instance is through getDownOrder.
	 */
	private DownOrder() {
	}

	/**
	 * Null until the first getDownOrder call and never reset here.
	 */
	private static DownOrder downOrder = null;

	/**
	 * The first call creates the instance and later calls return it, so every field set earlier is
	 * still present. The check and the creation are not synchronized.
	 */
	public static DownOrder getDownOrder() {
		if (downOrder == null) {
			downOrder = new DownOrder();
		}
		return downOrder;
	}

	public boolean isHasServiceTime() {
		return isHasServiceTime;
	}

	public void setHasServiceTime(boolean isHasServiceTime) {
		this.isHasServiceTime = isHasServiceTime;
	}

	public String getOrderLocation_address() {
		return orderLocation_address;
	}

	public void setOrderLocation_address(String orderLocation_address) {
		this.orderLocation_address = orderLocation_address;
	}

	public String getOrderDetailAddress() {
		return orderDetailAddress;
	}

	public void setOrderDetailAddress(String orderDetailAddress) {
		this.orderDetailAddress = orderDetailAddress;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}


	public String getOrderUserPhone() {
		return orderUserPhone;
	}

	public void setOrderUserPhone(String orderUserPhone) {
		this.orderUserPhone = orderUserPhone;
	}

	public String getOrderUserName() {
		return orderUserName;
	}

	public void setOrderUserName(String orderUserName) {
		this.orderUserName = orderUserName;
	}

	public String getOrderServiceTime() {
		return orderServiceTime;
	}

	public void setOrderServiceTime(String orderServiceTime) {
		this.orderServiceTime = orderServiceTime;
	}

	public String getOrderKindId() {
		return orderKindId;
	}

	public void setOrderKindId(String orderKindId) {
		this.orderKindId = orderKindId;
	}

	public Works getWorks() {
		return works;
	}

	public void setWorks(Works works) {
		this.works = works;
	}

	/**
	 * Holds only the coupon id; payPrice is not recalculated when the coupon changes.
	 */
	public String getUserCouponId() {
		return userCouponId;
	}

	public void setUserCouponId(String userCouponId) {
		this.userCouponId = userCouponId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Set independently of totalPrice; this class does not keep the two consistent.
	 */
	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
