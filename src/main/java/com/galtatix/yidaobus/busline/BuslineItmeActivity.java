package com.galtatix.yidaobus.busline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.BusLineItmeAdapter;

import java.util.List;

/**
 * Shows one bus line's stops along with its number, the text between its parentheses, its
 * first and last times and its fare.
 */
public class BuslineItmeActivity extends ActBaseActivity {

	private ListView listView;
	List<String> items;
	BusLineItmeAdapter busLineItmeAdapter;
	private TextView businfoz;
	private String businfozs;
	private TextView businfof;
	private String businfofs;
	private TextView busdate;
	private String busdates;
	private TextView busprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buslineitmeactivity);
		Intent intent = getIntent();
		initTitle();
		// Needs the "list" extra. With no extras at all, getExtras() returns null and this line
		// throws.
		items = intent.getExtras().getStringArrayList("list");
		// Keys must match those put by BuslineActivity: busnum, busms, bustime and busprice.
		businfozs = intent.getStringExtra("busnum");
		businfofs = intent.getStringExtra("busms");
		busdates = intent.getStringExtra("bustime");
		businfoz = (TextView) findViewById(R.id.businfoz);
		businfof = (TextView) findViewById(R.id.businfof);
		busdate = (TextView) findViewById(R.id.busdate);
		businfoz.setText(businfozs);
		businfof.setText(businfofs);
		busdate.setText(busdates);
		busprice = (TextView) findViewById(R.id.busprice);
		busprice.setText(intent.getStringExtra("busprice"));
		listView = (ListView) findViewById(R.id.buslinritme_listview);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		busLineItmeAdapter = new BusLineItmeAdapter(this, items);
		listView.setAdapter(busLineItmeAdapter);
		busLineItmeAdapter.notifyDataSetChanged();
	}

}
