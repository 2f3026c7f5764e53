/*
 * Lets the user post a photo together with a comment and a place name. onCreate takes the bitmap
 * held statically by OutWindowBaseActivity, shows a scaled preview, saves the full bitmap to a
 * temp file and starts a location request; the result arrives in update because this activity
 * registers itself as an Observer. Confirm reads the comment and the place, and upload checks the
 * place, the login and the file before starting UploadFileAsyncTask. The confirm button stays
 * disabled while a send is under way: each path that does not start a task re-enables it at once,
 * and callBack re-enables it after the task. onDestroy stops location and deletes the temp file.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.LocationManager;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.net.UploadFileAsyncTask;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.ui.activity.base.OutWindowBaseActivity;
import com.galtatix.yidaobus.utils.ActivityRequestCode;
import com.galtatix.yidaobus.utils.DialogUtil;
import com.galtatix.yidaobus.utils.FileUtils;
import com.galtatix.yidaobus.utils.ImageUtil;
import com.galtatix.yidaobus.utils.NetUtil;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.UIHelper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class DeliverUIActivity extends BaseActivity implements Observer{

	private Context mContext;
	private EditText  editViewContent;
	private TextView txtViewPos;
	
	private ImageView imgViewPhoto;
	
	/**
	 * Target size for the on-screen preview only; the file that gets uploaded is written from the
	 * unscaled bitmap.
	 */
	private final static int IMG_WITH =300;
	private final static int IMG_HEIGHT =300;
	
	/**
	 * Key of the intent extra whose value is read into photoPath.
	 */
	public final static String IMG_PATH="path";
	public final static String BITMAP="bitmap";
	
	private String photoPath;
	private Bitmap photoBitmap;
	
	/**
	 * Set only when a bitmap was obtained; onDestroy checks whether it is empty to decide if there
	 * is a temp file to delete.
	 */
	String imgFileName;
	File imgFile;
	
	/**
	 * Kept as fields so onActivityResult can retry upload with the same place and comment after a
	 * login.
	 */
	String pos;
	String comment;
	
	String userId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.deliver_ui_layout, BaseTitleBarActivity.TitleType.Comfirm);
		mContext=this;
		editViewContent=(EditText)findViewById(R.id.editview_comments);
		imgViewPhoto=(ImageView)findViewById(R.id.imgview_photo);
		txtViewPos=(TextView)findViewById(R.id.txtview_pos);
		setTitleTxt("");
		
		Intent intent =getIntent();
		if(intent!=null){
			photoPath=intent.getStringExtra(IMG_PATH);
		}
		// The bitmap comes from a static getter, not from the intent; when it is null there is no
		// preview and no file, so a later upload shows the missing-image toast.
		photoBitmap=OutWindowBaseActivity.getBitmap();
		if(photoBitmap!=null){
			Drawable d=new BitmapDrawable(getResources(),photoBitmap);
			Drawable drawable=ImageUtil.zoomDrawable(d, IMG_WITH, IMG_HEIGHT);
			
			if(drawable!=null){
				imgViewPhoto.setImageDrawable(drawable);
			}
			// The name is the current time in milliseconds plus ".jpg", so each opening of the
			// screen writes a new temp file.
			imgFileName=System.currentTimeMillis()+".jpg";
			imgFile= FileUtils.getSavingInTempFile(photoBitmap, imgFileName);
		}else{
			ToastUtil.shortShow(mContext, "获取数据有误,请重新获取");
		}
		showInputBoard();
		// Passing this registers the activity as the observer; update unregisters it again.
		LocationManager.getInstance().locate(this);
		
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Called here too because the screen may close before any location arrives in update.
    	LocationManager.getInstance().quitLocate(this);
    	if(!TextUtils.isEmpty(imgFileName)){
    		FileUtils.delFileInTempDir(imgFileName);
    	}
    }
	
	@Override
	protected void onClickTitleBack() {
		finish();
	}

	@Override
	protected void onClickComfirm() {
		// Disabled first to block a second tap while a send is pending; every branch below that
		// does not start a task turns it back on.
		tv_comfirm.setEnabled(false);
		comment=editViewContent.getText().toString();
		pos=txtViewPos.getText().toString();
		// The place text is still empty if no location has arrived, so the current city's name is
		// sent instead.
		if(TextUtils.isEmpty(pos)){
			pos =BusApplication.getApplication().getCurrentCity().getName();
		}
		
		if(NetUtil.isNetAvaliable(mContext)){
			upload(pos,comment, imgFile);
		}else{
			tv_comfirm.setEnabled(true);
			ToastUtil.shortShow(mContext, R.string.no_net);
		}
	}

	private void upload(String pos, String comment, File imgFile) {
		// An empty place here means that neither the location nor the city fallback gave a name.
		if(TextUtils.isEmpty(pos)){
			tv_comfirm.setEnabled(true);
			ToastUtil.shortShow(mContext, "请重新获取位置");
		}else{
			// A null user or an empty user id opens the login dialog; after a successful login,
			// onActivityResult calls this method again.
			User user = UserManger.getInstance().getUser();
			if(user==null){
				UIHelper.showLoginDialog(this);
				tv_comfirm.setEnabled(true);
			}else{
			if(user!=null){
				 userId=user.getUserId();
				 if(TextUtils.isEmpty(userId)){
					 UIHelper.showLoginDialog(this);
					 tv_comfirm.setEnabled(true);
					 return ;
				 }
				 
			}
			// imgFile is null when no bitmap was obtained in onCreate.
			if(imgFile!=null&&imgFile.exists()){
				// The task shows the progress dialog while it runs and reports through callBack.
				UploadFileAsyncTask task = new UploadFileAsyncTask(callBack, DialogUtil.getProgressDialog(mContext, "加载中..."));
				task.setParams(userId, pos, comment, imgFile);
				task.execute(BusConfig.URL_UPLOADING_PICTURE_URL);
				
			}else{
				ToastUtil.shortShow(mContext, "请重新获取图片");
				tv_comfirm.setEnabled(true);
			}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// retry the upload once the login dialog has returned successfully
		if(requestCode == ActivityRequestCode.LoginDialogActivity&&resultCode==RESULT_OK){
			upload(pos,comment, imgFile);
		}
	}
	
	 UploadFileAsyncTask.UploadCallBack callBack =new UploadFileAsyncTask.UploadCallBack() {
		
		@Override
		public void success(String result) {
			ToastUtil.shortShow(mContext, "上传成功");
			// RESULT_OK tells the screen that started this one that the post went through.
			setResult(RESULT_OK);
			tv_comfirm.setEnabled(true);
			finish();
		}
		
		@Override
		public void fail(String error,Exception e) {
			ToastUtil.shortShow(mContext, "上传失败");
			tv_comfirm.setEnabled(true);
		}
	};
	
	 @Override
	    public void update(Observable observable, Object data) {
	        // Unregistering on the first callback means only one location is ever applied.
	        LocationManager.getInstance().quitLocate(this);
	        if (data != null) {
	        	 AMapLocation aLocation = (AMapLocation) data;
	             // City and district are joined with no separator, so city "A" with district "B"
	             // gives "AB"; if both are empty the text stays empty and confirm falls back to
	             // the city name.
	             String currentPos=aLocation.getDistrict();
	             String currentCity=aLocation.getCity();
	             String content ="";
	             if(!TextUtils.isEmpty(currentCity)){
	            	 content=currentCity;
	             }
	             if(!TextUtils.isEmpty(currentPos)){
	                 content+=currentPos;
	            	 
	             }
	             txtViewPos.setText(content);  
	        	
	        }else{
	        	// With no location data, the app's current city name is shown instead.
	        	txtViewPos.setText(BusApplication.getInstance().getCurrentCity().getName());
	        }
	     
	 }
	 
	 // toggles the soft keyboard one second after the screen opens
	 private void showInputBoard(){
		 // The task runs on the Timer's own thread, not the UI thread; the timer ends after it.
		 final Timer timer =new Timer();
		 timer.schedule(new TimerTask() {
			
			 public void run() {
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				 timer.cancel();
			    }
		}, 1000);
		
	 }
}
