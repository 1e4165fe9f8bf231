package avalon.chattingkeyboard.suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WordMatcher {
	/** 
	 * if s1 is a prefix of s2 the distance is 0.1 for each extra
	 * character of s2
	 * 
	 */
	public static double editDistance(String s1, String s2) {
		int s1len = s1.length();
		int s2len = s2.length();

		if (s1.compareTo(s2) == 0) {
			return 0;
		}

		if (s1len < s2len && s2.substring(0, s1len).compareTo(s1) == 0) {
			return 0.1 * (s2len - s1len);
		}

		// s1len+1, s2len+1, because finally return dp[w1len][w2len]
		double[][] unitCost = new double[s1len + 1][s2len + 1];

		for (int i = 0; i <= s1len; i++) {
			unitCost[i][0] = i * 1;
		}

		for (int j = 0; j <= s2len; j++) {
			unitCost[0][j] = j * 1;
		}

		for (int i = 0; i < s1len; i++) {
			char s1i = s1.charAt(i);
			for (int j = 0; j < s2len; j++) {
				char s2j = s2.charAt(j);
				if (s1i == s2j) {
					unitCost[i + 1][j + 1] = unitCost[i][j];
				} else {
					unitCost[i + 1][j + 1] = unitCost[i][j] + 1; // For Subsititution
					if (i == s1len - 1 && j > s1len - 1) {
						if (unitCost[i + 1][j + 1] > unitCost[i + 1][j] + 0.1) {
							// Giving Discount for
							// Insertion
							unitCost[i + 1][j + 1] = unitCost[i + 1][j] + 0.1;
						}
					} else if (unitCost[i + 1][j + 1] > unitCost[i + 1][j] + 1)
						unitCost[i + 1][j + 1] = unitCost[i + 1][j] + 1; // deletion

					if (unitCost[i + 1][j + 1] > unitCost[i][j + 1] + 1)
						unitCost[i + 1][j + 1] = unitCost[i][j + 1] + 1; // insertion

				}
			}
		}
		return unitCost[s1len][s2len];
	}

	/**
	 * 
	 * findClosest returns the word with the smallest editDistance to the
	 * enteredPrefix; a tie is resolved by the higher frequency.
	 * 
	 * @param enteredPrefix
	 *            : prefix completed by the user
	 * @param words
	 *            : the candidate words list
	 * @param frequency
	 *            : frequency list based on which tie between words is resolved.
	 * @return the closest word, or an empty string if words is empty
	 */
	public static String findClosest(String enteredPrefix,
			ArrayList<String> words, ArrayList<Integer> frequency) {

		double minDistance = 1000000;
		String closest = "";
		int freq = 0;
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			int f = frequency.get(i);

			double val = editDistance(enteredPrefix, word);

			if (val < minDistance){
				minDistance = val;
				closest = word;
				freq = f;
			} else if (val == minDistance && freq < f){
				minDistance = val;
				closest = word;
				freq = f;
			}
		}
		return closest;
	}

	public static ArrayList<String> sortedKeys(Map<String, Integer> wordCount) {
		ArrayList<String> sortedKeys = new ArrayList<String>();
		List<Entry<String, Integer>> sortedWords = sortedEntries(wordCount);
		for (Entry<String, Integer> e : sortedWords) {
			sortedKeys.add(e.getKey());
		}
		return sortedKeys;
	}

	static <K, V extends Comparable<? super V>> List<Entry<K, V>> sortedEntries(
			Map<K, V> map) {
		List<Entry<K, V>> sortedEntries = new ArrayList<Entry<K, V>>(
				map.entrySet());
		Collections.sort(sortedEntries,
				new Comparator<Entry<K, V>>() {
					@Override
					public int compare(Entry<K, V> e1, Entry<K, V> e2) {
						return e2.getValue().compareTo(e1.getValue());
					}
				}
				);         
		return sortedEntries;
	}
}
