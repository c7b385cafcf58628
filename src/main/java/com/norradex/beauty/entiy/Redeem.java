/*
 * Holds one points-history record, with every field kept as the string the server sent, including
 * the points amount.
 */
package com.norradex.beauty.entiy;

/**
 * 积分记录的实体
 */
public class Redeem {
	// 手机号
	private String user_phone;
	// 时间
	private String create_time;
	// 积分
	private String score;
	// 积分类型
	private String score_type;

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * The score is a String, so a caller must parse it before doing any arithmetic.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore_type() {
		return score_type;
	}

	public void setScore_type(String score_type) {
		this.score_type = score_type;
	}
}
