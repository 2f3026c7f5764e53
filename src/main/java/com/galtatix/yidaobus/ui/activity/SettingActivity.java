/*
 * Shows the settings screen: its one button opens SelectCityActivity with an extra marking the
 * request as coming from settings, then closes this screen.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.selectcity.SelectCityActivity;

public class SettingActivity extends Activity {
	public static final String SETTING_CITY_KEY = "setting_city";
	public static final int SETTING_CITY = 1;
	
	private Button selectCityBtn;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		mContext = this;
		
		selectCityBtn = (Button) findViewById(R.id.set_city_btn);
		selectCityBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, SelectCityActivity.class);
				// The receiver can check SETTING_CITY_KEY for the value 1 to tell this entry point
				// from others; finishing keeps the settings screen off the back stack.
				mIntent.putExtra(SETTING_CITY_KEY, SETTING_CITY);
				startActivity(mIntent);
				SettingActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
