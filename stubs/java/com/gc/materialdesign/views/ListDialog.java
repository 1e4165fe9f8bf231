/*
 * Stand-in for the navasmdc materialdesign list dialog (the library is not served here): a plain
 * Dialog with a coloured title bar and a ListView of the given items. A tap on a row goes to the
 * AdapterView.OnItemClickListener set on it. The two button labels are kept only; this stand-in
 * draws no button row (the rows themselves carry the choices).
 */
package com.gc.materialdesign.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListDialog extends Dialog {

	private final TextView titleView;
	private final ListView listView;
	private String acceptText;
	private String cancelText;

	public ListDialog(Context context, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		titleView.setPadding(pad, pad, pad, pad);
		titleView.setTextColor(Color.WHITE);
		root.addView(titleView);
		listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		root.addView(listView);
		setContentView(root);
	}

	public ListDialog title(String title) {
		titleView.setText(title);
		return this;
	}

	public ListDialog titleColor(int color) {
		titleView.setBackgroundColor(color);
		return this;
	}

	public ListDialog acceptText(String text) {
		acceptText = text;
		return this;
	}

	public ListDialog cancelText(String text) {
		cancelText = text;
		return this;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
}
