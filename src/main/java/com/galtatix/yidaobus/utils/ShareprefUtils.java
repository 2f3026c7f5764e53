/*
 * Lazily created singleton over one private preferences file that stores an alarm flag, a login
 * type and a download URL, with each setter committing synchronously.
 */
package com.galtatix.yidaobus.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareprefUtils {

    private static final String NAME = "galtatix_bus";
    private static final String ALARM_KEY = "alarm_key";
    private static final String LOGIN_TYPE_KEY = "login_type_key";
    private static final String DOWNLOAD_URL_KEY = "download_url_key";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor mEditor;
    private static ShareprefUtils instance = null;

    /**
     * The check is unsynchronized, and the preferences opened with the first caller's context are
     * kept for the life of the process.
     */
    public static ShareprefUtils getInstance(Context context){
        if(instance == null){
            instance = new ShareprefUtils(context);
        }
        return instance;
    }

    private ShareprefUtils(Context context){
        sharedPreferences =  context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter.
        mEditor = sharedPreferences.edit();
    }

    public void setAlarmClockIsOpen(boolean flag){
        mEditor.putBoolean(ALARM_KEY, flag) ;
        mEditor.commit();
    }

    public boolean isAlarmClockOpen(){
        // When nothing is stored, the defaults are true for the alarm flag, -1 for the login type
        // and the empty string for the download URL.
        return sharedPreferences.getBoolean(ALARM_KEY, true);
    }

    public void setLoginType(int login_type){
        mEditor.putInt(LOGIN_TYPE_KEY, login_type) ;
        mEditor.commit();
    }

    public int getLoginType(){
        return sharedPreferences.getInt(LOGIN_TYPE_KEY, -1);
    }

    public void saveDownloadUrl(String url){
        mEditor.putString(DOWNLOAD_URL_KEY, url).commit();
    }

    public String getDownloadUrl(){
        return sharedPreferences.getString(DOWNLOAD_URL_KEY, "");
    }
}
