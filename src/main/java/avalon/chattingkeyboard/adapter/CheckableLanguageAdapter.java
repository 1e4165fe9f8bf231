/*
 * Lists languages with checkboxes and keeps the shared multi-language selection in
 * KeyboardSettings.selectedLanguages and the preferences file in step with the user's ticks. Each
 * language is keyed as its display text plus "." plus its row position. getView ticks a checkbox
 * when that key is in the selection, and both the checkbox and the whole row toggle it. Either
 * click path edits the selection, calls KeyboardSettings.applySettings and makes the last selected
 * entry the current language. It then commits the selection as a JSON array along with the current
 * index, position and name.
 */
package avalon.chattingkeyboard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class CheckableLanguageAdapter extends BaseAdapter {

	/**
	 * Display names in row order; a row's position is part of its selection key, so reordering
	 * this list changes which stored keys match which rows.
	 */
	ArrayList<String> languages;
	Context context = null;
	/**
	 * Opened with MODE_MULTI_PROCESS; the one editor made here is reused by every click, and each
	 * click ends with a synchronous commit.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private LayoutInflater inflater;

	public CheckableLanguageAdapter(Context context, ArrayList<String> lang) {
		this.context = context;
		this.languages = lang;
		prefs = this.context.getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Takes the text before the first "(" or, failing that, before the first "." so "Hindi.4"
	 * gives "Hindi" and "English (US).0" gives "English " with its trailing space. A name with
	 * neither character makes substring(0, -1) throw.
	 */
	private void setLanguageName(String name) {
		if (name.contains("(")) {
			KeyboardSettings.selectedLangName = name.substring(0,
					name.indexOf("(", 0));
		} else {
			KeyboardSettings.selectedLangName = name.substring(0,
					name.indexOf(".", 0));
		}
	}

	public String getEntry(int pos) {
		return languages.get(pos);
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int pos) {
		return getEntry(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		final ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by the parent is null.
		if (v == null) {
			v = inflater.inflate(R.layout.kclang_item, null);

			// Creates a ViewHolder and store references to the
			// children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.nameView = (TextView) v.findViewById(R.id.textlang);
			holder.row = (RelativeLayout) v.findViewById(R.id.rl_lang);
			holder.checkBox = (CheckBox) v.findViewById(R.id.langselection);
			v.setTag(holder);
		}
		else {
			// Get the ViewHolder back to get fast access to children views.
			holder = (ViewHolder) v.getTag();
		}

		// Every bound value and listener is reset here because a recycled row may have shown
		// another position.
		holder.nameView.setText(languages.get(position));

		// The tick comes only from the shared selection, e.g. row 2 showing "French" is ticked
		// when "French.2" is in the list.
		if (KeyboardSettings.selectedLanguages.contains(languages.get(position)
				+ "." + position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Even rows get the settings colour and odd rows stay transparent, giving striped rows.
		if (position % 2 == 0) {
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.setting_colors));
		} else {
			holder.row.setBackgroundColor(Color.TRANSPARENT);
		}

		// The checkbox has already flipped its own state when this runs, so isChecked() reports
		// the user's new choice.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				KeyboardSettings.pendingWords.clear();
				KeyboardSettings.langChangeFlag = 0;
				/* Check box checked means language selected */
				if (holder.checkBox.isChecked()) {
					KeyboardSettings.selectedLanguages.add(languages.get(position)
							+ "." + position);
				}

				/* Check box unchecked means language deselected, unless it is the last one */
				else {
					if (!holder.checkBox.isChecked()) {
						// Keeps at least one language selected: unticking the only one re-ticks
						// the box and leaves the list unchanged.
						if (KeyboardSettings.selectedLanguages.size() > 1) {
							KeyboardSettings.selectedLanguages.remove(languages
									.get(position) + "." + position);
						} else {
							holder.checkBox.setChecked(true);
						}
					}
				}

				// Called after the list is edited so applySettings sees the new selection.
				KeyboardSettings.applySettings(context);

				if (KeyboardSettings.selectedLanguages.size() == 1) {
					KeyboardSettings.langChangeFlag = 0;
					prefsEditor.putInt("flg_lang_change",
							KeyboardSettings.langChangeFlag);
				}

				// The most recently added language becomes current, e.g. "English.0" then
				// "Hindi.4" makes languageIndex 4 and selectedLang 1.
				String lang = KeyboardSettings.selectedLanguages
						.get(KeyboardSettings.selectedLanguages.size() - 1)
						.substring(
								KeyboardSettings.selectedLanguages.get(
										KeyboardSettings.selectedLanguages
												.size() - 1).lastIndexOf(".") + 1,
								KeyboardSettings.selectedLanguages.get(
										KeyboardSettings.selectedLanguages
												.size() - 1).length());
				// parseInt throws if the last entry has no numeric suffix after its last dot;
				// selectedLang below is an index into the selection, not the row position kept in
				// languageIndex.
				KeyboardSettings.languageIndex = Integer.parseInt(lang);
				KeyboardSettings.selectedLang = KeyboardSettings.selectedLanguages
						.size() - 1;
				setLanguageName(KeyboardSettings.selectedLanguages
						.get(KeyboardSettings.selectedLanguages.size() - 1));
				KeyboardSettings.langChangeFlag = 0;
				// The whole selection is saved as one JSON string array, e.g.
				// ["English.0","Hindi.4"].
				JSONArray selectedLanguages = new JSONArray(
						KeyboardSettings.selectedLanguages);
				prefsEditor.putString("SelectedLanguages",
						selectedLanguages.toString());
				prefsEditor.putInt("CurrLang", Integer.parseInt(lang));
				prefsEditor.putInt("SelectLang", KeyboardSettings.selectedLang);
				prefsEditor.putString("SelectLangName",
						KeyboardSettings.selectedLangName);
				prefsEditor.putInt("flg_lang_change",
						KeyboardSettings.langChangeFlag);
				prefsEditor.commit();
			}
		});

		// A row click does not toggle the checkbox, so this path flips it by hand before editing
		// the selection, with the same rule that the last language cannot be removed.
		v.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				KeyboardSettings.pendingWords.clear();
				KeyboardSettings.langChangeFlag = 0;
				/* Unchecked row: select the language */
				if (!holder.checkBox.isChecked()) {
					KeyboardSettings.selectedLanguages.add(languages.get(position)
							+ "." + position);
					holder.checkBox.setChecked(true);
				}

				/* Checked row: deselect the language, unless it is the last one */
				else {
					if (holder.checkBox.isChecked()) {
						// Unticked first, then re-ticked below when this is the only selected
						// language, so the box ends up matching the list.
						holder.checkBox.setChecked(false);
						if (KeyboardSettings.selectedLanguages.size() > 1) {
							KeyboardSettings.selectedLanguages.remove(languages
									.get(position) + "." + position);
						} else {
							holder.checkBox.setChecked(true);
						}
					}
				}

				KeyboardSettings.applySettings(context);

				if (KeyboardSettings.selectedLanguages.size() == 1) {
					KeyboardSettings.langChangeFlag = 0;
					prefsEditor.putInt("flg_lang_change",
							KeyboardSettings.langChangeFlag);

				}

				// The same suffix parse as in the checkbox listener picks the current language
				// from the last selected entry.
				String lang = KeyboardSettings.selectedLanguages
						.get(KeyboardSettings.selectedLanguages.size() - 1)
						.substring(
								KeyboardSettings.selectedLanguages.get(
										KeyboardSettings.selectedLanguages
												.size() - 1).lastIndexOf(".") + 1,
								KeyboardSettings.selectedLanguages.get(
										KeyboardSettings.selectedLanguages
												.size() - 1).length());
				KeyboardSettings.languageIndex = Integer.parseInt(lang);
				KeyboardSettings.selectedLang = KeyboardSettings.selectedLanguages
						.size() - 1;
				setLanguageName(KeyboardSettings.selectedLanguages
						.get(KeyboardSettings.selectedLanguages.size() - 1));
				KeyboardSettings.langChangeFlag = 0;
				JSONArray selectedLanguages = new JSONArray(
						KeyboardSettings.selectedLanguages);
				prefsEditor.putString("SelectedLanguages",
						selectedLanguages.toString());
				prefsEditor.putInt("CurrLang", Integer.parseInt(lang));
				prefsEditor.putInt("SelectLang", KeyboardSettings.selectedLang);
				prefsEditor.putString("SelectLangName",
						KeyboardSettings.selectedLangName);
				prefsEditor.putInt("flg_lang_change",
						KeyboardSettings.langChangeFlag);
				prefsEditor.commit();
			}
		});

		return v;
	}

	/**
	 * Caches a row's child views in the row's tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		protected TextView nameView;
		protected CheckBox checkBox;
		RelativeLayout row;
	}
}
