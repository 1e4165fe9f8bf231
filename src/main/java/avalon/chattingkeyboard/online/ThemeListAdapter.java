/*
 * Adapts ThemeLocation entries to cells holding a thumbnail and a check mark. The check mark shows
 * only on the entry whose path equals selectedTheme. Local paths load through Picasso; other paths
 * go through a new ImageLoader task made for each bind. setSelectedTheme swaps the selection and
 * asks the grid to redraw.
 */
package avalon.chattingkeyboard.online;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.a.ImageLoader;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ThemeListAdapter extends BaseAdapter
{
	
	private Activity activity;
	private ArrayList<ThemeLocation> themes;
	private static LayoutInflater inflater = null;
	public ImageLoader2 imageLoader;
	
	public static class ThemeViewHolder
	{
		ImageView thumbnail;
		ImageView checkBox;
	}
	
	PackageManager packageManager;
	String selectedTheme;
	/**
	 * Holds only the task started by the latest getView call.
	 */
	ImageLoader loadTask;
	
	public ThemeListAdapter(Activity activity,
			ArrayList<ThemeLocation> themes,String selectedTheme)
	{
		this.selectedTheme = selectedTheme;
		this.activity = activity;
		this.themes = themes;
		packageManager = activity.getPackageManager();
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader2(this.activity.getApplicationContext());
	}
	
	public void setSelectedTheme(String selectedTheme)
	{
		this.selectedTheme = selectedTheme;
		// notifyDataSetChanged makes the grid call getView again, so the check mark moves to the
		// new selection.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return themes.size();
	}
	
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
	public View getView(int pos, View converted, ViewGroup view)
	{

		ThemeLocation url = themes.get(pos);
		
		ThemeViewHolder holder;
		
		if (converted == null)
		{
			converted = inflater.inflate(R.layout.kcraw_item_themes, null);
			holder = new ThemeViewHolder();
			
			holder.thumbnail = (ImageView) converted.findViewById(R.id.btnAlbum);
			holder.checkBox = (ImageView) converted.findViewById(R.id.checkbox);
			converted.setTag(holder);
		}
		
		else
		{
			holder = (ThemeViewHolder) converted.getTag();
		}
		
		// Compared by value with equals: a null selectedTheme shows no check mark, but a null path
		// would throw.
		if(url.path.equals(selectedTheme))
		{
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		
		else
		{
			holder.checkBox.setVisibility(View.GONE);
			}
		
		// Each bind starts a fresh load for this cell's thumbnail, since a recycled cell still
		// shows its previous image.
		if (!url.isLocal)
		{
			loadTask = new ImageLoader(activity, holder.thumbnail);
			loadTask.execute(url.path);
		}
		
		else
			Picasso.with(activity)
					.load(url.path)
					.noFade()
					.into(holder.thumbnail);
		
		return converted;
	}
}
