/*
 * Lists the stations saved for arrival alerts and lets the user switch each alert on or off or
 * delete the station. Stations load once from NotifyStationOpen in onCreate, and toggles and
 * deletes write back through it. BusArrivedService starts when an alert is switched on; it stops
 * through setServiceStatus once no station in the adapter still has one, and directly when the
 * list becomes empty. Toggling works only if the alarm clock setting read at creation is on;
 * otherwise a notice dialog appears.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.NotifyedStationsAdapter;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.db2.NotifyStationDaoService;
import com.galtatix.yidaobus.db2.NotifyStationOpen;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.service.BusArrivedService;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.DialogUtil;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.view.ListViewCompat;

import java.util.List;

//提醒站点
public class NotifyStationActivity extends BaseActivity implements NotifyedStationsAdapter.OnStatusBtnClickLitener,
        AdapterView.OnItemClickListener {
    private Context mContext;
    private List<BusLineStationItem> stations;
    private NotifyedStationsAdapter adapter;
    private ListViewCompat stationlstView;
    private DatabaseHelper databaseHelper;
    private TextView emptytxtView; // 没有站点时显示

    Dialog dialog;
    private NotifyStationOpen notifyStationOpen;
    private NotifyStationDaoService mNotifyStationDaoService;

    // 是否闹钟已经开启了
    private boolean isLockOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.alarm_station_list, BaseTitleBarActivity.TitleType.Normal);
        mContext = this;
        // Read once here, so a change to the setting while this screen is open is not seen until
        // the activity is created again.
        isLockOpen = ShareprefUtils.getInstance(this).isAlarmClockOpen();
        stationlstView = (ListViewCompat) findViewById(android.R.id.list);
        emptytxtView = (TextView) findViewById(android.R.id.empty);
        stationlstView.setOnItemClickListener(this);
        tv_title.setText(getResources().getString(R.string.my_station_clock));
        notifyStationOpen = NotifyStationOpen.getInstance(mContext);
        stations = notifyStationOpen.getAllNotifyStations();
        // With no stations only the empty text shows and no adapter is built, so adapter stays
        // null; onDestroy checks for that.
        if (stations == null || stations.size() == 0) {
            emptytxtView.setVisibility(View.VISIBLE);
            stationlstView.setVisibility(View.GONE);
        } else {
            stationlstView.setVisibility(View.VISIBLE);
            emptytxtView.setVisibility(View.GONE);
            adapter = new NotifyedStationsAdapter(mContext, stationlstView, callBack, this, stations);
            stationlstView.setAdapter(adapter);
            // Single choice lets the dissmis callback uncheck the row whose popup has closed.
            stationlstView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        stationlstView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNotifyStationDaoService != null) {
            mNotifyStationDaoService.release();
        }
        if (adapter != null) adapter.destoryPop();
        notifyStationOpen.release();
    }

    DropBaseAdapter.DropBaseAdapterCallBack callBack = new DropBaseAdapter.DropBaseAdapterCallBack() {
        @Override
        public void itemOnclick(int position) {

        }

        /**
         * pop 点击后要dis
         */
        @Override
        public void dissmis(int position) {
            // Clears the checked mark left on the row that opened the popup, then redraws the
            // list.
            stationlstView.setItemChecked(position, false);
            adapter.notifyDataSetChanged();
        }

        /**
         * 删除点击
         */
        @Override
        public void delOnclick(int position) {
            // The item is taken from stations by position, removed from the adapter, then deleted
            // from the database. The adapter's remaining count then decides between the empty view
            // with the service stopped and the list view.
            BusLineStationItem item = stations.get(position);
            adapter.removeItem(item);
            item.getBusLineId();
            notifyStationOpen = NotifyStationOpen.getInstance(mContext);
            notifyStationOpen.deleteNotifyStation(item);
            int count = adapter.getCount();
            if (count == 0) {
                emptytxtView.setVisibility(View.VISIBLE);
                stationlstView.setVisibility(View.GONE);
                stopService(new Intent(mContext, BusArrivedService.class));
            } else {
                stationlstView.setVisibility(View.VISIBLE);
                emptytxtView.setVisibility(View.GONE);
                // The service stops too when no station left has notify set.
                setServiceStatus();
            }
        }
    };

    /**
     * 闹铃开关事件
     */
    @Override
    public void onClick(BusLineStationItem busStationItem) {
        // Switching an alert on always starts the service. Switching it off calls
        // setServiceStatus, which stops the service only if no other station still has notify set.
        if (isLockOpen) {
            if (busStationItem.isNotify()) {
                busStationItem.setNotify(false);
                setServiceStatus();
            } else {
                busStationItem.setNotify(true);
                startService(new Intent(mContext, BusArrivedService.class));
            }
            // The new notify state is saved before the list is redrawn, so the database and the UI
            // match. The shared instance is fetched again: a stopped BusArrivedService releases it.
            notifyStationOpen = NotifyStationOpen.getInstance(mContext);
            notifyStationOpen.updateNotifyItem(busStationItem);
            adapter.notifyDataSetChanged();
        } else {// 闹钟没有开启
            DialogUtil.showNoticeDialog(mContext, R.string.notify_close_msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    /**
     * 根据闹钟站的状态 确定是否开启服务
     */
    private void setServiceStatus() {
        // Scans every row in the adapter, and one station with notify set keeps the service
        // running. For example, rows with notify false, true, false leave it on, while all false
        // stops it. This method never starts the service.
        boolean isOpen = false;
        List<BusLineStationItem> datas = adapter.getDatas();
        for (BusLineStationItem it : datas) {
            if (it.isNotify()) {
                isOpen = true;
            }
        }
        if (!isOpen) {
            stopService(new Intent(mContext, BusArrivedService.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
