/*
 * Stand-in for the QuadFlask colour picker's OnColorSelectedListener: told of each swatch the
 * user touches before the dialog is confirmed.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
	void onColorSelected(int selectedColor);
}
