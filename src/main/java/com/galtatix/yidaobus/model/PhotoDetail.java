/*
 * Extends PhotoItem with detail-view data: the poster's face URL and weibo name, a striveDan
 * string, a praised flag and a list of comments. Comments use the nested PhotoDetailComment class,
 * which exposes plain public fields. The accessors only get and set these values, with no checks.
 */
package com.galtatix.yidaobus.model;

import java.util.List;

public class PhotoDetail extends PhotoItem {

	private static final long serialVersionUID = 6438955322467349285L;
	private String faceUrl;
	private String weiboName;
	private String striveDan;
	private boolean isPraised;
	private List<PhotoDetailComment> commnetList;

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	public String getStriveDan() {
		return striveDan;
	}

	public void setStriveDan(String striveDan) {
		this.striveDan = striveDan;
	}

	/**
	 * The getter keeps the name IsPraised, with a capital I, and pairs with setIsPraised.
	 */
	public boolean IsPraised() {
		return isPraised;
	}

	public void setIsPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}

	public List<PhotoDetailComment> getCommnetList() {
		return commnetList;
	}

	public void setCommnetList(List<PhotoDetailComment> commnetList) {
		this.commnetList = commnetList;
	}

	/**
	 * Plain data holder with public fields and no accessors. contentTime is a long, and the other
	 * fields are strings.
	 */
	public static class PhotoDetailComment {
		public String pictureId;
		public String content;
		public String userName;
		public String commentId;
		public String userId;
		public long contentTime;
		public String faceUrl;
		public String weiboName;
	}

}
