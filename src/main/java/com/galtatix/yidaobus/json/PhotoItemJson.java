/*
 * Turns a server JSON response into a list of PhotoItem objects. A list is built only when
 * "ret_code" is "200", and then each object in the "result" array becomes one item, with missing
 * or null fields replaced by "" or 0. Empty input, any other code, or an error before the array is
 * read returns null. A JSONException partway through the loop returns the items parsed up to that
 * point.
 */
package com.galtatix.yidaobus.json;

import android.text.TextUtils;

import com.galtatix.yidaobus.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItemJson {

	public static List<PhotoItem> getData(String result) {
		if (TextUtils.isEmpty(result))
			return null;
		List<PhotoItem> li = null;
		try {
			JSONObject JsonObj = new JSONObject(result);
			// getString throws when the key is absent, which ends in the catch and a null result.
			// A numeric 200 is coerced to the string "200".
			String ret_code = JsonObj.getString("ret_code");

			if ("200".equals(ret_code)) {
				JSONArray jsonArry = JsonObj.getJSONArray("result");
				if (jsonArry != null) {
					li = new ArrayList<>();
					JSONObject object = null;
					PhotoItem item = null;
					int size = jsonArry.length();

					String photoid;
					String userId;
					String location;
					String picPath;
					String thumbnailPath;
					long uploadTime;
					int thumbnailHeight;
					String comment;
					String cause;
					int deleted;
					int checkType;
					for (int i = 0; i < size; i++) {
						item = new PhotoItem();

						object = jsonArry.getJSONObject(i);

						// isNull is true both for an absent key and for a JSON null, so either
						// case falls back to the default instead of throwing.
						photoid = object.isNull("picture_id") ? "" : object.getString("picture_id");
						userId = object.isNull("user_id") ? "" : object.getString("user_id");
						location = object.isNull("place") ? "" : object.getString("place");
						picPath = object.isNull("picture_path") ? "" : object
								.getString("picture_path");
						thumbnailPath = object.isNull("thumbnail_path") ? ""
								: object.getString("thumbnail_path");
						uploadTime = object.isNull("upload_time") ? 0
								: object.getLong("upload_time");
						thumbnailHeight = object.isNull("thumbnail_height") ? 0
								: object.getInt("thumbnail_height");
						comment = object.isNull("content") ? "" : object.getString("content");
						cause = object.isNull("cause") ? "" : object.getString("cause");
						deleted = object.isNull("is_delete") ? 0
								: object.getInt("is_delete");
						checkType = object.isNull("check_type") ? 0 : object
								.getInt("check_type");

						item.setCause(cause);
						item.setCheckType(checkType);
						item.setComment(comment);
						// Any nonzero is_delete counts as deleted, for example 1 or 2 give true. A
						// value of 0 or a missing key gives false.
						item.setDeleted( deleted != 0 );
						item.setLocation(location);
						item.setPhotoid(photoid);
						item.setPicPath(picPath);
						item.setThumbnailHeight(thumbnailHeight);
						item.setThumbnailPath(thumbnailPath);
						item.setUploadTime(uploadTime);
						item.setUserId(userId);

						li.add(item);

					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// li is still null unless the array was reached.
		return li;
	
	}
}
