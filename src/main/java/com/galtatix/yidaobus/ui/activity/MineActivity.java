/*
 * Shows the personal center: a header row reflecting login state and four entries leading to
 * favourites, station alarms, waiting history and the user's scenery. The header row opens a login
 * dialog or a logout dialog depending on UserManger's state, and onActivityResult redraws the
 * header from the dialog result. The scenery entry needs a login; without one it asks for login
 * under its own request code, and success then refreshes the header and opens that screen.
 * onCreate must look views up, bind clicks and only then read login state, since loginUI writes
 * into those views.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.ActivityRequestCode;
import com.galtatix.yidaobus.utils.ImageHelper;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.UIHelper;

/**
 * @description 个人中心
 *
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MineActivity.class.getSimpleName();
	private TextView favouriteBtn;
	private TextView notifyStationClock;
	private TextView myWaitingFootMark;

	private TextView myOutWindowView;

	/**
	 * Assigned in init, after the listeners are bound; it is only read in onClick, which runs
	 * later.
	 */
	private Context mContext;

	private TextView tv_login;

	private ImageView headerImgView;
	/**
	 * Built only when the logged-in user has an icon address.
	 */
	private DisplayImageOptions options;
    /**imageView的加载器*/
	private BitmapDisplayer displayer;

	private LinearLayout ll_login;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "MineActivity oncreate");
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mine_layout, BaseTitleBarActivity.TitleType.Normal);
		// Order matters: bindEvent and loginUI both use the views that initUI looks up.
		initUI();
		bindEvent();
		init();
	}


	private void init() {
		mContext = this;
		setTitleTxt(getResources().getString(R.string.mine));
		// When not logged in, the header keeps whatever the layout defines.
		if (UserManger.getInstance().isLogin()){
			loginUI();
		}

	}

	private void bindEvent() {
		favouriteBtn.setOnClickListener(this);
		notifyStationClock.setOnClickListener(this);
		myWaitingFootMark.setOnClickListener(this);
		myOutWindowView.setOnClickListener(this);
		ll_login.setOnClickListener(this);
	}

	private void initUI() {
		headerImgView = (ImageView) findViewById(R.id.imgview_header);
		favouriteBtn = (TextView) findViewById(R.id.my_favorite_btn);
		notifyStationClock = (TextView) findViewById(R.id.my_station_clock_alarm_btn);
		myWaitingFootMark = (TextView) findViewById(R.id.my_waiting_footmark_btn);
		myOutWindowView = (TextView) findViewById(R.id.my_outwindow_view_btn);
		tv_login = (TextView) findViewById(R.id.tv_login);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		
	}
	

	private void loginUI() {
		User user = UserManger.getInstance().getUser();
		String userIcon = user.getUserIcon();
		
		// A null or empty icon address skips image loading, and only the user name is shown.
		if(!TextUtils.isEmpty(userIcon)){
			/**
			 * 处理用户头像
			 */
			displayer = new BitmapDisplayer() {

				@Override
				public Bitmap display(Bitmap bitmap, ImageView imageView, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
					Bitmap roundBitmap = ImageHelper.toRoundBitmap(bitmap);
					imageView.setImageBitmap(roundBitmap);
					return roundBitmap;
				}
			};
			// RGB_565 stores 2 bytes per pixel instead of 4, IN_SAMPLE_INT downsamples by a
			// whole-number factor, and memory and disc caching let later visits reuse the avatar.
			options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(displayer)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
			
			ImageLoader.getInstance().displayImage(userIcon, headerImgView, options);
		}
		tv_login.setText(user.getUserName());
	}
	
	private void loginOut(){
		// Clears the avatar and puts the login prompt back in the header.
		headerImgView.setImageBitmap(null);
		tv_login.setText("马上登录");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three request codes are checked in separate ifs; each one needs RESULT_OK.
		if(requestCode == ActivityRequestCode.LoginDialogActivity && resultCode ==RESULT_OK){
			if(UserManger.getInstance().isLogin()){
				loginUI();
			}
		}
		// Login started from the scenery entry refreshes the header, then goes straight on to the
		// scenery screen.
		if (requestCode == ActivityRequestCode.LoginFromMyScape && resultCode == RESULT_OK){
			if(UserManger.getInstance().isLogin()){
				loginUI();
				startActivity(MyScapeActivity.newIntent());
			}
		}
		if((requestCode == ActivityRequestCode.LoginOutDialogActivity) && (resultCode == RESULT_OK)){
			loginOut();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_login:

				// The header row toggles: logged-in users get the logout dialog, others the login
				// dialog.
				if(UserManger.getInstance().isLogin()){
					UIHelper.showLoginOutDialog(this);
				}else{

					UIHelper.showLoginDialog(this);
				}

				break;

			case R.id.my_favorite_btn:
				//启动收藏夹界面
				startActivity(CollectActivity.newIntent());
				break;
			case R.id.my_station_clock_alarm_btn:
				Intent intent = new Intent(mContext, NotifyStationActivity.class);
				startActivity(intent);
				break;
			case R.id.my_waiting_footmark_btn:
				startActivity(WaitBusHistoryActivity.newIntent());
				break;
			case R.id.my_outwindow_view_btn:
				if(UserManger.getInstance().isLogin()){
					startActivity(MyScapeActivity.newIntent());
				}else {
					// Using LoginFromMyScape makes onActivityResult open the scenery screen after
					// a successful login.
					UIHelper.showLoginDialog(this, ActivityRequestCode.LoginFromMyScape);
				}


				break;
		}
	}


}
