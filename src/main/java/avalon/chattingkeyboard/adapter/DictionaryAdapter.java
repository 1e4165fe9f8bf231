/*
 * Lists DictionaryItem entries, showing each name with an icon that marks it as downloaded or
 * downloadable, and stripes rows by position. getView follows the view-holder pattern: it inflates
 * a new row only when convertView is null and caches the child views in the row's tag for reuse.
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

public class DictionaryAdapter extends BaseAdapter {
	Activity activity;
	/**
	 * The initial empty list is replaced by the constructor argument, so the caller's list is
	 * shared and its changes show after notifyDataSetChanged.
	 */
	ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();

	public DictionaryAdapter(Activity activity, ArrayList<DictionaryItem> items) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.kcdictionary_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.row = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DictionaryItem item = (DictionaryItem) getItem(position);

		// Even positions get the setting color and odd ones are transparent; both branches set a
		// color, so a recycled row never keeps its old stripe.
		if (position % 2 == 0) {
			holder.row.setBackgroundColor(activity.getResources().getColor(R.color.setting_colors));
		} else {
			holder.row.setBackgroundColor(Color.TRANSPARENT);
		}

		// Both cases set the icon, so a reused row never shows the state of the item it held
		// before.
		if (item.downloaded) {
			holder.icon.setBackgroundResource(R.drawable.ic_available);
		} else {
			holder.icon.setBackgroundResource(R.drawable.ic_download);
		}

		// For URL names the title is the last path segment without its extension, e.g. a name
		// ending in /fr.zip shows fr; such a name needs a '.' after its last '/', or substring
		// throws.
		if (item.name.contains("http:")) {
			holder.title.setText(item.name.substring(item.name.lastIndexOf("/") + 1, item.name.lastIndexOf(".")));
		} else {
			holder.title.setText(item.name);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView title;
		RelativeLayout row;
	}
}
