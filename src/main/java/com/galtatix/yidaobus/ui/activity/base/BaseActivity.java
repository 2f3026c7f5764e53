/*
 * Base for title-bar activities. It keeps the current city, the location city and the logged-in
 * user across recreation by writing them to the instance-state bundle and copying them back into
 * the application singletons in onCreate. It registers itself in the application's activity list
 * and owns a loading dialog; pressing back while the dialog shows finishes the activity. It gives
 * empty bodies to the title-bar callbacks except back, which finishes.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.UIHelper;
import com.galtatix.yidaobus.utils.Utils;

import java.io.Serializable;

public class BaseActivity extends BaseTitleBarActivity {

	private final static String TAG = BaseActivity.class.getSimpleName();

	protected Activity mActivity;
	protected ProgressDialog mLoaddingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "BaseActivity oncreate");
		super.onCreate(savedInstanceState);
		// A bundle is present only when the activity is being recreated; the keys must match those
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			// 取出现在的用户城市
			Serializable serialCurrentCity = savedInstanceState.getSerializable("currentCity");
			if (serialCurrentCity != null) {
				BusApplication.getInstance().setCurrentCity((CityEntry) serialCurrentCity);
			}
			// 取出定位城市
			Serializable serialLocationCity = savedInstanceState.getSerializable("locationCity");
			if (serialLocationCity != null) {
				BusApplication.getInstance().setLocationCity((CityEntry) serialLocationCity);
			}

			Serializable serialUser = savedInstanceState.getSerializable("user");
			if (serialUser != null) {
				UserManger.getInstance().setUser((User) serialUser);
			}
		}

		mActivity = this;
		BusApplication.getApplication().addActivity(this);
		// One dialog is built per onCreate; the show methods reuse it and only change its message.
		mLoaddingDialog = UIHelper.getProgressDialog(this, "正在加载中...",
				new UIHelper.OnBackPressInDialog() {

					@Override
					public void onBackPress() {
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusApplication.getApplication().removeActivity(this);
		// Dismisses the dialog and then drops it, so any show call after destruction does nothing.
		destoryProgressDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only non-null values are saved, so on restore a missing key leaves that singleton
		// untouched.
		CityEntry city = BusApplication.getInstance().getCurrentCity();
		if (city != null) {
			// 现在的用户城市
			outState.putSerializable("currentCity", city);
		}

		// 定位城市
		CityEntry locationCity = BusApplication.getInstance().getLocationCity();
		if (locationCity != null) {
			outState.putSerializable("locationCity", locationCity);
		}

		boolean isLogin = UserManger.getInstance().isLogin();
		// The user is saved only when logged in.
		if (isLogin) {
			outState.putSerializable("user", UserManger.getInstance().getUser());
		}
	}

	/**
	 * Starts an implicit intent by action string; a null bundle adds no extras.
	 */
	protected void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Each show method does nothing once the dialog has been cleared in onDestroy.
	 */
	protected void showProgressDialog() {
		if (mLoaddingDialog != null) {
			mLoaddingDialog.show();
		}
	}

	protected void showProgressDialog(String message) {
		if (mLoaddingDialog != null) {
			// setMessage persists, so a later showProgressDialog() reuses this message, not the
			// default.
			mLoaddingDialog.setMessage(message);
			mLoaddingDialog.show();
		}
	}

	protected void showProgressDialog(int resId) {
		if (mLoaddingDialog != null) {
			mLoaddingDialog.setMessage(getResources().getString(resId));
			mLoaddingDialog.show();
		}
	}

	protected void dissmissProgressDialog() {
		// Dismisses only a dialog that is showing.
		if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
			mLoaddingDialog.dismiss();
		}
	}

	private void destoryProgressDialog() {
		dissmissProgressDialog();
		mLoaddingDialog = null;
	}

	@Override
	protected void setTitleTxt(String title) {
		super.setTitleTxt(title);
	}

	@Override
	protected void onClickTitleBack() {
		finish();
	}

	@Override
	protected void onClickTitleswitchingMap() {

	}

	@Override
	protected void onClickTitleChangeCity() {

	}

	/**
	 * Needs tv_change_city to be set by setContentView(int, TitleType) and a current city to be
	 * set; reSetCurrentCity instead checks the view for null and skips empty names.
	 */
	protected void setCurrentCityName() {
		String cityName = BusApplication.getApplication().getCurrentCity()
				.getName();
		tv_change_city.setText(cityName);
	}

	@Override
	protected void onClickPhotoing() {

	}

	@Override
	protected void onClickComfirm() {

	}

	@Override
	protected void onClickSave() {

	}

	////////////////////////////百度推送////////////////////
	public void initBaiDuPush(Context mContext) {
		// 0: log in with the api_key from the manifest meta-data
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(mContext, "api_key"));
	}



}
