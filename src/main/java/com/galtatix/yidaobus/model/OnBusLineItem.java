/*
 * Subclass of ViewBusLineItem that ORMLite maps to its own table, onbuslineItem; it adds no fields
 * of its own.
 */
package com.galtatix.yidaobus.model;

import com.amap.api.services.busline.BusLineItem;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = OnBusLineItem.TABLE_NAME)
public class OnBusLineItem extends ViewBusLineItem {

	public static final String TABLE_NAME = "onbuslineItem";

	public OnBusLineItem(BusLineItem item, String cityName) {
		super(item, cityName);
	}

	/**
	 * Public no-argument constructor that ORMLite uses to create instances when reading rows.
	 */
	public OnBusLineItem() {
		super();
	}

}
