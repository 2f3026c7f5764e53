/*
 * Shows the user's saved items in two switchable fragments, saved bus lines on the left and saved
 * rides on the right, with a back button that closes the screen. The base class builds and
 * switches the fragments using the two tab views bound in initBase. The tag of the visible
 * fragment is saved across recreation and used to show the same side again.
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
import com.galtatix.yidaobus.ui.fragment.CollectBusLineFragment;
import com.galtatix.yidaobus.ui.fragment.CollectRideFragment;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;

public class CollectActivity extends Base2FragmentActivity{
	private ImageView iv_back;
	
	public static Intent newIntent(){
		return new Intent(BusApplication.getInstance(),CollectActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collect);
		buildBase(InitType.White);
		initUI();
		bindEvent();
		
		// On recreation the saved tag picks which fragment to bring forward again; any other tag
		// value leaves the base class's own choice.
		if(savedInstanceState!=null){
			String currentTag=savedInstanceState.getString("currentTag");
			if(currentTag.equals("left")){
				swhichFrag(getRightFragment(), getLeftFragment(), currentTag,false);
			}else if(currentTag.equals("right")){
				swhichFrag(getLeftFragment(), getRightFragment(), currentTag,false);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentTag", bCurrentFragTag);
	}
	
	private void initUI(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void bindEvent(){
		iv_back.setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void initBase() {
		// The two tab views the base class uses for switching; they are looked up in the layout
		// set in onCreate.
		tv_show_left=(TextView) findViewById(R.id.tv_show_line);
		tv_show_right=(TextView) findViewById(R.id.tv_show_ride);
	}

	@Override
	protected AbstractAppFragment instanceLeftFragment() {
		return CollectBusLineFragment.newInstance();
	}

	@Override
	protected AbstractAppFragment instanceRightFragment() {
		return CollectRideFragment.newInstance();
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	
}
