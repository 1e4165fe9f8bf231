/*
 * Grid adapter over a list of image path strings; each cell passes its string to an ImageLoader
 * bound to the package packName. A cell shows the checkbox and dark mask when selectAll is set,
 * and otherwise only when its string equals selectedItem. Each setter calls notifyDataSetChanged
 * so visible cells redraw with the new selection.
 */
package avalon.chattingkeyboard.online;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<String> items;
	/**
	 * Static, so it is shared by every adapter and replaced by each new one.
	 */
	private static LayoutInflater inflater = null;
	ImageLoader imageLoader; 
	String selectedItem;
	int itemHeight;
	String packName;
	PackageManager packageManager;
	boolean selectAll;
	public ThemeAdapter(Activity activity, ArrayList<String> items,String selectedItem, boolean selectAll, String packName)
	{
		this.activity = activity;
		this.items = items;
		Resources r = this.activity.getResources();
		// getDimension returns a float in pixels, which the cast truncates.
		itemHeight = (int)r.getDimension(R.dimen.subtheme_height);
		this.packName=packName;
		imageLoader = new ImageLoader(activity,packName);
		this.selectedItem = selectedItem;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager=activity.getPackageManager();
		this.selectAll=selectAll;
	}
	public void setSelectedItem(String item)
	{
		this.selectedItem = item;
		// Picking one item always leaves select-all mode.
		selectAll=false;
		notifyDataSetChanged();
	} 
	public void setSelectAll(boolean isSelectAll)
	{
		this.selectAll=isSelectAll;
		notifyDataSetChanged();
	}
	public int getCount()
	{
		return items.size();
	}
	public Object getItem(int position)
	{
		return items.get(position);
	}
	public long getItemId(int position)
	{
		// Positions serve as ids, so ids are not stable if the list changes.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new layout is inflated only when there is no recycled view; the ViewHolder caches its
		// lookups in the view's tag for reuse.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.kcsub_theme_raw_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.mask = convertView.findViewById(R.id.rl_black_mask);
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		String item = (String)getItem(position);
		if(!selectAll)
		{
			// selectedItem must be non-null whenever selectAll is false.
			if(selectedItem.equals(item))
			{
				((ImageView)convertView.findViewById(R.id.iv_checkbox)).setVisibility(View.VISIBLE);
				holder.mask.setVisibility(View.VISIBLE);
			}
			else
			{
				((ImageView)convertView.findViewById(R.id.iv_checkbox)).setVisibility(View.GONE);
				holder.mask.setVisibility(View.GONE);

			}
		}
		else
		{
			((ImageView)convertView.findViewById(R.id.iv_checkbox)).setVisibility(View.VISIBLE);
			holder.mask.setVisibility(View.VISIBLE);
		}
		// The loader tracks views, so a recycled view that gets a new item drops any load still
		// pending for its old one.
		imageLoader.displayImage(item, holder.image);
		Log.d("main", "Convertview: "+convertView);
		return convertView;
	}
	public static class ViewHolder
	{
		ImageView image;
		View mask;
	}
}
