/*
 * A working replacement of the afinal library (net.tsz.afinal), which no
 * package registry serves: images downloaded and decoded off the main
 * thread, then set on the view (the loading image first, the fail image on
 * error).
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final int TIMEOUT = 10000;
	/** Longest side of a decoded image. */
	private static final int MAX_SIZE = 1024;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** The last url asked for each view: a list row reused for another item drops the older image. */
	private static final Map<View, String> sRequests = new WeakHashMap<View, String>();

	private Context mContext;
	private int mLoadingImage;
	private int mLoadfailImage;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Each call here builds a new FinalBitmap with its own loading and fail images, unlike afinal,
	 * whose create hands back one shared instance. The memory cache and the per-view requests are
	 * still static, so all instances share them.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mLoadfailImage = resId;
		return this;
	}

	public void display(final View view, final String url) {
		if (view == null) {
			return;
		}
		synchronized (sRequests) {
			sRequests.put(view, url);
		}
		if (TextUtils.isEmpty(url)) {
			setResource(view, mLoadfailImage);
			return;
		}
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			setBitmap(view, cached);
			return;
		}
		setResource(view, mLoadingImage);
		final Handler handler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					sCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						synchronized (sRequests) {
							if (!url.equals(sRequests.get(view))) {
								return;
							}
						}
						if (bitmap != null) {
							setBitmap(view, bitmap);
						} else {
							setResource(view, mLoadfailImage);
						}
					}
				});
			}
		});
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private void setResource(View view, int resId) {
		if (resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	/**
	 * Each miss in the memory cache downloads the image again, unlike afinal, which also keeps
	 * downloaded images in a disk cache.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
