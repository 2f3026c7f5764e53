/*
 * An abstract list adapter base whose constructor builds one pop-up "删除" button and routes taps
 * and dismissals to a DropBaseAdapterCallBack. Both pop-up handlers report currentPosition as it
 * is when they fire, so a subclass must set that field before showing the pop-up. The fields x and
 * y hold offsets for placing the pop-up. destoryPop closes and drops the pop-up and cancels the
 * vibrator.
 */
package com.galtatix.yidaobus.adapter.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.utils.DipPx;

/**
 * 
 * @类 DropBaseAdapter.java的实现描述：BaseAdapter的拖拽基类
 */
public abstract class DropBaseAdapter extends BaseAdapter{

	/**
	 * Every method receives currentPosition as it is when the pop-up handler runs, not a position
	 * fixed when the pop-up was created.
	 */
	public interface DropBaseAdapterCallBack{
		/** item点击 */
		void itemOnclick(int position);
		/** 删除 */
		void delOnclick(int position);
		/** 删除框消失 */
		void dissmis(int position);
	}
	protected ListView mListView;
	protected LayoutInflater mInflater;
	protected Context  mContext;
	protected PopupWindow popupWindow;
	protected DropBaseAdapterCallBack mCallBack;
	/**
	 * The row index passed to every callback; it starts at 0 until a subclass sets it.
	 */
	protected int currentPosition = 0;
	protected int x;
	protected int y;
	protected Vibrator vibrator;
	
	
	protected DropBaseAdapter(Context context,ListView listView ,DropBaseAdapterCallBack mcallBack){
		super();
		mInflater = LayoutInflater.from(context);
		mContext =context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.mCallBack = mcallBack;
		mListView = listView;
		
		// 删除弹出框
		TextView v = new TextView(context);
		v.setBackgroundResource(R.drawable.selector_del_btn);
		v.setText("删除");
		v.setPadding(20, 30, 20, 20);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(context.getResources().getColor(R.color.white));
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// A MeasureSpec of 0 is UNSPECIFIED, so the view reports its natural wrap size before any
		// layout pass; x and y below depend on it.
		v.measure(0, 0);
		//设置弹出menu偏移，用于让弹出menu显示在删除区域
		this.x =(v.getMeasuredWidth() + DipPx.dip2px(context, 10))*-1;
		// Half the height, negated, with integer division; e.g. a height of 81 px gives y = -40.
		this.y = v.getMeasuredHeight() / -2;
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// On older platform versions a PopupWindow only closes on outside touches or back when it
		// has a background, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Dismissing first fires the dismiss listener, so the callback receives dissmis
				// before delOnclick for the same position.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				if(null != mCallBack){
					mCallBack.delOnclick(currentPosition);
				}
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
				if(null != mCallBack){
					mCallBack.dissmis(currentPosition);
				}
			}
		});
	}
	
	/***
	 * 
	 * @function 判断是否存在删除动画，如存在销毁
	 * @return void
	 *
	 */
	public void destoryPop(){
		// After this call popupWindow is null, so any later use of it must check for null first.
		if(popupWindow != null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
		vibrator.cancel();
	}
	
	
}
