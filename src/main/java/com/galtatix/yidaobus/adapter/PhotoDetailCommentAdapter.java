/*
 * Feeds a ListView with photo comments, one row per PhotoDetailComment in commentsList, the list
 * that getCount, getItem and getView all read. The list arrives through the two-argument
 * constructor or setData, and addNewItem appends to it and redraws. getView reuses recycled rows
 * through a Holder kept in the row's tag. It fills the full layout only for comments with a
 * faceUrl; other comments get just their content text.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.model.PhotoDetail;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.utils.TimeUtil;

import java.util.List;

public class PhotoDetailCommentAdapter extends DropBaseAdapter {
       private boolean isMyScape;
	private List<PhotoDetail.PhotoDetailComment> commentsList;
	public PhotoDetailCommentAdapter(Context context, ListView listView,
			DropBaseAdapterCallBack callBack,boolean isMyScape) {
		super(context, listView, callBack);
		this.isMyScape=isMyScape;
	}
	public PhotoDetailCommentAdapter(Context mContext,List<PhotoDetail.PhotoDetailComment> commentsList) {
		super(mContext, null, null);
		this.mContext=mContext;
		this.commentsList=commentsList;
	}
    /**
     * Swaps in the given list by reference without calling notifyDataSetChanged, so the caller
     * must refresh the view afterwards.
     */
    public void setData(List<PhotoDetail.PhotoDetailComment> datas){
    	this.commentsList=datas;
    }
	@Override
	public int getCount() {
		return commentsList.size();
	}
	/**
	 * Reads the first item before adding, so the list must hold at least one entry. If that
	 * entry's content equals the no-comment string resource, the list is cleared first so the new
	 * comment appears alone.
	 */
	public void addNewItem(PhotoDetail.PhotoDetailComment comment){
		// drop the "no comment" placeholder before adding the first real comment
		String content = commentsList.get(0).content;
		if(mContext.getString(R.string.text_no_comment).equals(content)){
			commentsList.clear();
		}
		commentsList.add(comment);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return commentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are inflated only when no recycled view is given; the Holder stored with setTag
		// saves the findViewById lookups when the row is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_detail_comment_item_layout, null);
			holder = new Holder();
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			holder.userIcon = (NetworkImageView) convertView
					.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.content = (TextView) convertView.findViewById(R.id.user_comment);
			holder.contentTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
	    PhotoDetail.PhotoDetailComment comment = commentsList.get(position);
	    if(comment.faceUrl != null){
				String userIcon = comment.faceUrl;
				// The default and error images are set before loading, so an empty URL (which also
				// drops a recycled row's earlier head) or a failed load shows the default head.
				holder.userIcon.setDefaultImageResId(R.drawable.default_user_head);
				holder.userIcon.setErrorImageResId(R.drawable.default_user_head);
				holder.userIcon.setImageUrl(userIcon, VolleyTool.getInstance(mContext)
						.getImageLoader());
				holder.content.setText(comment.content);
				holder.userName.setText(comment.userName + " : ");
				// The fixed fallback text stays when contentTime is zero or negative; only
				// positive stamps go through TimeUtil.parseTime.
				String time = "暂无";
				if(comment.contentTime > 0){
					time = TimeUtil.parseTime(comment.contentTime);
				}
				holder.contentTime.setText(time);
	    }else{
	    	holder.content.setText(comment.content);
	    }
	    
		return convertView;
	}

	class Holder {
		RelativeLayout itemLayout;
		NetworkImageView userIcon;
		TextView userName,content, contentTime;
		View view;
	}
}
