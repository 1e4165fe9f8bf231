/*
 * Loads bitmaps into ImageViews off the UI thread and keeps a bitmap cache in memory. displayImage
 * records the latest URL asked for each view, shows a cached bitmap at once, or shows the
 * placeholder and queues a PhotosLoader on a five-thread pool. The worker first decodes a
 * downsampled copy of the file AppConfig maps the URL to, and otherwise opens the URL as an asset
 * of another installed package. It caches the result and posts a BitmapDisplayer to the handler.
 * Each stage compares the view's current URL in imageViews with its own and stops when they
 * differ, so a recycled view never gets a stale image.
 */
package avalon.chattingkeyboard.online;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	MemoryCache memoryCache = new MemoryCache();
	AppConfig fileCache;
	/**
	 * Maps each view to the URL it should show now; later displayImage calls overwrite earlier
	 * ones, and the weak keys let discarded views drop out. The map is synchronized because both
	 * the pool threads and the UI thread read it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;
	/**
	 * Built without a Looper argument, so it posts to the thread that constructed this loader,
	 * normally the UI thread.
	 */
	Handler handler = new Handler();
	final int placeholderRes = 0;
	Resources pluginResources;
	PackageManager packageManager;
	AssetManager assets;
	Context context;
	public ImageLoader(Context context,String packName)
	{
		fileCache = new AppConfig(context);
		executor = Executors.newFixedThreadPool(5);
		this.context=context;
		assets = this.context.getAssets();
		packageManager=this.context.getPackageManager();
		try
		{
			// Assets are read from this package's resources, not the caller's; if the package is
			// not installed the error is only printed and pluginResources stays null.
			pluginResources = packageManager.getResourcesForApplication(packName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	private Bitmap decodeFile(File f)
	{
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels, so the sample
			// size can be picked before the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// halve the sample size step by step while both sides stay at least REQUIRED_SIZE
			while(true)
			{
				// Worked example: a 500x300 image halves to 250x150 and then 125x75, giving scale
				// 4; the next halving would give 62x37, below 70, so the loop stops.
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return b;
		} catch (FileNotFoundException e)
		{
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	private Bitmap loadBitmap(String url)
	{
		File f = fileCache.getFileForUrl(url);
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;
		try
		{
			// The URL string is used as an asset path inside the other package.
			InputStream in = pluginResources.getAssets().open(url);
			b = BitmapFactory.decodeStream(in);
			in.close();
		}catch (Throwable ex)
		{
			ex.printStackTrace();
			Log.d("main", "ex: "+ex);
			// An out-of-memory failure empties the memory cache to free space; any failure returns
			// null.
			if (ex instanceof OutOfMemoryError) memoryCache.clear();
			return null;
		}
		return b;
	}
	private void queuePhoto(String url, ImageView imageView)
	{
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		executor.submit(new PhotosLoader(p));
	}
	public void displayImage(String url, ImageView imageView)
	{
		// Recorded before any load starts, so a worker that began for an older URL on this view
		// sees the change and stops.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
		{
			queuePhoto(url, imageView);
			imageView.setImageResource(placeholderRes);
		}
	}
	class PhotosLoader implements Runnable
	{
		PhotoToLoad photoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad)
		{
			this.photoToLoad = photoToLoad;
		}
		public void run()
		{
			try{
				// Checked before the load to skip work for a view already rebound, and again after
				// it, because the load can take long enough for a rebind.
				if (isImageViewReused(photoToLoad))
					return;
				Bitmap bmp = loadBitmap(photoToLoad.url);
				// Cached even if the view was rebound meanwhile, so a later request for the same
				// URL hits the cache.
				memoryCache.put(photoToLoad.url, bmp);
				if (isImageViewReused(photoToLoad))
					return;
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
				handler.post(bd);
			}catch(Throwable th)
			{
				th.printStackTrace();
			}
		}
	}
	boolean isImageViewReused(PhotoToLoad photoToLoad)
	{
		String tag = imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url))
			return true;
		return false;
	}
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		PhotoToLoad photoToLoad;
		public BitmapDisplayer(Bitmap b, PhotoToLoad p)
		{
			bitmap = b;
			photoToLoad = p;
		}
		public void run()
		{
			// Runs on the handler's thread; the view may have been rebound between the post and
			// this run.
			if (isImageViewReused(photoToLoad))
				return;
			if (bitmap != null)
				photoToLoad.imageView.setImageBitmap(bitmap);
			else
				photoToLoad.imageView.setImageResource(placeholderRes);
		}
	}
	private class PhotoToLoad
	{
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i)
		{
			url = u;
			imageView = i;
		}
	}
}
