/*
 * Queries a SOAP catalog service for theme entries and turns them into lists of FontInfo cards or
 * raw name arrays. Each fetching method builds a GetAppsData1 request with the same login,
 * package, folder, action and token properties. When a settings flag allows, it relaxes StrictMode
 * so the call can run on the calling thread, then sends the request over HttpTransportSE and reads
 * the response's properties as strings. getUserThemes and getThemesForFolder first store the
 * activity's PackageManager in a shared field, which isInstalled then uses to drop themes whose
 * package is already on the device. A lone entry containing "Invalid" is read as a rejection, and
 * network or parse failures end in an empty or partial result rather than an exception.
 */
package avalon.chattingkeyboard.online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import avalon.chattingkeyboard.keyboardforchatting.AppConstants;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ThemeCatalog {
	public ThemeCatalog() {
	};

	/**
	 * Set by getUserThemes and getThemesForFolder before they call isInstalled, which reads it;
	 * calling isInstalled before either of them has run would find it unset.
	 */
	PackageManager packageManager ;

	/**
	 * Reports whether a package is on the device by asking for its PackageInfo; a
	 * NameNotFoundException means it is absent.
	 */
	private boolean isInstalled(String pkg) {
		boolean installed = false;
		try {
			packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Fetches the theme list for the online themes folder and returns one card per entry whose
	 * package is not installed, each with a title, a preview image URL and a Play Store link, in
	 * the server's order.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<FontInfo> getUserThemes(Activity con, String tokenId) {
		packageManager = con.getPackageManager();
		ArrayList<FontInfo> themes = new ArrayList<FontInfo>();
		// When the settings flag is set, a permit-all thread policy lets the blocking network call
		// below run on the current thread.
		if (KeyboardSettings.strictModeEnabled) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		String NAMESPACE = "GetAppsData";
		String URL = AppConstants.onServer("http://catalog.example/AppDataAccessService.asmx?WSDL");
		String FUNCTION_NAME = "GetAppsData1";
		String SOAP_ACTION = "GetAppsData/" + FUNCTION_NAME;

		SoapObject request = new SoapObject(NAMESPACE, FUNCTION_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("UserId");
		pi1.setValue(AppConstants.supportEmail);
		request.addProperty(pi1);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("Password");
		pi2.setValue(AppConstants.supportPassword);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("PackageId");
		pi2.setValue(AppConstants.appPackageName);
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("FolderName");
		pi2.setValue(AppConstants.onlineThemesFolder);
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("CallActionName");
		pi2.setValue("name");
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("TokenId");
		pi2.setValue(tokenId);
		request.addProperty(pi2);

		envelope.setOutputSoapObject(request);
		// dotNet mode makes ksoap2 format the request the way an ASP.NET .asmx service expects.
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		// Transport failures are only printed; parsing below still runs, and its catch blocks turn
		// a missing or bad response into the empty list.
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String result[] = new String[response.getPropertyCount()];
			// A single entry containing "Invalid" is the service's rejection, so nothing is added.
			if (!(result.length == 1 && response.getProperty(0).toString().contains("Invalid"))) {
				for (int i = 0; i < response.getPropertyCount(); i++) {
					result[i] = response.getProperty(i).toString();
					// Strips the file extension, so "com.foo.bar.zip" gives "com.foo.bar", which
					// is used as the package name. An entry with no dot makes substring throw, and
					// the outer catch then returns the themes gathered so far.
					String pckageName = result[i].substring(0,
							result[i].lastIndexOf("."));
					if (!isInstalled(pckageName)) {
						String naam1 = result[i].substring(0,
								result[i].lastIndexOf("."));
						// The title comes from the last package segment with its first letter
						// upper-cased, so "bar" becomes "Bar Theme". An empty segment makes
						// substring(0, 1) throw.
						String naam2 = naam1.substring(
								naam1.lastIndexOf(".") + 1, naam1.length());

						String naam4 = naam2.substring(0, 1).toUpperCase()
								+ naam2.substring(1, naam2.length());
						String naam5 = "";
						naam5 = naam5 + naam4 + " Theme";
						// The preview image lives under the online themes folder and is named
						// after the package.
						themes.add(new FontInfo(naam5,
								"http://catalog.example/admin/apps/"
										+ AppConstants.appPackageName + "/"
										+ UnzipTask.defaultPath + "/"
										+ AppConstants.onlineThemesFolder + "/"
										+ pckageName + ".png",
								"http://play.google.com/store/apps/details?id="
										+ pckageName));
					}
				}
			}
		} catch (SoapFault ee) {

		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);

		} catch (Exception e) {
			Log.e("main", "null pointer " + e);

		}
		return themes;
	}

	/**
	 * Fetches the Recommanded folder and keeps only uninstalled themes whose category equals
	 * folderPath, plus any entry tagged All/All.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<FontInfo> getThemesForFolder(Activity con,
			String folderPath,String tokenId) {
		packageManager = con.getPackageManager();
		ArrayList<FontInfo> themes = new ArrayList<FontInfo>();
		if (KeyboardSettings.strictModeEnabled) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String NAMESPACE = "GetAppsData";
		String URL = AppConstants.onServer("http://catalog.example/AppDataAccessService.asmx?WSDL");
		String FUNCTION_NAME = "GetAppsData1";
		String SOAP_ACTION = "GetAppsData/" + FUNCTION_NAME;

		SoapObject request = new SoapObject(NAMESPACE, FUNCTION_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("UserId");
		pi1.setValue(AppConstants.supportEmail);
		request.addProperty(pi1);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("Password");
		pi2.setValue(AppConstants.supportPassword);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("PackageId");
		pi2.setValue(AppConstants.appPackageName);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("FolderName");
		pi2.setValue("Recommanded");
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("CallActionName");
		pi2.setValue("name");
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("TokenId");
		pi2.setValue(tokenId);
		request.addProperty(pi2);

		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String result[] = new String[response.getPropertyCount()];
			if (!(result.length == 1 && response.getProperty(0).toString().contains("Invalid"))) {
				for (int i = 0; i < response.getPropertyCount(); i++) {
					result[i] = response.getProperty(i).toString();
					// entries are named "<category>_<type>-<package>.<extension>"
					String pckagename = result[i].substring(0,
							result[i].lastIndexOf("."));
					// Both splits use the last "_" and the last "-" in the whole name, so the
					// package part must contain neither. For example, "Love_Cute-com.foo.bar.zip"
					// gives cate "Love", typ "Cute", category "Love/Cute" and package
					// "com.foo.bar".
					String cate=pckagename.substring(0,pckagename.lastIndexOf("_"));
					String typ=pckagename.substring(pckagename.lastIndexOf("_")+1,pckagename.lastIndexOf("-"));
					String category = cate.trim() + "/" + typ;
					String pckageName = pckagename.substring(pckagename
							.lastIndexOf("-") + 1, pckagename.length());
					if (!isInstalled(pckageName)) {
						String naam1 = result[i].substring(0,
								result[i].lastIndexOf("."));
						// The title uses the text after the last dot of the name without its
						// extension, so the example above again yields "Bar Theme".
						String naam2 = naam1.substring(
								naam1.lastIndexOf(".") + 1, naam1.length());

						String naam4 = naam2.substring(0, 1).toUpperCase()
								+ naam2.substring(1, naam2.length());
						String naam5 = "";
						naam5 = naam5 + naam4 + " Theme";
						// folderPath is trimmed before comparing, and an All/All entry matches
						// every folder.
						if (folderPath.trim().equals(category)
								|| category.equals("All/All")) {
							// Here the image is named after the whole entry without its extension,
							// for example "Love_Cute-com.foo.bar.png" in the Recommanded folder.
							themes.add(new FontInfo(
									naam5,
									"http://catalog.example/admin/apps/"
											+ AppConstants.appPackageName + "/"
											+ UnzipTask.defaultPath + "/Recommanded/" + naam1
											+ ".png",
									"http://play.google.com/store/apps/details?id="
											+ pckageName));
						}
					}
				}
			}
		} catch (SoapFault ee) {

		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return themes;
	}

	/**
	 * Builds seven preview URLs, m1.png through m7.png, under parentName and the online themes
	 * folder for appName; no request is sent.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] getPreviewImages(String appName,String parentName) {
		if (KeyboardSettings.strictModeEnabled) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			String result[] = new String[7];
			for (int i = 0; i < 7; i++) {
				result[i] = "http://catalog.example/admin/apps/" + AppConstants.appPackageName
						+ "/" + parentName + "/" + AppConstants.onlineThemesFolder + "/" + appName
						+ "/m" + (i + 1) + ".png";
			}
			return result;
		} catch (Exception ee) {
		}

		return new String[0];
	}

	/**
	 * Returns the raw entry strings for folderPath, with no filtering and no installed-package
	 * checks; an empty array covers failure, rejection and an empty folder alike.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] fetchAppNames(String parent,String folderPath,String tokenId,String callActionName) {
		if (KeyboardSettings.strictModeEnabled) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		String NAMESPACE = "GetAppsData";
		String URL = AppConstants.onServer("http://catalog.example/AppDataAccessService.asmx?WSDL");
		String FUNCTION_NAME = "GetAppsData1";
		String SOAP_ACTION = "GetAppsData/" + FUNCTION_NAME;

		SoapObject request = new SoapObject(NAMESPACE, FUNCTION_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("UserId");
		pi1.setValue(AppConstants.supportEmail);
		request.addProperty(pi1);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("Password");
		pi2.setValue(AppConstants.supportPassword);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("PackageId");
		pi2.setValue(AppConstants.appPackageName);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("FolderName");
		pi2.setValue(folderPath);
		request.addProperty(pi2);

		
		envelope.setOutputSoapObject(request);
		
		pi2 = new PropertyInfo();
		pi2.setName("CallActionName");
		// A null or empty action name falls back to "name", the value the theme methods send.
		if(callActionName==null || callActionName.length()<1)
		{
			pi2.setValue("name");
		}
		else
		{
			pi2.setValue(callActionName);
		}
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("TokenId");
		pi2.setValue(tokenId);
		request.addProperty(pi2);
		
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		// As in the other methods, a failed call is only printed and the catch blocks below turn
		// the unreadable response into an empty array.
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String result[] = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				result[i] = response.getProperty(i).toString();
			}
			// A lone "Invalid" entry is the rejection reply and becomes an empty array.
			if (result.length == 1 && result[0].contains("Invalid")) {
				return new String[0];
			}
			return result;

		} catch (SoapFault ee) {

		} catch (Exception e) {

		}
		return new String[0];
	}
	
	
	/**
	 * Sends the same request and handles the result the same way as fetchAppNames, but sets the
	 * envelope body only after every property has been added.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String[] fetchAppNamesDefault(String parent,String folderPath,String tokenId,String callActionName) {
		if (KeyboardSettings.strictModeEnabled) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		String NAMESPACE = "GetAppsData";
		String URL = AppConstants.onServer("http://catalog.example/AppDataAccessService.asmx?WSDL");
		String FUNCTION_NAME = "GetAppsData1";
		String SOAP_ACTION = "GetAppsData/" + FUNCTION_NAME;

		SoapObject request = new SoapObject(NAMESPACE, FUNCTION_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("UserId");
		pi1.setValue(AppConstants.supportEmail);
		request.addProperty(pi1);

		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("Password");
		pi2.setValue(AppConstants.supportPassword);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("PackageId");
		pi2.setValue(AppConstants.appPackageName);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("FolderName");
		pi2.setValue(folderPath);
		request.addProperty(pi2);

		pi2 = new PropertyInfo();
		pi2.setName("CallActionName");
		if(callActionName==null || callActionName.length()<1)
		{
			pi2.setValue("name");
		}
		else
		{
			pi2.setValue(callActionName);
		}
		request.addProperty(pi2);
		
		pi2 = new PropertyInfo();
		pi2.setName("TokenId");
		pi2.setValue(tokenId);
		request.addProperty(pi2);
		
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String result[] = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				result[i] = response.getProperty(i).toString();
			}
			if (result.length == 1 && result[0].contains("Invalid")) {
				return new String[0];
			}
			return result;

		} catch (SoapFault ee) {

		} catch (Exception e) {

		}
		return new String[0];
	}
}
