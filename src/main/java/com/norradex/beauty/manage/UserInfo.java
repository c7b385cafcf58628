/*
 * Keeps one shared profile object for the whole process. getUser creates it on first use and then
 * always returns that same instance, so values written through the setters are what every later
 * reader sees.
 */
package com.norradex.beauty.manage;

/**
 * 当前登录用户的信息(单例)
 */
public class UserInfo {
	/**
	 * Stays null until the first getUser call.
	 */
	private static UserInfo user;

	private String userId;
	private String userTypeId;
	private String phoneNumber;
	private String userNickName;
	private String userAvatar;

	/**
	 * Private, so getUser is the only source of instances.
	 */
	private UserInfo() {
	}

	public static UserInfo getUser() {
		if (user == null) {
			user = new UserInfo();
		}
		return user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserTypeId(String userTypeId) {
		this.userTypeId = userTypeId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
}
