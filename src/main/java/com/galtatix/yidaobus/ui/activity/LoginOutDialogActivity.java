/*
 * Shows one logout entry whose icon and label come from the stored login type. Tapping it opens a
 * confirm AlertDialog. The positive button logs out through UserManger, sets RESULT_OK and closes.
 * The negative button only closes the screen.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.utils.ShareprefUtils;

/**
 * 退出登陆dialog
 */
public class LoginOutDialogActivity extends BaseActivity {

	private Context mContext;
	private TextView tv_loginout;

	public static Intent newIntent(Context context) {
		return new Intent(context, LoginOutDialogActivity.class);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginout_dialog);
		mContext = this;

		initUI();
		bindEvent();
		init();

	};

	private void init() {
		// The stored type comes from LoginDialogActivity's success callback, where 0 selects the
		// QQ icon and text and 1 selects the Weibo ones.
		int loginType = ShareprefUtils.getInstance(mContext).getLoginType();
		Drawable leftDrawable = null;
		String msg="";
		if (loginType == 0) { // qq
			leftDrawable = getResources().getDrawable(R.drawable.logo_qq);
			msg="退出QQ授权登录";
		} else if (loginType == 1) { // weibo
			leftDrawable = getResources().getDrawable(R.drawable.logo_sinaweibo);
			msg="退出新浪微博授权登录";
		}
		// setCompoundDrawables draws a drawable at the bounds it already has, so they are set here
		// to the drawable's minimum size.
		leftDrawable.setBounds(0, 0,leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		tv_loginout.setCompoundDrawables(leftDrawable, null, null, null);
		tv_loginout.setText(msg);
	}

	private void initUI() {
		tv_loginout = (TextView) findViewById(R.id.tv_loginout);
	}

	private void bindEvent() {
		tv_loginout.setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showAlertDialog();
		};
	};

	public void showAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.mine_logout_hint)
				.setMessage(R.string.mine_logout_msg)
				.setPositiveButton(R.string.mine_logout_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Logout happens before setResult, so a caller that sees RESULT_OK
								// finds the user already logged out.
								UserManger.getInstance().logout(mContext);
								setResult(RESULT_OK);
								finish();
							}
						})
				.setNegativeButton(R.string.mine_logout_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Closing without setResult leaves the Activity default of
								// RESULT_CANCELED, so the caller can tell a cancel from a logout.
								finish();
							}
						}).create();
		alertDialog.show();
	}

}
