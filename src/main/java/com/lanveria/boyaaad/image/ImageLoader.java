package com.lanveria.boyaaad.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanveria.boyaaad.util.ImageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片到 ImageView：先显示默认图，后台从内存、SD 卡或网络取图后显示
 */
public class ImageLoader {
	private static ImageLoader instance;
	private ImageCache mCache;
	private ExecutorService mExecutor;
	private Handler mHandler;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 默认配置：图片缓存和三个加载线程
	 */
	public void initDefault() {
		if (mExecutor == null) {
			mCache = new ImageCache();
			mExecutor = Executors.newFixedThreadPool(3);
			mHandler = new Handler(Looper.getMainLooper());
		}
	}

	public void load(final String url, final ImageView imageView, int defaultResId) {
		initDefault();
		imageView.setImageResource(defaultResId);
		imageView.setTag(url);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = mCache.loadBitmap(url, 0, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 行被复用时只显示它当前的图片
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
