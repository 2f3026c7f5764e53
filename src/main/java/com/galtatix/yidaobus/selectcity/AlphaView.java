/*
 * Vertical index bar that splits its height into equal rows, one per ALPHAS entry, draws each
 * label centred in its row, and maps a touch's Y position to a row. While a finger is down, the
 * bar is tinted, the touched row is highlighted, and the listener hears about each new row.
 * Lifting or cancelling the touch clears both.
 */
package com.galtatix.yidaobus.selectcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 城市列表右侧的字母条：竖排画出各分组字母，按下或滑动到某个字母时回调 OnAlphaChanged
 */
public class AlphaView extends View {

	private static final String[] ALPHAS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * 最近创建的字母条，供静态的 setVisible 使用
	 */
	private static WeakReference<AlphaView> sAlphaView;

	private OnAlphaChangedListener listener;
	/**
	 * A value of -1 means no row is highlighted; any other value is an index into ALPHAS.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public interface OnAlphaChangedListener {
		void OnAlphaChanged(String s, int index);
	}

	public AlphaView(Context context) {
		this(context, null);
	}

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		sAlphaView = new WeakReference<AlphaView>(this);
	}

	/**
	 * 显示或隐藏字母条（搜索时隐藏）；可在非主线程调用
	 */
	public static void setVisible(final boolean visible) {
		final AlphaView alphaView = sAlphaView == null ? null : sAlphaView.get();
		if (alphaView != null) {
			alphaView.post(new Runnable() {

				@Override
				public void run() {
					alphaView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float itemHeight = (float) getHeight() / ALPHAS.length;
		paint.setTextSize(Math.min(itemHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < ALPHAS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so this centres the glyphs vertically. With 20 px rows, ascent
			// -10 and descent 3, the baseline sits 13.5 px below the row top.
			float y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(ALPHAS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With 28 labels, a touch halfway down gives index 14, the "N" row. A drag just above the
		// top truncates to 0, and one past the bottom gives 28 or more, which the range check
		// rejects.
		int index = (int) (event.getY() / getHeight() * ALPHAS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(Color.argb(0x40, 0, 0, 0));
			// The listener is called only when the row changes, so a slow drag inside one row does
			// not repeat the same callback.
			if (index != choose && index >= 0 && index < ALPHAS.length) {
				choose = index;
				if (listener != null) {
					listener.OnAlphaChanged(ALPHAS[index], index);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
