/*
 * Subclass of ViewBusLineItem that ORMLite maps to its own table, historyViewBusLineItem; it adds
 * no fields of its own.
 */
package com.galtatix.yidaobus.model;

import com.amap.api.services.busline.BusLineItem;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = HistoryViewBusLineItem.TABLE_NAME)
public class HistoryViewBusLineItem extends ViewBusLineItem {
	public static final String TABLE_NAME = "historyViewBusLineItem";

	/**
	 * ORMLite builds rows it reads through a no-argument constructor. This one is package-private.
	 */
	HistoryViewBusLineItem() {

	}

	public HistoryViewBusLineItem(BusLineItem item, String cityName) {
		super(item, cityName);

	}

}
