/*
 * Shows dictionary entries as striped rows, each with its name and an icon telling whether that
 * dictionary is already downloaded; the ListItem list passed in is the adapter's data and is only
 * read here.
 */
package avalon.chattingkeyboard.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class DictionaryAdapter2 extends BaseAdapter {
	/**
	 * The empty list made here is replaced by the constructor's argument, so the caller's list is
	 * the one the rows read.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	Activity activity;

	public DictionaryAdapter2(Activity activity, ArrayList<ListItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.kcdictionary_item, null);
			holder = new ViewHolder();
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.row = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the ListItem itself, so this cast matches.
		ListItem listItem = (ListItem) this.getItem(position);

		if (position % 2 == 0) {
			holder.row.setBackgroundColor(this.activity.getResources().getColor(R.color.setting_colors));
		} else {
			holder.row.setBackgroundColor(Color.TRANSPARENT);
		}

		// downloaded chooses the icon, the available mark when true and the download mark when
		// false; it is set on every bind since rows are recycled.
		if (listItem.downloaded) {
			holder.statusIcon.setBackgroundResource(R.drawable.ic_available);
		} else {
			holder.statusIcon.setBackgroundResource(R.drawable.ic_download);
		}
		
		holder.nameView.setText(listItem.name);

		return convertView;
	}
	private class ViewHolder {
		TextView nameView;
		ImageView statusIcon;
		RelativeLayout row;
	}
}
