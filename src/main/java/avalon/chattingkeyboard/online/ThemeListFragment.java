/*
 * Shows a grid of online themes and opens a theme's pager screen when one is tapped. onCreateView
 * inflates the layout at once and starts a thread which, only if a network is connected, asks
 * ThemeCatalog for the themes using the device time zone ID and UnzipTask.defaultPath. It then
 * hands the list to onThemesLoaded on the UI thread. That step installs a ThemeGridAdapter and
 * this fragment as click listener, so without a network the grid gets no adapter. The code depends
 * on KCListOnlineThemeActivity.instance being set, and the static instance field keeps the most
 * recently created fragment.
 */
package avalon.chattingkeyboard.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;
import avalon.chattingkeyboard.onlineViewPager.KCOnlineViewPagerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ThemeListFragment extends android.support.v4.app.Fragment implements android.widget.AdapterView.OnItemClickListener, FontListListener
{
	ThemeGridAdapter gridAdapter;
	ArrayList<FontInfo> themes = new ArrayList<FontInfo>();
	public static ThemeListFragment instance;
	int pageIndex = 0;
	SharedPreferences preferences;
	View rootView;

	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) KCListOnlineThemeActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network that reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		instance = this;
		// MODE_MULTI_PROCESS makes the system reload the file from disk when other processes may
		// have written to it.
		preferences=KCListOnlineThemeActivity.instance.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		rootView = inflater.inflate(R.layout.kconline_frag, container, false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isNetworkAvailable())
				{
					ThemeCatalog catalog = new ThemeCatalog();
					TimeZone tz = Calendar.getInstance().getTimeZone();
					final ArrayList<FontInfo> themeList = catalog.getThemesForFolder(getActivity(), tz.getID(),UnzipTask.defaultPath);
					// Grid views may only be touched on the UI thread, so the result is handed
					// back through the activity.
					KCListOnlineThemeActivity.instance.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onThemesLoaded(themeList);
						}
					});
				}
			}
		}).start();
		return rootView;
	}
	@Override
	public void onThemesLoaded(ArrayList<FontInfo> themeGroup)
	{
		// Replaces the whole list; click positions index into this same list.
		themes = themeGroup;
		GridView gridView = (GridView)rootView.findViewById(R.id.gridView1);
		gridAdapter = new ThemeGridAdapter(KCListOnlineThemeActivity.instance, themes);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// While "doRate" is true, every tap writes 2 to "rateCount"; commit writes synchronously.
		if(preferences.getBoolean("doRate", false))
		{
			SharedPreferences.Editor edit=preferences.edit();
			edit.putInt("rateCount",2); 
			edit.commit();
		}
		Intent intent = new Intent(KCListOnlineThemeActivity.instance,KCOnlineViewPagerActivity.class);

		intent.putExtra("themeName",themes.get(position).name);
		// the package name follows the first "=" in the stored value
		String path=themes.get(position).link;
		// With no "=" in the link, indexOf returns -1 and the whole link is passed on, for example
		// "a=com.x.y" gives "com.x.y" and "com.x.y" stays as is.
		intent.putExtra("packName",path.substring(path.indexOf("=")+1,path.length()));
		
		startActivity(intent);
	}
	@Override
	public void onTitlesLoaded(String[] themeGroup)
	{
	}
	@Override
	public void onStateChanged(boolean connected)
	{
	}
}
