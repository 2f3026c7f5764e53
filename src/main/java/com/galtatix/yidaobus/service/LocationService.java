/*
 * Shares one AMap network location request among observers. Binding returns a LocationBinder:
 * locate registers an observer and starts a request, and quiteLocate unregisters it. When none
 * remain, quiteLocate tears the manager down and stops the service. Results reach every observer
 * through a private Observable. They carry either a fix or null; null comes when there is no
 * network, or when a second-ticking Timer posting to a Handler counts ten seconds without a fix.
 */
package com.galtatix.yidaobus.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.galtatix.yidaobus.BusApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
	private LocationObservable mLocationObservable;
	private LocationManagerProxy mAMapLocationManager;

	private Timer mTimer;
	private TimerTask mTimerTask;
	private static final int MAX_WAIT_SECONDS = 10;
	/**
	 * Used to check membership and count observers, in step with the Observable's own
	 * registrations.
	 */
	private List<Observer> mObservers;
	/**
	 * Ticks since the last requestLocation, which resets it to zero.
	 */
	private int mWaitTime;

	private LocationBinder mLocationBinder;

	@Override
	public IBinder onBind(Intent intent) {
		return mLocationBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("LocationService : onCreate");
		// GPS is enabled here, but requestLocation asks only the network provider.
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.setGpsEnable(true);

		mLocationBinder = new LocationBinder();

		mLocationObservable = new LocationObservable();

		mObservers = new ArrayList<Observer>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("LocationService : onDestroy");
	}

	public class LocationBinder extends Binder {
		public void locate(Observer observer) {
			bLocate(observer);
		}

		public void quiteLocate(Observer observer) {
			bQuiteLocate(observer);
		}

	}

	/**
	 * 开始定位
	 * 
	 * @param observer
	 *            定位结果观察者
	 */
	private void bLocate(Observer observer) {
		// Returns quietly if called before onCreate or with a null observer.
		if (mLocationObservable == null || observer == null) {
			return;
		}
		// Registration is skipped for a known observer, but every locate call still starts a fresh
		// request and timeout.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
			mLocationObservable.addObserver(observer);

		}
		boolean netAvaliable = BusApplication.getApplication().isNetAvaliable();
		if (netAvaliable) {
			requestLocation();
		} else {
			// Without network, observers get null synchronously, inside the caller's locate call.
			mLocationObservable.setChanged();
			mLocationObservable.notifyObservers(null);
		}
	}

	/**
	 * 开始请求定位信息
	 */
	private void requestLocation() {
		// The timer ticks every second; after 10 ticks with no fix the request is cancelled and
		// observers get null. A timer of an earlier request stops, so only one counts.
		mWaitTime = 0;
		if (mTimer != null) {
			mTimer.cancel();
		}
		// 超时计时,每秒一次
		mTimer = new Timer(true);
		mTimerTask = new TimerTask() {
			public void run() {
				Message message = mHandler.obtainMessage();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// A daemon timer: the first tick comes after 1 ms, then one every 1000 ms.
		mTimer.schedule(mTimerTask, 1, 1000);
		// 定位
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(BusApplication.getInstance());
			mAMapLocationManager.setGpsEnable(true);
		}
		// The network provider is asked for updates every 5000 ms or 10 m.
		mAMapLocationManager.requestLocationUpdates(
				LocationProviderProxy.AMapNetwork, 5000, 10,
				mAMapLocationListener);
	}

	/**
	 * 退出定位(没有观察者时停止定位服务)
	 * 
	 * @param observer
	 *            定位结果观察者
	 */
	private void bQuiteLocate(Observer observer) {
		if (mLocationObservable != null && observer != null) {
			if (mObservers.contains(observer)) {
				mObservers.remove(observer);
				mLocationObservable.deleteObserver(observer);
			}
		}
		// Teardown and stopSelf run only while a manager still exists, so a second teardown does
		// nothing.
		if (mObservers != null && mObservers.size() == 0) {

			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(mAMapLocationListener);
				mAMapLocationManager.destory();
				mAMapLocationManager = null;
				
				stopSelf();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mWaitTime++;
				// The tenth tick gives 10 % 10 == 0. The timer is cancelled then, so a twentieth
				// tick does not come, and null goes out once per timed-out request.
				if (mWaitTime % MAX_WAIT_SECONDS == 0) {
					mTimer.cancel();
					if (mAMapLocationManager != null) {
						mAMapLocationManager
								.removeUpdates(mAMapLocationListener);
					}
					mLocationObservable.setChanged();
					mLocationObservable.notifyObservers(null);
				}
				break;
			default:
				break;
			}
		}
	};

	private class LocationObservable extends Observable {

		@Override
		public void setChanged() {
			// Widened to public because Observable.setChanged is protected, and notifyObservers
			// does nothing unless it was called first.
			super.setChanged();
		}
	}

	/**
	 * 高德定位回调
	 */
	AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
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
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// The first fix cancels the timeout. Updates keep arriving about every 5 s without
			// restarting the timer, so no null follows a fix.
			if (mTimer != null) {
				mTimer.cancel();
			}
			mLocationObservable.setChanged();
			mLocationObservable.notifyObservers(aLocation);
		}
	};

}
