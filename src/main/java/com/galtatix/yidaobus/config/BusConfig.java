/*
 * Picks one set of client credentials, server endpoints and tuning values when the class loads.
 * The static block switches on current_release and fills every non-final public static field, so
 * the first read of any BusConfig field runs the block and sees filled values. Most endpoint
 * fields are URL_BASE plus a fixed path, which is why each branch assigns URL_BASE before them.
 */
package com.galtatix.yidaobus.config;

public class BusConfig {
	/**
	 * 环境选择：RELEASE_TEST 为测试环境，RELEASE_ONLINE 为正式环境
	 */
	
	private static final int RELEASE_TEST = 1;
	private static final int RELEASE_ONLINE = 2;
	/**
	 * Compile-time choice of branch in the static block; with RELEASE_ONLINE only the second case
	 * runs, while RELEASE_TEST gives the test server, logging on and a threshold of 500.
	 */
	private static final int current_release = RELEASE_ONLINE;
	//-------------------------------
	public static boolean IS_PRINT_LOG;

	public static String CLENT_ID; 
	public static String CLENT_SECRET;

	public static String URL_BASE;
	public static String URL_WAITING_BUS;// 候车
	public static String URL_CANCEL_WATING_BUS;// 不乘了，取消候车
	public static String URL_BUS_COMING; //提示车来了
	public static String URL_SLIDE_PIC;
	public static String URL_WAITINGERS_IN_STATION_URL;
	/*** 显示出候车按钮距离公交站的距离*/
	public static int DISTANCE_SHOW_WAITBUS_BTN;
	/**登录*/
	public static String URL_LOGIN_URL;
	/**照片详情*/
	public static String URL_PICTURE_DETAILS;
	/**照片列表*/
	public static String URL_ALL_PICTURE_LIST_URL;
	/**上传图片*/
	public static String URL_UPLOADING_PICTURE_URL;
	/**赞一个*/
	public static String URL_PRAISING;
	/**用户自己的照片列表*/
	public static String URL_USER_PICTURE_LIST_URL;
	/**删除照片*/
	public static String URL_DELETING_PICTURE_URL;
	/**发表评论*/
	public static String URL_COMMENT_URL;
	/*** 意见反馈 */
	public static String URL_FEED_BACK;
	/*** 推送类型*/
	public static String URL_PUSH_TYPE;
	/*** app版本*/
	public static String URL_VERSION;
	
	public static final int currentVersionCode = 1;
	public static final String currentVersionName="v1.1.2";

	public static final int DB_VERSION = 1;

	static {
		// All three branches set the same fields, so code reading BusConfig never sees a field
		// left null whichever branch is chosen.
		switch (current_release) {
		case RELEASE_TEST:
			IS_PRINT_LOG = true;
		    CLENT_ID ="YOUR_TEST_CLIENT_ID";
		    CLENT_SECRET = "YOUR_CLIENT_SECRET";
			URL_BASE = "http://test.bus-api.example/";
			URL_WAITING_BUS = URL_BASE + "api/WaitingBus/waiting";
			URL_CANCEL_WATING_BUS = URL_BASE + "api/WaitingBus/cancel";
			URL_BUS_COMING = URL_BASE + "api/WaitingBus/stop";
			URL_SLIDE_PIC = "http://www.portal.example/cms/page/2014/05/07155703.html";
			URL_WAITINGERS_IN_STATION_URL = URL_BASE + "api/WaitingBus/people";
			DISTANCE_SHOW_WAITBUS_BTN = 500;

			URL_LOGIN_URL = URL_BASE + "api/User/login";
			URL_PICTURE_DETAILS = URL_BASE + "api/PictureList/picture";
			URL_ALL_PICTURE_LIST_URL = URL_BASE + "api/PictureList/all";
			URL_UPLOADING_PICTURE_URL = URL_BASE + "api/Picture/upload";
			URL_PRAISING = URL_BASE + "api/Praise/praise";
			URL_USER_PICTURE_LIST_URL = URL_BASE + "api/PictureList/list";
			URL_DELETING_PICTURE_URL = URL_BASE + "api/Picture/del";
			URL_COMMENT_URL = URL_BASE + "api/Comment/comment";
			URL_FEED_BACK = URL_BASE + "api/Tickling/tickling";
			URL_PUSH_TYPE = URL_BASE + "api/waitingBus/pushType";
			URL_VERSION = URL_BASE + "api/config/config";
			break;
		case RELEASE_ONLINE:
			IS_PRINT_LOG = false;
			// The bus.server system property, if set, replaces the default base; it is read once
			// at class load, so setting it afterwards changes nothing, and it needs its own
			// trailing slash.
			URL_BASE = System.getProperty("bus.server", "http://api.bus.example/");// 设了 bus.server 则指向替身服务器
			CLENT_ID ="YOUR_CLIENT_ID";
		    CLENT_SECRET = "YOUR_CLIENT_SECRET";
		    
			URL_WAITING_BUS = URL_BASE + "api/WaitingBus/waiting";
			URL_CANCEL_WATING_BUS = URL_BASE + "api/WaitingBus/cancel";
			URL_BUS_COMING = URL_BASE + "api/WaitingBus/stop";
			// Checks bus.server again instead of looking at URL_BASE: with no property the slide
			// page is the fixed portal page, otherwise it is slide.html under the overriding
			// server.
			URL_SLIDE_PIC = System.getProperty("bus.server") == null ? "http://www.portal.example/cms/page/2014/05/07155703.html" : URL_BASE + "slide.html";
			URL_WAITINGERS_IN_STATION_URL = URL_BASE + "api/WaitingBus/people";
			// The online threshold of 100 is tighter than the test (500) and fallback (300)
			// branches.
			DISTANCE_SHOW_WAITBUS_BTN = 100;

			URL_LOGIN_URL = URL_BASE + "api/User/login";
			URL_PICTURE_DETAILS = URL_BASE + "api/PictureList/picture";
			URL_ALL_PICTURE_LIST_URL = URL_BASE + "api/PictureList/all";
			URL_UPLOADING_PICTURE_URL = URL_BASE + "api/Picture/upload";
			URL_PRAISING = URL_BASE + "api/Praise/praise";
			URL_USER_PICTURE_LIST_URL = URL_BASE + "api/PictureList/list";
			URL_DELETING_PICTURE_URL = URL_BASE + "api/Picture/del";
			URL_COMMENT_URL = URL_BASE + "api/Comment/comment";
			URL_FEED_BACK = URL_BASE + "api/Tickling/tickling";
			URL_PUSH_TYPE = URL_BASE + "api/waitingBus/pushType";
			URL_VERSION = URL_BASE + "api/config/config";
			break;
		// Reached only if current_release matches neither constant; it uses the test server and a
		// threshold of 300, and reads picture details and the full picture list from api/Picture/
		// rather than api/PictureList/.
		default:
			IS_PRINT_LOG = true;
		    CLENT_ID ="YOUR_TEST_CLIENT_ID";
		    CLENT_SECRET = "YOUR_CLIENT_SECRET";
			URL_BASE = "http://test.bus-api.example/";
			URL_WAITING_BUS = URL_BASE + "api/WaitingBus/waiting";
			URL_CANCEL_WATING_BUS = URL_BASE + "api/WaitingBus/cancel";
			URL_BUS_COMING = URL_BASE + "api/WaitingBus/stop";
			URL_SLIDE_PIC = "http://www.portal.example/cms/page/2014/05/07155703.html";
			URL_WAITINGERS_IN_STATION_URL = URL_BASE + "api/WaitingBus/people";
			DISTANCE_SHOW_WAITBUS_BTN = 300;

			URL_LOGIN_URL = URL_BASE + "api/User/login";
			URL_PICTURE_DETAILS = URL_BASE + "api/Picture/picture";
			URL_ALL_PICTURE_LIST_URL = URL_BASE + "api/Picture/all";
			URL_UPLOADING_PICTURE_URL = URL_BASE + "api/Picture/upload";
			URL_PRAISING = URL_BASE + "api/Praise/praise";
			URL_USER_PICTURE_LIST_URL = URL_BASE + "api/PictureList/list";
			URL_DELETING_PICTURE_URL = URL_BASE + "api/Picture/del";
			URL_COMMENT_URL = URL_BASE + "api/Comment/comment";
			URL_FEED_BACK = URL_BASE + "api/Tickling/tickling";
			URL_PUSH_TYPE = URL_BASE + "api/waitingBus/pushType";
			URL_VERSION = URL_BASE + "api/config/config";
		
		}
	}
	
}
