/*
 * Collects a feedback text and a contact string and sends them with BusApiHelper.feedBack. Both
 * fields are trimmed and must be non-empty before a progress dialog is shown. The Volley success
 * listener parses the reply as JSON, and the error listener handles network failures; every
 * outcome closes the dialog. Only a positive result value closes the screen.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText et_content, et_contact;
	private Activity mActivity;
	
	/**
	 * Built on the application context, so a caller needs no Activity to get the intent.
	 */
	public static Intent newIntent() {
		return new Intent(BusApplication.getInstance(),
				FeedBackActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_feedback, BaseTitleBarActivity.TitleType.Comfirm);
		mActivity = this;
		initUI();
		bindEvent();
		init();
	}

	private void initUI() {
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
	}

	private void bindEvent() {
	}

	private void init() {
		setTitleTxt("意见反馈");
		setComfrimText("发送");
	}
	
	private void send(){
		// Content is checked before contact, so when both are empty only the content prompt is
		// shown.
		String content = et_content.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			ToastUtil.longShow(mActivity, "请输入内容");
			return;
		}
		String contact = et_contact.getText().toString().trim();
		if(TextUtils.isEmpty(contact)){
			ToastUtil.shortShow(mActivity, "请输入联系方式");
			return;
		}
		showProgressDialog("正在发送");
		Response.Listener<String> success =  new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int ret_code = responseJson.getInt("ret_code");
					// A ret_code of 200 means the server answered; the integer in result then
					// decides success, where any value above zero counts.
					if(200==ret_code){
						try{
							int code = responseJson.getInt("result");
							if(code>0){
								ToastUtil.longShow(mActivity, "发送成功，感谢您的意见反馈!");
								dissmissProgressDialog();
								finish();
							}else{
								dissmissProgressDialog();
								ToastUtil.longShow(mActivity, "发送失败，请稍候重试!");
							}
						}catch(JSONException e){
							ToastUtil.longShow(mActivity, "发送失败，5min内只能提交一次反馈!谢谢支持!");
							dissmissProgressDialog();
						} 
					}else{
						dissmissProgressDialog();
						ToastUtil.longShow(mActivity, "发送失败，请稍候重试!");
					}
				} catch (JSONException e) {
					// A body that is not JSON or has no integer ret_code is a failed send.
					e.printStackTrace();
					dissmissProgressDialog();
					ToastUtil.longShow(mActivity, "发送失败，请稍候重试!");
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, such as no connection or a timeout, lands here and leaves the
				// form filled in so it can be sent again.
				dissmissProgressDialog();
				ToastUtil.longShow(mActivity, "网络异常，请重新发送!");
			}
		};
		BusApiHelper.feedBack(contact, content,success,error);
		
		
	}
	
	protected void onClickComfirm() {
		// The base handler runs first, then send performs the actual check and request.
		super.onClickComfirm();
		send();
	}

}
