/*
 * Stand-in for the QuadFlask colour picker's ColorPickerDialogBuilder (the library is not
 * served here). It builds a plain AlertDialog: rows of colour swatches (density hues across,
 * a few shades down, plus greys) and, if asked, a hex EditText. Touching a swatch selects it;
 * the positive button passes the selected colour to its ColorPickerClickListener.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds an AlertDialog of colour swatches instead of the library's colour wheel: hue rows at four
 * brightness levels, a grey row, a preview strip and, if asked, a hex field. Swatch taps and valid
 * hex text both update selectedColor, which the positive button hands on.
 */
public class ColorPickerDialogBuilder {

	private static final float[] SHADES = {0.35f, 0.6f, 0.85f, 1.0f};

	private final Context context;
	private final AlertDialog.Builder builder;
	private int selectedColor = Color.WHITE;
	private int density = 8;
	private boolean showColorEdit;
	private int colorEditTextColor = Color.BLACK;
	private OnColorSelectedListener selectedListener;
	private EditText colorEdit;
	private View preview;

	private ColorPickerDialogBuilder(Context context) {
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
	}

	public static ColorPickerDialogBuilder with(Context context) {
		return new ColorPickerDialogBuilder(context);
	}

	public ColorPickerDialogBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public ColorPickerDialogBuilder initialColor(int color) {
		selectedColor = color;
		return this;
	}

	/**
	 * The wheel type is ignored in this stub, which always draws swatch rows, unlike the library,
	 * which uses it to choose how its colour wheel is drawn.
	 */
	public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
		return this;
	}

	public ColorPickerDialogBuilder density(int density) {
		this.density = Math.max(2, density);
		return this;
	}

	public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
		selectedListener = listener;
		return this;
	}

	public ColorPickerDialogBuilder setPositiveButton(CharSequence text,
			final ColorPickerClickListener listener) {
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
			}
		});
		return this;
	}

	public ColorPickerDialogBuilder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public ColorPickerDialogBuilder showColorEdit(boolean show) {
		showColorEdit = show;
		return this;
	}

	public ColorPickerDialogBuilder setColorEditTextColor(int color) {
		colorEditTextColor = color;
		return this;
	}

	public AlertDialog build() {
		int size = (int) (28 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		for (float shade : SHADES) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < density; i++) {
				row.addView(swatch(Color.HSVToColor(new float[]{360f * i / density, shade == 1.0f ? 0.5f : 1f, shade})),
						new LinearLayout.LayoutParams(size, size));
			}
			root.addView(row);
		}
		LinearLayout greys = new LinearLayout(context);
		for (int i = 0; i < density; i++) {
			int v = 255 * i / (density - 1);
			greys.addView(swatch(Color.rgb(v, v, v)), new LinearLayout.LayoutParams(size, size));
		}
		root.addView(greys);
		preview = new View(context);
		preview.setBackgroundColor(selectedColor);
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
		if (showColorEdit) {
			colorEdit = new EditText(context);
			colorEdit.setSingleLine(true);
			colorEdit.setTextColor(colorEditTextColor);
			colorEdit.setText(hex(selectedColor));
			colorEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						int color = Color.parseColor(s.toString().trim());
						if (color != selectedColor) {
							selectedColor = color;
							preview.setBackgroundColor(color);
						}
					} catch (IllegalArgumentException e) {
						// not a colour yet: keep the last one
					}
				}
			});
			root.addView(colorEdit);
		}
		builder.setView(root);
		return builder.create();
	}

	private View swatch(final int color) {
		View view = new View(context);
		view.setBackgroundColor(color);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(color);
			}
		});
		return view;
	}

	private void select(int color) {
		selectedColor = color;
		preview.setBackgroundColor(color);
		if (colorEdit != null) {
			colorEdit.setText(hex(color));
		}
		if (selectedListener != null) {
			selectedListener.onColorSelected(color);
		}
	}

	private static String hex(int color) {
		return String.format("#%08X", color);
	}
}
