/*
 * Stand-in for the project-local MaterialTabs library (com.example.material_lib): one tab of a
 * MaterialTabHost, drawn as a TextView; a tap selects it through its host.
 */
package com.example.material_lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MaterialTab {

	final TextView view;
	private MaterialTabListener listener;
	private MaterialTabHost host;
	private int position;

	MaterialTab(Context context) {
		view = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.setSelectedNavigationItem(position);
			}
		});
	}

	public MaterialTab setText(CharSequence text) {
		view.setText(text);
		return this;
	}

	public MaterialTab setTabListener(MaterialTabListener listener) {
		this.listener = listener;
		return this;
	}

	public int getPosition() {
		return position;
	}

	void attach(MaterialTabHost host, int position) {
		this.host = host;
		this.position = position;
	}

	void setSelected(boolean selected) {
		view.setAlpha(selected ? 1f : 0.6f);
	}

	MaterialTabListener getTabListener() {
		return listener;
	}
}
