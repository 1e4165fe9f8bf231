package avalon.chattingkeyboard.network;

import com.d.a.b.c_2;
import com.d.a.b.d_2;

public class AppConfig {
    public static int retryCount = 0;
    public static boolean loading = false;
    public static String[] names;
    public static boolean ready = false;

    public static String folderName;
    public static c_2 imageLoaderConfig;
    public static d_2 imageLoader = d_2.a();
}
