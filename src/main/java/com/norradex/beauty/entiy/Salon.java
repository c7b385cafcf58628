/*
 * Data object for one salon event: id, name, image, creation and event times, address, sign-up
 * count, description and an enrolled flag. It is Serializable, so a whole instance can be placed
 * in an Intent or Bundle extra. All fields except the flag are Strings.
 */
package com.norradex.beauty.entiy;

import java.io.Serializable;

/**
 * 
 * 沙龙的实体
 * 
 */
public class Salon implements Serializable{

	// 沙龙id
	private String salonId;
	// 沙龙名称
	private String salonName;
	// 沙龙图片
	private String salonImage;
	// 创建时间
	private String salonCreateTime;
	// 沙龙举办时间
	private String salonDate;
	// 地址
	private String salonAddress;
	// 报名人数
	private String salonSignUpCount;
	// 沙龙描述
	private String salonDescribe;
	// 是否报名
	private boolean isEnroll;

	public String getSalonId() {
		return salonId;
	}

	public void setSalonId(String salonId) {
		this.salonId = salonId;
	}

	public String getSalonName() {
		return salonName;
	}

	public void setSalonName(String salonName) {
		this.salonName = salonName;
	}

	public String getSalonImage() {
		return salonImage;
	}

	public void setSalonImage(String salonImage) {
		this.salonImage = salonImage;
	}

	public String getSalonCreateTime() {
		return salonCreateTime;
	}

	public void setSalonCreateTime(String salonCreateTime) {
		this.salonCreateTime = salonCreateTime;
	}

	/**
	 * Holds the event date as text, separate from salonCreateTime; nothing here parses or compares
	 * the two.
	 */
	public String getSalonDate() {
		return salonDate;
	}

	public void setSalonDate(String salonDate) {
		this.salonDate = salonDate;
	}

	public String getSalonAddress() {
		return salonAddress;
	}

	public void setSalonAddress(String salonAddress) {
		this.salonAddress = salonAddress;
	}

	public String getSalonSignUpCount() {
		return salonSignUpCount;
	}

	public void setSalonSignUpCount(String salonSignUpCount) {
		this.salonSignUpCount = salonSignUpCount;
	}

	public String getSalonDescribe() {
		return salonDescribe;
	}

	public void setSalonDescribe(String salonDescribe) {
		this.salonDescribe = salonDescribe;
	}

	/**
	 * Boolean bean convention: isEnroll() and setEnroll() expose the property "enroll".
	 */
	public boolean isEnroll() {
		return isEnroll;
	}

	public void setEnroll(boolean isEnroll) {
		this.isEnroll = isEnroll;
	}

}
