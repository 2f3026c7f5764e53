/*
 * Reads a photo file's EXIF orientation as degrees, rotates a bitmap by a number of degrees, and
 * redraws a Drawable at a new size. The degrees from readPictureDegree are in the form rotate
 * takes, so the two can be chained to turn a decoded photo upright.
 */
package com.galtatix.yidaobus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理：旋转角度、旋转、缩放
 */
public class ImageUtil {

	/**
	 * 读取图片文件EXIF里的旋转角度(0、90、180、270)
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored, transposed, normal and undefined orientations all leave the result at 0,
			// as does a file that ExifInterface cannot read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把图片顺时针旋转degrees度；生成了新图时原图被回收
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
			// Rotating about the centre gives a bitmap with width and height swapped for 90 or 270
			// degrees; filtering smooths the resampled pixels.
			Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			// createBitmap can return the source itself, and recycling only a different object
			// keeps the returned bitmap valid. Callers must not touch their old reference after a
			// real rotation.
			if (b != rotated) {
				b.recycle();
				b = rotated;
			}
		}
		return b;
	}

	/**
	 * 把drawable缩放成w*h大小的新drawable
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		// Non-opaque drawables need the alpha channel of ARGB_8888; opaque ones use RGB_565, at 2
		// bytes per pixel instead of 4.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are copied before drawing and restored after it, because setBounds changes
		// the caller's drawable, which may also be shown elsewhere.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return new BitmapDrawable(bitmap);
	}
}
