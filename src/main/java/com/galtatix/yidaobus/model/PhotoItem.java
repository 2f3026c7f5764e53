/*
 * Mutable, serializable record of one photo on the scenery wall: who uploaded it and where, the
 * two image paths, the thumbnail height, review state and a deleted flag. Because it is
 * Serializable, it can be put into an Intent or Bundle extra. The fixed serialVersionUID keeps the
 * stream identifier stable across compatible class changes, so deserializing still works after
 * them. The comment and praise counts are held as strings, so any numeric use needs a parse first.
 */
package com.galtatix.yidaobus.model;

import java.io.Serializable;

/**
 * 风景墙上的一张图片
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = -2364921367302846133L;
	private String photoid;//图片id
	private String userId;//上传者id
	private String location;//拍摄地点
	private String picPath;//原图路径(相对URL_BASE)
	private String thumbnailPath;//缩略图路径(相对URL_BASE)
	/**
	 * These are seconds, the unit that TimeUtil.parseTime(long), parseTimeYMD and isToday expect;
	 * multiply by 1000 before building a Date.
	 */
	private long uploadTime;//上传时间(秒)
	private int thumbnailHeight;//缩略图高度
	private String comment;//评论数或图片描述
	private String praise;//点赞数
	private int checkType;//审核状态
	private String cause;//审核原因
	private boolean deleted;//是否已删除

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
