/*
 * Keeps one progress value, always clamped to 0..100, and redraws on each change. onDraw takes
 * every measure from the smaller side of the view, so the ring stays round and sits in the
 * top-left square when the view is not square.
 */
package avalon.chattingkeyboard.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress shown in kcdict_loading_dialog: a grey ring with a coloured arc for the part
 * done (0 to 100) and the percentage in its middle.
 */
public class DonutProgress extends View {
	private int progress = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Out-of-range input is clamped, not rejected: 150 is stored as 100 and -5 as 0;
		// invalidate then schedules onDraw.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		ringPaint.setStrokeWidth(stroke);
		// The stroke is a tenth of the side and is drawn centred on the oval, so insetting by half
		// a stroke keeps it inside the view: side 200 gives stroke 20 and bounds 10..190.
		bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		ringPaint.setColor(Color.LTGRAY);
		canvas.drawArc(bounds, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.rgb(0x22, 0x6C, 0xE0));
		// The arc starts at the top (-90°) and sweeps clockwise; progress 25 gives 25 * 360 / 100
		// = 90°.
		canvas.drawArc(bounds, -90, progress * 360f / 100, false, ringPaint);
		textPaint.setTextSize(size / 5f);
		// Ascent is negative, so subtracting half of ascent + descent moves the baseline down and
		// centres the text vertically.
		canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
