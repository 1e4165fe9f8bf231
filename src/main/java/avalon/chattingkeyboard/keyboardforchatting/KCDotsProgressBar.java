/*
 * Draws a horizontal row of dots with one highlighted dot that bounces from end to end, moving one
 * place every 300 ms. A Runnable posted on a Handler advances activeIndex by step, reverses step
 * at either end and invalidates the view; onDraw then paints the dot at activeIndex white and the
 * rest translucent black. The ticker starts in the constructor, restarts on attach and is removed
 * on detach.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class KCDotsProgressBar extends View {

	private float dotRadius;
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler = new Handler();
	/**
	 * activeIndex is the highlighted dot and step its direction (+1 or -1); both are changed only
	 * by the ticker and startAnimation.
	 */
	private int activeIndex = 0, measuredWidth, measuredHeight, dotSpacing = 4;
	private int dotCount = 5;
	private int step = 1;

	public KCDotsProgressBar(Context context) {
		super(context);
		this.init(context);
	}

	public KCDotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public KCDotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private Runnable animationTicker = new Runnable() {

		@Override
		public void run() {
			// With 5 dots the index runs 0,1,2,3,4, then 5 turns it into 3 with step -1, down to
			// 0, then -1 turns it into 1 with step +1; with one dot it stays at 0.
			activeIndex = activeIndex + step;

			if (activeIndex < 0){
				activeIndex = 1;
				step = 1;
			}
			else if (activeIndex > dotCount - 1) {
				if (dotCount - 2 >= 0) {
					activeIndex = dotCount - 2;
					step = -1;
				} else {
					activeIndex = 0;
					step = 1;
				}
			}

			invalidate();
			// Reschedules itself until the view leaves its window; attaching starts it again.
			handler.postDelayed(animationTicker, 300);
		}
	};

	private void init(Context context) {
		dotRadius = 10F;

		activePaint.setStyle(Style.FILL);
		activePaint.setColor(Color.WHITE);

		inactivePaint.setStyle(Style.FILL);
		inactivePaint.setColor(Color.argb(153, 0, 0, 0));
		
		startAnimation();
	}

	public void startAnimation(){
		// Starting at -1 makes the first tick land on 0; removing pending callbacks first keeps
		// two tickers from running at once.
		activeIndex = -1;
		handler.removeCallbacks(animationTicker);
		handler.post(animationTicker);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(animationTicker);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int i = 0;
		// Starts x so the row of dots is centered. For example, a width of 200 with 5 dots of
		// radius 10 and spacing 4 gives (200 - (100 + 16)) / 2 = 42, the left edge of the first
		// circle, and its center one radius on at 52.
		float cX = ((this.measuredWidth - ((this.dotCount * this.dotRadius * 2) + (this.dotCount - 1)
				* this.dotSpacing)) / 2f) + this.dotRadius;
		float cY = this.measuredHeight / 2;
		while (i < dotCount) {
			if (i == this.activeIndex)
				canvas.drawCircle(cX, cY, dotRadius, activePaint);
			else
				canvas.drawCircle(cX, cY, dotRadius, inactivePaint);

			cX += (dotRadius * 2) + dotSpacing;
			i++;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height ignores the height spec: two radii plus vertical padding, so 20 plus padding with
		// the default radius.
		measuredHeight = (int) dotRadius * 2 + getPaddingBottom()
				+ getPaddingTop();
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public void setDotsCount(int count) {
		// The new count is used on the next tick and the next draw.
		dotCount = count;
	}
}
