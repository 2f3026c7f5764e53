/*
 * Adds a hidden empty-state view next to a ListView and shows it with a tip for either no data or
 * a network error.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

public class ListViewActivity extends BaseActivity{
	protected LayoutInflater bInflater;
	private View bEmptyView;
	private TextView bTv_tip;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bInflater = LayoutInflater.from(this);
	}
	/**
	 * 初始化ListView的空布局，必须在setContentView之后调用
	 */
	protected void initEmptyView(ListView listView) {
		// Inflated with no parent; layout params are supplied when it is added below.
		bEmptyView = bInflater.inflate(R.layout.empty_view, null);
		bTv_tip = (TextView) bEmptyView.findViewById(R.id.tv_tip);
		bEmptyView.setVisibility(View.GONE);
		ViewGroup viewParent = ((ViewGroup) listView.getParent());
		// The list must already sit in a parent, hence the setContentView precondition; index 0
		// places the empty view beneath the list's later siblings.
		viewParent.addView(bEmptyView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	protected void hideEmptyView(){
		bEmptyView.setVisibility(View.GONE);
	}
	/**
	 * 显示空布局
	 */
	protected void showEmptyView(EmptyType type) {
		// Only this view's visibility and text change; the list itself is not hidden here, and
		// initEmptyView must have run first.
		bEmptyView.setVisibility(View.VISIBLE);
		switch (type) {
		case None:
			bTv_tip.setText("数据为空");
			break;
		case Net:
			bTv_tip.setText("网络异常,请检查您的网络");
			break;
		}
	}
	protected enum EmptyType {
		None, Net
	}
}
