/*
 * Holds one order as parsed from the order-list response: identifiers, the work or service with
 * its prices, contact and service details, the assigned technician, and status fields. The status
 * fields are derived from the server's status id, and list screens read them to decide what a row
 * allows. It is Serializable so a whole Order can be put into an Intent, as the comment screen
 * receives it.
 */
package com.norradex.beauty.entiy;

import java.io.Serializable;

/**
 * 订单的实体
 */
public class Order implements Serializable {
	// 订单id
	private String orderId;
	// 订单号
	private String orderNumber;
	// 下单时间
	private String orderCreateTime;
	// 订单类别, 5为皮具护理
	private int orderKindId;
	// 订单状态
	private String orderState;
	// 订单状态序号(状态id-1)
	private int orderStateNumber;
	// 已有的状态记录数
	private int stateSize;
	// 作品id
	private String worksId;
	// 作品名称
	private String worksName;
	// 作品图片
	private String workImageUrl;
	// 作品价格
	private String workNowPrice;
	// 作品描述
	private String worksDescribe;
	// 实付价格
	private String payPrice;
	// 联系人
	private String userName;
	// 联系电话
	private String userPhone;
	// 服务时间
	private String serviceTime;
	// 服务地址
	private String serviceAddress;
	// 备注
	private String remark;
	// 技师id
	private String artificerId;
	// 技师名字
	private String artificerName;
	// 技师电话
	private String artificerNumber;
	// 是否已评价
	private boolean isCommented;

	/**
	 * Each accessor only stores or returns the value; no field is checked or derived here.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public int getOrderKindId() {
		return orderKindId;
	}

	/**
	 * A value of 5 marks a leather-care order, for which the list parser fills the works name and
	 * description itself instead of taking them from the response.
	 */
	public void setOrderKindId(int orderKindId) {
		this.orderKindId = orderKindId;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public int getOrderStateNumber() {
		return orderStateNumber;
	}

	/**
	 * This is the server status id minus one, so it lines up with the OrderFragment states array;
	 * 5 means the trade is finished, and only then can the order be rated.
	 */
	public void setOrderStateNumber(int orderStateNumber) {
		this.orderStateNumber = orderStateNumber;
	}

	public int getStateSize() {
		return stateSize;
	}

	/**
	 * This is the length of the order's status-history array in the response, not a status value.
	 */
	public void setStateSize(int stateSize) {
		this.stateSize = stateSize;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	public String getWorksName() {
		return worksName;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
	}

	public String getWorkImageUrl() {
		return workImageUrl;
	}

	public void setWorkImageUrl(String workImageUrl) {
		this.workImageUrl = workImageUrl;
	}

	public String getWorkNowPrice() {
		return workNowPrice;
	}

	public void setWorkNowPrice(String workNowPrice) {
		this.workNowPrice = workNowPrice;
	}

	public String getWorksDescribe() {
		return worksDescribe;
	}

	public void setWorksDescribe(String worksDescribe) {
		this.worksDescribe = worksDescribe;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getArtificerId() {
		return artificerId;
	}

	public void setArtificerId(String artificerId) {
		this.artificerId = artificerId;
	}

	public void setArtificerName(String artificerName) {
		this.artificerName = artificerName;
	}

	public void setArtificerNumber(String artificerNumber) {
		this.artificerNumber = artificerNumber;
	}

	public boolean isCommented() {
		return isCommented;
	}

	/**
	 * Set from comment_status_id == 1; a finished order with this true shows a toast instead of
	 * opening the comment screen.
	 */
	public void setCommented(boolean isCommented) {
		this.isCommented = isCommented;
	}
}
