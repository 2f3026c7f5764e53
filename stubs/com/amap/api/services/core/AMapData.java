/*
 * Stand-in for AMap's servers (高德 search, route and location services): not an SDK class. It
 * reads the data file once (assets/amap_data.json, or the file named by the system property
 * "amap.data") and answers the searches of the stand-in SDK classes from it. Plain Java over
 * org.json, so the search and route logic runs without Android.
 */
package com.amap.api.services.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMapData {

	/** 设置: 系统属性, 指向另一个数据文件 */
	public static final String PROPERTY = "amap.data";
	public static final String ASSET = "amap_data.json";
	/** 数据文件读不到时各搜索回调的错误码(SDK 的网络错误码) */
	public static final int ERROR_DATA = 27;
	/** 定位时离城市中心最远的距离(米) */
	static final double CITY_RADIUS = 100000;
	/** 换乘方案中起终点到车站的最远步行距离(米) */
	static final double WALK_RADIUS = 1000;
	/** 最多给出的换乘方案数 */
	static final int MAX_PLANS = 10;
	/** 速度: 米/秒 */
	static final double WALK_SPEED = 1.2;
	static final double BUS_SPEED = 20 / 3.6;
	static final double SUBWAY_SPEED = 35 / 3.6;
	public static final String SUBWAY = "地铁";
	public static final String STATION_TYPE = "公交车站";

	private static AMapData sData;
	private static String sSource;
	private static Handler sMainHandler;

	public final List<City> cities = new ArrayList<City>();
	public final List<Line> lines = new ArrayList<Line>();
	public final List<Station> stations = new ArrayList<Station>();
	public final List<Place> places = new ArrayList<Place>();

	public static class District {
		public String name;
		public double lat, lon;
	}

	public static class City {
		public String name, province, citycode, adcode;
		public double lat, lon;
		public final List<District> districts = new ArrayList<District>();
	}

	public static class Station {
		public String id, name, citycode;
		public double lat, lon;
		/** 经过本站的线路, 数据文件中的顺序 */
		public final List<Line> lines = new ArrayList<Line>();
	}

	public static class Line {
		public String id, name, type, citycode, first, last;
		public float basicPrice, totalPrice;
		public final List<Station> stations = new ArrayList<Station>();

		/** 括号前的线路名, 如 "1路(甲-乙)" 得 "1路" */
		public String baseName() {
			int i = name.indexOf('(');
			return i == -1 ? name : name.substring(0, i);
		}

		public boolean isSubway() {
			return SUBWAY.equals(type);
		}

		double speed() {
			return isSubway() ? SUBWAY_SPEED : BUS_SPEED;
		}

		/** 站 from 到站 to(下标)沿线的距离 */
		public double distance(int from, int to) {
			double d = 0;
			for (int i = from; i < to; i++) {
				Station a = stations.get(i), b = stations.get(i + 1);
				d += AMapData.distance(a.lat, a.lon, b.lat, b.lon);
			}
			return d;
		}
	}

	public static class Place {
		public String id, name, type, citycode, address;
		public double lat, lon;
	}

	/** 一段乘车: 在 line 的第 board 站上车, 第 alight 站下车, 上车前步行 walk 米 */
	public static class Leg {
		public Line line;
		public int board, alight;
		public double walk, ride;
		public long rideSeconds;
	}

	/** 一个换乘方案 */
	public static class Plan {
		public final List<Leg> legs = new ArrayList<Leg>();
		/** 最后下车后步行到终点的距离 */
		public double finalWalk;

		public double walkDistance() {
			double d = finalWalk;
			for (Leg l : legs) {
				d += l.walk;
			}
			return d;
		}

		public double busDistance() {
			double d = 0;
			for (Leg l : legs) {
				d += l.ride;
			}
			return d;
		}

		public long duration() {
			long s = walkSeconds(walkDistance());
			for (Leg l : legs) {
				s += l.rideSeconds;
			}
			return s;
		}

		String key() {
			StringBuilder sb = new StringBuilder();
			for (Leg l : legs) {
				sb.append(l.line.id).append('>');
			}
			return sb.toString();
		}
	}

	/**
	 * 取数据: 第一次使用时读入, 之后沿用; 设置(系统属性)换了文件就重新读。读不到返回 null,
	 * 调用者以错误码 27 回调。
	 */
	public static synchronized AMapData get(Context context) {
		String path = System.getProperty(PROPERTY);
		boolean fromFile = path != null && path.length() > 0;
		String source = fromFile ? path : "asset:" + ASSET;
		if (sData != null && source.equals(sSource)) {
			return sData;
		}
		sData = null;
		sSource = null;
		try {
			InputStream in = fromFile ? new FileInputStream(path) : context.getAssets().open(ASSET);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				sData = parse(new String(out.toByteArray(), "UTF-8"));
				sSource = source;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
		return sData;
	}

	/** 回调送到主线程 */
	public static void post(Runnable r) {
		synchronized (AMapData.class) {
			if (sMainHandler == null) {
				sMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		sMainHandler.post(r);
	}

	/** 第 number 页(从 0 起), 每页 size 条(0 为默认的 10) */
	public static <T> List<T> page(List<T> all, int size, int number) {
		if (size <= 0) {
			size = 10;
		}
		int from = Math.max(0, number) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	public static int pageCount(int total, int size) {
		if (size <= 0) {
			size = 10;
		}
		return (total + size - 1) / size;
	}

	public static AMapData parse(String json) throws JSONException {
		AMapData data = new AMapData();
		JSONObject root = new JSONObject(json);
		JSONArray cities = root.optJSONArray("cities");
		for (int i = 0; cities != null && i < cities.length(); i++) {
			JSONObject o = cities.getJSONObject(i);
			City c = new City();
			c.name = o.getString("name");
			c.province = o.optString("province", c.name);
			c.citycode = o.optString("citycode");
			c.adcode = o.optString("adcode");
			c.lat = o.getDouble("lat");
			c.lon = o.getDouble("lon");
			JSONArray ds = o.optJSONArray("districts");
			for (int j = 0; ds != null && j < ds.length(); j++) {
				JSONObject d = ds.getJSONObject(j);
				District district = new District();
				district.name = d.getString("name");
				district.lat = d.getDouble("lat");
				district.lon = d.getDouble("lon");
				c.districts.add(district);
			}
			data.cities.add(c);
		}
		Map<String, Station> stationsById = new LinkedHashMap<String, Station>();
		JSONArray lines = root.optJSONArray("lines");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject o = lines.getJSONObject(i);
			Line l = new Line();
			l.id = o.getString("id");
			l.name = o.getString("name");
			l.type = o.optString("type", "公交");
			l.citycode = o.optString("city");
			l.first = o.optString("first", null);
			l.last = o.optString("last", null);
			l.basicPrice = (float) o.optDouble("basic_price", 0);
			l.totalPrice = (float) o.optDouble("total_price", 0);
			JSONArray ss = o.getJSONArray("stations");
			for (int j = 0; j < ss.length(); j++) {
				JSONObject so = ss.getJSONObject(j);
				String id = so.getString("id");
				Station s = stationsById.get(id);
				if (s == null) {
					s = new Station();
					s.id = id;
					s.name = so.getString("name");
					s.lat = so.getDouble("lat");
					s.lon = so.getDouble("lon");
					s.citycode = l.citycode;
					stationsById.put(id, s);
				}
				l.stations.add(s);
				if (!s.lines.contains(l)) {
					s.lines.add(l);
				}
			}
			data.lines.add(l);
		}
		data.stations.addAll(stationsById.values());
		JSONArray places = root.optJSONArray("places");
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject o = places.getJSONObject(i);
			Place p = new Place();
			p.id = o.getString("id");
			p.name = o.getString("name");
			p.type = o.optString("type");
			p.citycode = o.optString("city");
			p.address = o.optString("address");
			p.lat = o.getDouble("lat");
			p.lon = o.getDouble("lon");
			data.places.add(p);
		}
		return data;
	}

	/** 两点间的球面距离(米) */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---------------------------------------------------------------- 城市

	/**
	 * 按调用者给的城市(名称如 "北京"/"北京市", 城市编码如 "010"/"10", 或 adcode)找城市;
	 * 空串或认不出的城市返回 null, 即不按城市过滤。
	 */
	public City findCity(String city) {
		if (city == null || city.trim().length() == 0) {
			return null;
		}
		String arg = city.trim();
		boolean numeric = arg.matches("\\d+");
		for (City c : cities) {
			if (numeric) {
				if (stripZeros(arg).equals(stripZeros(c.citycode)) || arg.equals(c.adcode)) {
					return c;
				}
			} else if (c.name.equals(arg) || c.name.contains(arg) || arg.contains(c.name)) {
				return c;
			}
		}
		return null;
	}

	private static String stripZeros(String s) {
		int i = 0;
		while (i < s.length() - 1 && s.charAt(i) == '0') {
			i++;
		}
		return s.substring(i);
	}

	private static boolean inCity(City city, String citycode) {
		return city == null || city.citycode.equals(citycode);
	}

	/** 离 (lat, lon) 最近且在 100 公里内的城市, 没有返回 null */
	public City nearestCity(double lat, double lon) {
		City best = null;
		double bestD = CITY_RADIUS;
		for (City c : cities) {
			double d = distance(lat, lon, c.lat, c.lon);
			if (d <= bestD) {
				best = c;
				bestD = d;
			}
		}
		return best;
	}

	/** 城市中离 (lat, lon) 最近的区, 没有区时返回空串 */
	public String nearestDistrict(City city, double lat, double lon) {
		String best = "";
		double bestD = Double.MAX_VALUE;
		for (District d : city.districts) {
			double dd = distance(lat, lon, d.lat, d.lon);
			if (dd < bestD) {
				best = d.name;
				bestD = dd;
			}
		}
		return best;
	}

	/** 1 公里内最近的地点或车站的名称, 用于定位描述; 没有返回 null */
	public String nearestName(double lat, double lon) {
		String best = null;
		double bestD = 1000;
		for (Place p : places) {
			double d = distance(lat, lon, p.lat, p.lon);
			if (d <= bestD) {
				best = p.name;
				bestD = d;
			}
		}
		for (Station s : stations) {
			double d = distance(lat, lon, s.lat, s.lon);
			if (d <= bestD) {
				best = s.name;
				bestD = d;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- 线路与站点

	/** 按线路 id 找一条线, 或按名称找名称中含 query 的线(括号前的名称与 query 相同的排在前面) */
	public List<Line> findLines(String query, boolean byId, String city) {
		City c = findCity(city);
		String q = query == null ? "" : query.trim();
		List<Line> exact = new ArrayList<Line>();
		List<Line> others = new ArrayList<Line>();
		if (q.length() == 0) {
			return exact;
		}
		for (Line l : lines) {
			if (!inCity(c, l.citycode)) {
				continue;
			}
			if (byId) {
				if (l.id.equals(q)) {
					exact.add(l);
				}
			} else if (l.baseName().equals(q) || l.name.equals(q)) {
				exact.add(l);
			} else if (l.name.contains(q)) {
				others.add(l);
			}
		}
		exact.addAll(others);
		return exact;
	}

	/** 名称中含 name 的车站, 同名的排在前面 */
	public List<Station> findStations(String name, String city) {
		City c = findCity(city);
		String q = name == null ? "" : name.trim();
		List<Station> exact = new ArrayList<Station>();
		List<Station> others = new ArrayList<Station>();
		if (q.length() == 0) {
			return exact;
		}
		for (Station s : stations) {
			if (!inCity(c, s.citycode)) {
				continue;
			}
			if (s.name.equals(q)) {
				exact.add(s);
			} else if (s.name.contains(q)) {
				others.add(s);
			}
		}
		exact.addAll(others);
		return exact;
	}

	/** 车站所经线路的名称(括号前), 去重后以 ";" 连接 */
	public static String lineNames(Station s) {
		StringBuilder sb = new StringBuilder();
		List<String> seen = new ArrayList<String>();
		for (Line l : s.lines) {
			String n = l.baseName();
			if (!seen.contains(n)) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(n);
				seen.add(n);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 地点

	/** 类型条件 "公交|公交站|公交车站" 中任一项与 type 相互包含即符合; 条件为空时都符合 */
	private static boolean typeMatches(String types, String type) {
		if (types == null || types.trim().length() == 0) {
			return true;
		}
		for (String t : types.split("\\|")) {
			t = t.trim();
			if (t.length() > 0 && (type.contains(t) || t.contains(type))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 搜地点(含车站): 名称含 keyword(空则不限), 类型符合 types; center 不为 null 时只要
	 * radius 米以内的, 并记下距离, sortByDistance 时近的在前。
	 */
	public List<PoiItem> findPois(String keyword, String types, String city, LatLonPoint center,
			int radius, boolean sortByDistance) {
		City c = findCity(city);
		String q = keyword == null ? "" : keyword.trim();
		List<PoiItem> result = new ArrayList<PoiItem>();
		if (q.length() == 0 && center == null) {
			return result;
		}
		for (Station s : stations) {
			if (inCity(c, s.citycode) && typeMatches(types, STATION_TYPE) && s.name.contains(q)) {
				PoiItem item = new PoiItem(s.id, new LatLonPoint(s.lat, s.lon), s.name + "(公交站)",
						lineNames(s));
				item.cityCode = s.citycode;
				add(result, item, center, radius);
			}
		}
		for (Place p : places) {
			if (inCity(c, p.citycode) && typeMatches(types, p.type) && p.name.contains(q)) {
				PoiItem item = new PoiItem(p.id, new LatLonPoint(p.lat, p.lon), p.name, p.address);
				item.cityCode = p.citycode;
				add(result, item, center, radius);
			}
		}
		if (center != null && sortByDistance) {
			Collections.sort(result, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return a.distance - b.distance;
				}
			});
		}
		return result;
	}

	private static void add(List<PoiItem> result, PoiItem item, LatLonPoint center, int radius) {
		if (center == null) {
			result.add(item);
			return;
		}
		LatLonPoint p = item.getLatLonPoint();
		double d = distance(center.getLatitude(), center.getLongitude(), p.getLatitude(), p.getLongitude());
		if (d <= radius) {
			item.distance = (int) Math.round(d);
			result.add(item);
		}
	}

	/** 输入提示: 名称含 keyword 的地点和车站名, 去重 */
	public List<String> tips(String keyword, String city) {
		City c = findCity(city);
		List<String> names = new ArrayList<String>();
		for (Place p : places) {
			if (inCity(c, p.citycode) && p.name.contains(keyword) && !names.contains(p.name)) {
				names.add(p.name);
			}
		}
		for (Station s : stations) {
			if (inCity(c, s.citycode) && s.name.contains(keyword) && !names.contains(s.name)) {
				names.add(s.name);
			}
		}
		return names;
	}

	// ---------------------------------------------------------------- 公交换乘

	/**
	 * 从 (fromLat, fromLon) 到 (toLat, toLon) 的公交方案: 步行到起点附近的车站, 乘一条线,
	 * 或在共用的车站换乘一次乘第二条线, 下车后步行到终点。每种线路组合留最快的一个,
	 * 按 mode 排序: 0 最快, 2 最少换乘, 3 最少步行, 5 不坐地铁(其余按最快), 最多 10 个。
	 */
	public List<Plan> busRoutes(double fromLat, double fromLon, double toLat, double toLon,
			final int mode, String city) {
		City c = findCity(city);
		Map<Station, Double> nearFrom = new LinkedHashMap<Station, Double>();
		Map<Station, Double> nearTo = new LinkedHashMap<Station, Double>();
		for (Station s : stations) {
			if (!inCity(c, s.citycode)) {
				continue;
			}
			double df = distance(fromLat, fromLon, s.lat, s.lon);
			if (df <= WALK_RADIUS) {
				nearFrom.put(s, df);
			}
			double dt = distance(toLat, toLon, s.lat, s.lon);
			if (dt <= WALK_RADIUS) {
				nearTo.put(s, dt);
			}
		}
		List<Line> usable = new ArrayList<Line>();
		for (Line l : lines) {
			if (inCity(c, l.citycode) && !(mode == 5 && l.isSubway())) {
				usable.add(l);
			}
		}
		Map<String, Plan> best = new LinkedHashMap<String, Plan>();
		for (Line l1 : usable) {
			for (int i = 0; i < l1.stations.size(); i++) {
				Double walk1 = nearFrom.get(l1.stations.get(i));
				if (walk1 == null) {
					continue;
				}
				for (int k = i + 1; k < l1.stations.size(); k++) {
					Station at = l1.stations.get(k);
					Double walk2 = nearTo.get(at);
					if (walk2 != null) {
						Plan p = new Plan();
						p.legs.add(leg(l1, i, k, walk1));
						p.finalWalk = walk2;
						keep(best, p);
					}
					// 在 at 站换乘另一条线(不是同一线路的另一方向)
					for (Line l2 : usable) {
						if (l2 == l1 || l2.baseName().equals(l1.baseName())) {
							continue;
						}
						int m = l2.stations.indexOf(at);
						if (m == -1) {
							continue;
						}
						for (int j = m + 1; j < l2.stations.size(); j++) {
							Double walk3 = nearTo.get(l2.stations.get(j));
							if (walk3 != null) {
								Plan p = new Plan();
								p.legs.add(leg(l1, i, k, walk1));
								p.legs.add(leg(l2, m, j, 0));
								p.finalWalk = walk3;
								keep(best, p);
							}
						}
					}
				}
			}
		}
		List<Plan> plans = new ArrayList<Plan>(best.values());
		Collections.sort(plans, new Comparator<Plan>() {
			@Override
			public int compare(Plan a, Plan b) {
				int r = 0;
				if (mode == 2) {
					r = a.legs.size() - b.legs.size();
				} else if (mode == 3) {
					r = Double.compare(a.walkDistance(), b.walkDistance());
				}
				if (r == 0) {
					r = Long.compare(a.duration(), b.duration());
				}
				return r;
			}
		});
		return plans.size() > MAX_PLANS ? new ArrayList<Plan>(plans.subList(0, MAX_PLANS)) : plans;
	}

	/** 步行 distance 米的时间(秒) */
	static long walkSeconds(double distance) {
		return Math.round(distance / WALK_SPEED);
	}

	private static Leg leg(Line line, int board, int alight, double walk) {
		Leg leg = new Leg();
		leg.line = line;
		leg.board = board;
		leg.alight = alight;
		leg.walk = walk;
		leg.ride = line.distance(board, alight);
		leg.rideSeconds = Math.round(leg.ride / line.speed());
		return leg;
	}

	private static void keep(Map<String, Plan> best, Plan p) {
		Plan old = best.get(p.key());
		if (old == null || p.duration() < old.duration()) {
			best.put(p.key(), p);
		}
	}
}
