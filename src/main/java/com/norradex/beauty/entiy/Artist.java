/*
 * Holds one artist's profile: names, ids, contact and identity numbers, location and distance,
 * prices, scores, level, introduction, up to three pictures, review counts and a favourite flag.
 * The class is Serializable, so a whole instance can be written into a Bundle or Intent extra,
 * which requires every field to stay serializable. Numeric-looking values such as scores, price
 * and distance are kept as Strings, while the level and the three review counts are ints.
 */
package com.norradex.beauty.entiy;

import java.io.Serializable;

/**
 * 匠师
 */
public class Artist implements Serializable {

	// 匠师的昵称
	private String artistNickName;
	// 匠师的真实姓名
	private String artistTrueName;
	// 匠师的图片
	private String artistImageUrl;
	// 匠师的id
	private String artistId;
	// 匠师的状态
	private String artistState;
	// 匠师的电话
	private String artistPhoneNumber;
	// 匠师的身份证号码
	private String artistIDCode;
	// 匠师的所在位置
	private String artistLocation;
	// 匠师离你的距离
	private String artistDistance;
	/**
	 * Kept as a String like the scores, so any counting or sorting must parse it first.
	 */
	private String artistFinishOrder;
	// 匠师的均价
	private String averagePrice;
	// 匠师的专业评分
	private String professionalScore;
	// 匠师的沟通评分
	private String communicationScore;
	// 匠师的准时评分
	private String punctualityScore;
	// 匠师的类型
	private String artistTypeId;
	// 匠师的级别
	private int artistLevel;
	// 匠师的个人简介
	private String artistIntroduction;
	// 收藏匠师
	private boolean isFavourite;
	/**
	 * Three fixed picture slots; any slot never set stays null.
	 */
	private String artistPic1;
	private String artistPic2;
	private String artistPic3;
	// 匠师的好评数量
	private int goodCommentCount;
	// 匠师的中评数量
	private int middleCommentCount;
	// 匠师的差评数量
	private int badCommentCount;

	/**
	 * The review counts are independent fields; no total or ratio is derived here.
	 */
	public int getGoodCommentCount() {
		return goodCommentCount;
	}

	public void setGoodCommentCount(int goodCommentCount) {
		this.goodCommentCount = goodCommentCount;
	}

	public int getMiddleCommentCount() {
		return middleCommentCount;
	}

	public void setMiddleCommentCount(int middleCommentCount) {
		this.middleCommentCount = middleCommentCount;
	}

	public int getBadCommentCount() {
		return badCommentCount;
	}

	public void setBadCommentCount(int badCommentCount) {
		this.badCommentCount = badCommentCount;
	}

	public String getArtistTypeId() {
		return artistTypeId;
	}

	public void setArtistTypeId(String artistTypeId) {
		this.artistTypeId = artistTypeId;
	}

	public String getArtistId() {
		return artistId;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public String getArtistState() {
		return artistState;
	}

	public void setArtistState(String artistState) {
		this.artistState = artistState;
	}

	public String getArtistPhoneNumber() {
		return artistPhoneNumber;
	}

	public void setArtistPhoneNumber(String artistPhoneNumber) {
		this.artistPhoneNumber = artistPhoneNumber;
	}

	/**
	 * Stored as plain text with no masking in the getter, so every reader sees the full number.
	 */
	public String getArtistIDCode() {
		return artistIDCode;
	}

	public void setArtistIDCode(String artistIDCode) {
		this.artistIDCode = artistIDCode;
	}

	public String getArtistLocation() {
		return artistLocation;
	}

	public void setArtistLocation(String artistLocation) {
		this.artistLocation = artistLocation;
	}

	public String getArtistNickName() {
		return artistNickName;
	}

	public void setArtistNickName(String artistNickName) {
		this.artistNickName = artistNickName;
	}

	public String getArtistTrueName() {
		return artistTrueName;
	}

	public void setArtistTrueName(String artistTrueName) {
		this.artistTrueName = artistTrueName;
	}

	public String getArtistImageUrl() {
		return artistImageUrl;
	}

	public void setArtistImageUrl(String artistImageUrl) {
		this.artistImageUrl = artistImageUrl;
	}

	public String getArtistFinishOrder() {
		return artistFinishOrder;
	}

	public void setArtistFinishOrder(String artistFinishOrder) {
		this.artistFinishOrder = artistFinishOrder;
	}

	/**
	 * An int that defaults to 0 when the profile never sets it, which a caller cannot tell apart
	 * from a real level 0.
	 */
	public int getArtistLevel() {
		return artistLevel;
	}

	public void setArtistLevel(int artistLevel) {
		this.artistLevel = artistLevel;
	}

	/**
	 * The price is returned as stored text, with no number formatting or currency handling here.
	 */
	public String getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(String averagePrice) {
		this.averagePrice = averagePrice;
	}

	public String getArtistDistance() {
		return artistDistance;
	}

	public void setArtistDistance(String artistDistance) {
		this.artistDistance = artistDistance;
	}

	/**
	 * Each of the three scores is a separate String with its own accessor pair; no average is
	 * computed in this class.
	 */
	public String getProfessionalScore() {
		return professionalScore;
	}

	public void setProfessionalScore(String professionalScore) {
		this.professionalScore = professionalScore;
	}

	public String getCommunicationScore() {
		return communicationScore;
	}

	public void setCommunicationScore(String communicationScore) {
		this.communicationScore = communicationScore;
	}

	public String getPunctualityScore() {
		return punctualityScore;
	}

	public void setPunctualityScore(String punctualityScore) {
		this.punctualityScore = punctualityScore;
	}

	public String getArtistIntroduction() {
		return artistIntroduction;
	}

	public void setArtistIntroduction(String artistIntroduction) {
		this.artistIntroduction = artistIntroduction;
	}

	public String getArtistPic1() {
		return artistPic1;
	}

	public void setArtistPic1(String artistPic1) {
		this.artistPic1 = artistPic1;
	}

	public String getArtistPic2() {
		return artistPic2;
	}

	public void setArtistPic2(String artistPic2) {
		this.artistPic2 = artistPic2;
	}

	public String getArtistPic3() {
		return artistPic3;
	}

	public void setArtistPic3(String artistPic3) {
		this.artistPic3 = artistPic3;
	}

	/**
	 * Uses the boolean bean convention, isFavourite() and setFavourite(), so the bean property
	 * name is "favourite".
	 */
	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
}
