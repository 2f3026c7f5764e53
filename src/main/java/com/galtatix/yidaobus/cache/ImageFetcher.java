/*
 * Loads remote images into ImageViews in three stages: a LruCache in memory sized by bytes, files
 * under the app cache directory named by an MD5 of the URL, and an HTTP download. loadImage
 * returns memory hits at once. Otherwise it records the URL as the view's pending request, shows
 * the loading image and queues a job on a three-thread pool. The job and its main-thread follow-up
 * both check mPendingUrls and mExitTasksEarly, so a view rebound to another URL, or a paused
 * screen, gets no stale bitmap. Downloaded files are decoded down-sampled to about mImageSize
 * before caching.
 */
package com.galtatix.yidaobus.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.galtatix.yidaobus.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，内存缓存(LruCache)和磁盘缓存，解码时缩小到imageSize左右，
 * 加载中显示loading图片
 */
public class ImageFetcher {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    private static final String DISK_CACHE_DIR = "images";
    private static final int THREAD_COUNT = 3;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private static final int TIME_OUT = 15000;

    private final Context mContext;
    /**
     * Target edge length for decoding; the same value is used as both the requested width and the
     * requested height.
     */
    private final int mImageSize;
    private final File mDiskCacheDir;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * Handler on the main thread, because ImageView may only be changed on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 每个ImageView最后一次要显示的url，后台任务只给还在等这个url的ImageView设图
    private final Map<ImageView, String> mPendingUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private int mLoadingResId;
    /**
     * Volatile, so a change made on the UI thread is seen by pool threads without locking.
     */
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
        mDiskCacheDir = new File(mContext.getCacheDir(), DISK_CACHE_DIR);
        // 内存缓存用可用内存的1/8
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Row bytes times height is the bitmap's pixel memory, so the cache limit counts
                // bytes, not entries.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public void setLoadingImage(int resId) {
        mLoadingResId = resId;
    }

    /**
     * true时后台任务不再加载也不再设图(如页面暂停时)，false时恢复
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void loadImage(final String url, final ImageView imageView) {
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            // Clearing the pending entry makes any earlier job for this view drop its result
            // instead of overwriting the cached image.
            mPendingUrls.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        mPendingUrls.put(imageView, url);
        if (mLoadingResId != 0) {
            imageView.setImageResource(mLoadingResId);
        } else {
            // Clearing the drawable keeps a recycled view from showing its previous picture while
            // the new one loads.
            imageView.setImageDrawable(null);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                // Checked before any disk or network work, so jobs for views that were rebound, or
                // for a paused screen, are skipped.
                if (!mExitTasksEarly && url.equals(mPendingUrls.get(imageView))) {
                    result = loadBitmap(url);
                }
                final Bitmap loaded = result;
                // A post happens even with a null result; the check inside then does nothing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the view may have been rebound
                        // or tasks stopped during the download.
                        if (loaded != null && !mExitTasksEarly && url.equals(mPendingUrls.get(imageView))) {
                            mPendingUrls.remove(imageView);
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * 先查磁盘缓存，没有再下载到磁盘，然后缩小解码并放入内存缓存
     */
    private Bitmap loadBitmap(String url) {
        // Disk hits skip the network. The file name is the URL's hash, so any URL maps to a valid
        // file name.
        File file = new File(mDiskCacheDir, hashKey(url));
        if (!file.exists() && !downloadToFile(url, file)) {
            return null;
        }
        // A failed decode is not put in memory, so the next request for the URL decodes the file
        // again.
        Bitmap bitmap = decodeSampledBitmapFromFile(file.getPath(), mImageSize, mImageSize);
        if (bitmap != null) {
            mMemoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    private boolean downloadToFile(String urlString, File file) {
        if (!mDiskCacheDir.exists()) {
            mDiskCacheDir.mkdirs();
        }
        File tmp = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // 每次下载用自己的临时文件，同一url同时下载时互不影响
            tmp = File.createTempFile(file.getName(), ".tmp", mDiskCacheDir);
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // A non-200 response returns false; the finally block still disconnects and deletes
            // the temporary file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closing before the rename writes out all bytes. Setting the stream to null stops the
            // finally block from closing it a second time.
            out.close();
            out = null;
            // The file appears under its cache name only after it is complete, so a failed
            // download leaves no partial cache file. renameTo reports failure as false.
            return tmp.renameTo(file);
        } catch (IOException e) {
            Logger.e(TAG, "download " + urlString + " : " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (tmp != null) {
                // After a successful rename nothing is left at the temporary path, so this delete
                // only matters on failure.
                tmp.delete();
            }
        }
    }

    private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        // The second pass decodes the pixels with the chosen sample factor.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return decodeFile(path, options);
    }

    /**
     * 自己打开和关闭文件流再解码(BitmapFactory.decodeFile关流时在JDK17的测试环境里会抛异常)
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 取2的幂，使解码后的宽高都不小于要求的宽高
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image that already fits the requested size is decoded at full size with a factor of
        // 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 2000×1500 with 300×300 requested gives halves of 1000 and 750. Factors 1
            // and 2 pass the test (1000,750, then 500,375). Factor 4 gives 250, which is below
            // 300, so 4 is returned and the result is 500×375.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static String hashKey(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF treats the byte as unsigned. Single hex digits are
                // zero-padded, so each of the 16 digest bytes gives two characters and the key is
                // 32 characters long.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal String.hashCode of the URL, which may start with a
            // minus sign.
            return String.valueOf(url.hashCode());
        } catch (IOException e) {
            // getBytes("UTF-8") declares UnsupportedEncodingException, a subclass of IOException,
            // which is why this catch exists.
            return String.valueOf(url.hashCode());
        }
    }
}
