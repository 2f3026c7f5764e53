/*
 * Shows a login dialog with QQ (QZone) and Sina Weibo buttons, backed by ShareSDK through
 * UserManger.authorize. The mLoginBack callbacks drive the screen: start disables both buttons,
 * shows the progress bar and blocks Back; error and cancel undo this. Success stores the login
 * type, sets RESULT_OK and closes, so a caller can repeat the action that needed a login.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.utils.UIHelper;

/**
 * 登陆dialog
 */
public class LoginDialogActivity extends BaseActivity {


	private ProgressBar pb;
	private ImageButton login_close_button;
	private TextView tv_login_qq, tv_login_sina;

	private Activity mActivity;
	/**
	 * Becomes false while an authorization runs, so the Back key cannot close the dialog
	 * mid-login; error and cancel set it true again.
	 */
	private boolean canBack=true;
	public static final String loginTypeExtra = "LOGINTYPE";
	/**
	 * The login-type extra constants; newIntent only ever puts LOGIN_MINE, and other callers get
	 * an intent with no extra.
	 */
	public static final int LOGIN_OTHER = 0x00;
	public static final int LOGIN_MAIN = 0x01;
	public static final int LOGIN_MINE = 0x02;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, LoginDialogActivity.class);
		// The type is chosen from the calling context's class, so only MineActivity marks its
		// requests.
		if (context instanceof MineActivity) {
			intent.putExtra(loginTypeExtra, LOGIN_MINE);
		}
		return intent;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_dialog);
		mActivity = this;

		initUI();
		bindEvent();

	};

	protected void onDestroy() {
		super.onDestroy();
	};

	public void onBackPressed() {
		if(canBack) {
			super.onBackPressed();
		}
	}

	private void initUI() {
		login_close_button = (ImageButton) findViewById(R.id.login_close_button);
		tv_login_qq = (TextView) findViewById(R.id.tv_login_qq);
		tv_login_sina = (TextView) findViewById(R.id.tv_login_sina);
		pb=(ProgressBar)findViewById(R.id.pb);
	}

	private void bindEvent() {
		login_close_button.setOnClickListener(UIHelper.finish(this));
		tv_login_qq.setOnClickListener(mOnClickListener);
		tv_login_sina.setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The SDK is initialised on every tap, before getPlatform looks up the chosen
			// platform.
			ShareSDK.initSDK(mActivity);
			switch(id) {
			case R.id.tv_login_qq:
				UserManger.getInstance().authorize(mActivity, ShareSDK.getPlatform(mActivity, QZone.NAME), mLoginBack, UserManger.AuthorizeType.INTERFACE);
				break;
			case R.id.tv_login_sina:
				UserManger.getInstance().authorize(mActivity, ShareSDK.getPlatform(mActivity, SinaWeibo.NAME), mLoginBack, UserManger.AuthorizeType.INTERFACE);
				break;
			}
		}
	};
	
	UserManger.LoginBack mLoginBack =new UserManger.LoginBack() {
		
		@Override
		public void success(int type) {
			doneLoginUI();
			// The type number reported by UserManger is stored so that LoginOutDialogActivity can
			// later pick the matching icon and label.
			ShareprefUtils.getInstance(mActivity).setLoginType(type);
			setResult(RESULT_OK);
			finish();
			
		}
		
		@Override
		public void error() {
			// Turning Back on again lets the user leave after a failed attempt.
			canBack=true;
			doneLoginUI();
		}
		
		@Override
		public void cancle() {
			canBack=true;
			doneLoginUI();
		}
		@Override
		public void start() {
			canBack=false;
			startLoginUI();
		}
	};
	
	private void startLoginUI(){
		tv_login_qq.setEnabled(false);
		tv_login_sina.setEnabled(false);
		pb.setVisibility(View.VISIBLE);
	}
	
	private void doneLoginUI(){
		tv_login_qq.setEnabled(true);
		tv_login_sina.setEnabled(true);
		pb.setVisibility(View.GONE);
	}
}
