/*
 * Loads a bitmap for a URL by trying three sources in order: a static in-memory map of soft
 * references shared by every instance, the CacheSdcard file cache, and then the network. A network
 * download is scaled to fit the screen size held in ScreenAdapterUtil, written to the file cache,
 * recycled, and read back from its saved png. The copy that is cached and returned is the one read
 * from disk. The shared map exists only after an instance has been constructed, so construction
 * must come before loadBitmap or clearCache.
 */
package com.lanveria.boyaaad.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ImageCache {
    private static String TAG = "AsyncLoaderImage";

    // SoftReference是软引用，是为了更好的为了系统回收变量
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache;

    /**
     * Creates the shared map only on first construction; later instances reuse it and keep its
     * entries.
     */
    public ImageCache() {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
    }

    public Bitmap loadBitmap(String imageURL, int downPadding, boolean downloadIfMissing) {
        Bitmap mBitmap = null;
        // A key whose bitmap was already reclaimed by the collector still exists in the map, so
        // lookup falls through to the disk cache.
        if (bitmapCache.containsKey(imageURL)) {
            // 从缓存中取出对应的数据
            SoftReference<Bitmap> softReference = bitmapCache.get(imageURL);
            // 获取到其中的Bitmap
            mBitmap = softReference.get();
            Log.i(TAG, "内存加载");
            if (mBitmap != null) {
                // 不为空，返回这个mBitmap
                return mBitmap;
            }
        }
        mBitmap = CacheSdcard.getBitmap(imageURL);
        if (mBitmap != null) {
            // 如果本地中有，就直接加载本地换存
            Log.i(TAG, "本地加载");
            // A disk hit repopulates the memory map so the next call for this URL is served from
            // memory.
            bitmapCache.put(imageURL, new SoftReference<Bitmap>(mBitmap));
        } else {
            // With downloadIfMissing false, a URL that is neither in memory nor on disk returns
            // null.
            if (downloadIfMissing) {
                try {
                    // 否则，就联网，下载图片，同时吧SoftReference<Bitmap>数据存入map中同时存入文件中
                    Bitmap bitmap = downLoadBitmap(imageURL, downPadding);
                    if (bitmap != null) {
                        Log.i(TAG, "网络加载");
                        // The bitmap is saved first, because it is recycled right after. The
                        // returned bitmap is then decoded from IMAGE_PATH plus getIMageName(url)
                        // plus ".png".
                        CacheSdcard.saveBitmap(bitmap, imageURL);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        mBitmap = CacheSdcard.getimage(CacheSdcard.IMAGE_PATH
                                + CacheSdcard.getIMageName(imageURL) + ".png");
                        bitmapCache.put(imageURL, new SoftReference<Bitmap>(
                                mBitmap));
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError mBitmap keeps whatever it held when the error hit,
                    // usually null, and no map entry is added.
                    Log.i(TAG, e.toString());
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mBitmap;
    }

    public static Bitmap downLoadBitmap(String url, int downPadding) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            if (bitmap != null) {
                int mWidth = bitmap.getWidth();
                int mHeight = bitmap.getHeight();
                int mNewWidth = ScreenAdapterUtil.width;
                int mNewHeight = ScreenAdapterUtil.height;
                // The margin is 40 × density. Example with screen height 1280, density 2 (margin
                // 80) and downPadding 100: height 1000 gives 1180 ≤ 1280 and is kept. Height 1150
                // gives 1250 ≤ 1280 and becomes 1070. Height 1500 becomes 1280 − 100 − 80 = 1100.
                if (mHeight + downPadding + (int) (40 * ScreenAdapterUtil.density) <= mNewHeight) {
                    mNewHeight = mHeight;
                } else if (mHeight + downPadding <= mNewHeight) {
                    mNewHeight = mHeight - (int) (40 * ScreenAdapterUtil.density);
                } else {
                    mNewHeight = mNewHeight - downPadding
                            - (int) (40 * ScreenAdapterUtil.density);
                }
                // The width is only ever shrunk to the screen width, never enlarged: 1500 wide on
                // a 720 screen becomes 720.
                if (mWidth <= mNewWidth) {
                    mNewWidth = mWidth;
                } else {
                    mNewWidth = ScreenAdapterUtil.width;
                }

                // The two scales are set separately, so the aspect ratio can change: 1500→720 wide
                // is 0.48, while 1000→1000 high stays 1.0.
                float scaleWidth = ((float) mNewWidth) / mWidth;
                float scaleHeight = ((float) mNewHeight) / mHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight,
                        matrix, false);
            }
        } catch (OutOfMemoryError e) {
            // If createBitmap runs out of memory, the unscaled decoded bitmap is still returned.
            // Any other failure returns what was decoded so far, possibly null.
            System.gc();
            Log.i(TAG, e.toString());
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            // The stream is closed whether decoding succeeded or not.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Callback shape for handing back a loaded bitmap together with the URL it came from.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageURL);
    }

    public void clearCache() {
        // Empties the map shared by all instances; files in the disk cache are not touched.
        bitmapCache.clear();
    }

}
