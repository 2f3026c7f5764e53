/*
 * Holds one city's names, codes and coordinates, and builds a map of such entries from a JSON
 * array of city objects. The map is keyed by each object's position in the array.
 */
package com.galtatix.yidaobus.selectcity;

import android.text.TextUtils;

import com.galtatix.yidaobus.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市实体类
 */
public class CityEntry implements Serializable {
	private static final String TAG = CityEntry.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	private String shortName;//缩写
	private String enName;//拼音
	private String name;  //城市名称
	private String code;  //城市编码
	private String telCode;  //城市电话区号
	private String region_code;//城市区域码
	private double position_lng;//所处经度
	private double position_lat;//所处纬度

	/**
	 * Returns null for a null or empty string, not an empty map. If a JSONException stops the
	 * loop, the entries parsed before it are still returned.
	 */
	public static Map<String,CityEntry> parserJSONObject(String citySourceStr) {

		Map<String,CityEntry> cityList = null;
		if (TextUtils.isEmpty(citySourceStr)) {
			return cityList;
		}
		// The map is created before parsing, so input that is not a JSON array yields an empty map
		// rather than null.
		try {
			cityList = new HashMap<>();
			JSONArray cityArray = new JSONArray(citySourceStr);

			int len = cityArray.length();

			for (int i=0; i<len; i++) {
				JSONObject obj = cityArray.getJSONObject(i);
				String sName = null;
				// isNull is true both for a missing key and for an explicit JSON null, and either
				// case becomes an empty string.
				if (obj.isNull("short")) {
					sName = "";
				} else {
					sName = obj.getString("short");
				}

				String eName = null;
				if (obj.isNull("en")) {
					eName = "";
				} else {
					eName = obj.getString("en");
				}

				String nName = null;
				if (obj.isNull("cn")) {
					nName = "";
				} else {
					nName = obj.getString("cn");
				}
				String strCode = null;
				if (obj.isNull("code")) {
					strCode = "";
				} else {
					strCode = obj.getString("code");
				}

				String telCode = null;
				if (obj.isNull("tel_code")) {
					telCode = "";
				} else {
					telCode = obj.getString("tel_code");
				}

				// A missing or null coordinate becomes 0, so 0 cannot be told apart from a real 0
				// degrees.
				double lng = 0;
				if (obj.isNull("lng")) {
					lng = 0;
				} else {
					lng = obj.getDouble("lng");
				}

				double lat = 0;
				if (obj.isNull("lat")) {
					lat = 0;
				} else {
					lat = obj.getDouble("lat");
				}

				CityEntry city = new CityEntry();
				city.setShortName(sName);
				city.setEnName(eName);
				city.setName(nName);
				city.setCode(strCode);
				// Prepends a leading zero. For example, tel_code "10" is stored as "010", and a
				// missing tel_code is stored as "0".
				city.setTelCode("0" + telCode);
				city.setPosition_lng(lng);
				city.setPosition_lat(lat);

				// Keys are the array indexes as strings ("0", "1", ...), so a later lookup by city
				// name has to scan the values.
				cityList.put(i+"", city);
			}

		}catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, e.getMessage());

		}

		return cityList;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRegion_code() {
		return region_code;
	}

	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}

	public double getPosition_lng() {
		return position_lng;
	}

	public void setPosition_lng(double position_lng) {
		this.position_lng = position_lng;
	}

	public double getPosition_lat() {
		return position_lat;
	}

	public void setPosition_lat(double position_lat) {
		this.position_lat = position_lat;
	}

	public String getTelCode() {
		return telCode;
	}

	public void setTelCode(String telCode) {
		this.telCode = telCode;
	}
}
