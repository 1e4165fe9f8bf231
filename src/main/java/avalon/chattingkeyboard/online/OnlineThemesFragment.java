/*
 * Shows remote themes in a grid and opens a preview when one is tapped. onCreateView starts a
 * background thread that checks for a connected network. If there is one, the thread loads the
 * list through ThemeCatalog and hands it to onThemesLoaded on the UI thread, which builds the
 * ThemeGridAdapter. Until then, or with no network, the grid has no adapter. The fragment reaches
 * its activity through the static instance field.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.onlineViewPager.KCOnlineViewPagerActivity;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OnlineThemesFragment extends Fragment implements AdapterView.OnItemClickListener,
		FontListListener
{
	
	ThemeGridAdapter gridAdapter;
	View rootView;
	ArrayList<FontInfo> themes = new ArrayList<FontInfo>();
	
	SharedPreferences prefs;
	int selectedIndex = 0;
	

	/**
	 * True only when an active network exists and reports itself connected; a null result means
	 * there is none.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) KCListOnlineThemeActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		prefs = KCListOnlineThemeActivity.instance.getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);
		
		// Publishes the newest fragment through the static field so other code can reach it.
		instance = this;
		
		rootView = inflater.inflate(R.layout.kconline_frag, container, false);

		Thread load = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (isNetworkAvailable())
				{

					final ArrayList<FontInfo> loadedThemes = new ThemeCatalog().getUserThemes(getActivity(), UnzipTask.defaultPath);
					// Views may be touched only on the UI thread, so the loaded list is posted
					// there.
					KCListOnlineThemeActivity.instance.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onThemesLoaded(loadedThemes);
						}
					});
				}

			}
		});
		load.start();
		
		return rootView;
	}
	
	@Override
	public void onTitlesLoaded(String[] titles)
	{
		
	}
	
	@Override
	public void onThemesLoaded(ArrayList<FontInfo> loadedThemes)
	{
		// The adapter shares this list, so onItemClick indexes the same entries the grid shows.
		themes = loadedThemes;
		GridView gridView = (GridView) rootView.findViewById(R.id.gridView1);
		gridAdapter = new ThemeGridAdapter(KCListOnlineThemeActivity.instance,
				themes);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onStateChanged(boolean isReady)
	{
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	public static OnlineThemesFragment instance;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// When "doRate" is set, each tap sets "rateCount" to 2; commit writes synchronously.
		if (prefs.getBoolean("doRate", false))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("rateCount", 2);
			editor.commit();
		}

		Intent intent = new Intent(KCListOnlineThemeActivity.instance,KCOnlineViewPagerActivity.class);

		intent.putExtra("themeName", themes.get(pos).name);
		String tmp = themes.get(pos).link;
		// Keeps the text after the first "=": a link "x?id=a.b" gives "a.b". With no "=", indexOf
		// returns -1, so the whole link is kept.
		String pkgName = tmp.substring(tmp.indexOf("=")+1,tmp.length());

		intent.putExtra("packName", pkgName);
		
		startActivity(intent);
	}
}
