/*
 * Picks a cache directory and maps each URL to a file in it: external storage under "LazyList"
 * when mounted, the app cache otherwise. KCListOnlineThemeActivity fills the shared static
 * packageName from preferences.
 */
package avalon.chattingkeyboard.online;

import android.content.Context;

import java.io.File;

public class AppConfig
{
	public static String packageName="";
    private File cacheDir;

    public AppConfig(Context context)
    {

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))

            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");

        else
            cacheDir = context.getCacheDir();

        if (!cacheDir.exists())
            cacheDir.mkdirs();

    }

    public File getFileForUrl(String url)
    {
        // The file name is the URL's hash code in decimal, so it may start with a minus sign.
        String filename = String.valueOf(url.hashCode());

        File f = new File(cacheDir, filename);

        return f;

    }

}
