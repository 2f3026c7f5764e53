/*
 * Builds the app's dialogs and small UI helpers: a cancelable progress spinner, custom-layout
 * alert dialogs, digit highlighting in text, and shortcuts that open the login and logout dialog
 * activities. Dialogs are returned unshown, and callers call show on them. Where a button only
 * reports its click, the caller also dismisses the dialog. Each dialog that takes an
 * OnBackPressInDialog calls it from its cancel listener, so that argument must not be null.
 */
package com.galtatix.yidaobus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.LoginDialogActivity;
import com.galtatix.yidaobus.ui.activity.LoginOutDialogActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIHelper {

	/**
	 * Matches one or more digits, so a run such as "12" is one match, not two.
	 */
	private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

	/**
	 * 对话框显示时按下返回键的回调
	 */
	public interface OnBackPressInDialog {
		void onBackPress();
	}

	/**
	 * 对话框左右两个按钮的点击回调
	 */
	public interface DialogBtnClick {
		void leftClick();

		void rightClick();
	}

	/**
	 * 加载中对话框；按返回键时关闭对话框并回调 onBackPress
	 */
	public static ProgressDialog getProgressDialog(Context context, String msg,
			final OnBackPressInDialog onBackPress) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg);
		// 返回键取消对话框（点击外部不取消），取消时回调 onBackPress
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// OnCancelListener also fires when code calls cancel(), but not on dismiss(), so
		// dismissing after a load finishes skips onBackPress.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPress.onBackPress();
			}
		});
		return pd;
	}

	/**
	 * 通用提示对话框：标题、内容和一个确定按钮，确定按钮的点击交给 okClick（由调用者关闭对话框）
	 */
	public static Dialog alertCommonMessageDialog(Context context, String title, String message,
			View.OnClickListener okClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_message, null);
		TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		Button btn_dialog_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
		tv_dialog_title.setText(title);
		tv_dialog_message.setText(message);
		btn_dialog_ok.setOnClickListener(okClick);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Taps outside are ignored, but the back key still cancels by default, and no callback
		// follows because no cancel listener is set.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 确认车是否到站的对话框：左边“没有”，右边“到了”
	 */
	public static Dialog alertBusArrivingComfirmDialog(Context context, String message,
			OnBackPressInDialog onBackPress, DialogBtnClick btnClick) {
		// The left label reaches leftClick and the right one reaches rightClick, so "没有" maps to
		// leftClick.
		return alertTwoButtonDialog(context, message, "没有", "到了", onBackPress, btnClick);
	}

	/**
	 * 车已到站的对话框：左边“上车”，右边“等下一班”
	 */
	public static Dialog alertBusArrivingDialog(Context context, String message,
			OnBackPressInDialog onBackPress, DialogBtnClick btnClick) {
		return alertTwoButtonDialog(context, message, "上车", "等下一班", onBackPress, btnClick);
	}

	/**
	 * 两个按钮的对话框；按钮只回调，不关闭对话框；返回键关闭对话框并回调 onBackPress
	 */
	private static Dialog alertTwoButtonDialog(Context context, String message, String leftText,
			String rightText, final OnBackPressInDialog onBackPress, final DialogBtnClick btnClick) {
		// Both two-button dialogs share the dialog_bus_arriving layout and differ only in their
		// button labels.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_bus_arriving, null);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		Button btn_dialog_left = (Button) view.findViewById(R.id.btn_dialog_left);
		Button btn_dialog_right = (Button) view.findViewById(R.id.btn_dialog_right);
		tv_dialog_message.setText(message);
		btn_dialog_left.setText(leftText);
		btn_dialog_right.setText(rightText);
		btn_dialog_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnClick.leftClick();
			}
		});
		btn_dialog_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnClick.rightClick();
			}
		});
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPress.onBackPress();
			}
		});
		return dialog;
	}

	/**
	 * 快到站提醒对话框；可由服务的 Context 创建，窗口类型为系统悬浮窗
	 */
	public static Dialog alertBusArrivingStationDialog(Context context, String info,
			View.OnClickListener okClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_bus_arriving_station, null);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		Button btn_dialog_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
		tv_dialog_message.setText(info);
		btn_dialog_ok.setOnClickListener(okClick);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		// From Android O, apps can no longer use the system-alert window type, so
		// TYPE_APPLICATION_OVERLAY is chosen there. Either way, the overlay permission must be
		// granted or show() is rejected, and the type has to be set before show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return dialog;
	}

	/**
	 * 文字中是否含有数字，例如 "1路" 为 true，"机场大巴" 为 false
	 */
	public static boolean hasNumberByText(String text) {
		// find looks anywhere in the text, unlike matches, which would need the whole string to be
		// digits.
		return NUMBER_PATTERN.matcher(text).find();
	}

	/**
	 * 把文字中的数字标成醒目的颜色
	 */
	public static SpannableStringBuilder parseNumberByText(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = NUMBER_PATTERN.matcher(text);
		while (matcher.find()) {
			// Each match needs its own span object, since setting the same object again would move
			// it instead of adding a second one. For "12路转3路", the spans cover "12" and "3".
			builder.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x66, 0x00)),
					matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 打开登录对话框，请求码为 ActivityRequestCode.LoginDialogActivity
	 */
	public static void showLoginDialog(Activity activity) {
		showLoginDialog(activity, ActivityRequestCode.LoginDialogActivity);
	}

	public static void showLoginDialog(Activity activity, int requestCode) {
		// The result comes back to this activity's onActivityResult with the given requestCode, so
		// a caller passing its own code must check for that code there.
		activity.startActivityForResult(LoginDialogActivity.newIntent(activity), requestCode);
	}

	/**
	 * 打开退出登录对话框，请求码为 ActivityRequestCode.LoginOutDialogActivity
	 */
	public static void showLoginOutDialog(Activity activity) {
		activity.startActivityForResult(LoginOutDialogActivity.newIntent(activity),
				ActivityRequestCode.LoginOutDialogActivity);
	}

	/**
	 * 点击即关闭 activity 的监听
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The captured activity is finished on each click; a second click after finishing
				// has no further effect.
				activity.finish();
			}
		};
	}
}
