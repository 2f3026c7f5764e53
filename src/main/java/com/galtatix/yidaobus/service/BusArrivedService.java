/*
 * Raises arrival alerts in the background. On creation it starts and binds the location service
 * and registers itself as an observer. While the alarm setting is on, each location fix sets the
 * distance from that fix to every stored alert station and sorts the list. If the first station is
 * still armed and within 300, the service vibrates, broadcasts it, disarms it, saves it, and shows
 * a dialog or a notification. The alert list is reloaded from the store on each start command and
 * on the data-update broadcast; a separate in-memory map keyed by line id holds waiting stations.
 */
package com.galtatix.yidaobus.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.db2.NotifyStationDaoService;
import com.galtatix.yidaobus.db2.NotifyStationOpen;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.ui.activity.SplashActivity;
import com.galtatix.yidaobus.utils.DistanceUtil;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.utils.UIHelper;
import com.galtatix.yidaobus.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BusArrivedService extends Service implements Observer {
	private static final String TAG = BusArrivedService.class.getSimpleName();
	/** 到站提醒请求标记 **/
	public static final int NOTIFY_TAG = 300;
	/** 发送给前台的广播消息 **/
	public static final String BUS_ARRIVED_ACTION = "com.galtatix.yidaobus.BUS_ARRIVED_STATION_ACITON";
	/** 到站提醒广播处理器传参 **/
	public static final String ARRVING_STATION_ITEM_KEY = "arrived_station";
	/** 数据库数据变化广播  **/
	public static final String DATA_UPDATE_ACTION = "com.yidaobus.notifydata.update.action";
	/** 与定位服务交互 **/
	protected LocationService.LocationBinder bLocationBinder;
	/** 需要被提醒的站点集合 **/
	private Map<String, List<BusLineStationItem>> waitingStations;

	/**
	 * Kept as a field so the click listener in showBusArriverDialog can dismiss this same dialog;
	 * each new alert replaces it.
	 */
	private Dialog notifyDialog;

	   public NotifyStationDaoService mNotifyStationDaoService;		
	/** 设置的所有站点数据管理对象 **/
	private NotifyStationOpen notifyStationOpen;
	/** 从数据库从获取的到站提醒站点 **/
	private List<BusLineStationItem> notifyStations;
	/**
	 * This is the service itself, set in onCreate; every later use depends on onCreate having run.
	 */
	private Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("BusArrivedService : onCreate");

		mContext = this;
		waitingStations = new HashMap<String, List<BusLineStationItem>>();
		// 开启定位服务
		Intent locationServiceIntent = new Intent();
		// The same action-only intent is used to start and to bind, so the location service keeps
		// running by itself; it stops itself once its last observer leaves.
		locationServiceIntent.setAction("com.galtatix.service.location");
		startService(locationServiceIntent);
		// 监听通知
		IntentFilter filter = new IntentFilter(DATA_UPDATE_ACTION);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
		// Binding completes asynchronously, and the first locate call is made in
		// onServiceConnected, so no fix reaches update before then.
		bindService(locationServiceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start reloads the whole list from the store. When the list is empty or null,
		// stopSelf is requested, but START_STICKY is still returned.
		notifyStationOpen = NotifyStationOpen.getInstance(mContext);
		notifyStations = notifyStationOpen.getAllNotifyStations();

		if(notifyStations==null || notifyStations.size()==0){
			BusArrivedService.this.stopSelf();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		System.out.println("BusArrivedService : onDestroy");

		// This stays null if the connection never completed. quiteLocate removes this observer,
		// which lets the location service shut down when no other observer remains.
		if (bLocationBinder != null) {
			System.out.println("BusArrivedService : quiteLocate");
			bLocationBinder.quiteLocate(this);
		}
		// 解绑服务
		unbindService(connection);

		// 释放站点数据管理对象
        notifyStationOpen.release();
		unregisterReceiver(receiver);
	}

	@Override
	public void update(Observable observable, Object data) {
		// A null update means the locator had no network or timed out; a timeout removed the
		// location updates, so they are asked for again.
		if(data!=null){
			AMapLocation location = (AMapLocation) data;
			if(location!=null){
				double currentLat = location.getLatitude();
				double currentLng = location.getLongitude();
				
				Logger.d(TAG, "current latlng : "+currentLat+","+currentLng);
				
				// A data-update reload can empty the list, so the service stops on the next fix
				// after that.
				if(notifyStations==null || notifyStations.size()==0){
					BusArrivedService.this.stopSelf();
					return;
				}
				//如果没开启到站提醒功能
				if(!ShareprefUtils.getInstance(mContext).isAlarmClockOpen()){
					// Returning here also skips the distance update, so armed stations stay armed
					// until the setting is turned back on.
					return;
				}
				//更新距离
				for(BusLineStationItem item : notifyStations){
					// The distance is truncated to an int before it is stored and then compared
					// against 300 below.
					int distance  = (int) DistanceUtil.getDistance(currentLat, currentLng, item.getLat(), item.getLng());
					
					Logger.d(TAG, "distance : "+distance);
					
					item.setBusDistance(distance);
				}
				//排序
				Collections.sort(notifyStations);
				//得到排序后的第一个站点
				BusLineStationItem nearestStation = notifyStations.get(0);
				//去除已经通知过的站点，去除距离偏离大的站点
				if(nearestStation.isNotify() && nearestStation.getBusDistance()<=300){
					//震动
					Utils.vibrator(mContext, 3000L);
					// 发送到站提醒广播
					Intent intent = new Intent(BUS_ARRIVED_ACTION);
					// Reached only when the first station after sorting is armed and its distance
					// is at most 300: 300 passes, 301 does not. Only that one station is checked
					// on each fix, so a disarmed first station keeps any other station in range
					// from alerting.
					intent.putExtra(ARRVING_STATION_ITEM_KEY, nearestStation);
					sendBroadcast(intent);
					//避免重复通知
					nearestStation.setNotify(false);
					//数据库更新
					notifyStationOpen = NotifyStationOpen.getInstance(mContext);
					// Saving the disarmed flag stops a later reload, from onStartCommand or the
					// receiver, from re-arming the station and alerting twice.
					notifyStationOpen.updateNotifyItem(nearestStation);
					
					// Inside the app, a system-alert dialog is shown; otherwise a status-bar
					// notification is posted.
					if(Utils.isRunningForeground(mContext)){
						showBusArriverDialog("'"+nearestStation.getStageName()+"站' 马上到了,请准备下车!");
					}else{
						showNotification(nearestStation.getStageName());
					}
					
				}
				
			}
		}else if(bLocationBinder!=null && BusApplication.getApplication().isNetAvaliable()){
			// Each locate restarts the ten-second timeout. With network but no fix, a null arrives
			// again about every ten seconds and the request is repeated. Without network nothing
			// is re-requested, so the null path does not loop back into itself.
			bLocationBinder.locate(BusArrivedService.this);
		}
	}
	
	private void showBusArriverDialog(String info) {
		notifyDialog = UIHelper
				.alertBusArrivingStationDialog(mContext,info,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dismisses only a dialog that is still showing, so a second tap
								// does nothing.
								if (notifyDialog != null
										&& notifyDialog.isShowing()) {
									notifyDialog.dismiss();
								}
							}
						});
		// 以系统窗口显示,服务中也能弹出
		notifyDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// The window type is set before show, so the dialog can appear from a service with no
		// activity.
		notifyDialog.show();
	}

	/**
	 * 监听服务绑定的通道
	 */
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The cast holds because LocationService.onBind returns its LocationBinder and the
			// bind is in-process.
			bLocationBinder = (LocationService.LocationBinder) service;

			bLocationBinder.locate(BusArrivedService.this);
		}

	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DATA_UPDATE_ACTION)) {
				
				// Replaces the whole list, so in-memory armed flags and distances give way to the
				// stored values until the next fix recomputes the distances.
				notifyStationOpen = NotifyStationOpen.getInstance(mContext);
		        notifyStations = notifyStationOpen.getAllNotifyStations();
		        Logger.d(TAG, "data changed");
			}

		}

	};

	/**
	 * 添加需要通知的公交路线站点
	 * 
	 * @param busLineId
	 * @param station
	 */
	public void addNotifyStationItem(String busLineId,
			BusLineStationItem station) {
		// A station already present, by equals, is not added twice. Instead, every entry with the
		// same station id is re-armed. For example, re-adding a disarmed stop sets its notify flag
		// back to true.
		if (waitingStations != null) {
			if (waitingStations.containsKey(busLineId)) {
				List<BusLineStationItem> stationSet = waitingStations
						.get(busLineId);
				if (!stationSet.contains(station)) {
					stationSet.add(station);
				} else {
					Logger.d(TAG,
							"该站点存在,判断提醒状态,如果提醒状态为false,则置为true");
					for (BusLineStationItem it : stationSet) {
						if (it.getStationId().equals(station.getStationId())) {
							if (!it.isNotify()) {
								it.setNotify(true);
							}
						}
					}
				}

			} else {
				List<BusLineStationItem> set = new ArrayList<BusLineStationItem>();
				set.add(station);
				waitingStations.put(busLineId, set);
			}
		} else {
			// The map is recreated lazily if it was ever null.
			waitingStations = new HashMap<String, List<BusLineStationItem>>();
			List<BusLineStationItem> set = new ArrayList<BusLineStationItem>();
			set.add(station);
			waitingStations.put(busLineId, set);
		}

		
		
	}

	/**
	 * 去掉不需要通知的公交路线站点
	 * 
	 * @param busLineId
	 * @param station
	 */
	public void removeNotifyStationItem(String busLineId,
			BusLineStationItem station) {
		if (waitingStations != null) {
			if (waitingStations.containsKey(busLineId)) {
				List<BusLineStationItem> stations = waitingStations
						.get(busLineId);
				// Removes by equals. A line whose list becomes empty keeps its key, with an empty
				// list.
				if (stations.contains(station)) {
					stations.remove(station);
				}
			}
		}
	}

	/**
	 * 得到可能通知的站点集合
	 */
	public List<BusLineStationItem> getNotifyStations(String busLineId) {
		List<BusLineStationItem> list;
		// An empty or null line id returns the stations of every line merged into a new list, in
		// map iteration order. A specific id returns the live list stored in the map, so changes
		// to it change the map. Null is returned when the map is empty or the id is unknown.
		if(TextUtils.isEmpty(busLineId)){
			if (waitingStations != null && waitingStations.size()>0) {
				list = new ArrayList<BusLineStationItem>();
				for (Iterator iterator = waitingStations.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry<String, List<BusLineStationItem>> entry = (Map.Entry<String, List<BusLineStationItem>>) iterator
							.next();
					List<BusLineStationItem> busStations = entry.getValue();
					if(busStations!=null && busStations.size()>0){
						list.addAll(busStations);
					}
				}
				
				return list;
			}
		}else{
			if (waitingStations != null) {
				if (waitingStations.containsKey(busLineId)) {
					return waitingStations.get(busLineId);
				}
			}
		}
		return null;
	}

	public void showNotification(String stationName) {
		// Tapping the notification opens SplashActivity. Request code 0 and flags 0 let repeated
		// alerts reuse the same PendingIntent.
		Intent notificationIntent = new Intent(mContext, SplashActivity.class);
		// 设置PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		// 创建一个通知
		Notification notification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.mine_clock).setTicker("易到公交车").setWhen(System.currentTimeMillis())
				// 设置通知最新消息
				.setContentTitle("易到公交车").setContentText("'"+stationName+"'站到了")
				.setContentIntent(contentIntent).getNotification();
		// Assigning FLAG_AUTO_CANCEL replaces any other flags, and the notification clears when
		// tapped. The fixed id 100 makes each alert replace the previous one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置通知的参数
		String ns = NOTIFICATION_SERVICE;
		// 获取NotificationManager
		NotificationManager nManager = (NotificationManager) getSystemService(ns);
		// 把Notification传递给NotificationManager
		nManager.notify(100, notification);
	}
}
