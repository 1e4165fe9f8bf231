package avalon.chattingkeyboard.keyboardforchatting;

/**
 * Server settings: the service login, this app's package (its folder on the server) and the
 * server folder names. The login is read from the preferences by KeyboardSettings.refreshSettings.
 */
public class AppConstants {
	public static String supportEmail = "";
	public static String supportPassword = "";
	public static String appPackageName = AppConstants.class.getPackage().getName();
	public static String onlineThemesFolder = "Themes";
	public static String fancyFontsFolder = "FancyFonts";
	public static String[] fontPreviewTexts = {};
	/**
	 * The content server's address (host:port), which a run sets with -DserverAddress=host:port;
	 * empty keeps the hosts the code names.
	 */
	public static String serverAddress = System.getProperty("serverAddress", "");

	/** The url with its host replaced by serverAddress when that is set. */
	public static String onServer(String url) {
		return serverAddress.length() == 0 ? url : url.replaceFirst("//[^/]*", "//" + serverAddress);
	}
}
