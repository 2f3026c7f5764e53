/*
 * Runs the start-up sequence. onCreate starts and binds the location service; once it connects,
 * startInit loads the city list from assets and either tries automatic login or asks for a
 * location straight away. Every login outcome except start also asks for a location, and the fix
 * comes back through update as this Observer. A matched supported city leads after five seconds to
 * the guide or the main screen; a failed fix or an unsupported city leads to the guide or, after
 * five seconds, the settings screen. mHandler holds those delayed moves, which onDestroy clears
 * together with the location request and the binding.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.service.LocationService;
import com.galtatix.yidaobus.utils.ShareprefUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * SplashActivity splash界面，初始化界面
 */

public class SplashActivity extends Activity implements Observer {
    private static final String SHAREPREFE_NAME = "share_prefer";
    private static final String FIRST_RUN_KEY = "first_run_key";
    private final static String TAG = SplashActivity.class.getSimpleName();
    private static final String fileName = "city_list.txt";
    private static final int MSG_UN_LOCATE = 1;
    /**
     * Null until onServiceConnected, so nothing that calls locate can run before the service is
     * bound.
     */
    private LocationService.LocationBinder mLocationBinder;
    private Context mContext;
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        setContentView(R.layout.splash_layout);
        mContext = this;

        Intent intent = new Intent();
        intent.setAction("com.galtatix.service.location");
        startService(intent);
        // Starting as well as binding keeps the service running apart from this binding, which
        // onDestroy drops.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLocationBinder = (LocationService.LocationBinder) service;
            // startInit runs here rather than in onCreate because it needs the binder to ask for a
            // location.
            startInit();
        }
    };

    UserManger.LoginBack mLoginBack = new UserManger.LoginBack() {

        @Override
        public void success(int loginType) {
            // Login success, error and cancel all continue the same way, so the location step runs
            // whatever the login outcome.
            mLocationBinder.locate(SplashActivity.this);
        }

        @Override
        public void start() {

        }

        @Override
        public void error() {
            mLocationBinder.locate(SplashActivity.this);
        }

        @Override
        public void cancle() {
            mLocationBinder.locate(SplashActivity.this);
        }
    };

    private void startInit() {
        try {
            // 初始化城市站点列表
            String citySourceStr = getCitiesStr(mContext);
            // A failure to read or parse the asset is only printed, so start-up goes on with
            // whatever city list the application already holds.
            Map<String, CityEntry> cityList = CityEntry
                    .parserJSONObject(citySourceStr);
            BusApplication.getApplication().setCityList(cityList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 自动登陆
        int type = ShareprefUtils.getInstance(mContext).getLoginType();
        // A stored login type of -1 means no saved login; 0 picks QZone and any other value picks
        // SinaWeibo.
        if (type != -1) {
            ShareSDK.initSDK(mContext);
            Platform plat = null;
            if (type == 0) {
                plat = ShareSDK.getPlatform(mContext, QZone.NAME);
            } else {
                plat = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
            }
            UserManger.getInstance().authorize(mContext, plat, mLoginBack,
                    UserManger.AuthorizeType.DIRECT);
        } else {
            // 启动当前城市选择
            mLocationBinder.locate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed moves on must not open a screen once the splash is gone, nor a later fix.
        mHandler.removeCallbacksAndMessages(null);
        // The binder is checked because the activity can be destroyed before the service connects.
        if (mLocationBinder != null) {
            mLocationBinder.quiteLocate(this);
        }
        unbindService(mServiceConnection);
    }

    /**
     * Reads the whole asset in 1024-byte chunks into memory and turns it into a String with the
     * platform's default charset.
     */
    public static String getCitiesStr(Context mContext) throws IOException {
        InputStream in = mContext.getAssets().open(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
        return out.toString();

    }

    /**
     * Reports true at most once: the first call writes false back, so a later call returns false
     * even within the same run.
     */
    private boolean isFirstRunning() {
        SharedPreferences sharePreferences = getSharedPreferences(
                SHAREPREFE_NAME, Context.MODE_WORLD_WRITEABLE);
        boolean firstRun = sharePreferences.getBoolean(FIRST_RUN_KEY, true);
        if (firstRun) {
            SharedPreferences.Editor editor = sharePreferences.edit();
            editor.putBoolean(FIRST_RUN_KEY, false);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Location updates stop after the first result, so update acts on a single fix.
        mLocationBinder.quiteLocate(this);
        if (null == data) {
            turnSettingUI("定位失败");
        } else {
            AMapLocation aLocation = (AMapLocation) data;
            LatLonPoint geoPoint = new LatLonPoint(aLocation.getLatitude(),
                    aLocation.getLongitude());
            String cityName = aLocation.getCity();
            if (!TextUtils.isEmpty(cityName)) {
                Map<String, CityEntry> cityList = BusApplication
                        .getApplication().getCityList();
                Collection<CityEntry> citys = cityList.values();
                Iterator<CityEntry> it = citys.iterator();

                while (it.hasNext()) {
                    CityEntry city = it.next();
                    // A match counts if either name contains the other, so a located name with an
                    // extra suffix still matches a shorter entry; the first match in the map's
                    // iteration order wins.
                    if (cityName.contains(city.getName())
                            || city.getName().contains(cityName)) {
                        BusApplication.getApplication().setCurrentCity(city);
                        BusApplication.getApplication().setLocationCity(city);
                        // A match sets both the current and the located city, then moves on after
                        // five seconds through turnRunnable.
                        mHandler.postDelayed(turnRunnable, 5 * 1000);
                        break;
                    }
                }
                // Reached after the loop whether or not a city matched, and turns to the settings
                // path only when no current city is set.
                if (BusApplication.getApplication().getCurrentCity() == null) {
                    turnSettingUI("不支持当前城市");
                }
            } else {
                turnSettingUI("定位失败");
            }

        }
    }

    private void turnSettingUI(final String msg) {
        mHandler.removeMessages(MSG_UN_LOCATE);
        // On first run the guide opens at once with type 1, whose enter button leads to
        // SettingActivity; otherwise the settings screen opens after five seconds.
        if (isFirstRunning()) {
            startActivity(SlideActivity.newIntent(1));
            finish();
        } else {
            mHandler.postDelayed(runnable, 5 * 1000);// 延时5秒
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 启动当前城市选择
            Intent mIntent = new Intent(mContext, SettingActivity.class);
            startActivity(mIntent);
            SplashActivity.this.finish();
        }
    };

    Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            // This checks the first-run flag afresh; on first run the guide opens with type 0,
            // whose enter button leads to MainActivity.
            if (isFirstRunning()) {
                startActivity(SlideActivity.newIntent(0));
            } else {
                startActivity(new Intent(mContext, MainActivity.class));
            }
            finish();
        }
    };

}
