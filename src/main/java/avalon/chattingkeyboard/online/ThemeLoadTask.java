/*
 * Background task that fetches theme data from ThemeCatalog and reports it to its activity, which
 * must implement FontListListener or the constructor's cast fails. Connectivity is read once at
 * construction, not when the task runs. Which of themeType and themeFilter are null picks one of
 * three catalog queries. The Boolean result tells deliverResult which field holds the data: false
 * for the string array results, true for the resultList of user themes.
 */
package avalon.chattingkeyboard.online;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import avalon.chattingkeyboard.keyboardforchatting.AppConstants;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;

import java.util.ArrayList;

public class ThemeLoadTask extends AsyncTask{
	boolean connected;
	ArrayList<FontInfo> resultList;
	Activity activity;
	String[] results;
	String themeType;
	String themeFilter;
	FontListListener listener;
	String callActionName;
	public ThemeLoadTask(Activity activity,String themeType,String themeFilter,String callActionName) {
		super();
		this.activity = activity;
		connected=isNetworkConnected();
		listener=(FontListListener)activity;
		this.themeType=themeType;
		this.themeFilter=themeFilter;
		this.callActionName=callActionName;
	}
	private boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		else {
			return false;
		}
	}
	protected Boolean loadThemes(Void... param)
	{
		boolean isUser=false;
		// Gives the pool thread a Looper if it has none, which Android requires before a Handler
		// can be created on that thread.
		if(Looper.myLooper()==null)
			Looper.prepare();
		if(connected)
		{
			// Both set: named items of a type and filter. Only the type: preview images. Neither:
			// the user's own themes, the only case that returns true.
			if(themeType!=null&&themeFilter!=null)
			{
				ThemeCatalog catalog = new ThemeCatalog();
				results=catalog.fetchAppNames(themeType,themeFilter,UnzipTask.defaultPath,callActionName);
				try{
					if(themeFilter==AppConstants.fancyFontsFolder)
					{
						// prefix each font name with its preview text and drop the file extension
						for(int i=0;i<AppConstants.fontPreviewTexts.length;i++)
						{
							// Example: "Abc.ttf" with preview text "X " becomes "X Abc".
							results[i]=AppConstants.fontPreviewTexts[i]+results[i].substring(0, results[i].lastIndexOf("."));
						}
					}
				}catch(Exception ex)
				{
					// Any failure, such as fewer names than preview texts or a name with no ".",
					// throws here and discards the whole array, so no titles are reported.
					results=null;
				}
			}
			else if(themeType!=null){
				ThemeCatalog catalog = new ThemeCatalog();
				results=catalog.getPreviewImages(themeType,UnzipTask.defaultPath);}
			else
			{
				isUser=true;
				ThemeCatalog catalog = new ThemeCatalog();
				resultList=catalog.getUserThemes(activity,UnzipTask.defaultPath);
			}
		}
		return isUser;
	}
	protected void deliverResult(Boolean result)
	{
		super.onPostExecute(result);
		if(connected)
		{
			// A false result with a null results array reports nothing; a disconnected task
			// reports only onStateChanged(false).
			if(!result)
			{
				if(results!=null)
					listener.onTitlesLoaded(results);
			}
			else
				listener.onThemesLoaded(resultList);
		}
		else listener.onStateChanged(connected);
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		// Called with no arguments, so loadThemes gets an empty parameter array.
		return loadThemes();
	}
	@Override
	protected void onPostExecute(Object result) {
		// The background step always returns a Boolean, so this cast succeeds.
		deliverResult((Boolean)result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
