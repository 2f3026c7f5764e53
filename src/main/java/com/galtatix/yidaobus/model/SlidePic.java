/*
 * Pairs the image of one carousel slide with the url it leads to; both are plain strings, set
 * after construction.
 */
package com.galtatix.yidaobus.model;

/**
 * 首页轮播图
 */
public class SlidePic {
	private String imageUrl;
	private String url;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
