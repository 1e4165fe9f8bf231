/*
 * Process-wide static state shared across the network code: loading, retry and ready flags,
 * fetched names, a folder name, and the shared image loader with its options.
 */
package avalon.chattingkeyboard.network;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppConfig {
    public static int retryCount = 0;
    public static boolean loading = false;
    public static String[] names;
    public static boolean ready = false;

    public static String folderName;
    public static DisplayImageOptions imageLoaderConfig;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
}
