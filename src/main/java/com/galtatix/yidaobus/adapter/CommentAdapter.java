/*
 * Binds a photo's comments to list rows showing the commenter's avatar, name and comment text. The
 * list passed in is held and read directly by getCount, getItem and getView, so changes to it
 * appear once the adapter is told to refresh.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.PhotoDetail;
import com.galtatix.yidaobus.net.VolleyTool;

import java.util.List;

/**
 * photo comment list adapter.
 * 
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Read on every call, so it must not be null.
	 */
	private List<PhotoDetail.PhotoDetailComment> comments;

	public CommentAdapter(Context mContext,List<PhotoDetail.PhotoDetailComment> comments) {
		this.mContext = mContext;
		this.comments = comments;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		NetworkImageView headerImg;
		TextView userNameTxtView;
		TextView commentTxtView;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when there is no view to recycle, and its holder is kept
			// in the view's tag.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.comment_item_layout, null);
			holder = new ViewHolder();
			holder.headerImg = (NetworkImageView) convertView
					.findViewById(R.id.imgview_user_head);
			holder.userNameTxtView = (TextView) convertView
					.findViewById(R.id.txtview_user_name);
			holder.commentTxtView = (TextView) convertView
					.findViewById(R.id.txtview_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PhotoDetail.PhotoDetailComment comment = comments.get(position);
		// faceUrl is a path relative to URL_BASE; the shared ImageLoader loads it.
		holder.headerImg.setImageUrl(BusConfig.URL_BASE+comment.faceUrl, VolleyTool.getInstance(mContext).getImageLoader());
		String userName = comment.userName;
		String commentStr = comment.content;
		// Name and text are set on every bind, so a recycled row shows only the current comment.
		holder.userNameTxtView.setText(userName);
		holder.commentTxtView.setText(commentStr);
		return convertView;
	}

}
