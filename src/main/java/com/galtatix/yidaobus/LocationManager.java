/*
 * Wraps the AMap location proxy in a singleton. It reports one result to each registered Observer:
 * an AMapLocation on success, or null when there is no network or no fix within MAX_WAIT_SECONDS.
 * A daemon Timer posts message 1 every second to mHandler, which counts the seconds waited.
 * Success cancels the timer and removes the listener; a timeout does the same. The observers list
 * mirrors the Observable's registrations so the same observer is never added twice. After
 * onDestroy sets mObservable to null, locate and quitLocate do nothing.
 */
package com.galtatix.yidaobus;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.galtatix.yidaobus.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公共的定位服务类
 */
public class LocationManager {

    protected static final String TAG = LocationManager.class.getSimpleName();
    
    static class LocationManagerHolder {
        static LocationManager instance = new LocationManager();
    }
    
    private LocationManager() {}
    
    public static LocationManager getInstance() {
        return LocationManagerHolder.instance;
    }
    
    /**
     * Counted in timer ticks of one second each.
     */
    private static final int MAX_WAIT_SECONDS = 10;
    
    private LocationManagerProxy mAMapLocationManager;
    private int mWaitTime;
    private Timer mTimer;// 计时器;
    private TimerTask mTimerTask;// 计时任务;
    private MyObservable mObservable = new MyObservable();
    private List<Observer> observers = new ArrayList<Observer>();
    
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.d(TAG, "onStatusChanged :: provider : " + provider 
                    + ",status : " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.d(TAG, "onProviderEnabled :: provider : " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.d(TAG, "onProviderDisabled :: provider : " + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Logger.d(TAG, "onLocationChanged :: location : " + location);
        }

        // Setting the proxy to null makes the next requestLocation fetch a new instance and enable
        // GPS again. setChanged is required because Observable.notifyObservers delivers nothing
        // unless the changed flag is set.
        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            Logger.d(TAG, "定位成功 onLocationChanged :: aLocation : " + aLocation);
            mTimer.cancel();
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
            mAMapLocationManager = null;
            mObservable.setChanged();
            mObservable.notifyObservers(aLocation);
        }
    };
            
    // 每秒计时一次，超过等待时间仍未定位成功则通知定位失败
    private Handler mHandler = new Handler() {
        // mHandler has no explicit Looper, so it handles messages on the thread that created the
        // singleton, not on the Timer thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                mWaitTime++;
                // requestLocation resets mWaitTime to 0, so the tenth tick gives 10 % 10 == 0 and
                // times out after about 10 seconds. Unlike success, the timeout keeps the proxy
                // instance.
                if (mWaitTime % MAX_WAIT_SECONDS == 0) {
                    mTimer.cancel();
                    if (mAMapLocationManager != null) {
                        mAMapLocationManager.removeUpdates(mAMapLocationListener);
                    }
                    mObservable.setChanged();
                    mObservable.notifyObservers(null);
                }
                break;
            }
        }
    };
    
    /**
     * 退出定位
     * 
     * @param observer
     */
    public void quitLocate(Observer observer) {
        // Removes the observer from both collections and stops updates for every caller, including
        // observers still registered.
        if (mObservable != null && observer != null) {
            observers.remove(observer);
            mObservable.deleteObserver(observer);
        }
        
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
        }
    }

    /**
     * 定位开始
     * @param observer
     */
    public void locate(Observer observer) {
        // A null observer means nothing is registered and no request is made.
        if (mObservable != null && observer != null) {
            if (!observers.contains(observer)) {
                observers.add(observer);
                mObservable.addObserver(observer);
            }
            boolean netAvaliable = BusApplication.getApplication().isNetAvaliable();
            if (netAvaliable) {
                Logger.d(TAG, "网络正常,开始定位");
                requestLocation();
            } else {
                // Without network, observers get null right away, and no timer or request is
                // started.
                mObservable.setChanged();
                mObservable.notifyObservers(null);
            }
        }
    }
    
    /**
     * 销毁
     */
    public void onDestroy() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
        mObservable.deleteObservers();
        observers.clear();
        mObservable = null;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }
    
    /**
     * 请求定位
     */
    private void requestLocation() {
        mWaitTime = 0;
        // A request still pending gives up its timer, so only one timer counts the wait.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        // The first tick comes after 1 ms and then one every 1000 ms. Timer(true) makes the thread
        // a daemon, so it does not keep the process alive.
        mTimer.schedule(mTimerTask, 1, 1000);
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(
                    BusApplication.getInstance());
            mAMapLocationManager.setGpsEnable(true);
        }
        // Uses the network provider with at least 5000 ms and 10 m between updates.
        mAMapLocationManager.requestLocationUpdates(
                LocationProviderProxy.AMapNetwork, 
                5000, 10, mAMapLocationListener);
    }
    
    /**
     * Observable.setChanged is protected; this override makes it public so the outer class can set
     * the flag before notifying.
     */
    private class MyObservable extends Observable {
        @Override
        public void setChanged() {
            super.setChanged();
        }
    }
}
