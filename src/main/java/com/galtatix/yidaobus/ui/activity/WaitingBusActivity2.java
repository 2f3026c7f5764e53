/*
 * Shows the bus a user waits for at one station and tracks the wait until the bus arrives. A
 * WaittingBusInfo from the launch intent or saved state fills the screen, and a Timer posts a
 * request every 30 s. A reply that reports arrival stops the polling and opens the arriving
 * dialog, and it posts a notification while the screen is stopped. From that dialog the user
 * either waits for the next bus or saves the line and opens its detail screen. Waiting again
 * registers a new wait, recomputes the forecast through a bus route search and restarts polling.
 * Back sends a cancel request and finishes.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.ArrivingBus;
import com.galtatix.yidaobus.model.OnBusLineItem;
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.TimeUtil;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.UIHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待公车
 */

public class WaitingBusActivity2 extends BaseActivity {

	private static final String busIdExtra = "busId";
	private static final String stationIdExtra = "stationId";
	/**
	 * Key for the parcelable wait record, used by the launch intent and by saved state, so init
	 * reads it from either place under the same name.
	 */
	private static final String waittingBusInfoExtra = "waittingBusInfo";
	private static final String TAG = WaitingBusActivity2.class.getSimpleName();
	/**
	 * 15 × 60 × 1000 = 900000 ms, the fallback wait added to the current time whenever no shorter
	 * forecast can be computed.
	 */
	private static final long MILLS_IN_FIFTEEN_MINUTES = 15 * 60 * 1000L;

	private TextView tv_bus_name;
	private TextView tv_bus_detail;
	private TextView tv_bus_start_time;
	private TextView tv_bus_end_time;
	private TextView tv_waitting_number_detail;
	private TextView tv_bus_forecast_time;
	private TextView tv_bus_arriving;
	private TextView tv_bus_price;

	/**
	 * The wait record every method reads. init sets it, and it must be non-null before anything
	 * else runs. waitNextBus replaces its queue number, waiting id and forecast in place.
	 */
	private WaittingBusInfo mWaittingBusInfo;
	/**
	 * Built from the line in buildInterface; the arriving dialog's left button stores it in the
	 * database.
	 */
	private OnBusLineItem mOnbusLineItem;
	/**
	 * Forecast arrival as epoch milliseconds. setQueryInfo copies it from the record, the route
	 * search recomputes it, and onNewIntent sets it to 0 when arrival is signalled.
	 */
	private long mTime = 0;
	private boolean isRightTime;

	/**
	 * At most one of these two dialogs is showing at a time, because each show method dismisses
	 * both before building its own.
	 */
	private Dialog mBusArrivingComfirmDialog;
	private Dialog mBusArrivingDialog;
	/**
	 * Both texts are built once in init from the record's bus, station and terminal names, and the
	 * dialogs reuse them on every show.
	 */
	private StringBuilder arrivingMessage;
	private StringBuilder comfirmMessage;

	private DatabaseHelper databaseHelper = null;

	/**
	 * False from onStop until the next onResume; an arrival raises a system notification only
	 * while it is false.
	 */
	private boolean isOnTop = true;

	private static Intent newIntent() {
		return new Intent(BusApplication.getInstance(), WaitingBusActivity2.class);
	}

	/**
	 * Launch intent that carries the whole wait record for init to read.
	 */
	public static Intent newIntent(WaittingBusInfo waittingBusInfo) {
		Intent intent = newIntent();
		intent.putExtra(waittingBusInfoExtra, waittingBusInfo);

		return intent;
	}

	/**
	 * Intent that carries only station and bus ids; onNewIntent compares them with the current
	 * record to decide whether this bus has arrived.
	 */
	public static Intent newIntent(String stationId, String busId) {
		Intent intent = newIntent();
		intent.putExtra(stationIdExtra, stationId);
		intent.putExtra(busIdExtra, busId);

		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String busId = extras.getString(busIdExtra);
			String stationId = extras.getString(stationIdExtra);
			// Only an intent that names this very bus and station counts. The forecast then
			// becomes 0 and shows as 00 : 00 before the arriving dialog opens. This relies on
			// onCreate having already set mWaittingBusInfo.
			if (mWaittingBusInfo.getBusId().equals(busId) && mWaittingBusInfo.getStationId().equals(stationId)) {
				mTime = 0;
				tv_bus_forecast_time.setText("00 : 00");
				showBusArrivingDialog();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the views are looked up first, bindEvent needs tv_bus_arriving, and
		// init fills those views and starts polling.
		super.setContentView(R.layout.activity_wait_bus2, BaseTitleBarActivity.TitleType.Normal);
		initUI();
		bindEvent();
		init(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the current record keeps the waiting id and forecast that waitNextBus may have
		// replaced. A recreated screen therefore polls for the newest wait, not for the one in the
		// launch intent.
		if (mWaittingBusInfo != null) {
			outState.putParcelable(waittingBusInfoExtra, mWaittingBusInfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnTop = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isOnTop = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs are closed and the timer cancelled first. The database helper is released only
		// if getHelper took it, which keeps the OpenHelperManager reference count balanced.
		destoryBusArrivingDialog();
		destroyBusPoll();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		tv_bus_name = (TextView) findViewById(R.id.tv_bus_name);
		tv_bus_detail = (TextView) findViewById(R.id.tv_bus_detail);
		tv_bus_start_time = (TextView) findViewById(R.id.tv_bus_start_time);
		tv_bus_end_time = (TextView) findViewById(R.id.tv_bus_end_time);
		tv_waitting_number_detail = (TextView) findViewById(R.id.tv_waitting_number_detail);
		tv_bus_forecast_time = (TextView) findViewById(R.id.tv_bus_forecast_time);
		tv_bus_arriving = (TextView) findViewById(R.id.tv_bus_arriving);
		tv_bus_price = (TextView) findViewById(R.id.tv_bus_price);
	}

	private void bindEvent() {
		tv_bus_arriving.setOnClickListener(mClickListener);
	}

	/**
	 * 初始化数据
	 */
	private void init(Bundle savedInstanceState) {
		// Saved state wins over the launch intent, so a recreated activity resumes with the most
		// recent record.
		if (savedInstanceState != null) {
			mWaittingBusInfo = savedInstanceState.getParcelable(waittingBusInfoExtra);

		} else {
			mWaittingBusInfo = getIntent().getParcelableExtra(waittingBusInfoExtra);
		}
		// Polling starts with the waiting id as text, before the views are filled.
		String waitingNumberId = "" + mWaittingBusInfo.getWaitingBusId();
		if (!TextUtils.isEmpty(waitingNumberId)) {
			busArravingpoll(waitingNumberId);
		}

		buildInterface();
		arrivingMessage = new StringBuilder();
		arrivingMessage.append("开往").append(mWaittingBusInfo.getBusLineItem().getTerminalStation()).append("方向的")
				.append(mWaittingBusInfo.getBusName()).append("车已经到达").append(mWaittingBusInfo.getStationName())
				.append(",请抓紧时间上车");
		comfirmMessage = new StringBuilder();
		comfirmMessage.append(mWaittingBusInfo.getBusName()).append("到达").append(mWaittingBusInfo.getStationName())
				.append("了吗?");
		// notification() builds its own text again when it runs, so this value is replaced before
		// it is ever shown.
		notificationMessage = new StringBuilder();
		notificationMessage.append(mWaittingBusInfo.getBusName()).append("到达").append(mWaittingBusInfo.getStationName())
				.append("了");

		// Back pressed on the loading dialog only dismisses it and returns true to consume the
		// key; other keys return false and go on as usual.
		mLoaddingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dissmissProgressDialog();
					return true;
				} else {
					return false;
				}
			}

		});
	}

	private void buildInterface() {
		String stationName = mWaittingBusInfo.getStationName();
		String busName = mWaittingBusInfo.getBusName();
		BusLineItem busLineItem = mWaittingBusInfo.getBusLineItem();
		setTitleTxt(stationName);
		tv_bus_name.setText(busName);

		StringBuilder busDetailSB = new StringBuilder();
		// The direction line reads first station > last station of the bus line.
		busDetailSB.append(busLineItem.getOriginatingStation()).append(" > ").append(busLineItem.getTerminalStation());
		tv_bus_detail.setText(busDetailSB.toString());

		// A missing first or last bus time leaves that text view as the layout set it.
		Date firstBusTime = busLineItem.getFirstBusTime();
		if (firstBusTime != null) {
			StringBuilder busStartTimeSb = new StringBuilder();
			busStartTimeSb.append("首车 : ").append(TimeUtil.parseTime(firstBusTime));
			tv_bus_start_time.setText(busStartTimeSb.toString());
		}
		Date lastBusTime = busLineItem.getLastBusTime();
		if (lastBusTime != null) {
			StringBuilder busLastTimeSb = new StringBuilder();
			busLastTimeSb.append("末车 : ").append(TimeUtil.parseTime(lastBusTime));
			tv_bus_end_time.setText(busLastTimeSb.toString());
		}
		float basicPrice = busLineItem.getBasicPrice();
		float totalPrice = busLineItem.getTotalPrice();

		// Uses the current city name from the application object. The arriving dialog's left
		// button stores this item in the database.
		mOnbusLineItem = new OnBusLineItem(busLineItem,//
				BusApplication.getInstance().getCurrentCity().getName());
		StringBuilder priceSb = new StringBuilder();
		priceSb.append("起步价 : ");
		// A price of 0 shows as 暂无 instead of a number. For example, a basic price of 2.0 and a
		// total of 0 give 起步价 : 2.0元 then 全程票价 : 暂无.
		if (basicPrice != 0) {
			priceSb.append(basicPrice).append("元    ");
		} else {
			priceSb.append("暂无    ");
		}
		priceSb.append("全程票价 : ");
		if (totalPrice != 0) {
			priceSb.append(totalPrice).append("元    ");
		} else {
			priceSb.append("暂无    ");
		}
		tv_bus_price.setText(priceSb.toString());
		setQueryInfo(0);
	}

	/**
	 * Shows the forecast and queue text only inside service hours, which TimeUtil.compareDate
	 * checks from the first, last and current time as text. Inside those hours mTime takes the
	 * record's forecast, and the queue count goes through UIHelper.parseNumberByText into a span.
	 * Outside them the arrived button turns grey and is disabled, and the forecast reads 停运. If
	 * either service time is missing, nothing on screen changes. A ParseException is only printed.
	 */
	private void setQueryInfo(int type) {
		BusLineItem busLineItem = mWaittingBusInfo.getBusLineItem();
		Date firstBusTime = busLineItem.getFirstBusTime();
		Date lastBusTime = busLineItem.getLastBusTime();

		if (firstBusTime != null && lastBusTime != null) {
			String startTime = TimeUtil.parseTime(firstBusTime);
			String endTime = TimeUtil.parseTime(lastBusTime);
			String nowTime = TimeUtil.parseTime(new Date());
			try {
				boolean isRightTime = TimeUtil.compareDate(startTime, endTime, nowTime);
				if (isRightTime) {
					mTime = mWaittingBusInfo.getForecastTime();
					tv_bus_forecast_time.setText(TimeUtil.parseTime2(mTime));
					Integer queueNumber = mWaittingBusInfo.getQueueNumber();
					StringBuilder numberDetail = new StringBuilder();
					numberDetail.append("您前面有").append(queueNumber).append("位在排队等这辆车");
					SpannableStringBuilder parseNumberByText = UIHelper
							.parseNumberByText(numberDetail.toString());
					tv_waitting_number_detail.setText(parseNumberByText);
				} else {
					tv_bus_arriving.setBackgroundResource(R.color.deep_gray);
					tv_bus_arriving.setTextColor(getResources().getColor(R.color.white));
					tv_bus_arriving.setEnabled(false);
					tv_bus_forecast_time.setText("停运");
					tv_waitting_number_detail.setText("");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Back never closes the screen directly. It sends the cancel request, and the screen finishes
	 * in either of that request's callbacks.
	 */
	@Override
	public void onBackPressed() {
		cancleWaittingBus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onClickTitleBack() {
		cancleWaittingBus();
	}

	/**
	 * Every failure of waitNextBus ends here: a toast asks the user to wait again and the screen
	 * closes, so onDestroy then stops any poll and dialog.
	 */
	private void waitNextBusError() {
		ToastUtil.longShow(getApplicationContext(), "网络异常,请重新等车");
		finish();
	}

	/**
	 * Registers a new wait for the same bus after the user let one pass. The reply's queue number
	 * and waiting id update the record, and CaculateTimeWaitTime derives the forecast from the
	 * reported bus positions. The progress dialog stays up until a forecast is set or the screen
	 * closes.
	 */
	private void waitNextBus() {
		showProgressDialog("等待下一班车...");
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject responseJson = new JSONObject(response);
						int ret_code = responseJson.getInt("ret_code");
						// Only ret_code 200 continues. Any other code, a null body or unparsable
						// JSON ends the screen through waitNextBusError.
						if (200 == ret_code) {
							JSONObject result = responseJson.getJSONObject("result");
							int queueNum = result.getInt("queue_number");
							mWaittingBusInfo.setQueueNumber(queueNum);
							// The new waiting id replaces the old one, so the next poll and any
							// later cancel refer to this new wait.
							mWaittingBusInfo.setWaitingBusId(result.getInt("waiting_bus_id"));
							try {
								CaculateTimeWaitTime(result);
							} catch (JSONException e) {
								mWaittingBusInfo.setForecastTime(MILLS_IN_FIFTEEN_MINUTES + System.currentTimeMillis());
								setQueryInfo(1);
								busArravingpoll(mWaittingBusInfo.getWaitingBusId() + "");
								dissmissProgressDialog();
							}
						} else {
							waitNextBusError();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						waitNextBusError();
					}
				} else {
					waitNextBusError();
				}

			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				waitNextBusError();
			}
		};
		BusApiHelper.waitingBus(mWaittingBusInfo, success, error);
	}

	/**
	 * Polling stops first so a later arrival reply cannot reopen the dialog. Both callbacks of the
	 * report are empty, so its outcome changes nothing on screen.
	 */
	private void ArrivingWaitingBus() {
		destroyBusPoll();
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		BusApiHelper.ArrivingWaitingBus(mWaittingBusInfo, success, error);
	}

	/**
	 * ret_code is read but does not change the outcome: a normal reply, unparsable JSON and a
	 * network error all finish the screen.
	 */
	private void cancleWaittingBus() {
		showProgressDialog("正在取消等车...");
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject responseJson = new JSONObject(response);
						int ret_code = responseJson.getInt("ret_code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				finish();
			}
		};
		BusApiHelper.cancleWaittingBus(mWaittingBusInfo.getWaitingBusId(), success, error);
	}

	/**
	 * Only the arrived button is bound to this listener, through bindEvent. Tapping it asks for
	 * confirmation before anything is reported.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_bus_arriving:
				showBusArrivingComfirmDialog();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Back in the confirm dialog only closes it; the wait and the polling go on.
	 */
	UIHelper.OnBackPressInDialog mOnBackPressComfirm = new UIHelper.OnBackPressInDialog() {

		@Override
		public void onBackPress() {
			dismissBusArrivingComfirmDialog();
		}
	};

	/**
	 * Back in the arriving dialog does the same as its right button: it closes the dialog and
	 * waits for the next bus.
	 */
	UIHelper.OnBackPressInDialog mOnBackPress = new UIHelper.OnBackPressInDialog() {

		@Override
		public void onBackPress() {
			dismissBusArrivingDialog();
			waitNextBus();
		}
	};

	private void showBusArrivingComfirmDialog() {
		dismissBusArrivingComfirmDialog();
		dismissBusArrivingDialog();
		mBusArrivingComfirmDialog = UIHelper.alertBusArrivingComfirmDialog(mActivity,//
				comfirmMessage.toString(), mOnBackPressComfirm, mBusArravingComfirmBtbClick);
		mBusArrivingComfirmDialog.show();
	}

	/**
	 * Returns true only when a showing dialog was closed. A dialog that exists but is not showing
	 * keeps its reference.
	 */
	private boolean dismissBusArrivingComfirmDialog() {
		if (mBusArrivingComfirmDialog != null && mBusArrivingComfirmDialog.isShowing()) {
			mBusArrivingComfirmDialog.dismiss();
			mBusArrivingComfirmDialog = null;
			return true;
		}
		return false;
	}

	private void showBusArrivingDialog() {
		dismissBusArrivingDialog();
		dismissBusArrivingComfirmDialog();
		mBusArrivingDialog = UIHelper.alertBusArrivingDialog(mActivity,//
				arrivingMessage.toString(), mOnBackPress, mBusArravingDialogBtnClick);
		mBusArrivingDialog.show();
	}

	private boolean dismissBusArrivingDialog() {
		if (mBusArrivingDialog != null && mBusArrivingDialog.isShowing()) {
			mBusArrivingDialog.dismiss();
			mBusArrivingDialog = null;
			return true;
		}
		return false;
	}

	private void destoryBusArrivingDialog() {
		dismissBusArrivingDialog();
		dismissBusArrivingComfirmDialog();
	}

	/**
	 * Right confirms arrival: the arriving dialog replaces the confirm dialog, and
	 * ArrivingWaitingBus reports to the server and stops polling.
	 */
	UIHelper.DialogBtnClick mBusArravingComfirmBtbClick = new UIHelper.DialogBtnClick() {

		@Override
		public void rightClick() {

			showBusArrivingDialog();
			ArrivingWaitingBus();

		}

		@Override
		public void leftClick() {
			dismissBusArrivingComfirmDialog();
		}
	};

	UIHelper.DialogBtnClick mBusArravingDialogBtnClick = new UIHelper.DialogBtnClick() {

		@Override
		public void rightClick() {
			dismissBusArrivingDialog();
			waitNextBus();
		}

		@Override
		public void leftClick() {
			// The table is emptied before the insert, so afterwards it holds only this line.
			dismissBusArrivingDialog();
			if (mOnbusLineItem != null) {
				clearTable();
				addBusLine2DB(mOnbusLineItem);
			}

			Intent intent = new Intent(WaitingBusActivity2.this, BusLineDetailActivity.class);
			intent.putExtra("bus_line_id",//
					mWaittingBusInfo.getBusLineItem().getBusLineId());
			startActivity(intent);

			// A caller sees RESULT_OK only on this path; leaving by back or on an error finishes
			// without setting a result here.
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * 30000 ms between the start of one poll and the next.
	 */
	private static final long POLL_REPEAT_TIME = 30000;
	/**
	 * Runs the polls off the main thread; it is null whenever no poll is active.
	 */
	private Timer pollTimer;

	/**
	 * Polling starts at once and then repeats every 30 s on the Timer thread. A running poll is
	 * stopped first, so only the given waiting id is polled; a cancelled Timer cannot schedule
	 * again, which is why a new one is made.
	 */
	private void busArravingpoll(final String waittingBusId) {
		destroyBusPoll();
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				requestBusArraving(waittingBusId);
			}
		}, 0, POLL_REPEAT_TIME);
	}

	/**
	 * Does nothing when no poll is active. After cancel the field is cleared, so the next
	 * busArravingpoll builds a fresh Timer.
	 */
	private void destroyBusPoll() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/**
	 * A reply counts as arrival only with ret_code 200; a missing ret_code becomes -1 and is
	 * ignored. With 200, a non-empty array result counts and an empty array does not. Any
	 * non-array result counts as well, including a null result. Parse errors are only printed, and
	 * polling goes on at the next tick.
	 */
	Response.Listener<String> pollSucessListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Logger.d("response", response);
			try {
				JSONObject resJson = new JSONObject(response);
				int retcode;
				if (resJson.isNull("ret_code")) {
					retcode = -1;
				} else {
					retcode = resJson.getInt("ret_code");
				}
				if (retcode == 200) {
					Object result;
					if (resJson.isNull("result")) {
						result = null;
					} else {
						result = resJson.get("result");
					}
					try {
						if (result instanceof JSONArray) {
							JSONArray results = (JSONArray) result;
							if (results != null && results.length() > 0) {
								listenerBusArrayving();
							}

						} else {
							listenerBusArrayving();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Network errors are ignored; the Timer simply sends the next request 30 s later.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	/**
	 * Runs on the Timer thread. The form sends the client id, the client secret and the waiting id
	 * to the push endpoint, and the reply goes to the two listeners above.
	 */
	private void requestBusArraving(final String waittingBusId) {
		StringRequest request = new StringRequest(Request.Method.POST, BusConfig.URL_PUSH_TYPE, pollSucessListener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("client_id", BusConfig.CLENT_ID);
				params.put("client_secret", BusConfig.CLENT_SECRET);
				params.put("waiting_bus_id", waittingBusId);
				return params;
			}
		};

		RequestQueue requestQueue = VolleyTool.getInstance(mActivity).getRequestQueue();
		requestQueue.add(request);
		requestQueue.start();
	}

	/**
	 * Every arrival shows the dialog and stops polling. The notification is added only while the
	 * screen is stopped, for example after the user switched to another app.
	 */
	private void listenerBusArrayving() {
		showBusArrivingDialog();
		destroyBusPoll();
		if (!isOnTop) {
			notification();
		}
	}

	private StringBuilder notificationMessage;

	/**
	 * Tapping the notification opens this activity with a NOTICE extra. FLAG_UPDATE_CURRENT
	 * replaces the extras of a matching PendingIntent that already exists.
	 */
	private void notification() {
		notificationMessage = new StringBuilder();
		notificationMessage.append(mWaittingBusInfo.getBusName()).append("已经到达")
				.append(mWaittingBusInfo.getStationName());
		Intent intent = new Intent(this, WaitingBusActivity2.class);
		intent.putExtra("NOTICE", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)//
				.setTicker(getString(R.string.notification_title))//
				.setContentTitle(getString(R.string.notification_title))//
				.setContentText(notificationMessage.toString())//
				.setOnlyAlertOnce(true)//
				.setOngoing(true)//
				.setSmallIcon(R.drawable.app_icon)//
				.setContentIntent(contentIntent);

		// The id is drawn at random from 0 to Integer.MAX_VALUE - 1, so each arrival usually posts
		// its own notification instead of replacing an earlier one.
		int notificationId = new Random().nextInt(Integer.MAX_VALUE);
		Notification notification = builder.getNotification();

		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击自动消失
		// The sound is a raw resource addressed through an android.resource URI built from this
		// package name.
		notification.sound = Uri
				.parse("android.resource://" + this.getPackageName() + "/" + R.raw.sound_str);// 自定义铃声
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Turns the location array of the waitingBus reply into a forecast. It keeps the entries whose
	 * stop lies before the waiting station, and the last kept entry goes to the route search,
	 * which later updates the screen. In every other case the forecast is now + 900000 ms. That
	 * covers an empty array, no earlier stations and no matching entry. The screen is then
	 * refreshed, polling restarts and the progress dialog closes right here.
	 */
	private void CaculateTimeWaitTime(JSONObject responseJson) throws JSONException {
		// 默认到达时间为15分钟
		JSONArray locationArr = responseJson.getJSONArray("location");
		if (locationArr == null) {
			mWaittingBusInfo.setForecastTime(MILLS_IN_FIFTEEN_MINUTES + System.currentTimeMillis());
			setQueryInfo(1);
			busArravingpoll(mWaittingBusInfo.getWaitingBusId() + "");
			dissmissProgressDialog();
			return;
		}
		int length = locationArr.length();
		if (length <= 0) {
			mWaittingBusInfo.setForecastTime(MILLS_IN_FIFTEEN_MINUTES + System.currentTimeMillis());
			setQueryInfo(1);
			busArravingpoll(mWaittingBusInfo.getWaitingBusId() + "");
			dissmissProgressDialog();
			return;
		}

		List<ArrivingBus> tempArrivingBuses = new ArrayList<ArrivingBus>();
		// Each entry needs all seven fields; one missing field throws out to waitNextBus, which
		// then falls back to 15 minutes.
		for (int i = 0; i < length; i++) {
			ArrivingBus arrivingBus = new ArrivingBus();
			JSONObject locationObj = locationArr.getJSONObject(i);
			if (locationObj != null) {
				arrivingBus.setBusId(locationObj.getString("bus_line_id"));
				arrivingBus.setBusName(locationObj.getString("bus_line_name"));
				arrivingBus.setStationName(locationObj.getString("bus_stop_name"));
				arrivingBus.setStationId(locationObj.getString("bus_stop_id"));
				arrivingBus.setLatitude(locationObj.getDouble("latitude"));
				arrivingBus.setLongitude(locationObj.getDouble("longitude"));
				arrivingBus.setTime(locationObj.getLong("time"));
				tempArrivingBuses.add(arrivingBus);
			}
		}
		// 取出待到达的公交点,然后找到最近的一个公交点
		List<String> sortStationNames = getSortStationNames(mWaittingBusInfo.getBusLineItem());
		if (sortStationNames == null || sortStationNames.size() <= 0) {
			mWaittingBusInfo.setForecastTime(MILLS_IN_FIFTEEN_MINUTES + System.currentTimeMillis());
			setQueryInfo(1);
			busArravingpoll(mWaittingBusInfo.getWaitingBusId() + "");
			dissmissProgressDialog();
			return;
		}
		// Filtering keeps the reply's order, so the entry taken below is the last matching one in
		// the server's list.
		List<ArrivingBus> arrivingBuses = new ArrayList<ArrivingBus>();
		for (ArrivingBus temp : tempArrivingBuses) {
			if (sortStationNames.contains(temp.getStationName())) {
				arrivingBuses.add(temp);
			}
		}
		if (arrivingBuses.size() > 0) {
			// 最后一个即最近的一个
			ArrivingBus mostNearBus = arrivingBuses.get(arrivingBuses.size() - 1);
			CaculateTimeWith2P(mostNearBus);
		} else {
			mWaittingBusInfo.setForecastTime(MILLS_IN_FIFTEEN_MINUTES + System.currentTimeMillis());
			setQueryInfo(1);
			busArravingpoll(mWaittingBusInfo.getWaitingBusId() + "");
			dissmissProgressDialog();
			return;
		}
	}

	/**
	 * 获取经过的站点名字
	 */
	private List<String> getSortStationNames(BusLineItem busLineItem) {
		// Returns the names of the stations strictly before the waiting station on the line. For
		// example, stations A, B, C, D with the waiting station C give A and B. It returns null
		// when the line or its station list is missing. It returns an empty list when the waiting
		// station is first or not found, because the position then stays 0.
		List<String> names = null;
		if (busLineItem == null) {
			return names;
		}
		List<BusStationItem> busStations = busLineItem.getBusStations();
		if (busStations == null || busStations.size() <= 0) {
			return names;
		}

		names = new ArrayList<String>();
		int positon = 0;
		int size = busStations.size();
		for (int i = 0; i < size; i++) {
			if (mWaittingBusInfo.getStationName().equals(busStations.get(i).getBusStationName())) {
				positon = i;
				break;
			}
		}
		List<BusStationItem> busStationItems = busStations.subList(0, positon);
		for (BusStationItem busStationItem : busStationItems) {
			names.add(busStationItem.getBusStationName());
		}
		return names;
	}

	/**
	 * This asks for a bus route from the nearest reported bus to the waiting station. The shortest
	 * path duration becomes the forecast, and the result is reported later on the route
	 * search listener.
	 */
	private void CaculateTimeWith2P(final ArrivingBus mostNearBus) {
		// Each call makes its own RouteSearch with its own listener, so only the latest search's
		// callback refers to this bus.
		RouteSearch routeSearch = new RouteSearch(mActivity);
		routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
			}

			@Override
			public void onBusRouteSearched(BusRouteResult result, int rCode) {

				// The shortest path gives the forecast when the search succeeds with at least one
				// path; in any other case the forecast is 15 minutes. Either way the screen is
				// updated and polling restarts.
				mTime = MILLS_IN_FIFTEEN_MINUTES + System.currentTimeMillis();// 如果解析出来的时间不对,则设置15分钟
				if (rCode == 0) {
					if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
						List<BusPath> paths = result.getPaths();
						// min keeps the smallest non-zero duration. For example, durations 600, 0,
						// 480 set min to 600, skip the 0, then lower it to 480.
						long min = 0;
						for (BusPath busPath : paths) {
							long duration = busPath.getDuration();
							if ((min != 0) && (min <= duration || duration == 0)) {
								continue;
							}
							min = duration;
						}
						// getDuration is in seconds. Anything above 15 × 60 s, or a missing value,
						// keeps now + 900000 ms. For example, a 420 s path gives now + 420000 ms.
						if (min != 0 && min <= 15 * 60) {
							mTime = min * 1000 + System.currentTimeMillis();
						}
					}
				}
				mWaittingBusInfo.setForecastTime(mTime);
				setQueryInfo(1);
				busArravingpoll(mWaittingBusInfo.getWaitingBusId() + "");
				dissmissProgressDialog();
			}
		});
		// from is the reported bus position and to is the waiting station, so the path duration
		// estimates the bus's travel to this stop.
		LatLonPoint to = new LatLonPoint(mWaittingBusInfo.getLatitude(), mWaittingBusInfo.getLongitude());
		LatLonPoint from = new LatLonPoint(mostNearBus.getLatitude(), mostNearBus.getLongitude());
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
		RouteSearch.BusRouteQuery busRouteQuery = new RouteSearch.BusRouteQuery(fromAndTo, 0,// 公交交通策略
				mWaittingBusInfo.getCity(), 0);
		// Returns at once; the progress dialog stays open until onBusRouteSearched closes it.
		routeSearch.calculateBusRouteAsyn(busRouteQuery);
	}

	/**
	 * The helper is obtained once and kept in the field so that onDestroy releases exactly this
	 * one.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * SQL errors are only printed, so a failed insert still lets the line detail screen open.
	 */
	private void addBusLine2DB(OnBusLineItem item) {
		try {
			Dao<OnBusLineItem, Integer> busLineDao = getHelper().getOnBusLineDao();
			busLineDao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure here is only printed, and the insert that follows still runs.
	 */
	private void clearTable() {
		try {
			getHelper().clearTable(OnBusLineItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
