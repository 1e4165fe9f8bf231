package avalon.chattingkeyboard.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import avalon.chattingkeyboard.a.DictionaryCopyTask;
import avalon.chattingkeyboard.a.DictionaryInstallTask;
import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Language list for the keyboard; entries take the form "Name.number" or "Name(...).number", where
 * the number after the last dot is the language id.
 */
public class LanguageAdapter extends BaseAdapter {

	ArrayList<String> languages;
	Context context = null;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private LayoutInflater inflater;

	public LanguageAdapter(Context context, ArrayList<String> lang) {
		this.context = context;
		this.languages = lang;
		prefs = this.context.getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Trims the entry to its bare name, e.g. "Hindi(...).3" or "Hindi.3" both become "Hindi", and
	 * starts whichever dictionary tasks have a matching file.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionaries(String languageName) {
		if (languageName.contains("(")) {
			languageName = languageName.substring(0,
					languageName.indexOf("(", 0));
		} else if (languageName.indexOf(".", 0) >= 0) {
			languageName = languageName.substring(0,
					languageName.indexOf(".", 0));
		}
		KeyboardSettings.selectedLangName = languageName;
		// the words in use are the new language's: the previous language's go
		KeyboardSettings.wordList.clear();
		File file = new File(KeyboardSettings.storagePath + "/dictionaries/"
				+ languageName + ".txt");
		// Each task runs only when its file exists, so a language with neither file silently loads
		// no dictionary.
		if (file.exists()) {
			// With the flag set, the task goes to the shared pool instead of the default serial
			// executor, letting it run alongside other tasks.
			if (KeyboardSettings.useThreadPool) {
				new DictionaryInstallTask(context)
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new File[] { file });
			} else {
				new DictionaryInstallTask(context).execute(new File[] { file });
			}
		}
		File file2 = new File(KeyboardSettings.userDictionaryDir + languageName
				+ ".txt");
		if (file2.exists()) {
			if (KeyboardSettings.useThreadPool) {
				new DictionaryCopyTask(context).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new File[] { file2 });
			} else {
				new DictionaryCopyTask(context).execute(new File[] { file2 });
			}
		}
	}

	public String getEntry(int pos) {
		return this.languages.get(pos);
	}

	@Override
	public int getCount() {
		return this.languages.size();
	}

	@Override
	public Object getItem(int pos) {
		return getEntry(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by the parent is null.
		if (v == null) {
			v = inflater.inflate(R.layout.kckeypad_lang_item, null);

			// Creates a ViewHolder and store references to the
			// children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.languageName = (TextView) v.findViewById(R.id.textlang);
			v.setTag(holder);
		}
		else {
			// Get the ViewHolder back to get fast access to children views.
			holder = (ViewHolder) v.getTag();
		}

		// The label drops the id suffix; an entry without a dot makes lastIndexOf return -1 and
		// substring throw.
		String item = this.languages.get(position).substring(0,
				this.languages.get(position).lastIndexOf("."));
		holder.languageName.setText(item);

		if (KeyboardSettings.selectedLang == position) {
			v.setBackgroundResource(R.drawable.patti_bg_selected);
		} else {
			v.setBackgroundResource(R.drawable.patti_bg_unselected);
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardSettings.pendingWords.clear();
				// selectedLang stores the row position, while languageIndex is parsed from the
				// suffix, so both must stay consistent with this list's order.
				KeyboardSettings.selectedLang = position;
				KeyboardSettings.languageIndex = Integer
						.parseInt(languages.get(position).substring(
								languages.get(position).lastIndexOf(".") + 1,
								languages.get(position).length()));
				prefsEditor.putInt("CurrLang", KeyboardSettings.languageIndex);
				prefsEditor.putInt("SelectLang", KeyboardSettings.selectedLang);
				// Written after loadDictionaries has set the name of the chosen language.
				loadDictionaries(languages.get(position));
				prefsEditor.putString("SelectLangName",
						KeyboardSettings.selectedLangName);
				prefsEditor.commit();
				((KCSimpleIME) KCSimpleIME.instance).refreshSuggestions();

				// Redraws every row so only the new selection keeps the selected background.
				notifyDataSetChanged();
			}
		});
		return v;
	}

	static class ViewHolder {
		protected TextView languageName;
	}
}
