/*
 * Stand-in for the project-local MaterialTabs library (com.example.material_lib, not served
 * here): the callbacks a MaterialTabHost gives for taps on its tabs.
 */
package com.example.material_lib;

public interface MaterialTabListener {
	void onTabSelected(MaterialTab tab);

	void onTabReselected(MaterialTab tab);

	void onTabUnselected(MaterialTab tab);
}
