/*
 * Runs the home screen: it wires six tiles to their feature screens, shows a slide pager backed by
 * network data and checks for a newer app version. onCreate binds the views, sets up the pager,
 * its indicator and a hidden retry view, then starts the version check. Each onResume refreshes
 * the city title and requests slide pictures while none have arrived; a failed request reveals the
 * retry view, whose tip text requests them again. A version reply newer than the installed code
 * opens an update dialog, which resolves the real download link and hands it to a view intent.
 * Leaving the app takes two back presses within 2000 ms.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.adapter.MainTopPagerAdapter;
import com.galtatix.yidaobus.model.SlidePic;
import com.galtatix.yidaobus.selectcity.SelectCityActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.ActivityRequestCode;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.DialogUtil;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.Utils;
import com.galtatix.yidaobus.view.CirclePageIndicator;
import com.galtatix.yidaobus.xml.SlidePicXml;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function:首页整体界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The six tiles all use this activity as their click listener, so onClick tells them apart by
	 * view id.
	 */
	private RelativeLayout whereBusBtn;
	private RelativeLayout onBusBtn;
	private RelativeLayout queryLineBtn;
	private RelativeLayout outWindowSceneryBtn;
	private RelativeLayout moreBtn;
	private RelativeLayout personBtn;
	/**
	 * Set in onCreate before initView and init, so the listeners and toasts below can use it.
	 */
	private Context mContext;
	private ViewPager pager;
	
	private CirclePageIndicator indicator;
	/**
	 * 轮播图网络数据
	 */
	private List<SlidePic> slidePics;
	
	private MainTopPagerAdapter mMainTopPagerAdapter;
	
	private LayoutInflater miInflater;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;
	
	/**
	 * 轮播数据加载空布局
	 */
	private View emptyView;
	private TextView tv_tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TitleType.City gives a title bar with a city selector, whose click reaches
		// onClickTitleChangeCity.
		super.setContentView(R.layout.activity_main, BaseTitleBarActivity.TitleType.City);
		mContext = this;
		// initView must run before init, because init uses the pager and indicator it looks up.
		initView();
		init();
		initBaiDuPush(mContext);
		//检查版本
		BusApiHelper.checkVersion(versionSuccessListener, versionErrorListener);
	}

	private void initView() {
		//隐藏左boss
		iv_back.setVisibility(View.INVISIBLE);
		
		whereBusBtn = (RelativeLayout) findViewById(R.id.where_bus_is_btn);
		onBusBtn = (RelativeLayout) findViewById(R.id.onbus_btn);
		queryLineBtn = (RelativeLayout) findViewById(R.id.query_line_btn);
		outWindowSceneryBtn = (RelativeLayout) findViewById(R.id.outwindow_scenery_btn);
		moreBtn = (RelativeLayout) findViewById(R.id.more_btn);
		personBtn = (RelativeLayout) findViewById(R.id.person_btn);
		
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		whereBusBtn.setOnClickListener(this);
		onBusBtn.setOnClickListener(this);
		queryLineBtn.setOnClickListener(this);
		outWindowSceneryBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		personBtn.setOnClickListener(this);
	}
	
	
	private void init() {
		miInflater = LayoutInflater.from(mContext);
		tv_title.setText(this.getResources().getString(R.string.main_page_title));
		mMainTopPagerAdapter = new MainTopPagerAdapter(this);
		// The adapter starts empty and is filled later by getSlidePic.
		pager.setAdapter(mMainTopPagerAdapter);
		
		indicator.setViewPager(pager);
		
		
		/**
		 * 加载空布局
		 */
		emptyView = miInflater.inflate(R.layout.empty_view,null);
		tv_tip = (TextView) emptyView.findViewById(R.id.tv_tip);
		
		emptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) pager.getParent();
		parent.addView(emptyView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		// A tap on this text goes to onClick's tv_tip case, which requests the slide pictures
		// again.
		tv_tip.setText("点击重新加载");
		tv_tip.setOnClickListener(this);

	}

	/**
	 * 获取轮播网络图片数据
	 */
	private void getSlidePic() {
		Response.Listener<String> success = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				emptyView.setVisibility(View.GONE);
				// Once this is non-null, onResume stops requesting slide pictures.
				slidePics = SlidePicXml.parseXml(response);
				
				mMainTopPagerAdapter.appendToList(slidePics);
				
				
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// slidePics stays null here, so the next onResume also retries besides the visible
				// tip.
				emptyView.setVisibility(View.VISIBLE);
				ToastUtil.shortShow(mContext, "网络异常，请检查您的网络");
			}
		};

		BusApiHelper.getSlidePic(success, error);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a city chosen on another screen shows up on return.
		setCurrentCityName();
		if(null == slidePics){
			getSlidePic();
		}
	}
	

	@Override
	public void onBackPressed() {
		// Example: exitTime 0, press at 10000 ms gives 10000 > 2000, so the toast shows and
		// exitTime becomes 10000; a press at 11500 gives 1500 and exits; a press at 12500 gives
		// 2500 and shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2000毫秒，则不退出
		{
			ToastUtil.longShow(mContext, "请再按一次退出！");
			exitTime = System.currentTimeMillis();// 更新exitTime
		} else {
			finish();
			System.exit(0); // 否则退出程序
			// 结束application中所有的activity
			BusApplication.getApplication().exitApp();

			super.onBackPressed();
		}
	}
	

	@Override
	public void onClick(View v) {
		// Each tile opens its own screen; tv_tip is the retry text inside the empty view.
		switch (v.getId()) {
			case R.id.where_bus_is_btn:
				Intent whereBusIntent = NearBusActivity4.newIntent();
				startActivity(whereBusIntent);
				break;
			case R.id.query_line_btn:
				Intent intentBuslineActivity = BusLineActivity.newIntent();
				startActivity(intentBuslineActivity);
				break;
				
			case R.id.more_btn:
				Intent intentmore = new Intent(mContext, MoreActivity.class);
				startActivity(intentmore);
				break;
			case R.id.onbus_btn:
				Intent beingOnBus = new Intent(mContext, BeingOnBusFragmentActivity.class);
				startActivity(beingOnBus);
				break;
			case R.id.outwindow_scenery_btn:
				Intent intentout = new Intent(mContext, OutWindowViewActivity.class);
				startActivity(intentout);
				break;
			case R.id.person_btn:
				Intent intentMine = new Intent(mContext, MineActivity.class);
				startActivity(intentMine);
				break;
			case R.id.tv_tip:
				getSlidePic();
				break;
			default:
				break;
		}
	}
	

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	@Override
	protected void onClickTitleChangeCity() {
		Intent intent = new Intent(mContext, SelectCityActivity.class);
		// Passes 100 under "setting_city"; the request code is matched in onActivityResult to
		// reset the city.
		intent.putExtra("setting_city", 100);
		startActivityForResult(intent, SETTING_CITY_MAIN);
	}
	public final static int SETTING_CITY_MAIN = 0x02;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login from a login dialog, the scenery screen opens only if the user
		// is now logged in.
		if(requestCode == ActivityRequestCode.LoginDialogActivity && resultCode ==RESULT_OK){
			if(UserManger.getInstance().isLogin()){
				Intent intentout = new Intent(mContext, OutWindowViewActivity.class);
				startActivity(intentout);
			}
		}else if(requestCode == SETTING_CITY_MAIN && resultCode == RESULT_OK){
			reSetCurrentCity();
		}
	}

	/**
	 * Handles the version check reply: only ret_code 200 is acted on, and a dialog appears only
	 * when the server's version code exceeds the installed one.
	 */
	protected Response.Listener<String> versionSuccessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Logger.d("version","version : " + response);
			if (TextUtils.isEmpty(response)) {
				return;
			}
			try {
				JSONObject resJson = new JSONObject(response);
				// A missing ret_code becomes -1, which fails the 200 test, so nothing happens.
				int ret_code = resJson.isNull("ret_code") ? -1 : resJson.getInt("ret_code");
				if (ret_code == 200) {
					JSONObject result = resJson.isNull("result") ? null : resJson
							.getJSONObject("result");
					// Stays -1 when android_version is absent, so it cannot exceed an installed
					// version code and no dialog shows.
					int version = -1;
					String content = null;
					if (!result.isNull("android_version")) {
						version = result.getInt("android_version");
						
					}
					if (!result.isNull("android_text")) {
						content = result.getString("android_text");
						// The server's encoded line break sequence becomes a newline so the dialog
						// text breaks lines.
						content = content.replace("&#13;&#10;", "\n");
					}
					// Missing link becomes "", which is still saved; the dialog button checks for
					// it.
					final String url = result.isNull("android_download") ? "" : result
							.getString("android_download");
					ShareprefUtils.getInstance(mContext).saveDownloadUrl(url);
					int currentVersion = Utils.getVersionCode(mActivity);
					// Example: server version 12, installed 10, so 12 > 10 and the update dialog
					// shows; at 12 installed nothing happens.
					if (version > currentVersion) {
						DialogUtil.showVersionUpdateDialog(mActivity, content,
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(TextUtils.isEmpty(url)){
									ToastUtil.shortShow(mContext, "数据有问题,无法下载!");
								}else{
									downloadAppRequest(url);
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Version check failures are ignored, so the home screen loads the same way without it.
	 */
	protected Response.ErrorListener versionErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};


	
	/** 下载APP */
	public void downloadAppRequest(String downloadUrl) {
		// The request answers with text holding the real address after the first "=", opened in a
		// view intent.
		Response.Listener<String> success = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 响应中"="之后的部分为实际下载地址
				int weizhi = response.indexOf("=");
				// If there is no "=", indexOf gives -1 and substring(0) keeps the whole response
				// as the address.
				String download = response.substring(weizhi + 1);
				// ACTION_VIEW with the parsed Uri lets the system pick an app to open the download
				// link.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(download));
				startActivity(intent);
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		BusApiHelper.getDownLoadUrl(downloadUrl, success, error);
	}
	
	
}
