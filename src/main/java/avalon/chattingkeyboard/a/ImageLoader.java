/*
 * Finds a bitmap for a key string in the background and shows it in an ImageView. loadBitmap first
 * tries this loader's MemoryCache, then a downsampled decode of the file that AppConfig maps the
 * key to. Failing both, it treats the key as an installed package name and takes that package's
 * "album_icon" drawable, and only this last result is cached. The view is held weakly, so a view
 * that is gone by onPostExecute is left untouched.
 */
package avalon.chattingkeyboard.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import avalon.chattingkeyboard.online.AppConfig;
import avalon.chattingkeyboard.online.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
	Context context;
	private String path = "";
	private final WeakReference<ImageView> imageViewRef;
	MemoryCache cache = new MemoryCache();
	AppConfig fileCache;
	Resources resources;
	PackageManager packageManager;

	public ImageLoader(Context context, ImageView imageView) {
		this.context = context;

		fileCache = new AppConfig(context);
		packageManager = context.getPackageManager();
		imageViewRef = new WeakReference<ImageView>(imageView);

	}

	private Bitmap loadFromPackage(Resources resource, String path, int requiredWidth, int requiredHeight) {

		Bitmap bitmap = null;

		try {
			// The key is used as a package name, and a package that is not installed returns null.
			resources = packageManager.getResourcesForApplication(path);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// getIdentifier gives 0 when the package has no such drawable; getDrawable then throws,
		// and the Throwable handler returns null.
		int resourceId = resources.getIdentifier("album_icon", "drawable", path);
		Drawable d2;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				d2 = resources.getDrawable(resourceId, context.getTheme());
			} else {
				d2 = resources.getDrawable(resourceId);
			}
			// A drawable that is not a BitmapDrawable throws ClassCastException here, which also
			// ends in null.
			bitmap = ((BitmapDrawable) d2).getBitmap();

			cache.put(path, bitmap);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("main", "ex: " + e);
			// On OutOfMemoryError the cache is emptied to release the bitmaps it holds.
			if (e instanceof OutOfMemoryError) {
				cache.clear();
			}
			bitmap = null;
		}

		return bitmap;
	}

	private Bitmap decodeSampled(File file) {
		try {

			final int REQUIRED_SIZE = 70;
			int scale = 1;
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated.
			o.inJustDecodeBounds = true;
			FileInputStream inputStream = new FileInputStream(file);
			BitmapFactory.decodeStream(inputStream, null, o);
			inputStream.close();

			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			while (true) {
				// Halves the size until either halved side would fall below 70. For example,
				// 500x300 becomes 250x150 and then 125x75, stopping with scale 4.
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize divides each side by scale, so the 500x300 example decodes at about
			// 125x75.
			o2.inSampleSize = scale;

			inputStream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
			inputStream.close();

			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected Bitmap loadBitmap(String... urls) {
		path = urls[0];

		Bitmap bmp = cache.get(path);
		if (bmp != null) {
			Log.d("main", path + "   Load from cache");
		} else {
			File f = fileCache.getFileForUrl(path);
			bmp = decodeSampled(f);
			if (bmp != null) {
				Log.d("main", path + "   Load from filecache");
			} else {
				bmp = loadFromPackage(context.getResources(), path, 100, 100);
			}
		}

		return bmp;
	}

	protected void showBitmap(Bitmap bitmap) {

		if (imageViewRef != null && bitmap != null) {
			final ImageView imageView = imageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);

	}

}
