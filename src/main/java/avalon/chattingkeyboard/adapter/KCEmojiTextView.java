/*
 * A TextView that keeps its Context and holds an Html.ImageGetter, which turns an image source
 * name into a drawable from the app's own resources.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class KCEmojiTextView extends TextView {

	private Context context;

	public KCEmojiTextView(Context context) {
		super(context);
		this.context = context;
	}

	public KCEmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public KCEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// Resolves drawable names to drawables scaled up by 1.25
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {

			// The source is looked up as a drawable resource name in this package; getIdentifier
			// returns 0 for an unknown name, and getDrawable then throws.
			int id = getResources().getIdentifier(source, "drawable",
					context.getPackageName());
			
			 Drawable d = getResources().getDrawable(id);
			 // Bounds are 1.25 times the intrinsic size, e.g. a 48 px icon becomes 60 px.
			 int width = (int)(d.getIntrinsicWidth()*1.25);
			 int height = (int)(d.getIntrinsicHeight()*1.25);
			 d.setBounds(0, 0, width, height);
			 
			return d;
		}

	};

}
