/*
 * Gathers from one Context what an image loader needs: memory and file caches, asset and package
 * access, a thread pool and a handler. ThemeListAdapter builds one per adapter with the
 * application context.
 */
package avalon.chattingkeyboard.online;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2
{

	MemoryCache memoryCache = new MemoryCache();
	AppConfig fileCache;

	/**
	 * Weak keys let an ImageView that nothing else references drop out of the map. The
	 * synchronized wrapper guards access from pool threads.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	
	//maximum 5 threads available in the threadpool
	ExecutorService executor;
	/**
	 * A Handler made with no Looper argument binds to the constructing thread's looper, so this
	 * object must be built on a thread that has one, such as the UI thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Need a context for loading assets
	 */
	Context context;
	AssetManager assets;
	PackageManager packageManager;
	
	final int stubId = 0;

	public ImageLoader2(Context context)
	{
		fileCache = new AppConfig(context);
		executor = Executors.newFixedThreadPool(5);
		
		this.context = context;
		assets = this.context.getAssets();
		packageManager = this.context.getPackageManager();
	}

}
