/*
 * Starts and stops location fixes from three sources for a YcLocationListener: a Baidu-based
 * manager, the GPS provider and the network provider. The getCurrentLocation overloads are
 * one-shot. Each posts a timeout Runnable on the handler and wraps the caller's listener in a
 * MyTempListener that forwards its first fix or failure, cancels the timeout and removes the
 * listener. The getChangeCurLocation overloads hand the listener straight to the sources for
 * repeated updates at UPDATE_INTERVAL. GPS and network are started only when the device lists that
 * provider. Each field keeps only the most recently created manager for its source, and
 * removeListener and destroy act on those.
 */
package com.zentafen.util.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationAPI {

	/**
	 * Static, so one value is shared by every instance and read and written only through the
	 * static accessors below.
	 */
	private static ZentafenLocation lastLocation;

	private Context context;

	private BaiduLocationManager baiduLocationManager;
	private GpsLocationManager gpsLocationManager;
	private NetworkLocationManager networkLocationManager;
	private Handler handler = new Handler();
	/**
	 * Milliseconds; used as minTime for GPS and network updates and as the Baidu interval in
	 * getChangeCurLocation.
	 */
	private int UPDATE_INTERVAL = 5 * 1000; // (毫秒) 默认5秒
	private float minDistance = 1;

	/**
	 * Filled in the constructor; the gps and network branches check it, so a provider the device
	 * lacks is silently not started.
	 */
	private List<String> allProviders = new ArrayList<String>();

	public LocationAPI(Context c) {
		context = c;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		allProviders = locationManager.getAllProviders();

	}

	/**
	 * One-shot adapter: after forwarding its first result it nulls yclistener, so later callbacks
	 * from its own source are ignored.
	 */
	private class MyTempListener implements YcLocationListener {

		private MyCancelThread myCancelThread;
		
		public MyTempListener(YcLocationListener l, MyCancelThread t) {
			myCancelThread = t;
			yclistener = l;
		}
		private YcLocationListener yclistener;
		@Override
		public void onLocationFail(String provider) {
			if (yclistener != null) {
				yclistener.onLocationFail(provider);
				// Cancelling the timer keeps MyCancelThread from also reporting a failure after a
				// result was delivered.
				handler.removeCallbacks(myCancelThread);
				// removeListener gets the caller's listener, not this adapter, and also stops the
				// current Baidu manager whichever source answered.
				removeListener(yclistener);
				yclistener = null;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(ZentafenLocation location) {
			if (yclistener != null) {
				yclistener.onLocationChanged(location);
				handler.removeCallbacks(myCancelThread);
				removeListener(yclistener);
				yclistener = null;
			}
		}
	};

	/**
	 * 获取当前位置信息
	 * 
	 * @param type
	 *            : 
	 *            1.LOCATION_TYPE_BAIDU 百度定位
	 *            2.LOCATION_TYPE_GPS GPS定位
	 *            3.LOCATION_TYPE_NETWORK 网络定位
	 * @param timeout
	 *            : 超时取消定位，timeout:以秒为单位，例如传20，即代表超过20秒取消定位
	 * @param l
	 *            : 定位变更监听 注：移除监听请调用removeListener(...)方法，切记不要重复添加定位监听
	 */
	public void getCurrentLocation(int type, int timeout, YcLocationListener l) {
		MyCancelThread timerThread = new MyCancelThread(l);
		// Timeout is in seconds; for example, 20 posts the cancel after 20000 ms. The timer is
		// posted even when the chosen provider is missing or the type is unknown, so the listener
		// still receives onLocationFail("fail").
		handler.postDelayed(timerThread, timeout * 1000);
		switch (type) {
		case LocationConfig.LOCATION_TYPE_BAIDU:

			baiduLocationManager = new BaiduLocationManager(context,
					new MyTempListener(l, timerThread));
			baiduLocationManager.start();

			break;
		case LocationConfig.LOCATION_TYPE_GPS:

			if (null != allProviders && allProviders.contains("gps")) {
				gpsLocationManager = new GpsLocationManager(context,
						new MyTempListener(l, timerThread));
				gpsLocationManager.requestLocationUpdates(UPDATE_INTERVAL,
						minDistance);
			}
			;
			break;
		case LocationConfig.LOCATION_TYPE_NETWORK:

			if (null != allProviders && allProviders.contains("network")) {
				try {
					networkLocationManager = new NetworkLocationManager(context,new MyTempListener(l, timerThread));
					networkLocationManager.requestLocationUpdates(
							UPDATE_INTERVAL, minDistance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}

	/** 定位超时：移除监听并回调定位失败 */
	private class MyCancelThread implements Runnable {
		private YcLocationListener ycListener;
		
		public MyCancelThread(YcLocationListener l) {
			super();
			ycListener = l;
		}

		@Override
		public void run() {
			// Runs on the handler's thread after the timeout. It first removes the caller's
			// listener from the current managers, then reports failure with the provider string
			// "fail".
			removeListener(ycListener);
			if (ycListener != null)
				ycListener.onLocationFail("fail");
		}
	};

	/**
	 * 同时使用GPS、百度和网络定位获取当前位置，超时(秒)后回调onLocationFail
	 */
	public void getCurrentLocation(int timeout, YcLocationListener l) {
		// All three sources share one timer, so the first fix from any of them cancels the
		// timeout for all of them.
		MyCancelThread timerThread = new MyCancelThread(l);
		handler.postDelayed(timerThread, timeout * 1000);
		
		if (null != allProviders && allProviders.contains("gps")) {
			gpsLocationManager = new GpsLocationManager(context,new MyTempListener(l, timerThread));
			gpsLocationManager.requestLocationUpdates(UPDATE_INTERVAL,
					minDistance);
		}
		// Unlike GPS and network, the Baidu source is started without any provider check.
		baiduLocationManager = new BaiduLocationManager(context,
				new MyTempListener(l, timerThread));
		baiduLocationManager.start();

		if (null != allProviders && allProviders.contains("network")) {
			try {
				networkLocationManager = new NetworkLocationManager(context,new MyTempListener(l, timerThread));
				networkLocationManager.requestLocationUpdates(UPDATE_INTERVAL,
						minDistance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Starts each listed source in list order against one shared timer. A null list starts
	 * nothing, but the timeout still fires. A type listed twice creates a second manager, and the
	 * field keeps only the newer one.
	 */
	public void getCurrentLocation(ArrayList<Integer> types,int timeout, YcLocationListener l) {
		MyCancelThread timerThread = new MyCancelThread(l);
		handler.postDelayed(timerThread, timeout * 1000);
		if(types != null){
			int lastLocationType; 
			for (int i = 0; i < types.size(); i++) {
				lastLocationType = types.get(i);
				switch (lastLocationType) {
				case LocationConfig.LOCATION_TYPE_BAIDU:
					baiduLocationManager = new BaiduLocationManager(context,new MyTempListener(l, timerThread));
					baiduLocationManager.start();
					break;
				case LocationConfig.LOCATION_TYPE_GPS:
					if (null != allProviders && allProviders.contains("gps")) {
						gpsLocationManager = new GpsLocationManager(context,new MyTempListener(l, timerThread));
						gpsLocationManager.requestLocationUpdates(UPDATE_INTERVAL,minDistance);
					}
					break;
				case LocationConfig.LOCATION_TYPE_NETWORK:
					if (null != allProviders && allProviders.contains("network")) {
						try {
							networkLocationManager = new NetworkLocationManager(context,new MyTempListener(l, timerThread));
							networkLocationManager.requestLocationUpdates(UPDATE_INTERVAL,minDistance);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	

	/**
	 * No timer is posted and the listener is passed unwrapped, so nothing here ends the updates;
	 * the caller must use removeListener or destroy.
	 */
	public void getChangeCurLocation(int type, YcLocationListener l) {
		switch (type) {
		case LocationConfig.LOCATION_TYPE_BAIDU:

			// The Baidu manager takes UPDATE_INTERVAL here, while the one-shot paths use the
			// constructor without an interval.
			baiduLocationManager = new BaiduLocationManager(context, l,
					UPDATE_INTERVAL);
			baiduLocationManager.start();

			break;
		case LocationConfig.LOCATION_TYPE_GPS:

			if (null != allProviders && allProviders.contains("gps")) {
				gpsLocationManager = new GpsLocationManager(context, l);
				gpsLocationManager.requestLocationUpdates(UPDATE_INTERVAL,
						minDistance);
			}
			;
			break;
		case LocationConfig.LOCATION_TYPE_NETWORK:

			if (null != allProviders && allProviders.contains("network")) {
				try {
					networkLocationManager = new NetworkLocationManager(context,
							l);
					networkLocationManager.requestLocationUpdates(
							UPDATE_INTERVAL, minDistance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取定时多次返回的当前位置信息
	 * 
	 * @param l
	 *            YcLocationListener
	 * @return none
	 */
	public void getChangeCurLocation(YcLocationListener l) {
		if (null != allProviders && allProviders.contains("gps")) {
			gpsLocationManager = new GpsLocationManager(context, l);
			gpsLocationManager.requestLocationUpdates(UPDATE_INTERVAL,
					minDistance);
		}
		baiduLocationManager = new BaiduLocationManager(context, l,
				UPDATE_INTERVAL);
		baiduLocationManager.start();

		if (null != allProviders && allProviders.contains("network")) {
			try {
				networkLocationManager = new NetworkLocationManager(context, l);
				networkLocationManager.requestLocationUpdates(UPDATE_INTERVAL,
						minDistance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like the list form of getCurrentLocation but without timer or wrapper; a null list does
	 * nothing.
	 */
	public void getChangeCurLocation(ArrayList<Integer> types, YcLocationListener l) {
		if(types != null){
			int lastLocationType; 
			for (int i = 0; i < types.size(); i++) {
				lastLocationType = types.get(i);
				switch (lastLocationType) {
				case LocationConfig.LOCATION_TYPE_BAIDU:
					baiduLocationManager = new BaiduLocationManager(context,l,UPDATE_INTERVAL);
					baiduLocationManager.start();
					break;
				case LocationConfig.LOCATION_TYPE_GPS:
					if (null != allProviders && allProviders.contains("gps")) {
						gpsLocationManager = new GpsLocationManager(context,l);
						gpsLocationManager.requestLocationUpdates(UPDATE_INTERVAL,minDistance);
					}
					break;
				case LocationConfig.LOCATION_TYPE_NETWORK:
					if (null != allProviders && allProviders.contains("network")) {
						try {
							networkLocationManager = new NetworkLocationManager(context,l);
							networkLocationManager.requestLocationUpdates(UPDATE_INTERVAL,minDistance);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 清除定位监听
	 * 
	 * @param l
	 *            YcLocationListener
	 * @return none
	 */
	public void removeListener(YcLocationListener l) {
		// Reaches only the latest manager of each source, so one replaced by a later start call is
		// not detached here; the Baidu manager is stopped outright, not just detached from l.
		if (gpsLocationManager != null) {
			gpsLocationManager.stopListener(l);
		}
		if (baiduLocationManager != null) {
			baiduLocationManager.stop();
			baiduLocationManager.unRegisterYCLocationListener(l);
		}
		if (networkLocationManager != null) {
			networkLocationManager.stopListner(l);
		}
	}

	/**
	 * 销毁定位器
	 * 
	 * @return none
	 */
	public void destroy() {
		// Pending one-shot timeouts go too, so no onLocationFail follows the destroy.
		handler.removeCallbacksAndMessages(null);
		if (baiduLocationManager != null) {
			baiduLocationManager.stop();
		}
		if (gpsLocationManager != null) {
			// GPS and network managers are destroyed, while the Baidu one is only stopped.
			gpsLocationManager.destroy();

		}
		if (networkLocationManager != null) {
			networkLocationManager.destroy();

		}
	}

	/**
	 * 设置定位更新时间
	 * 
	 * @param interval
	 *            定位变更间隔(秒)
	 * */
	public void setUpdateInterval(int interval) {
		// Takes seconds with a floor of 3: 1 gives 3000 ms and 10 gives 10000 ms. Only sources
		// started afterwards read the new value.
		if (interval < 3){
			interval = 3;
		}
		this.UPDATE_INTERVAL = interval * 1000;
	}

	/**
	 * 获取最后的定位位置
	 * 
	 * @return ZentafenLocation 位置
	 * */
	public static ZentafenLocation getLastKnownLocation() {

		return lastLocation;
	}

	/**
	 * 设置最后的定位位置
	 * */
	public static void setLastKnownLocation(ZentafenLocation l) {
		lastLocation = l;
	}

	/** 累加两点间距离，只有超过10米的距离才计入 */
	public static synchronized float getDistance(float orDistance, ZentafenLocation from,
			ZentafenLocation to) {
		// With orDistance 100, a 12 m step returns 112, while an 8 m step returns 100 unchanged
		// because 8 is not above MIN_AVAILABLE_DISTANCE (10).
		float distance = from.distanceTo(to);
		return distance > LocationConfig.MIN_AVAILABLE_DISTANCE ? orDistance + distance : orDistance;
	}

}
