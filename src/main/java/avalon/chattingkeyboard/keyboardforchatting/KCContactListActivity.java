/*
 * Shows the device's phone contacts in a searchable list sized to sit above the keyboard, and
 * passes a chosen contact's text to the app named by the "pkgName" extra. onCreate subtracts the
 * "kbdHeight" extra from the screen height to size the list. It then either starts
 * LoadContactsTask at once or goes through requestContactsAndLoad, which asks for READ_CONTACTS
 * and resumes from onRequestPermissionsResult. The task fills the shared contacts list on a worker
 * thread and builds the adapter on the UI thread, after which the search field filters it. The
 * static instance field and AppConfig.isContactListOpen mark the screen as open; onBackPressed and
 * direct sharing clear them.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import avalon.chattingkeyboard.a.DictionaryCopyTask;
import avalon.chattingkeyboard.a.DictionaryInstallTask;
import avalon.chattingkeyboard.contacts.ContactAdapter;
import avalon.chattingkeyboard.contacts.ContactItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class KCContactListActivity extends Activity {

	/**
	 * Opened in onCreate; the editor persists the contact-permission grant in
	 * requestContactsAndLoad.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Written by LoadContactsTask on a worker thread and read on the UI thread only after
	 * onPostExecute, when it is sorted and handed to ContactAdapter.
	 */
	List<ContactItem> contacts;
	ContactAdapter adapter;
	RelativeLayout listContainer, searchContainer;
	ListView listView;
	EditText searchField;

	int screenWidth, screenHeight;
	/**
	 * Stays "none" unless onCreate reads the "pkgName" extra; "none" makes shareContact refuse
	 * with a toast.
	 */
	String targetPackage = "none";
	/**
	 * Keyboard height in pixels from the "kbdHeight" extra, 0 when absent; it is subtracted from
	 * the screen height when sizing the list.
	 */
	int keyboardHeight = 0;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	LoadContactsTask loadTask;
	/**
	 * Static handle to the open screen, set in onCreate and nulled by onBackPressed and by direct
	 * sharing.
	 */
	public static KCContactListActivity instance = null;

	/**
	 * Starts background installs for the dictionary that matches AppConfig.selectedLangName. A
	 * file under storagePath/dictionaries goes to DictionaryInstallTask and one in
	 * userDictionaryDir goes to DictionaryCopyTask, so both, one or neither may run. Only
	 * requestContactsAndLoad calls it, after the permission is confirmed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionaries() {
		try {
			String dictionaryName = AppConfig.selectedLangName;

			// strip a bracketed suffix or an extension from the name
			if (dictionaryName.contains("(")) {
				// Cuts at the first "(": "Name(X)" becomes "Name", and a space before the bracket
				// is kept.
				dictionaryName = dictionaryName.substring(0, dictionaryName.indexOf("(", 0));
			} else if (dictionaryName.lastIndexOf(".") >= 0) {
				// Any dot triggers this branch, but the cut is at the first dot, so "a.b.txt"
				// becomes "a".
				dictionaryName = dictionaryName.substring(0, dictionaryName.indexOf(".", 0));
			}

			// dictionary under the "dictionaries" folder of the storage path
			File file = new File(AppConfig.storagePath + "/dictionaries/" + dictionaryName + ".txt");
			if (file.exists()) {
				if (AppConfig.isHoneycombOrLater) {
					// The thread-pool executor lets this run alongside the contact load instead of
					// queueing behind it on the serial default executor.
					new DictionaryInstallTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
				} else {
					new DictionaryInstallTask(getApplicationContext()).execute(file);
				}
			}

			// dictionary in the dictionary path
			File wordsFile = new File(AppConfig.userDictionaryDir + dictionaryName + ".txt");
			if (wordsFile.exists()) {
				if (AppConfig.isHoneycombOrLater) {
					new DictionaryCopyTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wordsFile);
				} else {
					new DictionaryCopyTask(getApplicationContext()).execute(wordsFile);
				}
			}

		} catch (NumberFormatException e) {
		}

	}

	// shares straight to the target app when it is supported, otherwise through a chooser
	public void shareContact(String text) {
		// Apps in neither direct-share list get a chooser, and this screen stays open. Listed apps
		// receive the text directly, after the screen clears its open flags and finishes.
		if (!targetPackage.equals("none")) {
			if (!AppConfig.directSharePackages.contains(targetPackage) && !AppConfig.extraDirectSharePackages.contains(targetPackage)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(Intent.createChooser(intent, "Share Contact"));
			} else {
				AppConfig.isContactListOpen = false;
				instance = null;
				// finish() only schedules the close, so the intent below still launches from this
				// activity.
				finish();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.setPackage(targetPackage);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(), "Sorry! You can't share this contact", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Orders contacts by name regardless of case by lower-casing both sides, so "bob" sorts before
	 * "Carl" instead of after it.
	 */
	public class ContactNameComparator implements Comparator<ContactItem> {

		public int compareByName(ContactItem o1, ContactItem o2) {
			return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
		}

		@Override
		public int compare(ContactItem o1, ContactItem o2) {
			return compareByName(o1, o2);
		}

	}

	/**
	 * Loads contacts off the UI thread behind a dialog that can't be cancelled. The String
	 * argument and result are only tokens, since readContacts and showContacts ignore them.
	 */
	private class LoadContactsTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(KCContactListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Please Wait");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			return readContacts(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showContacts(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

		// reads all phone contacts, skipping duplicates of name and number
		protected String readContacts(String... params) {

			// Every phone row is read, so a contact with several numbers yields one item per
			// distinct number.
			Cursor phones = null;
			try {

				ContentResolver cr = getContentResolver();
				phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

				while (phones.moveToNext()) {
					String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					// A row without a name or a number is skipped.
					if (name == null || phoneNumber == null) {
						continue;
					}

					// Brackets, dashes and spaces are removed, so "(01) 23-45" becomes "012345"
					// before the duplicate check.
					phoneNumber = phoneNumber.replaceAll("\\(", "");
					phoneNumber = phoneNumber.replaceAll("\\)", "");
					phoneNumber = phoneNumber.replaceAll("\\-", "");
					phoneNumber = phoneNumber.replaceAll("\\ ", "");

					ContactItem contact = new ContactItem(name.trim(), phoneNumber.trim(), phoneType);
					boolean flg = false;

					// Linear scan over every contact kept so far, so loading time grows with the
					// square of the number of rows.
					for (ContactItem item : contacts) {
						if (item.getName().equals(name) && item.getNumber().equals(phoneNumber)) {
							flg = true;
							break;
						}
					}

					if (!flg) {
						contacts.add(contact);
					}

				}

				phones.close();

				return "Executed";

			} catch (Exception e) {
				// Any failure throws away everything read so far, so showContacts reports no
				// contacts instead of a partial list.
				contacts.clear();
				if (phones != null) {
					phones.close();
				}
			}

			return "Executed";

		}

		// shows the sorted contacts in the list
		protected void showContacts(String result) {

			// Dismissed first, so an exception below cannot leave the blocking dialog on screen.
			progressDialog.dismiss();

			try {

				if (contacts.size() >= 1) {
					Collections.sort(contacts, new ContactNameComparator());
					// Until this adapter exists, the search watcher in onCreate does nothing.
					adapter = new ContactAdapter(getApplicationContext(), contacts);
					listView.setAdapter(adapter);
				} else {
					Toast.makeText(getApplicationContext(), "Sorry! Your contacts not Found. or Permission not Granted!", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {

			}

		}

		protected void updateProgress(Void... values) {
		}

	}

	@Override
	public void onBackPressed() {
		AppConfig.isContactListOpen = false;
		AppConfig.isContactListOpen = false;
		instance = null;
		// Hides the keyboard, which SOFT_INPUT_STATE_ALWAYS_VISIBLE keeps shown, before the screen
		// closes.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.kcactivity_contact_list);
		instance = this;

		try {
			AdRequest request = new AdRequest.Builder().build();
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(request);
		} catch (Exception e) {

		}

		AppConfig.isContactListOpen = true;

		try {
			// With no extras bundle this throws and is swallowed, leaving the defaults "none" and
			// 0.
			targetPackage = getIntent().getExtras().getString("pkgName");
			keyboardHeight = getIntent().getExtras().getInt("kbdHeight", 0);
		} catch (Exception e) {
		}

		// MODE_MULTI_PROCESS makes the platform re-read the file, so writes made by another
		// process are seen.
		prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		ImageButton close = (ImageButton) findViewById(R.id.imageButton2);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The window is pinned to the top at full width, with the soft keyboard forced open below
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

		listContainer = (RelativeLayout) findViewById(R.id.list_view);
		searchContainer = (RelativeLayout) findViewById(R.id.search_view);
		contacts = new ArrayList<ContactItem>();

		listView = (ListView) findViewById(R.id.list);
		searchField = (EditText) findViewById(R.id.editText1);

		// List height is the screen height minus the keyboard and 140 dp for the search bar and
		// other chrome. For example, a 1920 px screen, a 700 px keyboard and 140 dp converting to
		// 420 px give 800 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - (keyboardHeight + AppConfig.dpToPx(getApplicationContext(), 140)));
		params.addRule(RelativeLayout.BELOW, searchContainer.getId());
		listContainer.setLayoutParams(params);

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null) {
					// Each keystroke refilters the adapter with the whole field text.
					adapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The cached flag skips the permission check and starts loading at once; this path does
		// not call loadDictionaries.
		if (!AppConfig.isContactReadPermission) {

			requestContactsAndLoad();

		} else {

			LoadContactsTask task = loadTask = new LoadContactsTask();

			if (AppConfig.isHoneycombOrLater) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "run");
			} else {
				task.execute("run");
			}

		}

	}

	/**
	 * Returns false when a permission prompt was shown; loading then resumes from
	 * onRequestPermissionsResult. Otherwise it saves the grant, starts LoadContactsTask and loads
	 * dictionaries, then returns true. Below Android 6.0 the check always passes.
	 */
	boolean requestContactsAndLoad() {
		int hasReadContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		// Below Marshmallow the permission is granted at install, so no request is made.
		boolean flag_request_permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasReadContactsPermission != PackageManager.PERMISSION_GRANTED;

		if (flag_request_permission) {
			// 201 must match the case in onRequestPermissionsResult, which calls this method again
			// once the permission is granted.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 201);
			return false;
		}

		AppConfig.isContactReadPermission = true;
		prefsEditor.putBoolean("isContactReadPermission", true);
		if (AppConfig.isHoneycombOrLater) {
			// apply writes asynchronously but exists only from API 9, so older devices fall back
			// to the blocking commit.
			prefsEditor.apply();
		} else {
			prefsEditor.commit();
		}

		LoadContactsTask task = loadTask = new LoadContactsTask();
		if (AppConfig.isHoneycombOrLater) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "run");
		} else {
			task.execute("run");
		}

		loadDictionaries();

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {

			case 201: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Re-entering now finds the permission granted, so it saves the flag and
					// starts the load.
					requestContactsAndLoad();
				} else {
					Toast.makeText(this, "Premission not granted! Please Allow from setting!", Toast.LENGTH_SHORT).show();
					// A refusal closes the screen.
					onBackPressed();
				}
				break;
			}

		}
	}

	@Override
	protected void onStop() {
		// Whenever the screen stops, for example when another app comes to the front, it closes
		// and clears its open flags as if back were pressed.
		onBackPressed();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A load still running is stopped and its dialog closed while the window is there; its
		// result would otherwise dismiss the dialog of a closed window.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
