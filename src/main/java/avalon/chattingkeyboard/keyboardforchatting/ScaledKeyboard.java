/*
 * A keyboard laid out to a fixed pixel height: the constructor splits heightPixels evenly among
 * the rows to get keyHeight, and setKeyHeight resizes every key and restacks the rows at that
 * height. getHeight reports heightPixels rather than the size computed from the layout XML.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import java.util.List;

public class ScaledKeyboard extends Keyboard {
	int rowGap;
	int baseRowHeight;
	int keyHeight;
	int yOffset;
	int mode = 0;
	int totalHeight;

	public ScaledKeyboard(final Context context, final int layoutTemplateResId, final int heightPixels, int _mode) {
		super(context, layoutTemplateResId);
		mode = _mode;
		totalHeight = heightPixels;
		// Mode 0 with languageIndex 21, 37 or 44 divides by five rows and every other case by
		// four, so 1000 px gives 200 px keys instead of 250 px.
		if (mode == 0) {
			// these layouts have five rows of keys
			if ((AppConfig.languageIndex == 21) | (AppConfig.languageIndex == 37 | AppConfig.languageIndex == 44)) {
				keyHeight = totalHeight / 5;
			} else {
				keyHeight = totalHeight / 4;
			}
		} else {

			keyHeight = totalHeight / 4;

		}
		this.rowGap = 0;
		// Read before setKeyHeight runs, so it holds the layout's own key height plus gap.
		baseRowHeight = getKeyHeight() + getVerticalGap();

		setKeyHeight(keyHeight);
		getNearestKeys(0, 0);

	}

	@Override
	protected Key createKeyFromXml(final Resources res, final Row parent, final int x, final int y, final XmlResourceParser parser) {
		return super.createKeyFromXml(res, parent, x, y, parser);
	}

	@Override
	public int getHeight() {
		return totalHeight;
	}

	@Override
	public int[] getNearestKeys(final int x, final int y) {
		final List<Key> keys = getKeys();
		int index = 0;
		for (final Key key : keys) {
			if (key.isInside(x, y)) {
				return new int[]{index};
			}
			index++;
		}

		return new int[]{};
	}

	@Override
	protected void setKeyHeight(final int height) {
		int y = 0;
		for (final Key key : getKeys()) {
			key.height = height;
			// First-row keys (y == 0) keep their place. A key whose y is greater than the last
			// seen y starts a new row and moves yOffset down by the keyHeight field plus rowGap,
			// so with 250 px keys the rows land at 0, 250 and 500, and keys in the same row share
			// one offset. yOffset is never reset, so a second call keeps adding from where the
			// first stopped.
			if (key.y != 0) {
				if (key.y - y > 0) {


					y = key.y;
					yOffset += keyHeight + rowGap;
				}
				key.y = yOffset;
			}
		}
		super.setKeyHeight(height);
	}

}
