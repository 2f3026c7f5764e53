/*
 * Shows a waterfall list of uploaded photos that it fetches from the server one page at a time,
 * and offers a popup for adding a photo from the gallery or the camera. requestPhotos posts
 * page_index and page_size through Volley. resListener parses the JSON result into PhotoItem
 * objects in datas and then either creates the adapter or hands the whole list to the existing
 * one. errorListener and the no-network path take back a failed load-more. currentIndex and
 * currentLoadingType are shared by the pull callbacks and the response handlers, and dealLoading
 * stops the matching list indicator and resets the type to NONE.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.huewu.pla.lib.internal.PLA_AdapterView.OnItemClickListener;
import com.galtatix.bus.waterfall.widget.WaterFallXListView;
import com.galtatix.bus.waterfall.widget.WaterFallXListView.IXListViewListener;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.adapter.OutWIndowPhotoAdapter;
import com.galtatix.yidaobus.cache.ImageFetcher;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.PhotoItem;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.ui.activity.base.OutWindowBaseActivity;
import com.galtatix.yidaobus.utils.FileUtils;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.NetUtil;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.UIHelper;
import com.galtatix.yidaobus.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外观页面
 *
 */
public class OutWindowViewActivity extends OutWindowBaseActivity implements
        View.OnClickListener,IXListViewListener,OnItemClickListener {

    /**
     * Serves both as the log tag and as the tag set on every Volley request built here.
     */
    private static final String TAG = OutWindowViewActivity.class.getSimpleName();
    /**
     * These request codes tell the gallery pick apart from the camera capture in onActivityResult.
     * The detail screen uses NEED_REFLASH.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 1001;
    private static final int CAMERA_WITH_DATA = 1002;
    /**
     * Static, so it belongs to the class rather than to one screen; onDestroy recycles it only
     * when it is set and not already recycled.
     */
    private static Bitmap mBitmap;
    private Context mContext;
    /**
     * 拍照选择popo
     */
    private PopupWindow mPopupWindow;
    /**
     * Rebound to the buttons of a freshly inflated menu view on every showMenu call.
     */
    private Button galleryBtn, photoingBtn, cancelBtn;
    public static final String PHOTO_KEY = "photoitem";
    private WaterFallXListView waterfallXlistView;
    private TextView emptyView;
    /**
     * Backing list for the adapter. onCreate creates it before the first request because
     * resListener adds to it, and a first-page response clears it.
     */
    private List<PhotoItem> datas;
    /**
     * Records which pull gesture is in flight, so the handlers know which indicator to stop and
     * which adapter update to call.
     */
    private LoadingType currentLoadingType = LoadingType.NONE;
    /**
     * Stays null until a response arrives with at least one item; the first such response creates
     * it.
     */
    private OutWIndowPhotoAdapter photoAdapter;
    private  RequestQueue queue;
    /**
     * Holds only the most recently built request, which is the one onDestroy cancels.
     */
    private StringRequest request;
    private ImageFetcher mImageFetcher;
    private boolean hasImage;
    /**
     * One-based page number sent as page_index: the first load asks for page 1, and two pull-ups
     * then ask for pages 2 and 3, ten items each.
     */
    private int currentIndex;
    private static final int INIT_INDEX =1;
    private static final int PAGESIZE = 10;
    /**
     * Volley delivers this on the main thread, the same thread as the pull callbacks that change
     * currentIndex and currentLoadingType.
     */
    private Listener<String>  resListener = new Listener<String>(){
        @Override
        public void onResponse(String res) {
         Logger.d(TAG, "res : "+res);
         // An empty body closes the dialog and stops the indicator but leaves datas, the adapter
         // and the views as they were.
         if(TextUtils.isEmpty(res)) {
             dissmissProgressDialog();
             dealLoading(currentLoadingType);
         }else {
             try {
                 JSONObject  jsonRes = new JSONObject(res);
                 // A missing or null ret_code stays -1, so the items are parsed only for code 200.
                 // Any other code goes straight to the adapter step with datas unchanged.
                 int resCode = -1;
                 if(jsonRes.isNull("ret_code")) {
                     resCode = -1;
                 }else {
                     resCode = jsonRes.getInt("ret_code");
                 }
                 if(resCode == 200) {
                     JSONArray results = null;
                     // A missing or null result array also skips parsing.
                     if(jsonRes.isNull("result")) {
                         results = null;
                     }else {
                         results = jsonRes.getJSONArray("result");
                     }
                     if(null != results) {
                         int length = results.length();
                         // An empty page shows a toast, stops the indicator and returns before the
                         // adapter step, so the list keeps what it already shows.
                         if(length  <= 0) {
                             ToastUtil.shortShow(mContext, "没有最新数据");
                             dealLoading(currentLoadingType);
                             dissmissProgressDialog();
                             return;
                         }
                         // A first page replaces the items loaded so far, which a failed reload keeps.
                         if(currentIndex == INIT_INDEX) {
                             datas.clear();
                         }
                         for(int i= 0 ; i < length ; i++) {
                             JSONObject object = results.getJSONObject(i);
                             // Each field keeps these defaults unless the server sends a non-null
                             // value: empty text, -1 for numbers and "0" for the two counts.
                             String picId  =  "";
                             String userId = "";
                             String place = "";
                             String picPath = "";
                             String thumPath ="";
                             long uploadTime = -1;
                             int thumHeight = -1;
                             String commentCount = "0";
                             String praiseCount = "0";
                             int checkType = -1;
                             String cause = "";
                             // isNull is true both for an absent key and for a JSON null, so
                             // either case keeps the default.
                             if(object.isNull("picture_id")) {
                                 picId = "";
                             }else {
                                 picId =   object.getString("picture_id");
                             }
                             if(object.isNull("user_id")) {
                                 userId = "";
                             }else {
                                 userId =   object.getString("user_id");
                             }
                             if(object.isNull("place")) {
                                 place = "";
                             }else {
                                 place =   object.getString("place");
                             }
                             if(object.isNull("picture_path")) {
                                 picPath = "";
                             }else {
                                 picPath =   object.getString("picture_path");
                             }
                             if(object.isNull("thumbnail_path")) {
                                 thumPath = "";
                             }else {
                                 thumPath =   object.getString("thumbnail_path");
                             }
                             if(object.isNull("upload_time")) {
                                 uploadTime = -1;
                             }else {
                                 uploadTime =   object.getLong("upload_time");
                             }
                             if(object.isNull("thumbnail_height")) {
                                 thumHeight = -1;
                             }else {
                                 thumHeight =   object.getInt("thumbnail_height");
                             }
                             if(object.isNull("comment")) {
                                 commentCount = "0";
                             }else {
                                 commentCount =   object.getString("comment");
                             }
                             if(object.isNull("praise")) {
                                 praiseCount = "0";
                             }else {
                                 praiseCount =   object.getString("praise");
                             }
                             if(object.isNull("check_type")) {
                                 checkType = -1;
                             }else {
                                 checkType =   object.getInt("check_type");
                             }
                             if(object.isNull("cause")) {
                                 cause = "";
                             }else {
                                 cause =   object.getString("cause");
                             }
                             if(!object.isNull("is_delete")) {
                                 object.getInt("is_delete");
                             }
                             // Items are appended in the order the server returned them.
                             PhotoItem photoItem = new PhotoItem();
                             photoItem.setPhotoid(picId);
                             photoItem.setUserId(userId);
                             photoItem.setLocation(place);
                             photoItem.setPicPath(picPath);
                             photoItem.setThumbnailPath(thumPath);
                             photoItem.setUploadTime(uploadTime);
                             photoItem.setThumbnailHeight(thumHeight);
                             photoItem.setComment(commentCount);
                             photoItem.setPraise(praiseCount);
                             photoItem.setCheckType(checkType);
                             photoItem.setCause(cause);
                             datas.add(photoItem);
                         }
                     }
                 }
             }catch(Exception e) {
                 ToastUtil.shortShow(mContext, "数据加载错误");
             }
             dissmissProgressDialog();
             if(photoAdapter ==null) {
                 // The adapter receives the screen width along with the shared datas list and the
                 // image fetcher.
                 int screenWidth = Utils.getScreenWidth(OutWindowViewActivity.this);
                 if(datas !=null && datas.size() >0) {
                     photoAdapter = new OutWIndowPhotoAdapter(mContext,datas,mImageFetcher,screenWidth);
                     waterfallXlistView.setAdapter(photoAdapter);
                     emptyView.setVisibility(View.GONE);
                     waterfallXlistView.setVisibility(View.VISIBLE);
                 }else {
                     // With no items the empty view takes the place of the list and the adapter
                     // stays null, so the next response tries to create it again.
                     emptyView.setVisibility(View.VISIBLE);
                     waterfallXlistView.setVisibility(View.GONE);
                 }
             }else {
                 // A first page clears datas before its items are added, so after a pull-to-refresh
                 // datas holds only the fresh first page here. A load-more keeps the earlier items
                 // in datas and adds the new page to them. Both cases pass the whole list to the
                 // adapter, and the list comes back where no network had swapped it for the
                 // empty view.
                 emptyView.setVisibility(View.GONE);
                 waterfallXlistView.setVisibility(View.VISIBLE);
                 if(currentLoadingType == LoadingType.LOADINGNEW) {
                    photoAdapter.updateNewItemsInTop(datas);
                     waterfallXlistView.stopRefresh();
                 }else if(currentLoadingType == LoadingType.LOADOLD) {
                     photoAdapter.updateHistoryItems(datas);
                     waterfallXlistView.stopLoadMore();
                 }

             }

             dealLoading(currentLoadingType);
             currentLoadingType = LoadingType.NONE;
         }
        }
    };
    /**
     * A failure leaves datas and the adapter untouched; only the dialog, a toast and the indicator
     * react.
     */
    private ErrorListener errorListener = new ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            dissmissProgressDialog();
            ToastUtil.shortShow(mContext, "数据加载错误");
            // The failed page is asked for again by the next load-more.
            if (currentLoadingType == LoadingType.LOADOLD) {
                currentIndex--;
            }
            // A failed refresh needs no rollback, because toNewRequestPhotos has already set the
            // page back to the first one.
            dealLoading(currentLoadingType);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Photoing title type goes with onClickPhotoing, which this class overrides to open
        // the photo menu.
        super.setContentView(R.layout.activity_outwindow_view_layout, BaseTitleBarActivity.TitleType.Photoing);
        mContext = this;
        mImageFetcher = new ImageFetcher(mContext,240);
        mImageFetcher.setLoadingImage(R.drawable.loading_img_detail_default);
        waterfallXlistView = (WaterFallXListView)findViewById(R.id.xlistview_photos);
        emptyView = (TextView)findViewById(R.id.empty);
        // Item taps, pull-to-refresh and pull-up all report to this activity.
        waterfallXlistView.setOnItemClickListener(this);
        waterfallXlistView.setPullLoadEnable(true);
        waterfallXlistView.setPullRefreshEnable(true);
        waterfallXlistView.setXListViewListener(this);
        setTitleTxt(getResources().getString(R.string.outwindow_view_title));
        // Allows the fetcher to run its loads; reloadPics sets this again before it refreshes.
        mImageFetcher.setExitTasksEarly(false);
        // The page number and datas must both be ready before the first request, because the
        // response handler reads and fills them.
        currentIndex = INIT_INDEX;
        datas = new ArrayList<>();
        requestPhotos(currentIndex,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled Volley request is not delivered, so its listeners cannot touch this screen's
        // views after it is destroyed.
        if(request  !=null) {
            request.cancel();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Starts again from the first page with the progress dialog shown; the loading type is
        // left unchanged.
        toNewRequestPhotos(true);
    }

    /**
     * Starts again from the first page; the items already loaded are dropped when it arrives.
     */
    private void toNewRequestPhotos(boolean isShowLoading) {
        currentIndex = INIT_INDEX;
        requestPhotos(currentIndex,isShowLoading);
    }

    @Override
    protected void onClickPhotoing() {
        showMenu();
    }
    /**
     * 显示相册拍照窗口
     */
    private void showMenu() {
        // Inflated without a parent, because the popup becomes its container.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.menu_layout, null);
        galleryBtn = (Button) view.findViewById(R.id.gallery_btn);
        photoingBtn = (Button) view.findViewById(R.id.photoing_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
        galleryBtn.setOnClickListener(this);
        photoingBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // A tap anywhere on the menu's background, outside the buttons, closes the popup.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        view.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.fade_in));
        LinearLayout menuItemsLayout = (LinearLayout)view.findViewById(R.id.menuitems_layout);
        menuItemsLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
        // The popup is created once and reused; each call only replaces its content view. A
        // background drawable is needed for outside touches and the back key to dismiss it on
        // older platform versions.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();
    }

    /**
     * The parameter shadows the field of the same name. getParams reads this final copy, so the
     * page sent is the one passed in when the request was built.
     */
    private void requestPhotos(final int currentIndex,boolean isShowDialog) {
        // Without a network nothing is sent: the message replaces the list, a load-more gives back
        // its page number, and the indicator stops.
        if(!NetUtil.isNetAvaliable(mContext)) {
            waterfallXlistView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("当前没有网络,请检查网络!");
            if (currentLoadingType == LoadingType.LOADOLD) {
                // Qualified so that it reaches the field rather than the parameter.
                OutWindowViewActivity.this.currentIndex--;
            }
            dealLoading(currentLoadingType);
        }else {
           if(isShowDialog) {
               showProgressDialog(R.string.loading);
           }
            // Volley sends the map returned by getParams as the POST form body; both listeners are
            // shared by every page request.
            request = new StringRequest(Request.Method.POST, BusConfig.URL_ALL_PICTURE_LIST_URL, resListener, errorListener) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("client_id", BusConfig.CLENT_ID);
                    params.put("client_secret", BusConfig.CLENT_SECRET);
                    params.put("page_index", currentIndex+"");
                    params.put("page_size", PAGESIZE+"");
                    return params;
                }
            };
            // The queue is shared through the VolleyTool singleton, and the tag marks requests
            // from this screen.
            queue = VolleyTool.getInstance(mContext).getRequestQueue();
            request.setTag(TAG);
            queue.add(request);
            queue.start();
        }

    }

    @Override
    public void onClick(View view) {
        // Every button closes the popup first. Gallery and camera open only for a logged-in user;
        // otherwise the login dialog appears instead.
        switch(view.getId()) {
            case R.id.gallery_btn:
                mPopupWindow.dismiss();
                if (UserManger.getInstance().isLogin()) {
                    pickPhoto();
                } else {
                    UIHelper.showLoginDialog(this);
                }
                break;
            case R.id.photoing_btn:
                mPopupWindow.dismiss();
                if (UserManger.getInstance().isLogin()) {
                    takeCamera();
                } else {
                    UIHelper.showLoginDialog(this);
                }
                break;
            case R.id.cancle_btn:
                mPopupWindow.dismiss();
                break;
        }

    }


    /**
     * 拍照获取相机
     *
     */
    private void takeCamera() {
        // 首先调用系统拍照界面
        imgName = System.currentTimeMillis() + ".jpg";
        // The file name comes from the current time in milliseconds, so each capture gets its own
        // file in the temp directory.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = new File(FileUtils.getTempPath(), imgName);
        // The camera writes the full picture to this file; OutWindowBaseActivity reads it from there.
        Uri uri = Uri.fromFile(f);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }
    /**
     * 从相册中取图片
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser, with an empty title, lets the user pick any app that can return an image.
        Intent intentchoose = Intent.createChooser(intent, "");
        startActivityForResult(intentchoose,
                PHOTO_PICKED_WITH_DATA);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This override only passes results to the base class, which handles both photo request
        // codes and NEED_REFLASH.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下拉刷新所有基础信息
     */
    @Override
    public void onRefresh() {
        // No dialog is shown here, because the list's pull header already shows progress.
        currentLoadingType = LoadingType.LOADINGNEW;
        toNewRequestPhotos(false);
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onLoadMore() {
     // The page number is advanced before the request, so each pull-up asks for the next page
     // after the last one requested; a failed request takes it back.
     currentLoadingType = LoadingType.LOADOLD;
        currentIndex++;
        requestPhotos(currentIndex,false);
    }

    @Override
    protected void reloadPics() {
        // Lets the fetcher load images again before the first page is fetched with the dialog
        // shown.
        mImageFetcher.setExitTasksEarly(false);
        currentLoadingType = LoadingType.LOADINGNEW;
        toNewRequestPhotos(true);

    }

    /**
     * NONE means that no pull gesture is waiting for a response.
     */
    enum LoadingType {
        NONE, LOADINGNEW, LOADOLD
    }

    /**
     * 加载完成后重置header
     * @param currentType
     */
    private void dealLoading(LoadingType currentType) {
        // A refresh stops the header and a load-more stops the footer; NONE stops neither. The
        // type is then cleared so that a later response cannot stop the wrong indicator.
        if (LoadingType.LOADINGNEW == currentType) {
            waterfallXlistView.stopRefresh();
        } else if (currentType == LoadingType.LOADOLD) {
            waterfallXlistView.stopLoadMore();
        }
        currentLoadingType = LoadingType.NONE;
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter that the clicked view reports, at the reported position.
        PhotoItem item = (PhotoItem)parent.getAdapter().getItem(position);
        Intent intent = new Intent(mContext,PhotoDetailActivityNew.class);
        // putExtra accepts an object only if it is Serializable or Parcelable, so PhotoItem must
        // be one of these. The detail screen is opened for a result with NEED_REFLASH.
        intent.putExtra(PHOTO_KEY,item);
        startActivityForResult(intent, NEED_REFLASH);
    }


}
