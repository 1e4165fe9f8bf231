/*
 * Adapts a list of FontInfo entries to grid cells, each a Picasso-loaded thumbnail and a name set
 * in the bundled rob.ttf typeface. The constructor measures the theme_item_frame drawable once,
 * and every thumbnail is resized to that size. Cells are reused through a view holder stored in
 * the view's tag.
 */
package avalon.chattingkeyboard.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ThemeGridAdapter extends BaseAdapter
{
	
	private Activity activity;
	private ArrayList<FontInfo> items;
	/**
	 * Static, so each new adapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	public static class GridItemViewHolder
	{
		ImageView thumbnail;
		TextView title;
	}
	
	int itemWidth, itemHeight;

	
	Typeface typeface;
	
	public ThemeGridAdapter(Activity activity, ArrayList<FontInfo> items)
	{
		this.activity = activity;
		this.items = items;
		typeface = Typeface.createFromAsset(activity.getAssets(), "rob.ttf");

		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the size is read into outWidth and outHeight and no
		// pixels are decoded. The sizes are those after density scaling of the resource.
		bitmapFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.theme_item_frame,
				bitmapFactoryOptions);
		itemWidth = bitmapFactoryOptions.outWidth;
		itemHeight = bitmapFactoryOptions.outHeight;
		layoutParams = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
	}
	
	FrameLayout.LayoutParams layoutParams;
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	/**
	 * Returns the position, not the FontInfo; callers index their own list.
	 */
	@Override
	public Object getItem(int pos)
	{
		return pos;
	}
	
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup view)
	{
		
		FontInfo item = items.get(pos);
		GridItemViewHolder holder = null;
		
		// A new view gets a fresh holder; a recycled view already carries one in its tag, set
		// below on its first pass.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.kconline_raw_item, null);
			
			holder = new GridItemViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.title.setTypeface(typeface);
			
		} 
		else
			holder = (GridItemViewHolder) convertView.getTag();
		
		// Picasso resizes each image to the frame size and, for a recycled ImageView, replaces any
		// request still pending for that view.
		Picasso.with(activity)
						.load(item.imageUrl)
						.resize(itemWidth,itemHeight)
						.into(holder.thumbnail);
		
		// Appending "" turns a null name into the text "null" instead of failing.
		holder.title.setText(item.name+"");

		convertView.setTag(holder);
		
		return convertView;
	}
	
}
