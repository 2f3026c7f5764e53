package com.galtatix.yidaobus.utils;

import android.content.Context;

/**
 * dip 与 px 的换算
 */
public class DipPx {

	/**
	 * 根据屏幕密度把 dip 换算成 px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
