/*
 * Grid adapter for one page of emoticons. Each cell shows its drawable, or a backspace icon for
 * the entry whose drawable id is -1. A tap finds et_content in the host activity and either
 * appends the emoticon's code or calls backSpace. backSpace removes a whole "[#digits]" code when
 * the text ends with one, so an emoticon disappears with one tap.
 */
package com.galtatix.yidaobus.adapter;

import android.app.Activity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.model.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情：点击表情把它的编码加到界面的 et_content 后面，点击删除键（id -1）删掉最后一个表情（或最后一个字）
 */
public class FaceGridViewAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<Expression> mExpressions = new ArrayList<Expression>();

	public FaceGridViewAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void appendToList(List<Expression> expressions) {
		// Adds to the current entries instead of replacing them.
		mExpressions.addAll(expressions);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mExpressions.size();
	}

	@Override
	public Object getItem(int position) {
		return mExpressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_face_item;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.face_grid_item, null);
			iv_face_item = (ImageView) convertView.findViewById(R.id.iv_face_item);
			// The ImageView itself is the tag and takes the place of a holder class.
			convertView.setTag(iv_face_item);
		} else {
			iv_face_item = (ImageView) convertView.getTag();
		}
		final Expression expression = mExpressions.get(position);
		if (expression.getDrawableId() == -1) {
			iv_face_item.setImageResource(R.drawable.face_backspace);
		} else {
			iv_face_item.setImageResource(expression.getDrawableId());
		}
		// Set again on every call, so a recycled cell acts for the expression now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up on each tap, so the activity's layout must contain et_content.
				EditText et_content = (EditText) mActivity.findViewById(R.id.et_content);
				Editable text = et_content.getText();
				if (expression.getDrawableId() == -1) {
					backSpace(text);
				} else {
					text.append(expression.getCode());
				}
			}
		});
		return convertView;
	}

	/** 删掉最后一个表情编码 "[#n]"，不是表情时删掉最后一个字 */
	private void backSpace(Editable text) {
		int length = text.length();
		if (length == 0) {
			return;
		}
		int start = length - 1;
		// Example: for "ab[#12]" the last "[#" is at index 2 and "12" is all digits, so indexes 2
		// to 7 are removed, leaving "ab". For "ab]" or "x[#]" no code matches, and only the last
		// character is removed.
		if (text.charAt(length - 1) == ']') {
			int codeStart = text.toString().lastIndexOf("[#");
			if (codeStart >= 0 && text.toString().substring(codeStart + 2, length - 1).matches("\\d+")) {
				start = codeStart;
			}
		}
		text.delete(start, length);
	}
}
