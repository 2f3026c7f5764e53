/*
 * Feeds a list of photo cards. Each row shows a thumbnail that ImageFetcher loads from
 * BusConfig.URL_BASE joined with the item's thumbnail path, plus the location text and the praise
 * and comment counts. Items live in an internal LinkedList that the constructor fills by copying
 * and either update method refills. Thumbnails take half the screen width and each item's stored
 * height.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtatix.bus.waterfall.widget.ScaleImageView;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.cache.ImageFetcher;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.PhotoItem;

import java.util.LinkedList;
import java.util.List;

public class OutWIndowPhotoAdapter extends BaseAdapter {

    /**
     * The adapter's own list: the constructor and the update methods copy element references into
     * it, so later changes to the caller's lists do not affect it.
     */
    private LinkedList<PhotoItem> photoItems = new LinkedList<PhotoItem>();
    private Context mContext;

    private ImageFetcher mImageFetcher;
    private int thumbmailWidth;
    
    
    /**
     * datas must not be null, since addAll on null throws a NullPointerException; the width is
     * halved by integer division, so a screen width of 1081 gives 540.
     */
    public OutWIndowPhotoAdapter(Context mContext, List<PhotoItem> datas, ImageFetcher imageFetcher, int screenWidth) {
        this.mContext = mContext;
        this.mImageFetcher = imageFetcher;
        photoItems.addAll(datas);
        thumbmailWidth = screenWidth/2;
    }

    /**
     * Replaces all items with photos; null or empty input is ignored with no redraw, so this
     * method cannot empty the list.
     */
    public void updateHistoryItems(List<PhotoItem> photos) {
        if ((photos != null) && (photos.size() != 0)) {
            if (photoItems != null) {
                photoItems.clear();
                photoItems.addAll(photos);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Behaves the same as updateHistoryItems: the list is cleared and refilled in the given order,
     * and null or empty input is ignored.
     */
    public void updateNewItemsInTop(List<PhotoItem> photos) {
        if ((photos != null) && (photos.size() != 0)) {
            if (photoItems != null) {
                photoItems.clear();
                photoItems.addAll(photos);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return photoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item_layout, null);
            holder = new ViewHolder();
            holder.netWorkImgView = (ScaleImageView) convertView.findViewById(R.id.photo_imgview);
            holder.txtView = (TextView) convertView.findViewById(R.id.photo_name_txtview);
            holder.commentNumTxtView = (TextView) convertView.findViewById(R.id.txtview_comments_num);
            holder.praiseTxtView = (TextView) convertView.findViewById(R.id.txtview_praise_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // get on a LinkedList walks the list to reach position, so each bind costs time in
        // proportion to the index.
        PhotoItem item = photoItems.get(position);
        holder.txtView.setText(item.getLocation());
        // Both dimensions are set on every bind, so a recycled view never keeps the size of the
        // photo it showed before.
        holder.netWorkImgView.setImageHeight(item.getThumbnailHeight());
        holder.netWorkImgView.setImageWidth(thumbmailWidth);
        mImageFetcher.loadImage(BusConfig.URL_BASE + item.getThumbnailPath(),
                                holder.netWorkImgView);
        holder.praiseTxtView.setText(item.getPraise());
        holder.commentNumTxtView.setText(item.getComment());
        return convertView;
    }

    class ViewHolder {
        private ScaleImageView netWorkImgView;
        private TextView txtView;
        private TextView commentNumTxtView;
        private TextView praiseTxtView;
    }

}
