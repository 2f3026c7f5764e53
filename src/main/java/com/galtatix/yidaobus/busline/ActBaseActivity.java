/*
 * Base activity for the line-search screens. It lets subclasses wire the title bar's back button
 * and read the current city's code from the application object.
 */
package com.galtatix.yidaobus.busline;

import android.app.Activity;
import android.view.View;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;

/**
 * 线路查询界面的基类：标题栏和当前城市的城市编码
 */
public class ActBaseActivity extends Activity {

	/**
	 * 标题栏：返回键关闭界面（在 setContentView 之后调用）
	 */
	protected void initTitle() {
		View back = findViewById(R.id.act_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 当前城市的城市编码（高德的 citycode，如北京 "010"）
	 */
	protected String returnCode() {
		// Read on every call, so a change of current city in BusApplication takes effect on the
		// next query.
		return BusApplication.getApplication().getCurrentCity().getTelCode();
	}
}
