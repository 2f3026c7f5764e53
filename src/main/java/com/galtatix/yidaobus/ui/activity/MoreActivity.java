/*
 * A settings screen that shows the current city, the on/off state of the arrival alarm and the
 * installed version name, and sends every row's click through one switch on the view id. Changing
 * city opens a city picker, and the label is read again from the application when that screen
 * returns. The alarm row flips a flag, starts or stops the background arrival service, and saves
 * the flag in preferences so the icon matches on the next visit. Clearing the cache empties the
 * search-history table, using a database helper that is fetched on first use and released in
 * onDestroy, and also wipes the image loader's disc cache. The version check asks the server for
 * its version code and compares it with the installed one; for a newer build, a dialog's confirm
 * button requests a redirect and opens the resulting URL in a browser.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.selectcity.SelectCityActivity;
import com.galtatix.yidaobus.service.BusArrivedService;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.DialogUtil;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.Utils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：更多页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set to the activity itself in onCreate; the toasts, intents and database helper below use it
	 * as their context.
	 */
	private Context mContext;
	//切换城市按钮
	private RelativeLayout mChangeCityBtn;
	//切换城市请求码
	private static final int CHANGE_CITY_REQUEST_CODE = 1;
	//当前城市
	private TextView currentCityTxt;
	//管理账户按钮
	private TextView mManagerAccountBtn;
	//报站闹钟按钮
	private RelativeLayout mAlarmStationLockBtn;
	//闹钟状态图标
	private ImageView lockStatusImgView;
	//清理缓存按钮
	private TextView mClearMemoryBtn;
	//版本更新按钮
	private RelativeLayout mVersionUpdatingBtn;
	//当前版本提示
	private TextView currentVersionTxt;
	//意见反馈按钮
	private TextView mAdvicingBtn;
	//关于按钮
	private TextView mAboutBtn;
	//评论按钮
	private TextView mCommentBtn;
	//当前版本号
	private int versionCode;
	//apk版本名称
	private String versionName;
	//使用通用偏好SharePreferences
	private ShareprefUtils mShareprefUtils;
	//是否开启后台报站服务
	private boolean isAlarmOpen;
	//数据库辅助类
	private DatabaseHelper databaseHelper = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the findViewById lookups and the tv_title call, because those views come
		// from the layout it sets.
		super.setContentView(R.layout.more_layout, BaseTitleBarActivity.TitleType.Normal);
		
		mContext = this;
		
		tv_title.setText(getResources().getString(R.string.more));
		
		mChangeCityBtn = (RelativeLayout) findViewById(R.id.change_city_btn);
		currentCityTxt = (TextView) findViewById(R.id.current_city_tv);
		mManagerAccountBtn = (TextView) findViewById(R.id.manager_account_btn);
		mAlarmStationLockBtn = (RelativeLayout) findViewById(R.id.alarm_lock_tv);
		lockStatusImgView = (ImageView) findViewById(R.id.lock_status_imgview);
		mClearMemoryBtn = (TextView) findViewById(R.id.clear_memory_btn);
		mVersionUpdatingBtn = (RelativeLayout) findViewById(R.id.version_updating_btn);
		currentVersionTxt = (TextView) findViewById(R.id.current_version);
		mAdvicingBtn = (TextView) findViewById(R.id.advicing_btn);
		mAboutBtn = (TextView) findViewById(R.id.about_btn);
		mCommentBtn = (TextView) findViewById(R.id.comment_btn);
		
		// All eight rows share this activity as their listener, so onClick must tell them apart by
		// view id.
		mChangeCityBtn.setOnClickListener(MoreActivity.this);
		mManagerAccountBtn.setOnClickListener(MoreActivity.this);
		mAlarmStationLockBtn.setOnClickListener(MoreActivity.this);
		mClearMemoryBtn.setOnClickListener(MoreActivity.this);
		mVersionUpdatingBtn.setOnClickListener(MoreActivity.this);
		mAdvicingBtn.setOnClickListener(MoreActivity.this);
		mAboutBtn.setOnClickListener(MoreActivity.this);
		mCommentBtn.setOnClickListener(MoreActivity.this);
		
		//当前城市切换城市
		String currentCity = BusApplication.getApplication().getCurrentCity().getName();
		currentCityTxt.setText(currentCity);
		
		mShareprefUtils = ShareprefUtils.getInstance(this);
		//报站闹钟是否开启判断
		isAlarmOpen = mShareprefUtils.isAlarmClockOpen();
		Drawable status_icon = null;
		// The saved preference decides the first icon: open_icon when the alarm is on, close_icon
		// otherwise.
		if(!isAlarmOpen){
			status_icon = getResources().getDrawable(R.drawable.close_icon);
		}else{
			status_icon = getResources().getDrawable(R.drawable.open_icon);
		}
		lockStatusImgView.setImageDrawable(status_icon);
		
		// If the package lookup fails, versionName stays null and versionCode stays 0, so the
		// version label shows no text.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVersionTxt.setText(versionName);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.change_city_btn:
				Intent intent = new Intent(mContext, SelectCityActivity.class);
				// The request code is not checked on return; onActivityResult reloads the city
				// name for any result, including a cancel.
				startActivityForResult(intent, CHANGE_CITY_REQUEST_CODE);
				break;
			case R.id.manager_account_btn:
				ToastUtil.shortShow(mContext, "帐号管理");
				break;
			case R.id.alarm_lock_tv:
				Drawable currentLockStatus = null;
				// The flag is flipped and the service started or stopped before the new value is
				// saved, so the stored flag, the icon and the running service end up agreeing.
				if(isAlarmOpen){
					isAlarmOpen = false;
					currentLockStatus = getResources().getDrawable(R.drawable.close_icon);
					stopAlarmService();
				}else{
					isAlarmOpen = true;
					currentLockStatus = getResources().getDrawable(R.drawable.open_icon);
					startAlarmService();
				}
				mShareprefUtils.setAlarmClockIsOpen(isAlarmOpen);
				lockStatusImgView.setImageDrawable(currentLockStatus);
				break;
			case R.id.clear_memory_btn:
				clearCache();
				break;
			case R.id.version_updating_btn:
				// Each of the two version listeners dismisses this dialog, whether the request
				// succeeds or fails.
				showProgressDialog();
				BusApiHelper.checkVersion(versionSuccessListener, versionErrorListener);
				break;
			case R.id.advicing_btn://意见反馈
				startActivity(FeedBackActivity.newIntent());
				break;
			case R.id.about_btn:
				startActivity(AboutActivity.newIntent());
				break;
			case R.id.comment_btn:
				ToastUtil.shortShow(mContext, "评价我们");
				break;
		}
	}

	/**
	 * 清理缓存
	 */
	private void clearCache(){
		
		// A SQLException from the history delete is only printed; the image cache is still cleared
		// and the toast still appears.
		try {
			//清除数据库缓存
			delSearchHistory();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		
		//清除缓存图片
		ImageLoader.getInstance().clearDiscCache();
		
		ToastUtil.shortShow(mContext, "缓存已清除");
	}
	
	/**
	 * 删除所有搜索记录
	 */
	private void delSearchHistory() throws SQLException {
		//清除所有的历史收索数据(仅限历史收索)
		getHelper().clearTable(HistoryViewBusLineItem.class);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The city name is read back from the application object, so any change the picker makes
		// there shows up here.
		super.onActivityResult(requestCode, resultCode, data);
		
		//当前城市切换城市
		String currentCity = BusApplication.getApplication().getCurrentCity().getName();
		currentCityTxt.setText(currentCity);
	}


	/**
	 * 版本号检测请求Listener
	 */
	protected Response.Listener<String> versionSuccessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response){

			Logger.d("version", "version : " + response);
			dissmissProgressDialog();
			
			// The -1 defaults mean a missing ret_code, or any value other than 200, ends the
			// method with no dialog and no toast.
			int ret_code = -1;
			int versionCode = -1;
			int currentVersionCode = -1;
			JSONObject resultJson = new JSONObject();
			String versionUpdateTxt = "";
			String downloadUrl = "";
			
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject resJson = new JSONObject(response);
					if (!resJson.isNull("ret_code")) {
						ret_code = resJson.getInt("ret_code");
					}
					
					if(ret_code == 200){
						if (!resJson.isNull("result")) {
							resultJson = resJson.getJSONObject("result");
						}
						// A null or missing "result" leaves resultJson empty, so no newer version
						// is found.
						if (!resultJson.isNull("android_version")) {
							 // A missing android_version leaves versionCode at -1, which is never
							 // above the installed code, so the "latest version" toast appears.
							 versionCode = resultJson.getInt("android_version");
						}
						if (!resultJson.isNull("android_text")) {
							versionUpdateTxt = resultJson.getString("android_text");
						}
						// A null or absent "android_text" leaves the text empty; the server's
						// encoded CR LF pair becomes a real newline for the dialog.
						String updateTxt = versionUpdateTxt.replace("&#13;&#10;", "\n");
						
						if (!resultJson.isNull("android_download")) {
							downloadUrl = resultJson.getString("android_download");
						}
						// The download URL is copied into a final variable so the anonymous dialog
						// listener can capture it.
						final String finalDownloadUrl = downloadUrl;
						//获取当前手机安装的应用版本号
						currentVersionCode = Utils.getVersionCode(mActivity);
						//版本更新
						if(versionCode > currentVersionCode){
							DialogUtil.showVersionUpdateDialog(mActivity, updateTxt, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// An empty download URL shows an error toast and sends no
									// request.
									if (TextUtils.isEmpty(finalDownloadUrl)) {
										ToastUtil.shortShow(mContext,"数据有问题,无法下载!");
										return;
									}else {
										//获取跳转下载界面URL
										downloadAppRequest(finalDownloadUrl);
									}
								}
							});
						}else{
							ToastUtil.shortShow(mContext,"当前为最新版本");
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * On any network error, the dialog is hidden and a network-failure toast is shown; nothing
	 * else happens.
	 */
	protected Response.ErrorListener versionErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dissmissProgressDialog();
			ToastUtil.shortShow(mContext,"网络异常");

		}
	};
	
	/**
	 * 根据url跳转至外部浏览器实现下载
	 */
	public void downloadAppRequest(String downloadUrl){
		
		Response.Listener<String> downLoadSuccessListener = new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// The browser URL is everything after the first '=' in the response, so
				// "key=value" gives "value". With no '=' in the text, indexOf returns -1 and
				// substring(0) keeps the whole response.
				int indexOf = response.indexOf("=");
				String url = response.substring(indexOf+1);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		};
		
		Response.ErrorListener downLoadErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		// The browser is only opened from the success listener, once this request completes.
		BusApiHelper.getDownLoadUrl(downloadUrl, downLoadSuccessListener, downLoadErrorListener);
	}
	
	/**
	 * 获取数据库辅助类对象
	 */
	private DatabaseHelper getHelper(){
		
		// The helper is fetched only the first time the cache is cleared; the null check in
		// onDestroy depends on this field.
		if(databaseHelper == null){
			databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released only when one was fetched, which keeps OpenHelperManager's get
		// and release calls paired; the field is reset to null after release.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * 打开闹钟服务
	 */
	private void startAlarmService(){
		
		// Starts BusArrivedService by an explicit intent; stopAlarmService stops it with the same
		// kind of intent.
		Intent alarmServiceIntent = new Intent(mContext, BusArrivedService.class);
		startService(alarmServiceIntent);
	}
	
	/**
	 * 按下禁止后台报站按钮后停止闹钟服务
	 */
	private void stopAlarmService(){
		
		Intent alarmServiceIntent = new Intent(mContext, BusArrivedService.class);
		stopService(alarmServiceIntent);
	}

}
