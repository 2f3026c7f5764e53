// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK is not served by any
// registry). Sharing is a service that is not rebuilt: show() takes the content set here, keeps
// it as the last shared content (getLastShared) and tells the user it was shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class OnekeyShare {

	private static HashMap<String, Object> lastShared;

	private HashMap<String, Object> params = new HashMap<String, Object>();
	private ArrayList<String> hiddenPlatforms = new ArrayList<String>();

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	/** 分享列表中不显示的平台 */
	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void show(Context context) {
		HashMap<String, Object> shared = new HashMap<String, Object>(params);
		shared.put("hiddenPlatforms", new ArrayList<String>(hiddenPlatforms));
		lastShared = shared;
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	/** The content of the last show(), keys named as the setters ("title", "text", "url"...); null before any. */
	public static HashMap<String, Object> getLastShared() {
		return lastShared;
	}
}
