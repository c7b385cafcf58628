/*
 * Holds one saved address: an id, a display string, and the main and detail parts from which that
 * string is built, plus whether this is the default address. It is Serializable so it can be
 * passed in Intent extras.
 */
package com.norradex.beauty.entiy;

import java.io.Serializable;

/**
 * 常用地址的实体
 */
public class OftenAddress implements Serializable {
	// 地址id
	private String addressId;
	// 显示的地址(主地址+详细地址)
	private String addressContent;
	// 主地址
	private String mainAddress;
	// 详细地址
	private String secondaryAddress;
	// 是否默认地址
	private boolean defalt;

	/**
	 * Plain getters and setters with no checks; any field can be null until it is set.
	 */
	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressContent() {
		return addressContent;
	}

	public void setAddressContent(String addressContent) {
		this.addressContent = addressContent;
	}

	public String getMainAddress() {
		return mainAddress;
	}

	public void setMainAddress(String mainAddress) {
		this.mainAddress = mainAddress;
	}

	public String getSecondaryAddress() {
		return secondaryAddress;
	}

	public void setSecondaryAddress(String secondaryAddress) {
		this.secondaryAddress = secondaryAddress;
	}

	public boolean isDefalt() {
		return defalt;
	}

	public void setDefalt(boolean defalt) {
		this.defalt = defalt;
	}
}
