/*
 * Hosts a two-tab screen on Base2FragmentActivity, with a route fragment on the left and a line
 * fragment on the right. The start and end strings come from the launch intent's extras and are
 * exposed through getters. onSaveInstanceState stores the base class's current tab tag, and
 * onCreate reads it back to show the same tab after recreation. A back arrow finishes the
 * activity.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.base.Base2FragmentActivity;
import com.galtatix.yidaobus.ui.fragment.BusLineFragment;
import com.galtatix.yidaobus.ui.fragment.BusRouteFragment;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;

public class BusLineActivity extends Base2FragmentActivity {

	public static Intent newIntent() {
		return new Intent(BusApplication.getInstance(), BusLineActivity.class);
	}

	public static final String StartExtra = "start";
	public static final String EndExtra = "end";

	/**
	 * For example, newIntent("A", "B") gives an intent whose "start" extra is "A" and whose "end"
	 * extra is "B", which init reads back.
	 */
	public static Intent newIntent(String start, String end) {
		Intent intent = newIntent();
		intent.putExtra(StartExtra, start);
		intent.putExtra(EndExtra, end);
		return intent;
	}

	private String start;
	private String end;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, since Android does not accept it
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bus_line);

		buildBase(InitType.Blue);
		initUI();
		bindEvent();
		init();

		// 恢复重建前显示的fragment
		if (savedInstanceState != null) {
			// Only "left" and "right" pick a tab; any other non-null tag leaves the screen as
			// buildBase set it up. The tag is passed on unchanged, and each branch switches away
			// from the opposite fragment.
			String currentTag = savedInstanceState.getString("currentTag");

			if (currentTag.equals("left"))
				swhichFrag(getRightFragment(), getLeftFragment(), currentTag,
						false);
			else if (currentTag.equals("right"))
				swhichFrag(getLeftFragment(), getRightFragment(), currentTag,
						false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This stores the base class's bCurrentFragTag, which names the tab on screen, so onCreate
		// can restore it.
		outState.putString("currentTag", bCurrentFragTag);
	}

	private void init() {
		// When the no-argument newIntent is used there are no extras, so start and end stay null
		// and both getters return null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			start = bundle.getString(StartExtra);
			end = bundle.getString(EndExtra);
		}
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	@Override
	protected void initBase() {
		// This fills the base class's left and right label fields from this layout and passes null
		// as the fragment status listener.
		tv_show_left = (TextView) findViewById(R.id.tv_show_ride);
		tv_show_right = (TextView) findViewById(R.id.tv_show_line);
		setCurrentFragStatusListener(null);
	}

	@Override
	protected AbstractAppFragment instanceLeftFragment() {
		return BusRouteFragment.newInstance();
	}

	@Override
	protected AbstractAppFragment instanceRightFragment() {
		return BusLineFragment.newInstance();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void bindEvent() {
		iv_back.setOnClickListener(mOnClickListener);
	}

	/**
	 * The listener is a field, so it already exists when bindEvent attaches it to the back arrow.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.iv_back:
				BusLineActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
}
