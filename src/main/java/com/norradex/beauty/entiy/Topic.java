/*
 * Holds one forum topic: its id, title, content, reply count, up to three picture slots, publish
 * time, and the author's name and avatar. It is Serializable so a Topic can travel in an Intent
 * extra.
 */
package com.norradex.beauty.entiy;

import java.io.Serializable;

/**
 * 话题的实体
 */
public class Topic implements Serializable {
	// 话题id
	private String topicId;
	// 标题
	private String topicTitle;
	// 内容
	private String topicContent;
	// 回复数
	private int topicReplyCount;
	// 图片1
	private String topicPicture1;
	// 图片2
	private String topicPicture2;
	// 图片3
	private String topicPicture3;
	// 发表时间
	private String topicPublishTime;
	// 发表人
	private String userName;
	// 发表人头像
	private String userImage;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	/**
	 * The reply count is an int; the other fields are kept as strings.
	 */
	public int getTopicReplyCount() {
		return topicReplyCount;
	}

	public void setTopicReplyCount(int topicReplyCount) {
		this.topicReplyCount = topicReplyCount;
	}

	/**
	 * There are three fixed picture slots instead of a list; a slot the caller never sets stays
	 * null.
	 */
	public String getTopicPicture1() {
		return topicPicture1;
	}

	public void setTopicPicture1(String topicPicture1) {
		this.topicPicture1 = topicPicture1;
	}

	public String getTopicPicture2() {
		return topicPicture2;
	}

	public void setTopicPicture2(String topicPicture2) {
		this.topicPicture2 = topicPicture2;
	}

	public String getTopicPicture3() {
		return topicPicture3;
	}

	public void setTopicPicture3(String topicPicture3) {
		this.topicPicture3 = topicPicture3;
	}

	public String getTopicPublishTime() {
		return topicPublishTime;
	}

	public void setTopicPublishTime(String topicPublishTime) {
		this.topicPublishTime = topicPublishTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
}
