/*
 * Fragment form of the same start-and-bind flow: the host Activity starts and binds the location
 * service in onCreate, the binder is stored on connection, and locateStarted signals the subclass
 * that it can be used.
 */
package com.galtatix.yidaobus.ui.fragment.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.galtatix.yidaobus.service.LocationService;

/**
 * 需要定位的 Fragment 基类，与 LocateActivity 相同：启动并绑定定位服务，绑定成功后调用
 * locateStarted()；bLocationBinder 在 super.onDestroy() 之后仍可用。
 */
public abstract class LocateFragment extends AbstractAppFragment {

	protected LocationService.LocationBinder bLocationBinder;
	/**
	 * Keeps the Context that did the binding, because unbindService has to be called on that same
	 * Context. getActivity() is then not relied on at destruction.
	 */
	private Context mBindContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBindContext = getActivity();
		Intent intent = new Intent();
		intent.setAction("com.galtatix.service.location");
		mBindContext.startService(intent);
		mBindContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBindContext.unbindService(mServiceConnection);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A later reconnect calls this again, which replaces the binder and runs locateStarted
			// a second time.
			bLocationBinder = (LocationService.LocationBinder) service;
			locateStarted();
		}
	};

	/**
	 * 定位服务绑定成功后调用，此时 bLocationBinder 可用
	 */
	protected abstract void locateStarted();
}
