/*
 * Immutable pair of a drawable resource id and the text code that stands for it in a message; both
 * values are fixed at construction.
 */
package com.galtatix.yidaobus.model;

/**
 * 一个表情：图片资源 id 和代表它的文字编码（如 "[#1]"）；id 为 -1 的是删除键
 */
public class Expression {

	private int drawableId;
	private String code;

	public Expression(int drawableId, String code) {
		this.drawableId = drawableId;
		this.code = code;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getCode() {
		return code;
	}
}
