/*
 * Loads each line of the given file into KeyboardSettings.wordList in the background, calls
 * prepareDictionary beforehand when needsDictionaryCopy is true, and then drops repeated words.
 * Completion sets KeyboardSettings.dictionaryLoaded on the UI thread whether or not the file could
 * be read.
 */
package avalon.chattingkeyboard.a;

import android.content.Context;
import android.os.AsyncTask;

import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class DictionaryInstallTask extends AsyncTask<File, String, String> {
	private String status = "load";
	Context context;

	public DictionaryInstallTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	protected void onProgress(String... status) {
	}

	@Override
	protected void onProgressUpdate(String... status) {
		onProgress(status);
	}

	@Override
	protected String doInBackground(File... params) {
		try {
			readLines(params[0]);
		} catch (Exception e) {
		}

		// The private status is never reassigned, so "load" is returned every time.
		return status;
	}

	public void readLines(File file) {

		BufferedReader reader = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			// Runs only after the stream has opened, so a file that cannot be opened skips this
			// step entirely.
			if (KeyboardSettings.needsDictionaryCopy()) {
				KeyboardSettings.prepareDictionary(context);
			}
			while ((line = reader.readLine()) != null) {
				KeyboardSettings.wordList.add(line);
			}

			reader.close();
			inputStream.close();

			// drop duplicate words
			Set<String> hs = new HashSet<String>();
			// Rebuilds the whole shared list, so words that were there before this task also lose
			// their duplicates and their order.
			hs.addAll(KeyboardSettings.wordList);
			KeyboardSettings.wordList.clear();
			KeyboardSettings.wordList.addAll(hs);
		} catch (IOException e) {
		}

	}

	protected void onLoaded(String aResult) {
		KeyboardSettings.dictionaryLoaded = true;
	}

	@Override
	protected void onPostExecute(String result) {
		onLoaded(result);
	}
}
