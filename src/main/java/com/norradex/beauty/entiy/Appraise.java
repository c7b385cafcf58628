/*
 * Plain holder for one review: its id, type, time, text, reviewer avatar and name, and up to three
 * image strings. Every field is a String with a bare getter and setter, so each starts as null and
 * nothing is checked when it is set.
 */
package com.norradex.beauty.entiy;

public class Appraise {

	/**
	 * Identifier kept as text; nothing here parses or checks it.
	 */
	private String appraiseId;
	// 评论类型
	private String appraiseType;
	// 评论时间
	private String appraiseTime;
	// 评论内容
	private String appraiseContent;
	// 用户头像
	private String vistorsImage;
	// 评论用户
	private String vistorsName;
	// 图片1
	private String appraiseImage1;
	// 图片2
	private String appraiseImage2;
	// 图片3
	private String appraiseImage3;


	/**
	 * The images have three fixed slots rather than a list, so an unused slot stays null and a
	 * fourth image has nowhere to go.
	 */
	public String getAppraiseImage1() {
		return appraiseImage1;
	}

	public void setAppraiseImage1(String appraiseImage1) {
		this.appraiseImage1 = appraiseImage1;
	}

	public String getAppraiseImage2() {
		return appraiseImage2;
	}

	public void setAppraiseImage2(String appraiseImage2) {
		this.appraiseImage2 = appraiseImage2;
	}

	public String getAppraiseImage3() {
		return appraiseImage3;
	}

	public void setAppraiseImage3(String appraiseImage3) {
		this.appraiseImage3 = appraiseImage3;
	}

	public String getAppraiseId() {
		return appraiseId;
	}

	public void setAppraiseId(String appraiseId) {
		this.appraiseId = appraiseId;
	}

	public String getAppraiseType() {
		return appraiseType;
	}

	public void setAppraiseType(String appraiseType) {
		this.appraiseType = appraiseType;
	}

	public String getAppraiseTime() {
		return appraiseTime;
	}

	public void setAppraiseTime(String appraiseTime) {
		this.appraiseTime = appraiseTime;
	}

	public String getAppraiseContent() {
		return appraiseContent;
	}

	public void setAppraiseContent(String appraiseContent) {
		this.appraiseContent = appraiseContent;
	}

	/**
	 * The field keeps its spelling "vistors" in both accessor names, so renaming it changes the
	 * bean property name that callers use.
	 */
	public String getVistorsImage() {
		return vistorsImage;
	}

	public void setVistorsImage(String vistorsImage) {
		this.vistorsImage = vistorsImage;
	}

	public String getVistorsName() {
		return vistorsName;
	}

	public void setVistorsName(String vistorsName) {
		this.vistorsName = vistorsName;
	}

}
