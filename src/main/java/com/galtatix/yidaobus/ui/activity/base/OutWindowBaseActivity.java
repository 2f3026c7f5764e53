/*
 * Lets a screen get a photo from the gallery or the camera through a bottom popup menu, then hands
 * the image on to DeliverUIActivity. The base class calls onClickPhotoing, which opens the menu;
 * either photo action needs a logged-in user, otherwise a login dialog is shown. The result comes
 * back in onActivityResult, which decodes the image into the static mBitmap, rotates it by its
 * EXIF angle and forwards the file path. When DeliverUIActivity later returns OK, the reloadPics
 * hook runs.
 */
package com.galtatix.yidaobus.ui.activity.base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.ui.activity.DeliverUIActivity;
import com.galtatix.yidaobus.utils.ActivityRequestCode;
import com.galtatix.yidaobus.utils.FileUtils;
import com.galtatix.yidaobus.utils.ImageUtil;
import com.galtatix.yidaobus.utils.UIHelper;

import java.io.File;

public class OutWindowBaseActivity extends BaseActivity implements View.OnClickListener{
	private   PopupWindow mPopupWindow;
	private Context mContext;
	private Button galleryBtn;
	private Button photoingBtn;
	private Button cancelBtn;
	/**
	 * Set by takeCamera and read again in onActivityResult, so it must keep its value while the
	 * camera activity is open.
	 */
	protected String imgName = "";
	private static final int PHOTO_PICKED_WITH_DATA = 1001;
	private static final int CAMERA_WITH_DATA = 1002;
	protected static final int NEED_REFLASH = 1003;
	/**
	 * Static, so every instance and any caller of getBitmap share one bitmap; each OK result
	 * replaces it and onDestroy recycles it.
	 */
	private static Bitmap mBitmap;
	public static final String PHOTO_KEY = "photoitem";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	@Override
	protected void onClickPhotoing() {
		super.onClickPhotoing();
		showMenu();
	}
	/**
	 * A new menu view is inflated on every call, but the PopupWindow is built once and reused with
	 * the new content.
	 */
	private void showMenu() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.menu_layout, null);
		galleryBtn = (Button) view.findViewById(R.id.gallery_btn);
		photoingBtn = (Button) view.findViewById(R.id.photoing_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		galleryBtn.setOnClickListener(this);
		photoingBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// The menu view fills the screen, so a tap outside the buttons lands here and closes the
		// menu.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		view.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.fade_in));
		LinearLayout menuItemsLayout = (LinearLayout) view.findViewById(R.id.menuitems_layout);
		menuItemsLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
		if(mPopupWindow == null ) {
			mPopupWindow = new PopupWindow(mContext);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background drawable for outside touches and the back key to
			// dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
		}
		mPopupWindow.setContentView(view);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();
	}
	@Override
	public void onClick(View v) {
		// Each photo button closes the menu before it starts the picker or the login dialog, so
		// the popup never stays over the next activity.
		switch(v.getId()) {
		case R.id.gallery_btn:
			mPopupWindow.dismiss();
			if(UserManger.getInstance().isLogin()) {
				pickPhoto();
			}else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.photoing_btn:
			mPopupWindow.dismiss();
			if(UserManger.getInstance().isLogin()) {
				takeCamera();
			}else {
				UIHelper.showLoginDialog(this);
			}
			break;
		case R.id.cancle_btn:
			mPopupWindow.dismiss();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result does nothing, and the previous bitmap stays as it is.
		if (resultCode == RESULT_OK) {
			// The old bitmap is recycled before the new one is decoded, so only one image is held
			// at a time.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			ContentResolver resolver = getContentResolver();
			String imagePath = "";
			Uri uri = null;
			// The login dialog and NEED_REFLASH carry no image, so decoding is skipped for them and
			// imagePath stays empty.
			if (requestCode != ActivityRequestCode.LoginDialogActivity && requestCode != NEED_REFLASH) {
				if (data != null) {
					uri = data.getData();
				}
				// The camera was given EXTRA_OUTPUT, so the picture is in the file named imgName.
				if (uri == null && requestCode == CAMERA_WITH_DATA) {
					imagePath = new File(FileUtils.getTempPath(), imgName).getAbsolutePath();
					uri = Uri.fromFile(new File(imagePath));
				}
				// Any other result with no Uri may carry a thumbnail under the "data" extra. It is
				// written to the media store so it can be reloaded and queried like a gallery
				// pick.
				if (uri == null && data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					mBitmap = (Bitmap) bundle.get("data");
					uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, null, null));
				}

				Cursor cursor = null;
				// Any failure here is printed and swallowed, such as a null uri, a decode error or
				// a missing DATA column; imagePath keeps whatever was set before.
				try {
					mBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
					cursor = getContentResolver().query(uri, null, null, null, null);
					// The file path comes from the DATA column (or is the camera's file), and the EXIF
					// rotation read from it is applied so the bitmap shows upright.
					if (cursor != null && cursor.moveToFirst()) {
						imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
					int degree = ImageUtil.readPictureDegree(imagePath);
					mBitmap = ImageUtil.rotate(mBitmap, degree);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 用户选择图片的回调
				// A gallery pick is forwarded only when a file path was found; an empty path means
				// nothing is opened.
				if (!TextUtils.isEmpty(imagePath)) {
					Intent i = new Intent(mContext, DeliverUIActivity.class);
					i.putExtra("path", imagePath);
					startActivityForResult(i, NEED_REFLASH);
				}
				
				break;

			case CAMERA_WITH_DATA:// 照相机程序返回的回调
				{
					Intent i = new Intent(mContext, DeliverUIActivity.class);
					i.putExtra("path", imagePath);
					startActivityForResult(i, NEED_REFLASH);
				}
				break;
			case NEED_REFLASH:
				// Reached when DeliverUIActivity finishes with RESULT_OK.
				reloadPics();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Empty hook for subclasses that must refresh after an image has been delivered.
	 */
	protected void reloadPics() {
		
	};
	
	/**
	 * May return null before any image is loaded, or a recycled bitmap once onDestroy has run.
	 */
	public static Bitmap getBitmap() {
		return mBitmap;
	}
	/**
	 * 拍照获取图片
	 */
	private void takeCamera() {
		// The name is the current millisecond count, for example 123456 gives 123456.jpg in the
		// temp directory.
		imgName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(FileUtils.getTempPath(), imgName);
		// The camera writes the full picture to this file; onActivityResult reads it from there.
		Uri uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/**
	 * 选择图片获取图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// Wraps the GET_CONTENT request in a system chooser with an empty title, so the user can
		// choose which app supplies the image.
		Intent intentchoose = Intent.createChooser(intent, "");

		startActivityForResult(intentchoose, PHOTO_PICKED_WITH_DATA);
	}
	
	
	

}
