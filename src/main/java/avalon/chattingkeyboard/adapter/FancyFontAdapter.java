/*
 * Shows fancy-font sample strings as selectable cells. The cell at
 * KeyboardSettings.selectedFancyFont gets the selected background, and a tap passes the cell's
 * position to KCSimpleIME.selectFancyFont. Rows are inflated once with black text at the
 * suggestion text size and reused through a ViewHolder.
 */
package avalon.chattingkeyboard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.FancyFontData;
import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

public class FancyFontAdapter extends BaseAdapter {
	int columnWidth;
	Context context = null;
	ArrayList<String> items;
	private LayoutInflater inflater;

	public FancyFontAdapter(Context context, ArrayList<String> items,
			int screenWidth) {
		this.context = context;
		this.items = items;
		// A third of the given screen width, e.g. 1080 px gives 360.
		columnWidth = (screenWidth / 3);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String getItemText(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		protected TextView label;
		protected RelativeLayout container;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kcfancyfont_item, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.label = (TextView) convertView
					.findViewById(R.id.hint_item);

			viewHolder.container = (RelativeLayout) convertView
					.findViewById(R.id.items_lay);

			viewHolder.label.setTextColor(Color.BLACK);
			// Color and size are applied only when a row is inflated, so a later change to
			// suggestionTextSize reaches new rows only.
			viewHolder.label.setTextSize(KeyboardSettings.suggestionTextSize);

			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (position == KeyboardSettings.selectedFancyFont) {
			holder.container.setBackgroundResource(R.drawable.fancy_selected);
		} else {
			holder.container.setBackgroundResource(R.drawable.fancy_unselected);
		}

		// The last entry is the download item
		if (position == FancyFontData.fontNameList.size() - 1) {
			// The check uses FancyFontData.fontNameList rather than items, so both lists must be
			// the same size for this background to land on the last cell; it also overrides the
			// selected background chosen above.
			holder.container.setBackgroundResource(R.drawable.fancydownloadpatti);
		}

		holder.label.setText(items.get(position));

		// A new listener on each bind keeps the captured position right for recycled rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KCSimpleIME keyboard = (KCSimpleIME) KCSimpleIME.instance;
				keyboard.selectFancyFont(position);
			}
		});
		// Only the row's own background is cleared; the container keeps the drawable chosen above.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}
}
