/*
 * Pairs a text string with an integer count, both held in public mutable fields.
 */
package avalon.chattingkeyboard.keyboardforchatting;

public class LabeledCount {
	public LabeledCount(String text, int count) {
		this.text = text;
		this.count = count;
	}

	public String text;
	public int count;
}
