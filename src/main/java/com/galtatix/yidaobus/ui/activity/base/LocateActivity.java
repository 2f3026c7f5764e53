/*
 * Base screen that starts and binds the location service by its action in onCreate, stores the
 * binder it receives, and tells the subclass through locateStarted. bLocationBinder stays null
 * until the connection arrives, so subclasses should wait for locateStarted before using it.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.galtatix.yidaobus.service.LocationService;

/**
 * 需要定位的界面基类：启动并绑定定位服务（与 SplashActivity 相同的 action），绑定成功后调用
 * locateStarted()。解绑后 bLocationBinder 仍然保留，子类在 super.onDestroy() 之后还能用它退出定位。
 */
public abstract class LocateActivity extends BaseActivity {

	protected LocationService.LocationBinder bLocationBinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setAction("com.galtatix.service.location");
		// 先 start 再 bind，解绑后定位服务仍在，直到没有观察者时自己停止
		startService(intent);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mServiceConnection);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		// Nothing is cleared here. If the service reconnects, onServiceConnected runs again, and
		// locateStarted with it.
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only because the service runs in this process and hands back its
			// LocationBinder object directly.
			bLocationBinder = (LocationService.LocationBinder) service;
			locateStarted();
		}
	};

	/**
	 * 定位服务绑定成功后调用，此时 bLocationBinder 可用
	 */
	protected abstract void locateStarted();
}
