/*
 * Draws one bus route on a 2D AMap map, between a start and an end point of interest. A caller
 * builds the launch Intent with newIntent, which packs the path and both endpoints as parcelable
 * extras. onCreate sets the layout, hands the saved bundle to the MapView, and then init loads the
 * three values and draws the route. onSaveInstanceState writes the same three keys back, so a
 * recreated activity redraws the same route. The MapView is passed each lifecycle call it needs:
 * create, resume, pause, destroy and save state.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;

public class BusRouteMapActivity extends BaseActivity {
    /**
     * These keys serve both the Intent extras and the saved-state bundle, so init reads either
     * source under the same names.
     */
    private static final String BusPathExtra="busPath";
    private static final String startExtra="start";
    private static final String endExtra="end";

    public static Intent newIntent(BusPath busPath,PoiItem startpoiItem,PoiItem endpoiItem){
        // Built from the application instance, so an Intent can be made without holding an
        // activity.
        Intent intent=new Intent(BusApplication.getInstance(),BusRouteMapActivity.class);
        intent.putExtra(BusPathExtra,busPath);
        intent.putExtra(startExtra,startpoiItem);
        intent.putExtra(endExtra,endpoiItem);
        return intent;
    }

    private MapView mapView;
    private AMap aMap;
    private BusPath mBusPath;
    private PoiItem mStartpoiItem;
    private PoiItem mEndpoiItem;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map's own state goes into the same bundle as the route values.
        mapView.onSaveInstanceState(outState);
        outState.putParcelable(BusPathExtra, mBusPath);
        outState.putParcelable(startExtra,mStartpoiItem);
        outState.putParcelable(endExtra,mEndpoiItem);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_bus_route_map, BaseTitleBarActivity.TitleType.Normal);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the saved bundle before init asks it for the map, so its restored state
        // is already in place.
        mapView.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * 初始化AMap对象
     */
    private void init(Bundle savedInstanceState) {
        // The null check means the listeners are registered only once for the map object.
        if (aMap == null) {
            aMap = mapView.getMap();
            registerListener();
        }


        // On recreation the saved bundle is used instead of the Intent, which still holds the
        // values from the first launch.
        if(savedInstanceState!=null){
            mBusPath= savedInstanceState.getParcelable(BusPathExtra);
            mStartpoiItem=savedInstanceState.getParcelable(startExtra);
            mEndpoiItem=savedInstanceState.getParcelable(endExtra);
        }else{
            mBusPath= getIntent().getParcelableExtra(BusPathExtra);
            mStartpoiItem=getIntent().getParcelableExtra(startExtra);
            mEndpoiItem=getIntent().getParcelableExtra(endExtra);
        }

        buildInterface();
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        aMap.setOnMapClickListener(mOnMapClickListener);
        aMap.setOnMarkerClickListener(mOnMarkerClickListener);
        aMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
        aMap.setInfoWindowAdapter(mInfoWindowAdapter);
    }

    /**
     * The map-click and info-window-click handlers are registered but do nothing.
     */
    AMap.OnMapClickListener mOnMapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng arg0) {

        }
    };
    AMap.OnMarkerClickListener mOnMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();

            } else {
                marker.showInfoWindow();

            }
            // Returning true keeps the map's own default marker click handling, which would show
            // the info window again, from undoing the toggle.
            return true;
        }
    };
    AMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker arg0) {

        }
    };
    AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker arg0) {
            // Both adapter methods return null, so the map falls back to its default info window.
            return null;
        }
        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }
    };

    private void buildInterface(){
        // Both endpoints are read here before any null check, so they must be present even when
        // the path is absent.
        setTitleTxt(mStartpoiItem.getTitle()+" -> "+mEndpoiItem.getTitle());

        if(mBusPath!=null) {
            // Clearing first removes anything drawn earlier, so only this route's overlay stays on
            // the map.
            aMap.clear();
            BusRouteOverlay bublineroverlay = new BusRouteOverlay(this, aMap,
                    mBusPath, mStartpoiItem.getLatLonPoint(), mEndpoiItem.getLatLonPoint());
            bublineroverlay.removeFromMap();
            bublineroverlay.addToMap();
            // Moves the camera so the whole route, from start to end, fits on screen.
            bublineroverlay.zoomToSpan();
        }
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed only after the activity itself has resumed.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
