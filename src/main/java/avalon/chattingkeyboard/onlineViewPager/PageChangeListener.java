/*
 * A marker interface that adds nothing to ViewPager.OnPageChangeListener.
 */
package avalon.chattingkeyboard.onlineViewPager;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
