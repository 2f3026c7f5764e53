/*
 * Shows an OnBusFragment in R.id.body under a custom title bar whose back arrow closes the screen.
 * The window title is removed, the layout and title text are set, and the fragment is then added
 * through the support fragment manager. The activity itself implements the click listener for the
 * back arrow.
 */
package com.galtatix.yidaobus.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.base.BaseFragmentActivity;
import com.galtatix.yidaobus.ui.fragment.OnBusFragment;

public class BeingOnBusFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener{
	private OnBusFragment mOnbusBusFragment;
	private FragmentTransaction fragmentTransaction;
	public final static int REQUEST_SELECTED_CITY = 100;
	private ImageView imgBackBtn;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.beingonbus_query_layout);
		imgBackBtn=(ImageView)findViewById(R.id.iv_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		imgBackBtn.setOnClickListener(this);
		// The title text comes from the string resource rather than a literal, so it follows the
		// device locale.
		tv_title.setText(getResources().getString(R.string.onbus));
		
		//搭乘queryfragment
		mOnbusBusFragment = new OnBusFragment();
		// The fragment is added only on a fresh start; a rebuild from saved state already has the
		// restored one in R.id.body under this tag.
		if (savedInstanceState == null) {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.body, mOnbusBusFragment, "busline_query");
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; clicks from any other view fall through to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			BeingOnBusFragmentActivity.this.finish();
			break;

		default:
			break;
		}
		
	}

}
