/*
 * Holds word-pair statistics for next-word suggestions: for each word, the set of words seen after
 * it, plus a count for each pair. loadFromAsset fills both from a space-separated asset file.
 */
package avalon.chattingkeyboard.suggestion;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SuggestionStore {
	Context context;
	private Map<String, HashSet<String>> followers;
	public Map<String, Integer> counts;

	public SuggestionStore(Context context) {
		this.context = context;
		this.counts = new HashMap<String, Integer>();
		this.followers = new HashMap<String, HashSet<String>>();
	}

	/**
	 * Joins the two words with an underscore, e.g. ("good", "morning") gives "good_morning".
	 * String.valueOf turns a null first word into "null".
	 */
	public static String makeKey(String S1, String S2) {
		return new StringBuilder(String.valueOf(S1)).append("_").append(S2).toString();
	}

	public HashSet<String> getFollowers(String word){
		// Returns null for a word that has no followers.
		return this.followers.get(word);
	}
	public void addFollower(String word, String follower) {
		HashSet<String> set = this.followers.get(word);
		if (set != null) {
			set.add(follower);
		} else {
			HashSet<String> followers = new HashSet<String>();
			followers.add(follower);
			this.followers.put(word, followers);
		}
	}

	public void setCount(String word, String follower, int count) {
		this.counts.put(makeKey(word, follower), count);
	}

	public int getCount(String word, String follower) {
		String key = makeKey(word, follower);
		// A pair that was never loaded counts as 0.
		return this.counts.get(key) != null ? this.counts.get(key) : 0;
	}

	public void loadFromAsset(String filepath) throws IOException {
		InputStream is = this.context.getAssets().open(filepath);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		while((line = reader.readLine()) != null){
			// Each line needs at least four fields. Field 0 is the word, field 1 the follower and
			// field 3 the count; field 2 is not read. A shorter line or a non-numeric count throws
			// and ends the load.
			String[] fields = line.split(" ");
			String word = fields[0];
			String follower = fields[1];
			int count = Integer.parseInt(fields[3]);
			// A repeated pair overwrites its count, and the set ignores the duplicate follower.
			setCount(word, follower, count);
			addFollower(word, follower);
		}
		reader.close();
	}
}
