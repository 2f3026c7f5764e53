/*
 * A ListView subclass that adds no behaviour; its three constructors pass straight through, so it
 * can be created in code or inflated from a layout.
 */
package com.galtatix.yidaobus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 站点提醒列表用的 ListView，在布局里以 @android:id/list 出现
 */
public class ListViewCompat extends ListView {

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
