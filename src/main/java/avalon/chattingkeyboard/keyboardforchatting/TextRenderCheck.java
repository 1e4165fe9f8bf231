/*
 * Tests whether the device can draw a string by rendering it into a blank offscreen bitmap and
 * comparing it with a copy taken beforehand.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

class TextRenderCheck {



	// Draws the text on a blank bitmap and reports whether any pixel changed
	@SuppressLint("NewApi")
	public static boolean canRenderText(Context ctx, String str) {
	    float scale = ctx.getResources().getDisplayMetrics().density;
	    boolean canRenderText = false;

	    Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
	    // The copy keeps the blank state, so any drawn pixel makes sameAs return false.
	    Bitmap initBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

	    android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

	    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	    textPaint.setColor(Color.rgb(0, 0, 0));

	    // Size follows screen density; 14 at density 2 gives 28 pixels.
	    textPaint.setTextSize(((int) (14 * scale)));

	    Rect bounds = new Rect();

	    textPaint.getTextBounds(str, 0, str.length(), bounds);

	    // Centres the text: with width 200 and bounds 60 wide, x is 70; y is the baseline, e.g.
	    // (80 + 20) / 2 = 50.
	    int x = (bitmap.getWidth() - bounds.width()) / 2;

	    int y = (bitmap.getHeight() + bounds.height()) / 2;
	    
	    canvas.drawText(str, x, y, textPaint);

	    if (!initBitmap.sameAs(bitmap)) {

	        canRenderText = true;

	    } else {

	        canRenderText = false;

	    }
	    // Both bitmaps are recycled after the result is read.
	    initBitmap.recycle();
	    bitmap.recycle();


	    return canRenderText;
	}
}
