/*
 * A Scroller that multiplies every requested scroll duration by a settable factor, which defaults
 * to 1.
 */
package avalon.chattingkeyboard.onlineViewPager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class  DurationScroller extends Scroller {
    private double speedFactor = 1;
    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    public void setSpeedFactor(double factor) {
        speedFactor = factor;
    }
	@Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    	// A factor of 2 turns a 250 ms scroll into 500 ms; the cast to int truncates.
    	int _duration = (int) (duration * speedFactor);
       super.startScroll(startX, startY, dx, dy, _duration);
   }
}
