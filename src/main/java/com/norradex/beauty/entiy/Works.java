/*
 * Holds one work as returned by the artist-works request. ChooseArtWorksFragment fills a new
 * instance for each JSON entry through the setters and keeps the list the grid shows. It passes a
 * single instance to WorksDetailActivity as an Intent extra, which is why the class is
 * Serializable. Every value, prices and counts included, is kept as the String that was parsed, so
 * callers must convert it before doing arithmetic.
 */
package com.norradex.beauty.entiy;

import java.io.Serializable;

/**
 * 作品实体
 * 
 */
public class Works implements Serializable {
	private String worksId;// 作品ID
	private String worksName;// 作品名称
	/**
	 * The works fragment fills this with a two-digit code from "01" to "04", derived from the
	 * numeric works_type_id, and falls back to "01" for any other number.
	 */
	private String worksTypeId;// 作品类型ID
	private String worksTypeName;// 作品类型名称
	private String worksPictureUrl;// 作品图片Url
	/**
	 * Set from store_price. The works fragment replaces an empty string with "0", so after parsing
	 * this is never empty, though it may still hold any other text.
	 */
	private String worksStorePrice;// 原价
	/**
	 * Set from app_price with the same empty-to-"0" rule as the store price.
	 */
	private String worksNowPrice;// 现价
	private String worksCostTime;// 所花时间
	private String worksKeepTime;// 能保持多久
	/**
	 * Kept as the text received; parsing makes no numeric check on it.
	 */
	private String worksSalesCount;// 销量
	private String worksState;
	private String worksDescribe;// 描述
	private String worksCreate;
	private String worksKeyword1;
	private String worksKeyword2;
	private String worksKeyword3;
	private String user_artificer_id;// 艺术工ID

	private String createTime;// 创建时间
	private String updateTime;// 更新时间

	/**
	 * Defaults to false. The works fragment sets it to true only when is_favourite is 1, so any
	 * value other than 0 or 1 leaves it false.
	 */
	private boolean isCollected;

	/**
	 * Follows the JavaBean pattern for booleans, with the getter isCollected and the setter
	 * setCollected, so the bean property name is collected.
	 */
	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	public String getWorksTypeId() {
		return worksTypeId;
	}

	public void setWorksTypeId(String worksTypeId) {
		this.worksTypeId = worksTypeId;
	}

	public String getWorksPictureUrl() {
		return worksPictureUrl;
	}

	public void setWorksPictureUrl(String worksPictureUrl) {
		this.worksPictureUrl = worksPictureUrl;
	}

	public String getWorksName() {
		return worksName;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
	}

	public String getWorksTypeName() {
		return worksTypeName;
	}

	public void setWorksTypeName(String worksTypeName) {
		this.worksTypeName = worksTypeName;
	}

	public String getWorksStorePrice() {
		return worksStorePrice;
	}

	public void setWorksStorePrice(String worksStorePrice) {
		this.worksStorePrice = worksStorePrice;
	}

	public String getWorksNowPrice() {
		return worksNowPrice;
	}

	public void setWorksNowPrice(String worksNowPrice) {
		this.worksNowPrice = worksNowPrice;
	}

	public String getWorksCostTime() {
		return worksCostTime;
	}

	public void setWorksCostTime(String worksCostTime) {
		this.worksCostTime = worksCostTime;
	}

	public String getWorksKeepTime() {
		return worksKeepTime;
	}

	public void setWorksKeepTime(String worksKeepTime) {
		this.worksKeepTime = worksKeepTime;
	}

	public String getWorksSalesCount() {
		return worksSalesCount;
	}

	public void setWorksSalesCount(String worksSalesCount) {
		this.worksSalesCount = worksSalesCount;
	}

	public String getWorksState() {
		return worksState;
	}

	public void setWorksState(String worksState) {
		this.worksState = worksState;
	}

	public String getWorksDescribe() {
		return worksDescribe;
	}

	public void setWorksDescribe(String worksDescribe) {
		this.worksDescribe = worksDescribe;
	}

	public String getWorksCreate() {
		return worksCreate;
	}

	public void setWorksCreate(String worksCreate) {
		this.worksCreate = worksCreate;
	}

	public String getWorksKeyword1() {
		return worksKeyword1;
	}

	public void setWorksKeyword1(String worksKeyword1) {
		this.worksKeyword1 = worksKeyword1;
	}

	public String getWorksKeyword2() {
		return worksKeyword2;
	}

	public void setWorksKeyword2(String worksKeyword2) {
		this.worksKeyword2 = worksKeyword2;
	}

	public String getWorksKeyword3() {
		return worksKeyword3;
	}

	public void setWorksKeyword3(String worksKeyword3) {
		this.worksKeyword3 = worksKeyword3;
	}

	public String getUser_artificer_id() {
		return user_artificer_id;
	}

	public void setUser_artificer_id(String user_artificer_id) {
		this.user_artificer_id = user_artificer_id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
