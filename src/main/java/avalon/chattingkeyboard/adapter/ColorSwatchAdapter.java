/*
 * Backs a grid or list of color swatches, where each item is one int color from the array. Each
 * swatch is drawn as a tinted copy of the circular_shape drawable, centred in a padded row.
 * getCount and getItem read the array directly, and getView builds a new RelativeLayout and
 * ImageView for every position rather than reusing convertView.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import avalon.chattingkeyboard.keyboardforchatting.R;

public class ColorSwatchAdapter extends BaseAdapter{
	
	int[] colors;
	Context context = null;
	/**
	 * Width and height in pixels of each swatch, read once from R.dimen.color_size; getDimension
	 * returns a float that is truncated here.
	 */
	int swatchSize ;
	
	public ColorSwatchAdapter(Context ctx, int[] colorsList) {
		context = ctx;
		colors = colorsList;
		swatchSize = (int) ctx.getResources().getDimension(R.dimen.color_size);
	}
	
	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int index) {
		return colors[index];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout container = new RelativeLayout(context);
        AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        container.setPadding(10,10,10,10);
        
		ImageView view = new ImageView(context);
        // mutate gives this swatch its own drawable state, so setColor colors it alone.
        GradientDrawable draw = (GradientDrawable) context.getResources().getDrawable(R.drawable.circular_shape).mutate();
        // getItem boxes the int into an Integer, so the cast back always holds.
        draw.setColor((Integer) getItem(position));
        // setBackground exists from API 16 (Jelly Bean); older releases use setBackgroundDrawable
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(draw);
        } else {
        	view.setBackgroundDrawable(draw);
        }
        // Square params of swatchSize on each side keep every circle the same size whatever the
        // row width.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(swatchSize, swatchSize);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(imgParams);
        container.addView(view);
		return container;
	}
	
}
