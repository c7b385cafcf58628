/*
 * Holds one reply to a topic: the replier's name and avatar, the reply content and its time, all
 * as strings.
 */
package com.norradex.beauty.entiy;

/**
 * 话题回复的实体
 */
public class TopicReply {
	// 回复人
	private String replyUserName;
	// 回复人头像
	private String userImage;
	// 回复内容
	private String replyContent;
	// 回复时间
	private String replyTime;

	/**
	 * Each accessor only stores or returns the value, with no checks.
	 */
	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}
