/*
 * Stand-in for the QuadFlask colour picker's ColorPickerClickListener: the positive button's
 * callback with the chosen colour (and the colours chosen, here just that one).
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
	void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
