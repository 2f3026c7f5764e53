/*
 * Stand-in for AMap search SDK's com.amap.api.services.help.Inputtips (高德搜索 SDK, not served by
 * any registry): suggests the names of places and bus stations of the AMap stand-in's data file
 * that contain the keyword; the listener is called on the main thread with code 0, or 27 when the
 * data file can't be read. An empty keyword is an invalid parameter (AMapException).
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapData;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private Context mContext;
	private InputtipsListener mListener;

	public Inputtips(Context context, InputtipsListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.trim().length() == 0) {
			throw new AMapException(AMapException.ERROR_INVALID_PARAMETER);
		}
		// Found on the calling thread, unlike the SDK's; only the listener call is posted.
		AMapData data = AMapData.get(mContext);
		final List<Tip> tips = new ArrayList<Tip>();
		final int code;
		if (data == null) {
			code = AMapData.ERROR_DATA;
		} else {
			for (String name : data.tips(keyword.trim(), city)) {
				tips.add(new Tip(name));
			}
			code = 0;
		}
		AMapData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetInputtips(tips, code);
				}
			}
		});
	}
}
