/*
 * Keeps the selected city, the located city and the logged-in user across recreation by copying
 * them from the BusApplication and UserManger singletons into the saved-state bundle and reading
 * them back in onCreate. It also builds one progress dialog per instance in onCreate, which
 * subclasses show and hide through the helper methods, and which is released in onDestroy.
 * getCurrentState lets subclasses tell a fresh start from a repeat call or a restore from a
 * bundle.
 */
package com.galtatix.yidaobus.ui.fragment.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.utils.UIHelper;

import java.io.Serializable;

public abstract class AbstractAppFragment extends FixedOnActivityResultBugFragment {
    /**错误类型*/
    public enum ErrorType{
        Key,
        Net,
        Location
    }

    /**
     * Per-instance flag that the first getCurrentState call clears, so any later call with a null
     * bundle on the same instance reports SCREEN_ROTATE.
     */
    private boolean isFirstTimeStartFlag = true;
    protected final int FIRST_TIME_START = 0;
    protected final int SCREEN_ROTATE = 1;
    protected final int ACTIVITY_DESTROY_AND_CREATE = 2;
    protected ProgressDialog mDialog;
    public abstract void beShow();

    /**
     * Example: a first call with a null bundle returns FIRST_TIME_START (0) and clears the flag, a
     * second null call returns SCREEN_ROTATE (1), and any call with a non-null bundle returns
     * ACTIVITY_DESTROY_AND_CREATE (2).
     */
    protected int getCurrentState(Bundle savedInstanceState){
        int state = FIRST_TIME_START;

        if (savedInstanceState != null) {
            isFirstTimeStartFlag = false;
            state = ACTIVITY_DESTROY_AND_CREATE;
        } else if (!isFirstTimeStartFlag) {
            state = SCREEN_ROTATE;
        } else {
            isFirstTimeStartFlag = false;
        }

        return state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);

        // Built once and reused by both showProgressDialog overloads; a back press while it is
        // showing dismisses it.
        mDialog = UIHelper.getProgressDialog(getActivity(), "正在加载中...", new UIHelper.OnBackPressInDialog() {
            @Override
            public void onBackPress() {
                dissmissProgressDialog();
            }
        });

        // Keys must match those written in onSaveInstanceState; each value is set only when
        // present, so an absent user leaves UserManger unchanged.
        if (savedInstanceState != null) {
            Serializable cityObj = savedInstanceState.getSerializable("currentCity");

            if (cityObj != null) {
                BusApplication.getInstance().setCurrentCity((CityEntry)cityObj);
            }

            Serializable locationCityObj = savedInstanceState.getSerializable("locationCity");
            if (locationCityObj != null) {
                BusApplication.getInstance().setLocationCity((CityEntry)locationCityObj);
            }

            Serializable userObj = savedInstanceState.getSerializable("user");
            if (userObj != null) {
                UserManger.getInstance().setUser((User) userObj);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CityEntry city = BusApplication.getInstance().getCurrentCity();

        if (city != null) {
            outState.putSerializable("currentCity", city);
        }

        CityEntry locationCity = BusApplication.getInstance().getLocationCity();
        if (locationCity != null) {
            outState.putSerializable("locationCity", locationCity);
        }

        // The user is written only while logged in, so a restore after logout sets no user.
        boolean isLogin = UserManger.getInstance().isLogin();
        if (isLogin) {
            outState.putSerializable("user", UserManger.getInstance().getUser());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes later show and dismiss calls do nothing.
        destoryProgressDialog();
    }

    protected void showProgressDialog(){
        if (mDialog != null) {
            mDialog.setMessage("正在加载中...");
            mDialog.show();
        }
    }

    protected void showProgressDialog(String msg) {
        if (mDialog != null) {
            mDialog.setMessage(msg);
            mDialog.show();
        }
    }

    protected void dissmissProgressDialog(){
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected void destoryProgressDialog() {
        dissmissProgressDialog();
        mDialog = null;
    }
}
