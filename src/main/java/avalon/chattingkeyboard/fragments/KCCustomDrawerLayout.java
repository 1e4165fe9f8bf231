/*
 * A DrawerLayout that always measures itself in EXACTLY mode, using whatever sizes its parent
 * offers.
 */
package avalon.chattingkeyboard.fragments;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class KCCustomDrawerLayout extends DrawerLayout {

    public KCCustomDrawerLayout(Context context){
        super(context);
    }

    public KCCustomDrawerLayout(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public KCCustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // DrawerLayout rejects specs that aren't EXACTLY, so an AT_MOST 1080 width, for example,
        // is passed on as EXACTLY 1080.
        super.onMeasure(MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

}
