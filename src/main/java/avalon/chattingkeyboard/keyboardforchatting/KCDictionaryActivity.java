/*
 * Lists dictionary files stored on the device and, once a background load reports remote URLs,
 * adds every remote dictionary whose file is not stored yet. onCreate builds the list from the
 * storage folder, starts a ThemeLoadTask and loads ads; onTitlesLoaded then appends remote entries
 * to the same dictionaryItems list the adapter shows. Tapping a remote entry runs an AsyncTask
 * that streams the file into the folder under a full-screen progress dialog, then marks that entry
 * downloaded. A settings button opens a popup with links to settings, sharing, rating, a social
 * page and the privacy policy.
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import avalon.chattingkeyboard.adapter.DictionaryAdapter;
import avalon.chattingkeyboard.adapter.DictionaryItem;
import avalon.chattingkeyboard.online.FontInfo;
import avalon.chattingkeyboard.online.FontListListener;
import avalon.chattingkeyboard.online.ThemeLoadTask;
import avalon.chattingkeyboard.progress.DonutProgress;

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

public class KCDictionaryActivity extends Activity implements
		OnItemClickListener, FontListListener {

	/**
	 * Stored items come first, from fileNames in onCreate; remote items are appended after them,
	 * so a list position is also an index into dictionaryItems.
	 */
	ListView listView;
	/**
	 * File names found in the dictionaries folder, kept so that onTitlesLoaded can skip remote
	 * files already stored.
	 */
	String[] fileNames;
	DictionaryAdapter adapter;
	ArrayList<DictionaryItem> dictionaryItems = new ArrayList<DictionaryItem>();
	SharedPreferences prefs;
	ImageButton settingsButton;
	PopupWindow popupWindow;
	private InterstitialAd interstitialAd;
	String[] menuItems = new String[] { "Setting", "Tell Your Friend",
			"Rate Us", "Follow On Facebook" };

	private void showToast(String s) {
		Toast.makeText(getApplicationContext(), "" + s, Toast.LENGTH_SHORT)
				.show();
	}

	@SuppressLint("NewApi")
	public void showSettingsPopup(Context context, ImageButton anchor) {
		popupWindow = new PopupWindow(this);

		// A background drawable is set so that touches outside the popup, and the back key,
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater layoutInflater = getLayoutInflater();
		View inflatedView = layoutInflater.inflate(R.layout.kcpop_window, null);

		popupWindow.setContentView(inflatedView);

		LinearLayout llSetting = (LinearLayout) inflatedView
				.findViewById(R.id.llSetting);
		LinearLayout llTellurfrd = (LinearLayout) inflatedView
				.findViewById(R.id.lltellurfrd);
		LinearLayout llrateus = (LinearLayout) inflatedView
				.findViewById(R.id.llrateus);
		LinearLayout llfollowonfb = (LinearLayout) inflatedView
				.findViewById(R.id.ll_followonfb);
		LinearLayout llprivacy = (LinearLayout)inflatedView.findViewById(R.id.ll_privacy);
		
		llprivacy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(KCDictionaryActivity.this, KCPrivacyPolicyActivity.class);
				startActivity(i);
				popupWindow.dismiss();
			}
		});
		
		llSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KCDictionaryActivity.this,
						KCKeypadSettingActivity.class);
				// The extra "backflg" is passed as false; its meaning is left to
				// KCKeypadSettingActivity.
				intent.putExtra("backflg", false);
				startActivity(intent);
				popupWindow.dismiss();

			}
		});

		llTellurfrd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Shares a plain-text message made of share_message followed by the package
					// name; any failure is swallowed and the popup still closes.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							getResources().getString(R.string.share_message)
									+ getPackageName());
					startActivity(Intent.createChooser(sharingIntent,
							"Choose one"));
				} catch (Exception e) {

				}
				popupWindow.dismiss();

			}
		});

		llrateus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store page for this package; if no activity can handle the view
				// intent, it tries once more and otherwise does nothing.
				Uri uri = Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ context.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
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
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(AppConfig.facebookUrl));
				startActivity(i);
				popupWindow.dismiss();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);

		// Drops the popup below the settings button, shifted 20 pixels down.
		popupWindow.showAsDropDown(anchor, 0, 20);

	}

	@Override
	public void onThemesLoaded(ArrayList<FontInfo> arr) {

	}

	@Override
	public void onTitlesLoaded(String[] urls) {
		// Each URL is reduced to its bare file name plus ".txt" and compared with the stored
		// names; for example, a URL ending in /english.zip gives "english.txt", and the entry is
		// added (name = the full URL, not downloaded) only when no stored file has that name.
		if (urls.length >= 1) { // There are some dictionary files uploaded
			ArrayList<String> ar = new ArrayList<String>(Arrays.asList(fileNames));

			for (String url : urls) {
				String toBeTested = url.substring(url.lastIndexOf("/") + 1,
						url.lastIndexOf(".")) + ".txt";
				if (!ar.contains(toBeTested)) {
					dictionaryItems.add(new DictionaryItem(url, false));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStateChanged(boolean isConnected) {
		// The same toast appears whatever value isConnected has.
		Toast.makeText(this,
				"Connect Internet to get more dictionaries Online",
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onBackPressed() {
		// An interstitial ad is shown first if one has loaded, then super.onBackPressed closes the
		// activity; ad failures are ignored.
		try {
			if (interstitialAd.isLoaded())
				interstitialAd.show();
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keep-screen-on flag set here is cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_dictionary);

		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			((AdView) findViewById(R.id.adView)).loadAd(adRequest);
		} catch (Exception e) {
		}

		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
		}

		// Several modes are combined so the settings file can be shared across processes, and
		// AppConfig and the server token are then read from it.
		prefs = getSharedPreferences(AppConfig.prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

		// The package name saved in the preferences is handed to the online AppConfig before
		// AppConfig.initialize runs; if either throws, the activity is closed through
		// onBackPressed.
		try {
			avalon.chattingkeyboard.online.AppConfig.packageName = prefs.getString("getPackagenamee", "");
			AppConfig.initialize();
		} catch (Exception e) {
			onBackPressed();
		}

		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		settingsButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showSettingsPopup(getApplicationContext(), settingsButton);

			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);

		// AppConfig.initialize has run by now, so storagePath is set before the dictionaries
		// folder is built from it.
		File root = new File(AppConfig.storagePath + "/dictionaries");
		// The folder is created first; list() still gives null when it can't be made or read
		// (no storage permission).
		root.mkdirs();
		fileNames = root.list();
		if (fileNames == null) {
			fileNames = new String[0];
		}
		// replace removes every ".txt" in the name, so "en.txt" appears as "en"; stored items are
		// marked downloaded.
		for (String fileName : fileNames) {
			fileName = fileName.replace(".txt", "");
			dictionaryItems.add(new DictionaryItem(fileName, true));
		}

		// The adapter and fileNames must exist before the load task starts, since onTitlesLoaded
		// uses both.
		adapter = new DictionaryAdapter(this, dictionaryItems);
		listView.setAdapter(adapter);
		if (AppConfig.useThreadPoolExecutor) {
			// Passes the activity itself, which implements FontListListener; the thread-pool path
			// lets this task run alongside other AsyncTasks instead of queuing behind them.
			new ThemeLoadTask(this, ServerPaths.appPackageName, "Dictionary", "Url")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new ThemeLoadTask(this, ServerPaths.appPackageName, "Dictionary", "Url")
					.execute();
		}

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// When "doRate" is true, each tap resets "rateCount" to 2.
		if (prefs.getBoolean("doRate", false)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("rateCount", 2);
			editor.commit();
		}

		DictionaryItem item = (DictionaryItem) parent
				.getItemAtPosition(position);
		if (!item.downloaded) {
			// The raw anonymous AsyncTask forwards each callback to a typed helper; the Integer[]
			// casts hold because the variable is typed AsyncTask<Integer, Integer, Boolean>, so
			// execute and publishProgress pass Integer arrays.
			AsyncTask<Integer, Integer, Boolean> task = new AsyncTask() {
				DonutProgress progress;
				Dialog d;
				// The list position passed to execute, used to mark the matching dictionaryItems
				// entry once the file is saved.
				int index = 0;

				// Runs on the UI thread: it closes the dialog and, only on success, flips the
				// entry to downloaded and refreshes the list.
				final void finishDownload(Boolean result) {
					try {
						if (d != null && d.isShowing())
							d.dismiss();
					} catch (Exception e) {
					}
					if (result) {
						dictionaryItems.get(index).downloaded = true;
						adapter.notifyDataSetChanged();
					}
					super.onPostExecute(result);
				}

				// Streams the body in 4096-byte chunks into the dictionaries folder, using the
				// same bare-name-plus-".txt" rule as onTitlesLoaded, so the saved file matches the
				// one that check looks for; any status other than 200 returns false before a file
				// is made.
				Boolean download(Integer... input) {
					index = input[0];
					InputStream input1 = null;
					OutputStream output = null;
					HttpURLConnection con = null;
					File file = null;
					try {
						URL url = new URL(item.name);
						con = (HttpURLConnection) url.openConnection();
						// Asks for an unencoded body so that getContentLength matches the bytes
						// actually read.
						con.setRequestProperty("Accept-Encoding",
								"identity");
						con.connect();
						if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
							return false;
						int totalBytes = con.getContentLength();
						input1 = con.getInputStream();
						file = new File(AppConfig.storagePath
								+ "/dictionaries/"+item.name.substring(item.name.lastIndexOf("/")+1, item.name.lastIndexOf("."))+".txt");
						output = new FileOutputStream(file, false);
						byte data[] = new byte[4096];
						long total = 0;
						int count;
						while ((count = input1.read(data)) != -1) {
							// On cancel the partly written file is removed and false is returned.
							if (isCancelled()) {
								Log.i("DownloadTask", "Cancelled");
								input1.close();
								file.delete();
								return false;
							}
							total += count;
							// publishing the progress....
							if (totalBytes > 0)
								publishProgress(new Integer[] { (int) (total * 100 / totalBytes) });
							output.write(data, 0, count);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						// A part file would be listed as downloaded, so a cut-off download leaves none.
						if (file != null)
							file.delete();
						return false;
					} finally {
						try {
							if (output != null)
								output.close();
							if (input1 != null)
								input1.close();
						} catch (IOException ignored) {
							// A failure while closing returns false even after a full download,
							// because a return in finally replaces the earlier result.
							return false;
						}
						if (con != null)
							con.disconnect();
					}
					return true;
				}

				@Override
				protected void onPreExecute() {
					// The dialog cannot be cancelled, so the user waits until finishDownload
					// dismisses it.
					d = new Dialog(KCDictionaryActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					d.setCancelable(false);
					View dlgView = getLayoutInflater().inflate(
							R.layout.kcdict_loading_dialog, null);
					progress = (DonutProgress) dlgView
							.findViewById(R.id.donut_prog);
					d.setContentView(dlgView);
					d.show();
					super.onPreExecute();
				}

				void updateProgress(Integer... progress1) {
					progress.setProgress(progress1[0]);
					super.onProgressUpdate(progress1);
				}

				@Override
				protected Object doInBackground(Object... params) {
					return download((Integer[]) params);
				}

				@Override
				protected void onPostExecute(Object result) {
					finishDownload((Boolean) result);
				}

				@Override
				protected void onProgressUpdate(Object... progress1) {
					updateProgress((Integer[]) progress1);
				}

			};
			if (AppConfig.useThreadPoolExecutor) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
			} else {
				task.execute(position);
			}

		} else {
			showToast(item.name + " Dictionary was already downloaded");
		}
	}
}
