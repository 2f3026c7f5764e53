/*
 * Shows a swipeable run of guide pages and leaves them through an enter button that appears only
 * on the last page. onCreate runs initUI, bindEvent and init in that order, so the views exist
 * before listeners are bound and the adapter is set. The page-change listener shares prePosition
 * with itself across calls to pick a slide-in or slide-out animation for the centre block. The
 * type extra, read in init, decides where the enter button goes: MainActivity for 0,
 * SettingActivity for 1, and in both cases the guide then finishes.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.SlidePagerAdapter;
import com.galtatix.yidaobus.utils.Logger;

public class SlideActivity extends Activity {
    private final static String TAG = SlideActivity.class.getSimpleName();
    private static final String typeExtra = "type";
    private ViewPager pager;
    private SlidePagerAdapter adapter;
    private Animation in, out;
    private RelativeLayout rl_center;
    private TextView tv_enter;
    /**
     * Index of the last selected page, starting at the first page, so the first forward swipe
     * plays the in animation.
     */
    private int prePosition = 0;
    private int type;// 0启动页进入 1设置页进入

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any other type value starts no screen but still finishes the guide.
            if (type == 0) {
                startActivity(new Intent(SlideActivity.this,
                        MainActivity.class));
            } else if (type == 1) {
                Intent intent = new Intent(SlideActivity.this,
                        SettingActivity.class);
                startActivity(intent);
            }
            finish();
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int index, float offset, int offsetPixels) {
        }

        public void onPageSelected(int position) {
            // the enter button only shows on the last page
            if (position == adapter.getCount() - 1) {
                tv_enter.setVisibility(View.VISIBLE);
            } else {
                tv_enter.setVisibility(View.GONE);
            }

            // Moving forward plays the in animation and moving back plays the out one; for
            // example, going from page 2 to page 1 gives 2 < 1 false, so out plays.
            if (prePosition < position) {
                rl_center.startAnimation(in);
            } else {
                rl_center.startAnimation(out);
            }
            prePosition = position;
        }
    };

    /**
     * Built on the application context, so callers need no Activity of their own to make the
     * intent.
     */
    private static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), SlideActivity.class);
    }

    /**
     * The type is stored under the "type" extra, which init reads back with a default of 0 when it
     * is missing.
     */
    public static Intent newIntent(int type) {
        Intent intent = newIntent();
        intent.putExtra(typeExtra, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_slide);
        initUI();
        bindEvent();
        init();
    }

    @Override
    public void onBackPressed() {
        // back is disabled on the guide pages
    }

    private void init() {
        adapter = new SlidePagerAdapter(this);
        pager.setAdapter(adapter);
        in = AnimationUtils.loadAnimation(this, R.anim.translate_in);
        out = AnimationUtils.loadAnimation(this, R.anim.translate_out);
        // The type is read after the listeners are set, which is fine because it is used only when
        // the enter button is clicked.
        type = getIntent().getIntExtra(typeExtra, 0);
    }

    private void bindEvent() {
        pager.setOnPageChangeListener(mOnPageChangeListener);
        tv_enter.setOnClickListener(mOnClickListener);
    }

    private void initUI() {
        pager = (ViewPager) findViewById(R.id.container);
        rl_center = (RelativeLayout) findViewById(R.id.rl_center);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
    }

}
