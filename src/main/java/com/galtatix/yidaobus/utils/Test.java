/*
 * Builds ten sample NotifyingStationItem entries, each stamped with the current time and distance
 * 300, and marks only the fifth entry, at index 4, as past.
 */
package com.galtatix.yidaobus.utils;

import com.galtatix.yidaobus.model.NotifyingStationItem;

import java.util.ArrayList;
import java.util.List;

public class Test {

    public List<NotifyingStationItem> getNotifyingStations() {

        List<NotifyingStationItem> datas = new ArrayList<NotifyingStationItem>();
        for (int i = 0; i < 10; i++) {
            NotifyingStationItem item = new NotifyingStationItem();
            item.setCreateTime(System.currentTimeMillis());
            item.setDistance(300);
            if (i == 4) {
                item.setPast(true);
            } else {
                item.setPast(false);
            }
            datas.add(item);
        }
        return datas;
    }


}
