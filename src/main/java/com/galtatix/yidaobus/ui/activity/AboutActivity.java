/*
 * Shows the about screen under a normal title bar, filling a text view with the version string
 * from Utils.getVersion. onCreate sets the layout first, then finds views, binds events and sets
 * the title, in that order.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.Utils;

public class AboutActivity extends BaseActivity{

    public static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), AboutActivity.class);
    }

    private TextView mCurrentVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base-class overload that takes a title type supplies the title bar, so setTitleTxt
        // in init depends on this call running first.
        super.setContentView(R.layout.activity_about, BaseTitleBarActivity.TitleType.Normal);
        initUI();
        bindEvent();
        init();
    }

    private void initUI() {
        mCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        mCurrentVersion.setText(Utils.getVersion(this));
    }

    /**
     * No events are bound here; the method only keeps the same three-step setup as the other
     * screens.
     */
    private void bindEvent() {
    }

    private void init() {
        setTitleTxt("关于我们");
    }
}
