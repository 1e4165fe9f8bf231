/*
 * Backs a themes list where each StringPair gives a thumbnail source (first) and a background
 * source (second), and first is also the name matched against selectedName. getView reuses rows
 * through a ViewHolder kept in the view tag, shows the check and dark mask for the matching row,
 * and loads images with Picasso. The two setters change the selection mode and ask the list to
 * redraw.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import avalon.chattingkeyboard.adapter.StringPair;
import com.squareup.picasso.Picasso;

public class ThemeAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<StringPair> items;
	private static LayoutInflater inflater = null;
	String selectedName;
	/**
	 * When true, every row shows the check and mask, not only the selected one.
	 */
	boolean showCheckboxes;
	PackageManager packageManager;
	/**
	 * When false, getView never loads backImage.
	 */
	boolean showBackImage;
	int itemHeight;

	
	public static class ViewHolder{
       ImageView thumbnail;
       ImageView backImage;
       View maskView;
	}	

	public ThemeAdapter(Activity activity, ArrayList<StringPair> items, String selectedName, boolean showCheckboxes, boolean showBackImage) {

		this.activity = activity;
		this.showBackImage = showBackImage;
		itemHeight = (int)this.activity.getResources().getDimension(R.dimen.subtheme_height);
		this.items = items;
		this.selectedName = selectedName;
		inflater = (LayoutInflater) this.activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager = activity.getPackageManager();
		this.showCheckboxes = showCheckboxes;
	}
	
	public void setSelectedName(String name){
		// Picking a name also leaves checkbox mode, so afterwards only the matching row is marked.
		this.selectedName = name;
		this.showCheckboxes = false;
		notifyDataSetChanged();
	}
	
	public void setShowCheckboxes(boolean b){
	    this.showCheckboxes = b;
	    notifyDataSetChanged();
	}

	@Override public int getCount() { return items.size(); }

	@Override public Object getItem(int position) {
	return items.get(position); }

	/**
	 * Ids are positions, so they change if items are reordered.
	 */
	@Override public long getItemId(int position) { return position; }

	@Override public View getView(int position, View convertView,
	                              ViewGroup parent) {
	    StringPair pair = (StringPair)getItem(position);
	    ViewHolder holder;
	    // A new row builds its holder once; a recycled row gets it back from the tag, so the
	    // setTag at the end must stay.
	    if(convertView == null){
	        convertView = inflater.inflate(R.layout.kcsub_theme_raw_item, null);
	        holder = new ViewHolder();
	        holder.thumbnail = (ImageView)convertView.findViewById(R.id.imageView1);
	        holder.backImage = (ImageView)convertView.findViewById(R.id.imageViewBack);
	        holder.maskView = convertView.findViewById(R.id.rl_black_mask);
	    }else{
	        holder = (ViewHolder)convertView.getTag();
	    }
	    // With skipSelectionMarks set, the visibility of the check and mask is not touched.
	    if(!AppConfig.skipSelectionMarks){
            if(!showCheckboxes){
                // Both VISIBLE and GONE are set explicitly so a recycled row does not keep the
                // previous row's mark.
                if(pair.first.equals(selectedName)){
                    convertView.findViewById(R.id.iv_checkbox)
                    .setVisibility(View.VISIBLE);
                    holder.maskView.setVisibility(View.VISIBLE);
                }else{
                    convertView.findViewById(R.id.iv_checkbox)
                    .setVisibility(View.GONE);
                    holder.maskView.setVisibility(View.GONE);
                }
            }else{
                convertView.findViewById(R.id.iv_checkbox)
                .setVisibility(View.VISIBLE);
                holder.maskView.setVisibility(View.VISIBLE);
            }
	    }
	    Picasso.with(activity).load(pair.getFirst()).fit().into(holder.thumbnail);
	
	    if(showBackImage){
	        // With isPhotoSet, second is treated as a file path; otherwise Picasso gets it as a
	        // string path or URI.
	        if(AppConfig.isPhotoSet){
	            Picasso.with(activity).load(new File(pair.getSecond())).fit().into(holder.backImage);
	        }else{
	            Picasso.with(activity).load(pair.getSecond()).fit().into(holder.backImage);
	        }
	    }
	    convertView.setTag(holder);
	    return convertView;
	}
}
