/*
 * Creates an app folder on external storage when the class loads and works with a temp subfolder
 * inside it. Bitmaps are saved there as JPEG files kept under 150 KB. getSavingInTempFile first
 * downscales the image through getComBitmap, then lowers the JPEG quality until it fits, then
 * writes the file. Each getTempPath call runs mkdirs on the temp folder before returning it.
 */
package com.galtatix.yidaobus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String APP_PATH = "/yidaobus/";

    private static final String TEMP = "temp/";

    /**
     * Computed once when the class loads, with a trailing slash so TEMP can be appended directly.
     */
    private static final String PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + APP_PATH;

    static {
        File file = new File(PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getStorageAppPath() {
        return PATH;
    }

    /**
     * 获取临时文件夹
     * @return
     */
    public static String getTempPath(){

        File dir = new File(PATH + TEMP);

        // File.delete removes only an empty directory; mkdirs then ensures the folder exists, and
        // the returned path has no trailing slash.
        if(dir.exists()){
            dir.delete();
            dir.mkdirs();
        }else {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    /**
     * 删除临时缓存文件
     * @param fileName
     * @return
     */
    public static boolean delFileInTempDir(String fileName){
        // A "/" is inserted because getTempPath returns no trailing separator; this returns false
        // when the file is absent.
        File file = new File(getTempPath() + "/" + fileName);
        if(file.exists()){
            return file.delete();
        }else {
            return false;
        }
    }

    /**
     * 保存文件至临时文件夹
     * @param bitmap
     * @param fileName
     * @return
     */
    public static File getSavingInTempFile(Bitmap bitmap, String fileName) {

        File file = null;

        if (bitmap == null) {
            return null;
        }

        String fname;

        // A null or empty name becomes the current time in milliseconds followed by ".jpg".
        if (TextUtils.isEmpty(fileName)) {
            fname = System.currentTimeMillis() + ".jpg";
        } else {
            fname = fileName;
        }

        String filePath = getTempPath() + "/" + fname;
        file = new File(filePath);
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);

            Bitmap saveBitmap = getComBitmap(bitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Example: if quality 100 yields 400 KB, 90 yields 160 KB and 80 yields 120 KB, the
            // file is written at quality 80.
            int options = 100;
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

            // Quality drops 10 at a time until the JPEG fits in 150 KB; the file is saved at the
            // quality that fit.
            while (baos.toByteArray().length / 1024 > 150) {
                baos.reset();
                options -= 10;
                saveBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            saveBitmap.compress(Bitmap.CompressFormat.JPEG, options, fOut);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, but the finally block still flushes and closes the stream
            // first.
            return null;
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * 比例压缩图片
     * @param image
     * @return
     */
    private static Bitmap getComBitmap(Bitmap image){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if( baos.toByteArray().length / 1024 >1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds this returns no bitmap and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 800f;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        }

        else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;

        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return bitmap;
    }
}
