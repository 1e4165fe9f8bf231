/*
 * Stand-in for the project-local MaterialTabs library (com.example.material_lib, not served
 * here): a horizontal strip of text tabs. Tapping a tab, or setSelectedNavigationItem, selects
 * it; the tab's listener hears onTabSelected, onTabReselected (same tab again) and
 * onTabUnselected (the tab left).
 */
package com.example.material_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends HorizontalScrollView {

	private final LinearLayout strip;
	private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
	private int selected = -1;

	public MaterialTabHost(Context context) {
		this(context, null);
	}

	public MaterialTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		strip = new LinearLayout(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public MaterialTab newTab() {
		return new MaterialTab(getContext());
	}

	public void addTab(MaterialTab tab) {
		tab.attach(this, tabs.size());
		tabs.add(tab);
		strip.addView(tab.view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		if (selected < 0) {
			selected = 0;
		}
		tab.setSelected(tabs.size() - 1 == selected);
	}

	public void setSelectedNavigationItem(int position) {
		if (position < 0 || position >= tabs.size()) {
			return;
		}
		MaterialTab tab = tabs.get(position);
		if (position == selected) {
			if (tab.getTabListener() != null) {
				tab.getTabListener().onTabReselected(tab);
			}
			return;
		}
		if (selected >= 0) {
			MaterialTab old = tabs.get(selected);
			old.setSelected(false);
			if (old.getTabListener() != null) {
				old.getTabListener().onTabUnselected(old);
			}
		}
		selected = position;
		tab.setSelected(true);
		if (tab.getTabListener() != null) {
			tab.getTabListener().onTabSelected(tab);
		}
	}
}
