/*
 * Shows a searchable, grouped city list. It has fixed rows for the current and located cities,
 * four hot cities, and then the application's cities, plus a side letter bar that jumps to groups.
 * onCreate builds static parallel arrays (names, short names, group labels) that the adapter's
 * filter also reads, and an ItemData list that supplies section headers by the same positions.
 * Choosing a city makes it the application's current city, then opens MainActivity or returns
 * RESULT_OK depending on the "setting_city" extra. Tapping the located row while no location is
 * known starts locating, and update() receives the result as an Observer.
 */
package com.galtatix.yidaobus.selectcity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.LocationManager;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.ui.activity.MainActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SelectCityActivity extends BaseActivity implements
		AlphaView.OnAlphaChangedListener, View.OnClickListener,
		AdapterView.OnItemClickListener, Observer {
	public static final int RESULTCODE = 110;
	/**
	 * Shared with CitySelectListAdapter's filter. onCreate replaces these arrays, so their initial
	 * values hold only until then.
	 */
	public static String[] cityNames = { "", "北京", "上海", "广州", "深圳" };
	public static String[] cityShortNames = { "BJ", "SH", "GZ", "SZ" };
	public static String[] cityAlphas = { "BJ", "SH", "GZ", "SZ" };
	public static String[] cityEnName = { "BJ", "SH", "GZ", "SZ" };
	private ListView listView;
	private AlphaView alphaView;
	private TextView overlay;
	private TextView emptyView;
	private OverlayThread overlayThread;
	private HashMap<String, Integer> alphaIndexer;
	private CitySelectListAdapter<?> adapter;
	private WindowManager windowManager;
	private List<ItemData> list;
	private static String mCurrentCity;
	private static String mLocationedCity;
	private EditText editText;
	private Context mContext;

	private final String TAG = "SelectCityActivity";
	private Map<String,CityEntry> cityList;

	/**
	 * Defaults kept index-parallel. adapterCityContent replaces all three when the application has
	 * a non-empty city list.
	 */
	private String[] data_cityName = { "北京", "上海", "广州", "深圳" };
	private String[] data_cityShortName = { "BJ", "SH", "GZ", "SZ" };
	private String[] data_cityEnName = { "beijing", "shanghai", "guangzhou",
			"shenzhen" };

	/**
	 * -1 when no extra is given. 1 opens MainActivity after a choice, and 100 sets RESULT_OK
	 * before finishing.
	 */
	private int comingCode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_main,
				BaseTitleBarActivity.TitleType.Normal);
		setTitleTxt("城市列表");
		mContext = this;
		// Read first because these names fill rows 0 and 1 of every array built below.
		mLocationedCity = getLocationCityName(mContext);
		mCurrentCity = getCurrentCityName(mContext);
		Intent intent = getIntent();
		if(intent != null) {
			comingCode = intent.getIntExtra("setting_city", -1);
		}
		// Must run before the clones below, so that the arrays come from the application's city
		// list and not the defaults.
		adapterCityContent();

		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		cityNames = data_cityName.clone();
		cityShortNames = data_cityShortName.clone();
		cityEnName = data_cityEnName.clone();

		// Row 0 holds short names, row 1 Chinese names and row 2 English names, with each column
		// describing one city.
		String[][] pinhan = new String[3][cityNames.length];
		pinhan[0] = cityShortNames;
		pinhan[1] = cityNames;
		pinhan[2] = cityEnName;
		pinhan = Utils.paixuPinHanByPinyin(pinhan);
		// 前 6 项依次为：当前城市、定位城市和四个热门城市
		String[] cNames = new String[pinhan[0].length+6];
		String[] csNames = new String[pinhan[0].length+6];
		String[] enNames = new String[pinhan[0].length+6];

		cNames[0] = mCurrentCity;
		cNames[1] = mLocationedCity;
		cNames[2] = "北京";
		cNames[3] = "上海";
		cNames[4] = "广州";
		cNames[5] = "深圳";
		csNames[0] = "";
		csNames[1] = "";
		csNames[2] = "BJ";
		csNames[3] = "SH";
		csNames[4] = "GZ";
		csNames[5] = "SZ";
		enNames[0] = "";
		enNames[1] = "";
		enNames[2] = "BJ";
		enNames[3] = "SH";
		enNames[4] = "GZ";
		enNames[5] = "SZ";
		for (int i=0; i<pinhan[0].length; i++) {
			csNames[i+6] = pinhan[0][i];
			cNames[i+6] = pinhan[1][i];
			enNames[i+6] = pinhan[2][i];
		}
		cityShortNames = csNames;
		cityNames = cNames;
		// Cloned, so the group labels written into cityAlphas below leave enNames unchanged.
		cityAlphas = enNames.clone();

		intitWidget();
		initOverlay();

		// Rows 0 and 1 are the current and located city, as cityNames starts with those two cities.
		// After them, the list follows cityNames from index 2.
		list = new ArrayList<ItemData>();

		ItemData currentCityItem = new ItemData();
		currentCityItem.setName(mCurrentCity);
		currentCityItem.setAlpha("当前城市");
		list.add(currentCityItem);

		ItemData locationCityItem = new ItemData();
		locationCityItem.setName(mLocationedCity);
		locationCityItem.setAlpha(getResources().getString(R.string.locationed_city));
		list.add(locationCityItem);

		// Starts at 2 because rows 0 and 1 were added above with their own header labels.
		for (int i = 2; i < cityNames.length; i++) {
			ItemData item = new ItemData();
			item.setName(cityNames[i]);
			// Indexes 2 to 5 of cityNames are the four hot cities. Only these get the "热门" group.
			if (i <= 5) {
				item.setAlpha("热门");
				cityAlphas[i] = "热门";
			} else {
				item.setAlpha(Utils.formatAlpha(cityAlphas[i]));
			}
			list.add(item);
		}
		// alphaIndexer maps each label to the first row where it starts. For example, it maps
		// "当前城市"→0 and "热门"→2, and the first letter group maps to 6. A label that appears again
		// later overwrites its earlier index.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String currentAlpha = list.get(i).getAlpha();
				String previewAlpha;
				if (i - 1 >= 0) {
					previewAlpha = list.get(i - 1).getAlpha();
				} else {
					previewAlpha = " ";
				}
				if (!previewAlpha.equals(currentAlpha)) {
					String alpha = list.get(i).getAlpha();
					alphaIndexer.put(alpha, i);
				}
			}
			setAdapter();
		}
		listView.setOnItemClickListener(this);

		editText = (EditText) findViewById(R.id.city_select_eidt_text);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit refilters. Clearing the text restores the full list through the
				// filter's empty-input branch.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first back press only clears the search text, and the next one leaves the screen.
		String inputContent = editText.getText().toString();
		if(!TextUtils.isEmpty(inputContent)){
			editText.setText("");
		}else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onClickTitleBack(){
		String inputContent = editText.getText().toString();
		if(!TextUtils.isEmpty(inputContent)){
			editText.setText("");
		}else {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
	    // Unregisters this observer from locating that onItemClick may have started.
	    LocationManager.getInstance().quitLocate(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		// The cast holds because the adapter's objects are the city-name strings.
		String clickName = (String) parentView.getItemAtPosition(position);

		// Rows 0 and 1 are special only while unfiltered. During a search those positions hold
		// ordinary matches.
		if(position == 0 && adapter.isInputStrNull()) {
			ToastUtil.shortShow(mContext, clickName);
		} else if(position == 1 && adapter.isInputStrNull()) {
			CityEntry locationCity = BusApplication.getApplication()
					.getLocationCity();
			if(locationCity != null) {
				BusApplication.getApplication()
						.setCurrentCity(locationCity);
				if(comingCode == 1) {
					Intent intent = new Intent(mContext,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else if(comingCode == 100) {
					setResult(RESULT_OK);
				}
				finish();
			} else {
				// The location result arrives later in update(). The screen stays open meanwhile.
				LocationManager.getInstance().locate(this);
			}
		} else {

			// The last matching index wins, and index 0 is used when nothing matches. For example,
			// with data_cityName {"北京","上海"}, tapping "上海" gives 1.
			int selectNameIndex = 0;
			for (int i = 0; i < data_cityName.length; i++) {
				if (clickName.equals(data_cityName[i])) {
					selectNameIndex = i;
				}

			}
			String shortName = data_cityShortName[selectNameIndex];
			String enName = data_cityEnName[selectNameIndex];
			String hanName = data_cityName[selectNameIndex];

			// With comingCode 1, MainActivity starts. finish() at the end of this branch also
			// closes this screen for the other codes.
			if(comingCode == 1) {
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			} else if(comingCode == 100) {
				setResult(RESULT_OK);
			}

			// Finds tel and area codes by Chinese name in the application's list. Both stay "" if
			// no entry matches.
			Set<Map.Entry<String, CityEntry>> entrys = cityList.entrySet();
			Iterator<Map.Entry<String, CityEntry>> iterator = entrys.iterator();
			CityEntry city = null;
			String telCode = "";
			String code = "";
			while (iterator.hasNext()) {
				Map.Entry<String,CityEntry> entry = iterator.next();
				city = entry.getValue();
				if(city.getName().equals(hanName)){
					telCode = city.getTelCode();
					code = city.getCode();
					break;
				}
			}

			// A fresh entry built from the parallel arrays. It carries no coordinates, so they
			// stay 0.
			city = new CityEntry();
			city.setEnName(enName);
			city.setName(hanName);
			city.setShortName(shortName);
			city.setTelCode(telCode);
			city.setCode(code);
			BusApplication.getApplication().setCurrentCity(city);

			cityShortNames[0] = shortName;
			setAdapter();
			AlphaView.setVisible(true);
			Logger.d(TAG, "---selectNameIndex=" + selectNameIndex
					+ ",clickName=" + clickName);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		try {
			// removeViewImmediate throws if the overlay is not attached. The catch keeps onStop
			// from crashing in that case.
			windowManager.removeViewImmediate(overlay);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}

	private void intitWidget() {
		listView = (ListView) findViewById(R.id.city_select_list_view);
		alphaView = (AlphaView) findViewById(R.id.city_select_alpha_view);
		emptyView = (TextView) findViewById(R.id.city_select_empty_text);
		alphaView.setOnAlphaChangedListener(this);
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.city_select_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the letter overlay never takes input away from the
		// list or the letter bar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * The first call creates the adapter over cityNames, and later calls only redraw it. setView
	 * runs each time so the filter always has both views.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new CitySelectListAdapter<Object>(this,
					R.layout.city_select_item, list, cityNames);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		adapter.setView(listView, emptyView);
	}

	@Override
	public void OnAlphaChanged(String s, int index) {
		// Blank letters are ignored. Each new letter cancels the pending hide and schedules a new
		// one 700 ms later, so the overlay stays up while the user keeps sliding.
		if (s != null && s.trim().length() > 0) {
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 700);
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Only labels recorded in alphaIndexer move the list. Other letters just show the
			// overlay.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private Handler handler = new Handler();

	@Override
	public void onClick(View v) {

	}

	/**
	 * 从应用中读取城市列表，填充城市名称、缩写和拼音数组
	 */
	private void adapterCityContent() {
		// Array order follows the HashMap's key iteration, not the numeric keys. onCreate sorts
		// the names afterwards.
		cityList = BusApplication.getApplication().getCityList();
		if(cityList != null && cityList.size() >0){
			int len = cityList.size();
			data_cityName = new String[len];
			data_cityShortName = new String[len];
			data_cityEnName = new String[len];
			Set<String> keySet = cityList.keySet();
			Iterator<String> iterator = keySet.iterator();
			int i=0;
			while (iterator.hasNext()) {
				String key = iterator.next();
				CityEntry cityEntry = cityList.get(key);
				data_cityName[i] = cityEntry.getName();
				data_cityShortName[i] = cityEntry.getShortName();
				data_cityEnName[i] = cityEntry.getEnName();
				i++;
			}
		}
	}


	/**
	 * Falls back to the locationing_city string when there is no current city or its name is
	 * empty.
	 */
	private static String getCurrentCityName(Context context) {
		CityEntry city = BusApplication.getApplication()
				.getCurrentCity();
		String cityName;
		if(city != null) {
			cityName = city.getName();
			if(TextUtils.isEmpty(cityName)) {
				cityName = context.getResources().getString(R.string.locationing_city);
			}
		} else {
			cityName = context.getResources().getString(R.string.locationing_city);
		}
		return cityName;
	}

	/**
	 * Same fallback as getCurrentCityName, applied to the located city.
	 */
	private static String getLocationCityName(Context context) {
		CityEntry city = BusApplication.getApplication()
				.getLocationCity();
		String cityName;
		if(city != null) {
			cityName = city.getName();
			if(TextUtils.isEmpty(cityName)) {
				cityName = context.getResources().getString(R.string.locationing_city);
			}
		} else {
			cityName = context.getResources().getString(R.string.locationing_city);
		}
		return cityName;
	}

	@Override
	public void update(Observable observable, Object data) {
		LocationManager.getInstance().quitLocate(this);
		if (data != null) {
			AMapLocation aLocation = (AMapLocation) data;
			String cityName = aLocation.getCity();
			Map<String, CityEntry> cityList = BusApplication.getApplication()
					.getCityList();
			Collection<CityEntry> citys = cityList.values();
			for(CityEntry city : citys) {
				if(cityName.contains(city.getName()) ||
						city.getName().contains(cityName)) {
					BusApplication.getApplication()
							.setLocationCity(city);
					// The adapter's unfiltered list is Arrays.asList over this array, so row 1
					// shows the new name once setAdapter redraws.
					cityNames[1] = cityName;
					setAdapter();
					break;
				}
			}
		}
	}


}
