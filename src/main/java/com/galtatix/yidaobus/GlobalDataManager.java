/*
 * Keeps one app-wide list of notifying-station items in a singleton that the holder class creates
 * on first use. The getter creates an empty list when none exists, so it never returns null. clear
 * empties the list in place and then drops it, so the next get starts a new one.
 */
package com.galtatix.yidaobus;

import com.galtatix.yidaobus.model.NotifyingStationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据管理
 *
 */
public class GlobalDataManager {
    private List<NotifyingStationItem> notifyDetailsItems;

    static class GlobalDataManagerHolder {
        static GlobalDataManager instance = new GlobalDataManager();
    }
    
    public static GlobalDataManager getInstance() {
        return GlobalDataManagerHolder.instance;
    }
    
    private GlobalDataManager(){}
    
    public List<NotifyingStationItem> getNotifyDetailsItems() {
        if (notifyDetailsItems == null) {
            notifyDetailsItems = new ArrayList<NotifyingStationItem>();
        }
        return notifyDetailsItems;
    }

    public void setNotifyDetailsItems(List<NotifyingStationItem> notifyDetailsItems) {
        this.notifyDetailsItems = notifyDetailsItems;
    }
    
    public void clear() {
        if (notifyDetailsItems != null) {
            // Anyone still holding the old list reference sees it emptied as well.
            notifyDetailsItems.clear();
        }
        notifyDetailsItems = null;
    }
    
}
