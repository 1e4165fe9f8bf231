/*
 * Stand-in for the QuadFlask colour picker's ColorPickerView (not served here): only the wheel
 * type the callers pass to the dialog builder.
 */
package com.flask.colorpicker;

public class ColorPickerView {

	public enum WHEEL_TYPE {
		FLOWER
	}
}
