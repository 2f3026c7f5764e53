/*
 * Builds a custom window title bar for Activity subclasses. Subclasses call setContentView(layout,
 * TitleType), which requests the custom-title feature, sets the content, puts activity_title_bar
 * into the title area, finds the bar's widgets, shows the parts that the type selects, and routes
 * all bar clicks through one listener to abstract callbacks chosen by view id. Until that call,
 * the view fields stay null.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.utils.ToastUtil;

public abstract class BaseTitleBarActivity extends Activity {
	protected ImageView iv_back;
	protected TextView tv_title;
	protected RelativeLayout rl_right_part;
	protected ImageView iv_switching_map;
	protected TextView tv_change_city;
	protected ImageView iv_photoing;
	protected TextView tv_comfirm;
	protected ImageView imgview_save;

	/**
	 * Normal hides the right part; NormalNoBack also hides back; each other type makes one
	 * right-side control visible and leaves the rest as the layout defines them.
	 */
	public enum TitleType {
		Normal, NormalNoBack, Map, City, Photoing, Comfirm, Save
	}

	protected void setTitleTxt(String txt) {
		tv_title.setText(txt);
	}

	protected void setComfrimText(String txt) {
		tv_comfirm.setText(txt);
	}

	/**
	 * isCollect picks the icon, and type 1 also shows a toast. Example: (true, 1) shows
	 * icon_collect with "收藏成功"; (false, 0) only swaps to icon_uncollect.
	 */
	protected void changeSaveType(boolean isCollect, int type) {
		if (isCollect) {
			imgview_save.setImageResource(R.drawable.icon_collect);
			if (type == 1) {
				ToastUtil.shortShow(getApplicationContext(), "收藏成功");
			}
		} else {
			imgview_save.setImageResource(R.drawable.icon_uncollect);
			if (type == 1) {
				ToastUtil.shortShow(getApplicationContext(), "取消收藏");
			}
		}
	}

	/**
	 * Dispatches by view id; ids not listed are ignored.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.iv_back:
				onClickTitleBack();
				break;
			case R.id.iv_switching_map:
				onClickTitleswitchingMap();
				break;
			case R.id.tv_change_city:
				onClickTitleChangeCity();
				break;
			case R.id.imgview_photoing:
				onClickPhotoing();
				break;
			case R.id.tv_comfirm:
				onClickComfirm();
				break;
			case R.id.imgview_save:
				onClickSave();
				break;
			default:
				break;
			}
		}
	};

	public void setContentView(int layoutResID, TitleType type) {
		// The feature must be requested before super.setContentView, and setFeatureInt must come
		// after it, or the custom title is not installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(layoutResID);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title_bar);
		// Views are found first because initTitleType and bindBaseEvent both use them.
		initTitleBar();
		initTitleType(type);
		bindBaseEvent();
	}

	private void initTitleBar() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_right_part = (RelativeLayout) findViewById(R.id.rl_right_part);
		iv_switching_map = (ImageView) findViewById(R.id.iv_switching_map);
		tv_change_city = (TextView) findViewById(R.id.tv_change_city);
		iv_photoing = (ImageView) findViewById(R.id.imgview_photoing);
		tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);
		imgview_save = (ImageView) findViewById(R.id.imgview_save);
	}

	private void initTitleType(TitleType type) {
		switch (type) {
		case Normal:
			rl_right_part.setVisibility(View.GONE);
			break;
		case NormalNoBack:
			rl_right_part.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			break;
		case Map:
			iv_switching_map.setVisibility(View.VISIBLE);
			break;
		case City:
			tv_change_city.setVisibility(View.VISIBLE);
			break;
		case Photoing:
			iv_photoing.setVisibility(View.VISIBLE);
			break;
		case Comfirm:
			tv_comfirm.setVisibility(View.VISIBLE);
			break;
		case Save:
			imgview_save.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	private void bindBaseEvent() {
		iv_back.setOnClickListener(mOnClickListener);
		iv_switching_map.setOnClickListener(mOnClickListener);
		tv_change_city.setOnClickListener(mOnClickListener);
		iv_photoing.setOnClickListener(mOnClickListener);
		tv_comfirm.setOnClickListener(mOnClickListener);
		imgview_save.setOnClickListener(mOnClickListener);
	}

	protected abstract void onClickTitleBack();

	protected abstract void onClickTitleswitchingMap();

	protected abstract void onClickTitleChangeCity();

	protected abstract void onClickPhotoing();

	protected abstract void onClickComfirm();

	protected abstract void onClickSave();

	/**
	 * Does nothing before the title bar exists, and keeps the old text when the city name is
	 * empty.
	 */
	public void reSetCurrentCity() {
		if (tv_change_city != null) {
			String cityName = BusApplication.getApplication().getCurrentCity()
					.getName();
			if (!TextUtils.isEmpty(cityName)) {
				tv_change_city.setText(cityName);
			}
		}
	}

}
