/*
 * Stand-in for the SuperNova-Emoji library's EmojiconTextView (the library is not served here):
 * a TextView that shows emoji with the platform's own emoji font. setUseSystemDefault only
 * records the choice, since the library's own emoji images are not available.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
	private boolean useSystemDefault = true;

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUseSystemDefault(boolean useSystemDefault) {
		this.useSystemDefault = useSystemDefault;
	}
}
