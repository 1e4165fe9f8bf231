/*
 * Shows a list of strings in emoji-capable text views and types the tapped string into the
 * keyboard. Rows are inflated once and reused through a view holder. Each bind sets the text and
 * attaches a new click listener that passes items.get(position) to insertText on
 * KCSimpleIME.instance.
 */
package avalon.chattingkeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

public class EmojiTextListAdapter extends BaseAdapter {
	
	ArrayList<String> items = null;
	Context context = null;
	String title;
	private LayoutInflater inflater;
	int index = 0;
	
	public EmojiTextListAdapter(Context context, ArrayList<String> mItems, String mTitle  ) {
		this.context = context;
		this.title = mTitle;
		this.items = mItems;
		this.index = index;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public String getItemText(int position){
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
	
	class ViewHolder{
		EmojiconTextView textView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.kcart_item, null);
			holder.textView = (EmojiconTextView) convertView.findViewById(R.id.textView1);
			// Set once at inflation, so every reused row keeps rendering emoji through the library
			// view rather than the platform default.
			holder.textView.setUseSystemDefault(false);
			convertView.setTag(holder);
			
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textView.setText(items.get(position));
		// The listener is replaced on every bind, so a recycled row inserts the text for its
		// current position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// KCSimpleIME.instance must be non-null and a KCSimpleIME when a row is tapped, or
				// the cast or call fails.
				KCSimpleIME keyboard = (KCSimpleIME) KCSimpleIME.instance;
				keyboard.insertText(items.get(position));
			}
		});
		return convertView;
	}

}
