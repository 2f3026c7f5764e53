/*
 * Sets up app-wide services when the process starts and then holds shared state for the rest of
 * the app. onCreate stores the instance for the static accessors, creates the Volley helper,
 * installs the crash handler, reads the device id, configures the image loader and resets the
 * station cache. After that it keeps the list of running activities, the current and located
 * cities, a city map, and a cache of stations to notify, grouped by bus line. exitApp finishes
 * each tracked activity that is not already finishing, stops ShareSDK and empties the
 * GlobalDataManager notify list.
 */
package com.galtatix.yidaobus;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BusApplication extends FrontiaApplication {
    
    private final static String TAG = BusApplication.class.getSimpleName();

    private ArrayList<Activity> activities;
    
    /**
     * Null until onCreate runs, so getApplication and getInstance return null before then.
     */
    private static BusApplication busApplication = null;
    
    private String deviceId;

    private CityEntry mLocationCity;

    private CityEntry currentCity;
    
    // 指定的城市的站点集合
    private static Map<String, List<BusLineStationItem>> waitingStations;

    private Map<String, CityEntry> cityList;
    
    private VolleyTool volleyIntanceTool ;

    public GlobalDataManager getGlobalDataManager() {
        return GlobalDataManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static accessors return this object from here on, and LocationManager uses them to
        // get a Context and to check the network.
        busApplication = this;
        this.activities = new ArrayList<Activity>();
        
        volleyIntanceTool = VolleyTool.getInstance(this);
        
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Must run before any ImageLoader use, because the ImageLoader singleton only gets its
        // configuration here.
        init();
        // waitingStations is static, so this replaces any entries left from an earlier onCreate in
        // the same process.
        waitingStations = new HashMap<String, List<BusLineStationItem>>();
    }
    
    /**
     * 添加指定的站点至缓存集合
     * 
     * @param busLineId
     *            公交码
     * @param station
     *            站点
     */
    public void addNotifyStation(String busLineId, BusLineStationItem station) {
        // Stations already in the line's list are matched with equals. For a match, every entry
        // with the same station id that is not yet notifying gets its flag set. For example, if
        // line "12" holds station A with notify false, adding A again sets its flag to true and
        // the list size stays the same.
        if (waitingStations != null) {
            if (waitingStations.containsKey(busLineId)) {
                List<BusLineStationItem> stationSet = waitingStations
                        .get(busLineId);
                if (!stationSet.contains(station)) {
                    stationSet.add(station);
                } else {
                    for (BusLineStationItem it : stationSet) {
                        if (it.getStationId().equals(station.getStationId())
                                && !it.isNotify()) {
                            it.setNotify(true);
                        }
                    }
                }
            } else {
                List<BusLineStationItem> set = new ArrayList<BusLineStationItem>();
                set.add(station);
                waitingStations.put(busLineId, set);
            }
        } else {
            waitingStations = new HashMap<String, List<BusLineStationItem>>();
            List<BusLineStationItem> set = new ArrayList<BusLineStationItem>();
            set.add(station);
            waitingStations.put(busLineId, set);
        }
    }
    
    /**
     * 从缓存中移除指定的站点
     * 
     * @param busLineId
     * @param station
     */
    public void removeNotifyStations(String busLineId, BusLineStationItem station) {
        // List.remove(Object) drops only the first entry equal to the station. The line's key
        // stays in the map even when its list becomes empty.
        if (waitingStations != null && waitingStations.containsKey(busLineId)) {
            List<BusLineStationItem> stations = waitingStations
                    .get(busLineId);
            if (stations.contains(station)) {
                stations.remove(station);
            }
        }
    }

    /**
     * 获取指定的公交线路站点，线路为空时返回全部站点
     * 
     * @param busLineId
     * @return
     */
    public List<BusLineStationItem> getNotifyStations(String busLineId) {
        // A null or empty id merges the lists of every line into a new list, in HashMap order. For
        // example, "1"→[A,B] and "2"→[C] give three items. Null comes back when the map is null or
        // empty.
        if (TextUtils.isEmpty(busLineId)) {
            if (waitingStations != null) {
                if (waitingStations.size() > 0) {
                    List<BusLineStationItem> list = new ArrayList<BusLineStationItem>();
                    for (Iterator<?> iterator = waitingStations.entrySet()
                            .iterator(); iterator.hasNext();) {
                        Map.Entry<String, List<BusLineStationItem>> entry = (Map.Entry<String, List<BusLineStationItem>>) iterator
                                .next();
                        List<BusLineStationItem> busStations = entry.getValue();
                        if (busStations != null && busStations.size() > 0) {
                            list.addAll(busStations);
                        }
                    }
                    return list;
                }
            }
        } else {
            if (waitingStations != null && waitingStations.containsKey(busLineId)) {
                // Returns the cached list itself, so changes the caller makes also change the
                // cache.
                return waitingStations.get(busLineId);
            }
        }
        return null;
    }
    
    public boolean isNetAvaliable() {
        return NetUtil.isNetAvaliable(this);
    }
    
    private void init() {
        TelephonyManager tm = 
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

        // Thread priority works out to 3 (NORM_PRIORITY 5 minus 2). Memory keeps one size per
        // image, disk cache file names are MD5 hashes, and LIFO runs the newest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
    

    public static BusApplication getApplication() {
        return busApplication;
    }

    public static BusApplication getInstance() {
        return busApplication;
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }

    /**
     * Unlike addActivity, this recreates a missing list and adds duplicates.
     */
    public void addRunningActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(activity);
    }

    /**
     * The activity list is not emptied here, so the finished activities stay referenced until
     * clearRunningActivies or removeActivity runs.
     */
    public void exitApp() {
        if (activities != null) {
            for (Activity act : activities) {
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
        }

        ShareSDK.stopSDK(this);
        getGlobalDataManager().clear();
    }

    /**
     * 仅需清除栈中的保存的数据
     */
    public void clearRunningActivies() {
        // Only drops the references; the activities themselves are not finished.
        if (this.activities != null && this.activities.size() > 0) {
            this.activities.clear();
        }
    }
    
    /**
     * 从缓存中移除对应的Activity 
     * @param act
     */
    public void removeActivity(Activity act){
        if(this.activities != null){
            if(this.activities.contains(act)){
                this.activities.remove(act);
            }
        }
    }

    /**
     * Does nothing when the list is null and skips activities already present.
     */
    public void addActivity(Activity act){
        if(activities != null){
            if(!activities.contains(act)){
                activities.add(act);
            }
        }
    }

    public CityEntry getCurrentCity() {
        return currentCity;
    }

    public CityEntry getLocationCity() {
        return mLocationCity;
    }

    public VolleyTool getVolleyIntanceTool() {
        return volleyIntanceTool;
    }
    
    public void setVolleyIntanceTool(VolleyTool volleyIntanceTool) {
        this.volleyIntanceTool = volleyIntanceTool;
    }
    public String getDeviceId_2() {
        return deviceId;
    }

    public void setCurrentCity(CityEntry currentCity) {
        this.currentCity = currentCity;
    }

    public void setLocationCity(CityEntry locationCity) {
        this.mLocationCity = locationCity;
    }

    
    public void setConfigData(String cityStr) {
    }
    
    public Map<String, CityEntry> getCityList() {
        return cityList;
    }
    
    public void setCityList(Map<String, CityEntry> cityList) {
        this.cityList = cityList;
    }
    
    private CityEntry defaultCity() {
        CityEntry city =  new CityEntry();
        city.setName("北京");
        city.setCode("010");
        city.setEnName("beijing");
        city.setShortName("bj");
        return city;
    }
}
