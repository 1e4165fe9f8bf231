/*
 * Shows a three-tab font picker (free, system, online) and keeps one shared list of font entries
 * for the tab adapters. onCreate fills fontFileNames from the sorted local fontFiles folder and
 * sets fontCount to that size plus one. Two seconds later, if a network is up, it starts a
 * ThemeLoadTask with this activity as listener. onTitlesLoaded appends an ":online" entry and a
 * download URL for each font not yet on disk. downloadFont maps a list position into downloadUrls
 * by subtracting fontCount, streams the file into the folder behind a progress dialog, then moves
 * the entry into the local block.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import avalon.chattingkeyboard.adapter.FontListAdapter;
import avalon.chattingkeyboard.font.scan.AdapterFontFragment;
import avalon.chattingkeyboard.font.scan.FreeFontFragment;
import avalon.chattingkeyboard.font.scan.SystemFontFragment;
import avalon.chattingkeyboard.online.FontInfo;
import avalon.chattingkeyboard.online.FontListListener;
import avalon.chattingkeyboard.network.NetworkChecker;
import avalon.chattingkeyboard.online.ThemeLoadTask;
import avalon.chattingkeyboard.progress.DonutProgress;

import com.example.material_lib.MaterialTab;
import com.example.material_lib.MaterialTabHost;
import com.example.material_lib.MaterialTabListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class KCFontSetActivity extends FragmentActivity implements MaterialTabListener, ViewPager.OnPageChangeListener, FontListListener {
	/**
	 * Assigned in onCreate, so it points at the most recently created instance of this activity.
	 */
	public static KCFontSetActivity instance;
	public static avalon.chattingkeyboard.adapter.FontListAdapter fontAdapter;
	private InterstitialAd interstitialAd;
	SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	MaterialTabHost tabHost;
	ViewPager viewPager;
	FontPagerAdapter pagerAdapter;
	/**
	 * Holds local file names first, in sorted order, then "url:online" entries. URLs of fonts
	 * downloaded in this session are inserted into the local block.
	 */
	public static ArrayList<String> fontFileNames=null;
	/**
	 * Kept in the same order as the ":online" entries, so element i belongs to the i-th online
	 * entry in fontFileNames.
	 */
	public static ArrayList<String> downloadUrls;
	ImageButton backButton,keyboardSettingButton;
	PopupWindow popupWindow;
	/**
	 * Order must match the cases in FontPagerAdapter.getItem, because tab position and page index
	 * are used interchangeably.
	 */
	String tabTitles[] = new String[] { "Free", "System" ,"Online" };
	boolean fontFlag = false;
	public int builtInFontCount = 0;
	/**
	 * One more than the number of local entries, and raised by one per finished download; the
	 * index arithmetic in downloadFont depends on it.
	 */
	public static int fontCount = 0;
	public int systemFontCount = 0;
    String[] menuItems = {"Setting","Tell Your Friend","Rate Us", "Follow On Facebook"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		

		super.onCreate(savedInstanceState);
		
		// Keeps the display on while the screen is shown; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_font_set);

		// executeOnExecutor exists only from Honeycomb on, so the flag picks between it and plain
		// execute() below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AppConfig.useThreadPool = true;
		}

		// An ad failure, such as a missing view, is swallowed so that the rest of setup still
		// runs.
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
		
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
		}
		
		// MODE_MULTI_PROCESS makes the preferences re-read values written by another process of
		// the same app.
		preferences = getSharedPreferences(AppConfig.prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
			// The stored package name is copied into the online AppConfig before refreshConfig; if
			// either step throws, the activity leaves through onBackPressed.
			try {
				avalon.chattingkeyboard.online.AppConfig.packageName = preferences.getString("getPackagenamee","");
				AppConfig.refreshConfig();
			} catch (Exception e) {
				onBackPressed();
			}
		
		
		instance = this;

		try {
			// With no extras, getExtras() returns null and the exception is caught, so fontFlag
			// stays false.
			fontFlag = getIntent().getExtras().getBoolean("fontflg");
		} catch (Exception e) {
			
		}

		fontFileNames = new ArrayList<>();
		fontFileNames.clear();
		

		tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Tabs are added in adapter order, so tab position equals page index for onTabSelected and
		// onPageSelected.
		pagerAdapter = new FontPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			tabHost.addTab(
					tabHost.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
		}

		// Runs before the online request, so local names come before any ":online" entries and
		// fontCount counts only them.
		loadFontFiles();

		// The adapter is built now, so an Online tab opened at once shows it; the online list is
		// requested after 2 seconds and onTitlesLoaded notifies fontAdapter.
		fontAdapter = new FontListAdapter(getApplicationContext(),
				fontFileNames, "online");
		new Handler().postDelayed(new Runnable() {
			public void run() {

				if ((NetworkChecker
						.getInstance(getApplicationContext())
						.isConnected(getApplicationContext()))){
					// Either branch starts the same task; only the executor differs, following
					// useThreadPool.
					if (AppConfig.useThreadPool) {
						new ThemeLoadTask(KCFontSetActivity.this,
								ServerPaths.appPackageName,
								ServerPaths.fontsFolder, "Url").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else{
						new ThemeLoadTask(KCFontSetActivity.this,
								ServerPaths.appPackageName,
								ServerPaths.fontsFolder, "Url").execute();
					}
				}
			}
		}, 2000);

		backButton = (ImageButton) findViewById(R.id.BackButton);
		keyboardSettingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		keyboardSettingButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				showSettingsPopup(getApplicationContext(),keyboardSettingButton);
			}
		});
	}
	
	/**
	 * Creates the fontFiles folder if needed, appends its sorted file names to fontFileNames and
	 * sets fontCount. For example, files b.ttf and a.ttf give [a.ttf, b.ttf] and fontCount 3.
	 */
	private void loadFontFiles() {
		File fontFiles = new File(AppConfig.storagePath + "/fontFiles");
		
		if (!fontFiles.exists()) {
			fontFiles.mkdirs();
		}
		
		String[] fontList = fontFiles.list();
		// list() gives null when the folder can't be made or read (no storage permission).
		if (fontList == null) {
			fontList = new String[0];
		}
		// In file-name order, the order the keyboard indexes the fonts folder in.
		Arrays.sort(fontList);
		
		// The saved selection is reset only when it points past AppConfig.fontPaths and the folder
		// is empty. For example, fontPaths size 2, fontIndex 5 and no files writes 0. commit()
		// stores it synchronously.
		if (AppConfig.fontIndex > AppConfig.fontPaths.size() -1 && fontList.length <= 0) {			
			AppConfig.fontIndex = 0;
			editor.putInt("CurrFontStyle", 0);
			editor.commit();
		}
		for (String fileName : fontList) {
			fontFileNames.add(fileName);
		}
		fontCount = fontFileNames.size() + 1;
	}

	/**
	 * Builds a fresh popup on each call. Each row starts an activity or intent and then dismisses
	 * the popup.
	 */
	@SuppressLint("NewApi")
	public void showSettingsPopup(final Context context, ImageButton v1) {

		popupWindow = new PopupWindow(KCFontSetActivity.this);
		// A background drawable is set so that touches outside can dismiss the popup on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		View view = getLayoutInflater()
				.inflate(R.layout.kcpop_window, null);
		
		popupWindow.setContentView(view);
		
        LinearLayout llSettings = (LinearLayout) view.findViewById(R.id.llSetting);
        LinearLayout lltellurfrd = (LinearLayout) view.findViewById(R.id.lltellurfrd);
        LinearLayout llrateus = (LinearLayout) view.findViewById(R.id.llrateus);
        LinearLayout llfollowonfb = (LinearLayout) view.findViewById(R.id.ll_followonfb);
        LinearLayout llprivacy = (LinearLayout) view.findViewById(R.id.ll_privacy);

		
        llprivacy.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				Intent intent = new Intent(KCFontSetActivity.this,KCPrivacyPolicyActivity.class);
 				startActivity(intent);
 				popupWindow.dismiss();
 			}
        	
        });
		
		llSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(KCFontSetActivity.this,KCKeypadSettingActivity.class);
				// Passes backflg false to the settings screen; its meaning lives in that activity.
				intent.putExtra("backflg", false);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

        lltellurfrd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The shared text is share_message followed directly by this app's package name. A
				// failure to start the chooser is ignored and the popup still closes.
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
		            shareIntent.setType("text/plain");
		            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message)+getPackageName());
		            startActivity(Intent.createChooser(shareIntent, "Choose one"));
					
				} catch (Exception e) {
				}
				popupWindow.dismiss();
			}
		});
        llrateus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the store page for this package. Errors from starting the intent are
				// caught, so the popup is dismissed either way.
				Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="
						+ context.getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ context.getPackageName())));
					} catch (Exception ex) {
					}
				}
				popupWindow.dismiss();
			}
		});
        llfollowonfb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte=new Intent(Intent.ACTION_VIEW,Uri.parse(AppConfig.facebookUrl));
				startActivity(inte);
				popupWindow.dismiss();
			}
		});

		// Focusable plus outside-touchable lets a tap outside close the popup. It appears 20
		// pixels below the settings button.
		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAsDropDown(v1, 0, 20);

	}

	/**
	 * Pages are fixed at three; any other position falls back to a FreeFontFragment.
	 * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
	 * page.
	 */
	private class FontPagerAdapter extends FragmentPagerAdapter {

		public FontPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = new FreeFontFragment();
					break;
				case 1:
					fragment = new SystemFontFragment();
					break;
				case 2:
					fragment = new AdapterFontFragment();
					break;
				default:
					fragment = new FreeFontFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes tabTitles directly, so positions 0 to 2 are valid; "Online" becomes
			// "ONLINE".
			return tabTitles[position].toString().toUpperCase();
		}

	}

	@Override
	public void onTabSelected(MaterialTab tab) {
		// Keeps the pager in step with a tapped tab; onPageSelected does the reverse for swipes.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(MaterialTab tab) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		tabHost.setSelectedNavigationItem(position);

	}

	/**
	 * Starts a download of the online font at a list position. It shows a blocking progress dialog
	 * while the file is written into fontFiles, and on success updates the shared lists and
	 * notifies fontAdapter.
	 */
	public void downloadFont(int fontIndex) {

		try {

			// Example: with 3 local fonts (fontCount 4), online entries sit at list positions 3
			// onward. fontIndex 4 gives index 5 and a task argument of 5 - 4 = 1, the second
			// download URL.
			final int index = fontIndex + 1;

			// The anonymous task's fields carry state between callbacks. onPreExecute builds d and
			// progress on the UI thread before doInBackground sets position.
			final AsyncTask<Integer, Integer, Boolean> downloadTask = new AsyncTask<Integer, Integer, Boolean>() {

				int position;
				DonutProgress progress = null;
				Dialog d = null;

				@Override
				protected Boolean doInBackground(Integer... params) {
					position = params[0];

					InputStream input = null;
					OutputStream output = null;
					HttpURLConnection connection = null;
					File file = null;
					try {
						URL url = new URL(downloadUrls.get(position));

						connection = (HttpURLConnection) url.openConnection();
						// Asking for an unencoded body keeps getContentLength in the same units as
						// the bytes read, so the percentage stays meaningful.
						connection.setRequestProperty("Accept-Encoding",
								"identity");
						connection.connect();

						// expect HTTP 200 OK, so we don't mistakenly save
						// error
						// report
						// instead of the file
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							// The finally block still runs on this return, so the connection is
							// disconnected.
							return false;
						}

						// this will be useful to display download percentage
						// might be -1: server did not report the length
						int fileLength = connection.getContentLength();

						// download the file
						input = connection.getInputStream();
						// The substring keeps the leading "/" from lastIndexOf, so the name is
						// appended straight after "fontFiles/"; the stored file name equals the
						// last URL segment that onTitlesLoaded checks for.
						file = new File(AppConfig.storagePath + "/fontFiles/"+ downloadUrls.get(position).substring(downloadUrls.get(position).lastIndexOf("/"),downloadUrls.get(position).length()));
						output = new FileOutputStream(file, false);

						// Reads in 4 KB chunks. With fileLength 200000 and 50000 bytes read, the
						// published progress is 25.
						byte data[] = new byte[4096];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							// stop when the task was cancelled
							if (isCancelled()) {
								Log.i("DownloadTask", "Cancelled");
								input.close();
								file.delete();
								return false;
							}
							total += count;
							// publishing the progress....
							if (fileLength > 0) // only if total length is known
								publishProgress((int) (total * 100 / fileLength));
							output.write(data, 0, count);
						}

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						return false;
					} catch (IOException e1) {
						e1.printStackTrace();
						// A part file would count as downloaded, so a cut-off download leaves none.
						if (file != null)
							file.delete();
						return false;
					} finally {
						try {
							if (output != null)
								output.close();
							if (input != null)
								input.close();
						} catch (IOException ignored) {
							// A return inside finally replaces any earlier return, so a close
							// error reports failure even after a full copy.
							return false;
						}

						if (connection != null)
							connection.disconnect();
					}

					return true;
				}

				@Override
				protected void onPreExecute() {

					try {
						// A full-screen, non-cancelable translucent dialog holds the DonutProgress
						// that onProgressUpdate drives.
						d = new Dialog(KCFontSetActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						d.setCancelable(false);

						View dialogView = getLayoutInflater()
								.inflate(
										R.layout.kcdict_loading_dialog,
										null);
						progress = (DonutProgress) dialogView
								.findViewById(R.id.donut_prog);
						d.setContentView(dialogView);

						if (!d.isShowing()) {
							d.show();
						}
					} catch (Exception e) {
						// If the dialog can't be built, the package name is re-read. The activity
						// closes when it is empty or reading fails; otherwise the download
						// continues without a dialog.
						try {
							avalon.chattingkeyboard.online.AppConfig.packageName = preferences.getString("getPackagenamee","");
							AppConfig.refreshConfig();
							if("".equals(avalon.chattingkeyboard.online.AppConfig.packageName)) onBackPressed();
						} catch (Exception e1) {
							onBackPressed();
						}
					}
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Boolean result) {

					try {
						// Dismissal is guarded because the dialog may never have been created or
						// shown.
						if (d != null && d.isShowing()) {
							d.dismiss();
						}
					} catch (Exception e) {
					}

					if (result) {
						// A finished download is inserted in the local block (the first
						// fontCount - 1 entries) at its file name's place, so the block keeps the
						// keyboard's order, and its ":online" entry is removed, which keeps local
						// entries ahead of online ones for the index arithmetic above.
						String name = downloadUrls.get(position).substring(downloadUrls.get(position).lastIndexOf("/") + 1);
						// Example: local block [a.ttf, c.ttf] with fontCount 3 and a URL ending in
						// /b.ttf. The scan stops at 1, giving [a.ttf, that URL, c.ttf, ...].
						int at = 0;
						while (at < fontCount - 1 && fontFileNames.get(at).substring(fontFileNames.get(at).lastIndexOf("/") + 1).compareTo(name) < 0)
							at++;
						fontFileNames.add(at, downloadUrls.get(position));
						// remove(String) drops the matching ":online" entry by equality, while
						// remove(int) drops downloadUrls by index. Both lists lose the same online
						// slot, and fontCount++ moves the online start one place along.
						fontFileNames.remove(downloadUrls.get(position)+ ":online");
						downloadUrls.remove(position);
						fontCount++;
						fontAdapter.notifyDataSetChanged();
					} 

					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Integer... values) {

					// progress stays null when onPreExecute could not inflate the dialog.
					if (progress != null) {
						progress.setProgress(values[0]);
					}

					super.onProgressUpdate(values);
				}

			};

			// Offline, no task is started and only a toast is shown.
			if (NetworkChecker
					.getInstance(getApplicationContext())
					.isConnected(getApplicationContext())) {

				// online entries follow the locally stored fonts in the list
				if (AppConfig.useThreadPool) {
					downloadTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, index - fontCount);
				} else {
					downloadTask.execute(index - fontCount);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Connect to internet!", Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onTabUnselected(MaterialTab tab) {

	}

	@Override
	public void onBackPressed() {

		// When launched with fontflg true, KCStartActivity is opened before this activity
		// finishes.
		if (fontFlag) {
			startActivity(new Intent(getApplicationContext(), KCStartActivity.class));
		}
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		try {
			// The interstitial is shown after the activity has finished, and only if its ad has
			// already loaded.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onThemesLoaded(ArrayList<FontInfo> fontInfo) {

	}

	/**
	 * Rebuilds downloadUrls on each call. Each URL whose file name is not yet in fontFiles is
	 * added both here and as a ":online" entry, in matching order.
	 */
	@Override
	public void onTitlesLoaded(String[] urls) {

		downloadUrls = new ArrayList<>();

		for (String font : urls) {
			// The file name is the text after the last "/", so a URL ending in /x.ttf is looked up
			// as fontFiles/x.ttf.
			File temp = new File(AppConfig.storagePath + "/fontFiles/" +font.substring(font.lastIndexOf("/") + 1,
							font.length()));
			if (!temp.exists()) {
				fontFileNames.add(font + ":online");
				downloadUrls.add(font);
				
			}
		}
		fontAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onStateChanged(boolean networkStatus) {
		// The toast is shown whatever networkStatus holds.
		Toast.makeText(getApplicationContext(), "Please Connect to internet for more fonts", Toast.LENGTH_LONG).show();
	}

}
