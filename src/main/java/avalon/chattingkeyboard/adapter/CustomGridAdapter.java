package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.R;

import java.util.ArrayList;

/**
 * Grid of the custom keyboard layouts; picking a cell hands its position to the running input
 * method.
 */
public class CustomGridAdapter extends BaseAdapter {

	ArrayList<String> items;
	Context context = null;
	private LayoutInflater inflater;

	public CustomGridAdapter(Context context, ArrayList<String> layouts) {
		this.context = context;
		this.items = layouts;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String getEntry(int pos) {
		return items.get(pos);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getEntry(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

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
			v = inflater.inflate(R.layout.kccutom_grid_item, null);

			// Creates a ViewHolder and store references to the
			// children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.button = (Button) v.findViewById(R.id.GridItemButton);
			v.setTag(holder);
		}
		else {
			// Get the ViewHolder back to get fast access to children views.
			holder = (ViewHolder) v.getTag();
		}

		// Only positions 0 to 4 have a picture; any later cell keeps whatever background its
		// recycled view had before.
		switch (position) {
		case 0:
			holder.button.setBackgroundResource(R.drawable.lay1);
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.lay2);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.lay3);
			break;
		case 3:
			holder.button.setBackgroundResource(R.drawable.lay4);
			break;
		case 4:
			holder.button.setBackgroundResource(R.drawable.lay5);
			break;
		default:
			break;
		}

		// Casts the shared static instance, so it must be set to a KCSimpleIME before any cell is
		// tapped.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((KCSimpleIME) KCSimpleIME.instance).onCustomLayoutSelected(position);
			}
		});

		return v;
	}

	static class ViewHolder {
		protected Button button;
	}
}
