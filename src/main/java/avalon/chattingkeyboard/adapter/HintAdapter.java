package avalon.chattingkeyboard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

/**
 * Adapter for suggestion hints shown in a row, styled with the keyboard's hint colour and size.
 */
public class HintAdapter extends BaseAdapter {

	ArrayList<String> hints;
	int columns, cellWidth;
	Context context = null;
	private LayoutInflater inflater;

	public HintAdapter(Context context, ArrayList<String> hints, int columns,
			int w) {
		this.context = context;
		this.hints = hints;
		this.columns = columns;
		// Only a third of the given width is kept; neither it nor columns is read anywhere in this
		// adapter.
		this.cellWidth = w / 3;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String getHint(int pos) {
		return hints.get(pos);
	}

	@Override
	public int getCount() {
		return hints.size();
	}

	@Override
	public Object getItem(int pos) {
		return getHint(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by the parent is null.
		if (v == null) {
			v = inflater.inflate(R.layout.kchint_item, null);

			// Creates a ViewHolder and store references to the
			// children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.hintView = (KCEmojiTextView) v.findViewById(R.id.hint_item);
			// Colour and size are applied once at inflation, so a recycled row keeps the settings
			// that were current when it was first created.
			holder.hintView.setTextColor(KeyboardSettings.previewTextColor);
			holder.hintView.setTextSize(KeyboardSettings.suggestionTextSize);
			v.setTag(holder);
		}
		else {
			// Get the ViewHolder back to get fast access to children views.
			holder = (ViewHolder) v.getTag();
		}

		// Fresh layout params on every bind give each hint its content width, the full parent
		// height and 18 px side margins.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		param.setMargins(18, 0, 18, 0);
		holder.hintView.setLayoutParams(param);
		holder.hintView.setText(hints.get(position));
		v.setBackgroundColor(Color.TRANSPARENT);

		return v;
	}

	static class ViewHolder {
		protected KCEmojiTextView hintView;
	}
}
