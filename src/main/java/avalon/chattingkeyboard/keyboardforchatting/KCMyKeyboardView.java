/*
 * Draws a custom soft keyboard on top of Android's KeyboardView: it paints every key's background,
 * icon and label itself, follows single-finger swipes to build a word from the keys crossed, and
 * shows floating preview and long-press popups. The constructors load default nine-patch
 * backgrounds and icons, then initFontsAndSizes and initPaints set up typefaces, paints and stroke
 * sizes; setDrawables later swaps in a theme and re-tints the icons. Each onDraw refreshes the key
 * list and records where the input keys sit, and onTouchEvent's move handling hit-tests the
 * pointer against those recorded positions, so a draw must happen before swipe detection can work.
 * The preview and popup windows are static fields on AppConfig, shared with KCSimpleIME, whose
 * static flags (shifted, symbolLayout, swipeDisabled, fancy-font support) steer drawing and input.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.AvoidXfermode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import avalon.chattingkeyboard.particle.Particle;

/**
 * A KeyboardView subclass that replaces the stock key rendering. Much of its behaviour is driven
 * by static state in AppConfig and KCSimpleIME rather than by its own fields, so the same view
 * redraws differently after those globals change and invalidate() is called.
 */
@SuppressLint("NewApi")
public class KCMyKeyboardView extends KeyboardView {
	/**
	 * Number of pointers in the most recent touch event, written on every onTouchEvent; onDraw
	 * draws the swipe trail only while it is 1, and with more pointers it clears
	 * AppConfig.swipeWordReady instead.
	 */
	int pointerCount;
	/**
	 * Start point of the next trail segment. ACTION_DOWN sets it; each ACTION_MOVE draws a path
	 * from here to the new point and then moves it forward, so consecutive segments join end to
	 * end.
	 */
	private float downX;
	private float downY;
	/**
	 * Working stroke width inside drawSwipePaths; it is reset to swipeCount at the start of every
	 * draw and grows per segment, so no value survives between frames.
	 */
	private float currentStrokeWidth;
	private Paint swipePaint;
	private Path swipePath;
    /**
     * Corner hint characters for a 33-key layout, taken in order: the k-th key that reaches the
     * hint step in onDraw gets symbols[k]. Keys drawn as icons skip that step and do not consume
     * an entry; there are 26 entries, so later keys get no hint.
     */
    String[] symbols = {"1","2","3","4","5","6","7","8","9","0","@","#","$","&","*","-","+","(",")","!","\"","'",":",";","/","?"};
	Context context;
	int lastKeyY;
	int offsetX;
	/**
	 * Posts delayed redraws so star particles keep moving between touch events; drawStars replaces
	 * it with a fresh handler on every frame.
	 */
	private TickHandler tickHandler = new TickHandler();
	/**
	 * Static, so every instance shares one particle list; drawStars advances each particle once
	 * per frame and removes those whose remaining time reaches zero.
	 */
	public static ArrayList<Particle> starParticles = new ArrayList<Particle>();
	/**
	 * Preview background choices, indexed by AppConfig.previewBackgroundIndex in both
	 * constructors; the array holds 21 entries, so the index must lie in 0 to 20 or construction
	 * throws.
	 */
	int[] previewBackgrounds = { R.drawable.preview_bg10, R.drawable.preview_bg11, R.drawable.preview_bg12,R.drawable.preview_bg13,R.drawable.preview_bg14,
			R.drawable.preview_bg15,
			R.drawable.preview_bg16,  R.drawable.preview_bg20,  R.drawable.preview_bg21,  R.drawable.preview_bg22,  R.drawable.preview_bg23,  R.drawable.preview_bg24,  R.drawable.preview_bg25,  R.drawable.preview_bg26,  R.drawable.preview_bg30,  R.drawable.preview_bg31,  R.drawable.preview_bg32,  R.drawable.preview_bg33,  R.drawable.preview_bg34,  R.drawable.preview_bg35,  R.drawable.preview_bg36 };
	/**
	 * Screen position last computed by positionPreview. showPopupKeys reuses it, so the long-press
	 * popup opens where the last key preview stood (0,0 if no preview was ever shown).
	 */
	int popupX;
	int popupY;
	/**
	 * swipeEnabled is the per-language feature switch, rewritten by initFontsAndSizes; swipeActive
	 * is per gesture, turned on when one pointer moves over an input key and off on multi-touch or
	 * at the end of a gesture.
	 */
	boolean swipeEnabled = AppConfig.swipeTypingEnabled;
	boolean swipeActive = AppConfig.swipeTypingEnabled;
	int offsetY;
	/**
	 * Both lists are set from getKeyboard().getKeys() at the start of every onDraw and stay null
	 * until the first draw; onKeyInput, onTouchEvent and onLongPress read them and rely on a draw
	 * having happened, with their exceptions swallowed otherwise.
	 */
	List<Keyboard.Key> allKeys = null;
	List<Keyboard.Key> currentKeys = null;
	/**
	 * Size of the last key that reached label drawing in onDraw.
	 */
	int lastKeyWidth = 0;
	int lastKeyHeight = 0;
	/**
	 * keyTextColor feeds the label paints, popup button text and icon tints; previewTextColor is
	 * applied to the shared preview TextView in initPreview.
	 */
	int keyTextColor = Color.WHITE;
	int previewTextColor = Color.WHITE;
	/**
	 * Static list of file names found in the fontFiles folder under AppConfig.storagePath; a font
	 * index past the end of AppConfig.fontPaths selects entry (fontIndex - fontPaths.size()) of
	 * this list.
	 */
	public static ArrayList<String> fontFileNames = new ArrayList<String>();
	/**
	 * Key backgrounds chosen per key in drawKey: the plain pair for most keys, the Alt pair for a
	 * set of control codes, the Wide pair for another code set, and the space pair for code 32.
	 * onDraw sets all eight to the current key's bounds before drawKey draws one of them.
	 */
	NinePatchDrawable keyNormal;
	NinePatchDrawable keyPressed;
	NinePatchDrawable keyNormalAlt;
	NinePatchDrawable keyPressedAlt;
	NinePatchDrawable keyNormalWide;
	NinePatchDrawable keyPressedWide;
	NinePatchDrawable spaceNormal;
	NinePatchDrawable spacePressed;
	/**
	 * Background of the floating preview text, applied by initPreview.
	 */
	Drawable previewDrawable;
	/**
	 * Icons drawn over specific keys in onDraw instead of a text label; setDrawables tints all of
	 * them with the key text color.
	 */
	NinePatchDrawable shiftOffDrawable;
	NinePatchDrawable shiftOnDrawable;
	NinePatchDrawable spaceDrawable;
	NinePatchDrawable backDrawable;
	NinePatchDrawable enterDrawable;
	NinePatchDrawable arrowLeftDrawable;
	NinePatchDrawable arrowRightDrawable;
	NinePatchDrawable arrowUpDrawable;
	NinePatchDrawable arrowDownDrawable;
	/**
	 * Trail sizing values read from dimension resources in the two-argument constructor; the
	 * one-argument constructor leaves them at 0.
	 */
	private int swipeStrokeWidth;
	private int swipeIncrement;
	private int swipeCount;
	/**
	 * Screen y of the view's top, captured once with windowLocation; positionPreview adds it to a
	 * preview's y to tell whether the preview would start above the screen.
	 */
	int screenTop;
	/**
	 * Segments of the current swipe trail, oldest first. ACTION_MOVE appends one per event and
	 * drops the oldest once more than 15 are held, so at most 16 are drawn; ACTION_UP clears them.
	 */
	ArrayList<Path> swipePaths = new ArrayList<Path>();
	/**
	 * Bounding box of the newest trail segment, rebuilt by setDirtyRect and grown by
	 * expandDirtyRect during ACTION_MOVE.
	 */
	private final RectF dirtyRect = new RectF();
	/**
	 * Set by onKeyInput; the long-press popup buttons commit their text through it, so a popup
	 * tapped before any onKeyInput call has no connection to write to.
	 */
	InputConnection inputConnection;
	/**
	 * Multiplier on trail widths chosen from AppConfig.screenDpi in the two-argument constructor:
	 * 0.25 below 330, 0.5 below 490, otherwise 1.
	 */
	private float swipeScale = 1.0f;
	private int swipeMaxCount;
	/**
	 * Pixels by which shift and delete icons extend up and to the left past their key; only the
	 * two highest density classes get nonzero values in initFontsAndSizes.
	 */
	int iconOffsetX = 0;
	int iconOffsetY = 0;
	/**
	 * smallTextPaint draws the corner hints, keyTextPaint the key labels, symbolPaint the marker
	 * drawn on the code-44 key in fancy-font languages.
	 */
	Paint smallTextPaint = new Paint();
	Typeface customTypeface = null;
	Paint keyTextPaint = new Paint();
	Paint symbolPaint = new Paint();
	int keyboardMode = 0;
	/**
	 * Window position of the view plus offsetX and offsetY, computed by positionPreview on the
	 * first preview and reused for every later one.
	 */
	int[] windowLocation = null;

	/**
	 * Inflation constructor. Order matters: keyTextColor is set before initFontsAndSizes because
	 * the paints take their color there, and initPreview runs only after previewDrawable is
	 * assigned since it applies that drawable to the shared preview view.
	 */
	public KCMyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		keyTextColor = AppConfig.keyTextColor;
		this.context = context;
		initFontsAndSizes();
		initPaints();
		// Holds positions for at most 126 input keys per layout; onDraw writes one slot per input
		// key, so a layout with more would overrun the array.
		keyLeftPositions = new int[126];
		keyTopPositions = new int[126];
		popupLabels = new String[500];
		// Every background slot starts from the same unpressed/pressed pair; setDrawables later
		// replaces them with themed drawables.
		keyNormal = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		keyPressed = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		keyNormalAlt = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		keyPressedAlt = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		keyNormalWide = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		keyPressedWide = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		spaceNormal = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		spacePressed = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		// Throws if AppConfig.previewBackgroundIndex is outside 0 to 20, the range of
		// previewBackgrounds.
		previewDrawable = getResources().getDrawable(previewBackgrounds[AppConfig.previewBackgroundIndex]);
		shiftOffDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_shift_off20);
		shiftOnDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_shift_on20);
		spaceDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_space20);
		backDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_back20);
		enterDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_enter20);
		arrowLeftDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_2);
		arrowRightDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_1);
		arrowUpDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_4);
		arrowDownDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_3);
		// Reapplies preview color, background and animation to the shared static preview, so
		// creating a second instance restyles the preview used by the first.
		initPreview();
		// Example: a 320 dpi screen gives 0.25, 480 dpi gives 0.5, 640 dpi gives 1, so a base
		// trail width of 40 px draws as 10, 20 or 40 px.
		if (AppConfig.screenDpi < 330)
			swipeScale = 0.25f;
		else if (AppConfig.screenDpi < 490)
			swipeScale = 0.5f;
		else
			swipeScale = 1f;

		// getDimension returns pixels already scaled by density; the casts truncate them to whole
		// pixels for the trail width, the growth step, the starting width and the width cap.
		swipeStrokeWidth = (int) context.getResources().getDimension(R.dimen.swipe_stroke_width);
		swipeIncrement = (int) context.getResources().getDimension(R.dimen.swipe_increment_int);
		swipeCount = (int) context.getResources().getDimension(R.dimen.swipe_count);
		swipeMaxCount = (int) context.getResources().getDimension(R.dimen.swipe_max_count);
	}

	@SuppressWarnings("deprecation")
	public KCMyKeyboardView(Context context) {
		super(context, null);
		keyTextColor = AppConfig.keyTextColor;
		this.context = context;
		initFontsAndSizes();
		initPaints();
		keyLeftPositions = new int[126];
		keyTopPositions = new int[126];
		popupLabels = new String[500];
		keyNormal = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		keyPressed = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		keyNormalAlt = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		keyPressedAlt = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		keyNormalWide = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		keyPressedWide = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		spaceNormal = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_unpresed20);
		spacePressed = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_presed20);
		previewDrawable = getResources().getDrawable(previewBackgrounds[AppConfig.previewBackgroundIndex]);
		shiftOffDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_shift_off20);
		shiftOnDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_shift_on20);
		spaceDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_space20);
		backDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_back20);
		enterDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.btn_enter20);
		arrowLeftDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_2);
		arrowRightDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_1);
		arrowUpDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_4);
		arrowDownDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.arrow_3);
		initPreview();
	}

	int spareCounter = 0;
	/**
	 * Width and height of the last input key seen in onDraw; ACTION_MOVE uses this one size for
	 * every key's hit box, so it assumes input keys share one size.
	 */
	int swipeKeyWidth = 0;
	int swipeKeyHeight = 0;
	String[] popupLabels = null;
	/**
	 * Labels collected during the current swipe, in the order keys were entered; ACTION_UP
	 * publishes it through AppConfig.swipedWord when it holds more than one character and then
	 * empties it.
	 */
	String typedText = "";
	int previewOffset = 0;
	int pendingDrawCount = 0;

	/**
	 * Grows dirtyRect just enough to include a historical point. The else-if is enough because
	 * left never exceeds right: a point can lie past at most one side on each axis.
	 */
	private void expandDirtyRect(float historicalX, float historicalY) {
		if (historicalX < dirtyRect.left) {
			dirtyRect.left = historicalX;
		} else if (historicalX > dirtyRect.right) {
			dirtyRect.right = historicalX;
		}
		if (historicalY < dirtyRect.top) {
			dirtyRect.top = historicalY;
		} else if (historicalY > dirtyRect.bottom) {
			dirtyRect.bottom = historicalY;
		}
	}

	/**
	 * Starts dirtyRect as the box spanning the segment start (downX, downY) and the current point;
	 * it must run before expandDirtyRect, which only widens an existing box.
	 */
	private void setDirtyRect(float eventX, float eventY) {
		dirtyRect.left = Math.min(downX, eventX);
		dirtyRect.right = Math.max(downX, eventX);
		dirtyRect.top = Math.min(downY, eventY);
		dirtyRect.bottom = Math.max(downY, eventY);
	}

	/**
	 * Draws every stored segment. With fewer than 7 segments each uses swipeStrokeWidth times
	 * swipeScale. From 7 on, widths start at swipeCount and grow by swipeIncrement times
	 * swipeScale per segment while the width is at most swipeMaxCount, so older segments are
	 * thinner. Example: start 2, step 2, scale 0.5, cap 10 gives 2, 3, 4 … 10, 11, 11.
	 */
	private void drawSwipePaths(Canvas canvas) {
		currentStrokeWidth = swipeCount;
		for (int i = 0; i < swipePaths.size(); i++) {
			// The test is on the list size, not on i, so one frame uses either the fixed width for
			// all segments or the tapering widths for all of them.
			if (swipePaths.size() < 7) {
				swipePaint.setStrokeWidth((swipeStrokeWidth) * swipeScale);
				canvas.drawPath(swipePaths.get(i), swipePaint);
			} else {
				swipePaint.setStrokeWidth(currentStrokeWidth);
				canvas.drawPath(swipePaths.get(i), swipePaint);
				if (currentStrokeWidth <= swipeMaxCount)
					currentStrokeWidth += swipeIncrement * swipeScale;
			}

		}

	}

	/**
	 * Picks and draws one background for a key from its first code only. The caller must already
	 * have set the bounds of all eight background drawables to this key's rectangle; this method
	 * never sets bounds.
	 */
	private void drawKey(Canvas canvas, Keyboard.Key key) {
		// Symbol layouts use their own code sets: 42 and -2264 count among the Alt keys here, and
		// 44 and 247 among the Wide keys.
		if (KCSimpleIME.symbolLayout) {
			// Code 32 always gets the space background, whatever the layout or style.
			if (key.codes[0] == 32) {
				if (key.pressed) {
					spacePressed.draw(canvas);
				} else {
					spaceNormal.draw(canvas);
				}
			} else if (key.codes[0] == Keyboard.KEYCODE_DELETE || key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == -978903
					|| key.codes[0] == -2264 || key.codes[0] == -2256 || key.codes[0] == -2263 || key.codes[0] == 42) {
				if (key.pressed) {
					keyPressedAlt.draw(canvas);
				} else {
					keyNormalAlt.draw(canvas);
				}
			} else {
				// Codes drawn with the Wide pair in symbol layouts; every other code falls through
				// to the plain pair.
				if (key.codes[0] == -6002 || key.codes[0] == Keyboard.KEYCODE_DONE || key.codes[0] == -6003 || key.codes[0] == -2830 || key.codes[0] == -2831
						|| key.codes[0] == -2252 || key.codes[0] == -2250 || key.codes[0] == -2251 || key.codes[0] == -2257 || key.codes[0] == -2258
						|| key.codes[0] == -2259 || key.codes[0] == -1762 || key.codes[0] == -1763 || key.codes[0] == -1764 || key.codes[0] == -1765
						|| key.codes[0] == 44 || key.codes[0] == 46 || key.codes[0] == 8230 || key.codes[0] == 42 || key.codes[0] == 247
						|| key.codes[0] == -5242) {
					if (key.pressed) {
						keyPressedWide.draw(canvas);
					} else {
						keyNormalWide.draw(canvas);
					}
				} else {
					if (key.pressed) {
						keyPressed.draw(canvas);
					} else {
						keyNormal.draw(canvas);
					}

				}
			}
		} else {
			// Key style 1: same shape of choice as symbol layouts, but 42 is not an Alt key and 44
			// and 247 are not Wide keys, so those fall to the plain background.
			if (AppConfig.keyStyle == 1) {
				if (key.codes[0] == 32) {
					if (key.pressed) {
						spacePressed.draw(canvas);
					} else {
						spaceNormal.draw(canvas);
					}
				} else if (key.codes[0] == Keyboard.KEYCODE_DELETE || key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == -978903
						|| key.codes[0] == -2256 || key.codes[0] == -2263 || key.codes[0] == -2264) {
					if (key.pressed) {
						keyPressedAlt.draw(canvas);
					} else {
						keyNormalAlt.draw(canvas);
					}
				} else {
					// Wide codes for key style 1; 44 is absent here, unlike the other two
					// branches.
					if (key.codes[0] == Keyboard.KEYCODE_DONE || key.codes[0] == -6002 || key.codes[0] == -6003 || key.codes[0] == -2830 || key.codes[0] == -2831
							|| key.codes[0] == -2252 || key.codes[0] == -2250 || key.codes[0] == -2251 || key.codes[0] == -2257 || key.codes[0] == -2258
							|| key.codes[0] == -2259 || key.codes[0] == -1762 || key.codes[0] == -1763 || key.codes[0] == -1764 || key.codes[0] == -1765
							|| key.codes[0] == 46 || key.codes[0] == 8230 || key.codes[0] == -5242) {
						if (key.pressed) {
							keyPressedWide.draw(canvas);
						} else {
							keyNormalWide.draw(canvas);
						}
					} else {
						if (key.pressed) {
							keyPressed.draw(canvas);
						} else {
							keyNormal.draw(canvas);
						}

					}
				}
			} else {
				// Every other key style: -1763 joins the Alt set, so it never reaches the Wide
				// test below even though the symbol branch treats it as Wide.
				if (key.codes[0] == 32) {
					if (key.pressed) {
						spacePressed.draw(canvas);
					} else {
						spaceNormal.draw(canvas);
					}
				} else if (key.codes[0] == Keyboard.KEYCODE_DELETE || key.codes[0] == -1763 || key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == Keyboard.KEYCODE_SHIFT
						|| key.codes[0] == -978903 || key.codes[0] == -2256 || key.codes[0] == -2263 || key.codes[0] == -2264) {
					if (key.pressed) {
						keyPressedAlt.draw(canvas);
					} else {
						keyNormalAlt.draw(canvas);
					}
				} else {
					// Wide codes for the remaining styles, including 44 but not 42 or 247.
					if (key.codes[0] == Keyboard.KEYCODE_DONE || key.codes[0] == -6002 || key.codes[0] == -6003 || key.codes[0] == -2252 || key.codes[0] == -2250
							|| key.codes[0] == -2251 || key.codes[0] == -2257 || key.codes[0] == -2258 || key.codes[0] == -2259 || key.codes[0] == -2830
							|| key.codes[0] == -2831 || key.codes[0] == -1762 || key.codes[0] == -1764 || key.codes[0] == -1765 || key.codes[0] == 44
							|| key.codes[0] == 46 || key.codes[0] == 8230 || key.codes[0] == -5242) {
						if (key.pressed) {
							
							keyPressedWide.draw(canvas);
						} else {
							keyNormalWide.draw(canvas);
						}
					} else {
						if (key.pressed) {
							
							keyPressed.draw(canvas);
						} else {
							keyNormal.draw(canvas);
						}

					}

				}
			}
		}

	}

	/**
	 * Shows a single character in the shared preview popup. It runs from onLongPress when a key
	 * has exactly one popup character.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void showCharPreview(Keyboard.Key currentKey, char keyValue) {
		// Appending the char to an empty string turns it into a one-character label.
		AppConfig.previewText.setText(keyValue + "");
        
		// These are the same language indexes that isLetterMode accepts; they get the chosen
		// custom typeface, all others a bold default.
		if(AppConfig.languageIndex==0||AppConfig.languageIndex==1||
				AppConfig.languageIndex==2||AppConfig.languageIndex==5||AppConfig.languageIndex==6||AppConfig.languageIndex==7||AppConfig.languageIndex==8||AppConfig.languageIndex==9||AppConfig.languageIndex==10||AppConfig.languageIndex==11||AppConfig.languageIndex==12||AppConfig.languageIndex==18||AppConfig.languageIndex==19||
				AppConfig.languageIndex==20||AppConfig.languageIndex==24||AppConfig.languageIndex==25||AppConfig.languageIndex==26||AppConfig.languageIndex==28||AppConfig.languageIndex==29||AppConfig.languageIndex==30||AppConfig.languageIndex==33||AppConfig.languageIndex==34||AppConfig.languageIndex==35||AppConfig.languageIndex==36||AppConfig.languageIndex==42||AppConfig.languageIndex==47||AppConfig.languageIndex==48){
			AppConfig.previewText.setTypeface(customTypeface);
		}else{
			AppConfig.previewText.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// Portrait orientation adds 20 px to the preview height and 25 px to its width; landscape
		// adds 40 and 15. positionPreview takes the height padding before the width padding.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			positionPreview(AppConfig.previewText, currentKey, 20, 25);

		} else
		positionPreview(AppConfig.previewText, currentKey, 40, 15);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void showKeyPreview(Keyboard.Key currentKey, int value) {
		
		// currentKey.label must be non-null here; a null label throws, and both callers swallow
		// the exception so no preview appears.
		if (AppConfig.hasLetterCase() && KCSimpleIME.shifted) {
			AppConfig.previewText.setText(currentKey.label.toString().toUpperCase());
		} else if (AppConfig.hasLetterCase() && !KCSimpleIME.shifted) {
			AppConfig.previewText.setText(currentKey.label.toString().toLowerCase());
		} else {
			AppConfig.previewText.setText(currentKey.label.toString());
		}
        if(AppConfig.languageIndex==0||AppConfig.languageIndex==1||
        		AppConfig.languageIndex==2||AppConfig.languageIndex==5||AppConfig.languageIndex==6||AppConfig.languageIndex==7||AppConfig.languageIndex==8||AppConfig.languageIndex==9||AppConfig.languageIndex==10||AppConfig.languageIndex==11||AppConfig.languageIndex==12||AppConfig.languageIndex==18||AppConfig.languageIndex==19||
        		AppConfig.languageIndex==20||AppConfig.languageIndex==24||AppConfig.languageIndex==25||AppConfig.languageIndex==26||AppConfig.languageIndex==28||AppConfig.languageIndex==29||AppConfig.languageIndex==30||AppConfig.languageIndex==33||AppConfig.languageIndex==34||AppConfig.languageIndex==35||AppConfig.languageIndex==36||AppConfig.languageIndex==42||AppConfig.languageIndex==47||AppConfig.languageIndex==48){
        	AppConfig.previewText.setTypeface(customTypeface);
        }else{
        	AppConfig.previewText.setTypeface(Typeface.DEFAULT_BOLD);
        }
		// Portrait adds 20 px height and 15 px width, landscape 40 and 10, narrower than the
		// single-character preview.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			positionPreview(AppConfig.previewText, currentKey, 20, 15);

		} else
		positionPreview(AppConfig.previewText, currentKey, 40, 10);
		

	}
	
	/**
	 * Builds the long-press popup from kcpopup_lay: up to 20 buttons a to t, a second row shown
	 * when there are more than 10, each labelled from popups. Lengths outside 1 to 20 match no
	 * switch case, so the buttons keep the text and visibility the layout gives them. Any
	 * exception skips the popup silently.
	 */
	private void showPopupKeys(final Keyboard.Key key,int x, int extraWidth,int length,String[] popups) {
		
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(R.layout.kcpopup_lay, null, false);
			final LinearLayout linear1=(LinearLayout)v.findViewById(R.id.popup_linear1);
			final LinearLayout linear2=(LinearLayout)v.findViewById(R.id.popup_linear2);
			// extraWidth is added to each button's width. Callers pass 10, so with more than 10
			// items each button is exactly key.width wide, otherwise key.width plus 10.
			if(length>10){
				extraWidth=extraWidth-10;
				linear2.setVisibility(View.VISIBLE);
			}else{
				linear2.setVisibility(View.GONE);
			}
			// One LayoutParams object is shared by all 20 buttons: width key.width plus extraWidth, height
			// show_preview_height minus 20 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(key.width+extraWidth,
							(int) getResources().getDimension(R.dimen.show_preview_height)-20);
			final Button buttona=(Button)v.findViewById(R.id.buttona);
			final Button buttonb=(Button)v.findViewById(R.id.buttonb);
			final Button buttonc=(Button)v.findViewById(R.id.buttonc);
			final Button buttond=(Button)v.findViewById(R.id.buttond);
			final Button buttone=(Button)v.findViewById(R.id.buttone);
			final Button buttonf=(Button)v.findViewById(R.id.buttonf);
			final Button buttong=(Button)v.findViewById(R.id.buttong);
			final Button buttonh=(Button)v.findViewById(R.id.buttonh);
			final Button buttoni=(Button)v.findViewById(R.id.buttoni);
			final Button buttonj=(Button)v.findViewById(R.id.buttonj);
			final Button buttonk=(Button)v.findViewById(R.id.buttonk);
			final Button buttonl=(Button)v.findViewById(R.id.buttonl);
			final Button buttonm=(Button)v.findViewById(R.id.buttonm);
			final Button buttonn=(Button)v.findViewById(R.id.buttonn);
			final Button buttono=(Button)v.findViewById(R.id.buttono);
			final Button buttonp=(Button)v.findViewById(R.id.buttonp);
			final Button buttonq=(Button)v.findViewById(R.id.buttonq);
			final Button buttonr=(Button)v.findViewById(R.id.buttonr);
			final Button buttons=(Button)v.findViewById(R.id.buttons);
			final Button buttont=(Button)v.findViewById(R.id.buttont);
			buttona.setLayoutParams(lp);
			buttonb.setLayoutParams(lp);
			buttonc.setLayoutParams(lp);
			buttond.setLayoutParams(lp);
			buttone.setLayoutParams(lp);
			buttonf.setLayoutParams(lp);
			buttong.setLayoutParams(lp);
			buttonh.setLayoutParams(lp);
			buttoni.setLayoutParams(lp);
			buttonj.setLayoutParams(lp);
			buttonk.setLayoutParams(lp);
			buttonl.setLayoutParams(lp);
			buttonm.setLayoutParams(lp);
			buttonn.setLayoutParams(lp);
			buttono.setLayoutParams(lp);
			buttonp.setLayoutParams(lp);
			buttonq.setLayoutParams(lp);
			buttonr.setLayoutParams(lp);
			buttons.setLayoutParams(lp);
			buttont.setLayoutParams(lp);
			// setBackground exists only from API 16; older systems use the deprecated
			// setBackgroundDrawable. Every button gets the same keyNormal instance that onDraw
			// also draws keys with.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
				buttona.setBackground(keyNormal);
				buttonb.setBackground(keyNormal);
				buttonc.setBackground(keyNormal);
				buttond.setBackground(keyNormal);
				buttone.setBackground(keyNormal);
				buttonf.setBackground(keyNormal);
				buttong.setBackground(keyNormal);
				buttonh.setBackground(keyNormal);
				buttoni.setBackground(keyNormal);
				buttonj.setBackground(keyNormal);
				buttonk.setBackground(keyNormal);
				buttonl.setBackground(keyNormal);
				buttonm.setBackground(keyNormal);
				buttonn.setBackground(keyNormal);
				buttono.setBackground(keyNormal);
				buttonp.setBackground(keyNormal);
				buttonq.setBackground(keyNormal);
				buttonr.setBackground(keyNormal);
				buttons.setBackground(keyNormal);
				buttont.setBackground(keyNormal);
			}else{
				buttona.setBackgroundDrawable(keyNormal);
				buttonb.setBackgroundDrawable(keyNormal);
				buttonc.setBackgroundDrawable(keyNormal);
				buttond.setBackgroundDrawable(keyNormal);
				buttone.setBackgroundDrawable(keyNormal);
				buttonf.setBackgroundDrawable(keyNormal);
				buttong.setBackgroundDrawable(keyNormal);
				buttonh.setBackgroundDrawable(keyNormal);
				buttoni.setBackgroundDrawable(keyNormal);
				buttonj.setBackgroundDrawable(keyNormal);
				buttonk.setBackgroundDrawable(keyNormal);
				buttonl.setBackgroundDrawable(keyNormal);
				buttonm.setBackgroundDrawable(keyNormal);
				buttonn.setBackgroundDrawable(keyNormal);
				buttono.setBackgroundDrawable(keyNormal);
				buttonp.setBackgroundDrawable(keyNormal);
				buttonq.setBackgroundDrawable(keyNormal);
				buttonr.setBackgroundDrawable(keyNormal);
				buttons.setBackgroundDrawable(keyNormal);
				buttont.setBackgroundDrawable(keyNormal);
			}
			buttona.setTextColor(keyTextColor);
			buttonb.setTextColor(keyTextColor);
			buttonc.setTextColor(keyTextColor);
			buttond.setTextColor(keyTextColor);
			buttone.setTextColor(keyTextColor);
			buttonf.setTextColor(keyTextColor);
			buttong.setTextColor(keyTextColor);
			buttonh.setTextColor(keyTextColor);
			buttoni.setTextColor(keyTextColor);
			buttonj.setTextColor(keyTextColor);
			buttonk.setTextColor(keyTextColor);
			buttonl.setTextColor(keyTextColor);
			buttonm.setTextColor(keyTextColor);
			buttonn.setTextColor(keyTextColor);
			buttono.setTextColor(keyTextColor);
			buttonp.setTextColor(keyTextColor);
			buttonq.setTextColor(keyTextColor);
			buttonr.setTextColor(keyTextColor);
			buttons.setTextColor(keyTextColor);
			buttont.setTextColor(keyTextColor);
			// Each case writes popups[0..length-1] into the first length buttons in a-to-t order
			// and hides the rest with GONE, so hidden buttons take no space in their row.
			switch(length){
			case 1:
				buttona.setText(popups[0]);
				buttona.setVisibility(View.VISIBLE);
				buttonb.setVisibility(View.GONE);
				buttonc.setVisibility(View.GONE);
				buttond.setVisibility(View.GONE);
				buttone.setVisibility(View.GONE);
				buttonf.setVisibility(View.GONE);
				buttong.setVisibility(View.GONE);
				buttonh.setVisibility(View.GONE);
				buttoni.setVisibility(View.GONE);
				buttonj.setVisibility(View.GONE);
				buttonk.setVisibility(View.GONE);
				buttonl.setVisibility(View.GONE);
				buttonm.setVisibility(View.GONE);
				buttonn.setVisibility(View.GONE);
				buttono.setVisibility(View.GONE);
				buttonp.setVisibility(View.GONE);
				buttonq.setVisibility(View.GONE);
				buttonr.setVisibility(View.GONE);
				buttons.setVisibility(View.GONE);
				buttont.setVisibility(View.GONE);
				break;
				case 2:
					buttona.setText(popups[0]);
					buttonb.setText(popups[1]);
					buttona.setVisibility(View.VISIBLE);
					buttonb.setVisibility(View.VISIBLE);
					buttonc.setVisibility(View.GONE);
					buttond.setVisibility(View.GONE);
					buttone.setVisibility(View.GONE);
					buttonf.setVisibility(View.GONE);
					buttong.setVisibility(View.GONE);
					buttonh.setVisibility(View.GONE);
					buttoni.setVisibility(View.GONE);
					buttonj.setVisibility(View.GONE);
					buttonk.setVisibility(View.GONE);
					buttonl.setVisibility(View.GONE);
					buttonm.setVisibility(View.GONE);
					buttonn.setVisibility(View.GONE);
					buttono.setVisibility(View.GONE);
					buttonp.setVisibility(View.GONE);
					buttonq.setVisibility(View.GONE);
					buttonr.setVisibility(View.GONE);
					buttons.setVisibility(View.GONE);
					buttont.setVisibility(View.GONE);
					break;
					case 3:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.GONE);
						buttone.setVisibility(View.GONE);
						buttonf.setVisibility(View.GONE);
						buttong.setVisibility(View.GONE);
						buttonh.setVisibility(View.GONE);
						buttoni.setVisibility(View.GONE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
					break;
					case 4:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.GONE);
						buttonf.setVisibility(View.GONE);
						buttong.setVisibility(View.GONE);
						buttonh.setVisibility(View.GONE);
						buttoni.setVisibility(View.GONE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
					break;	
					case 5:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.GONE);
						buttong.setVisibility(View.GONE);
						buttonh.setVisibility(View.GONE);
						buttoni.setVisibility(View.GONE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
					break;	
					case 6:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.GONE);
						buttonh.setVisibility(View.GONE);
						buttoni.setVisibility(View.GONE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;	
					case 7:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.GONE);
						buttoni.setVisibility(View.GONE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 8:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.GONE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 9:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.GONE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 10:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.GONE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 11:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.GONE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 12:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.GONE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 13:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.GONE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 14:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.GONE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 15:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttono.setText(popups[14]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.VISIBLE);
						buttonp.setVisibility(View.GONE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 16:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttono.setText(popups[14]);
						buttonp.setText(popups[15]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.VISIBLE);
						buttonp.setVisibility(View.VISIBLE);
						buttonq.setVisibility(View.GONE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 17:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttono.setText(popups[14]);
						buttonp.setText(popups[15]);
						buttonq.setText(popups[16]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.VISIBLE);
						buttonp.setVisibility(View.VISIBLE);
						buttonq.setVisibility(View.VISIBLE);
						buttonr.setVisibility(View.GONE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;
					case 18:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttono.setText(popups[14]);
						buttonp.setText(popups[15]);
						buttonq.setText(popups[16]);
						buttonr.setText(popups[17]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.VISIBLE);
						buttonp.setVisibility(View.VISIBLE);
						buttonq.setVisibility(View.VISIBLE);
						buttonr.setVisibility(View.VISIBLE);
						buttons.setVisibility(View.GONE);
						buttont.setVisibility(View.GONE);
						break;	
					case 19:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttono.setText(popups[14]);
						buttonp.setText(popups[15]);
						buttonq.setText(popups[16]);
						buttonr.setText(popups[17]);
						buttons.setText(popups[18]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.VISIBLE);
						buttonp.setVisibility(View.VISIBLE);
						buttonq.setVisibility(View.VISIBLE);
						buttonr.setVisibility(View.VISIBLE);
						buttons.setVisibility(View.VISIBLE);
						buttont.setVisibility(View.GONE);
						break;
					case 20:
						buttona.setText(popups[0]);
						buttonb.setText(popups[1]);
						buttonc.setText(popups[2]);
						buttond.setText(popups[3]);
						buttone.setText(popups[4]);
						buttonf.setText(popups[5]);
						buttong.setText(popups[6]);
						buttonh.setText(popups[7]);
						buttoni.setText(popups[8]);
						buttonj.setText(popups[9]);
						buttonk.setText(popups[10]);
						buttonl.setText(popups[11]);
						buttonm.setText(popups[12]);
						buttonn.setText(popups[13]);
						buttono.setText(popups[14]);
						buttonp.setText(popups[15]);
						buttonq.setText(popups[16]);
						buttonr.setText(popups[17]);
						buttons.setText(popups[18]);
						buttont.setText(popups[19]);
						buttona.setVisibility(View.VISIBLE);
						buttonb.setVisibility(View.VISIBLE);
						buttonc.setVisibility(View.VISIBLE);
						buttond.setVisibility(View.VISIBLE);
						buttone.setVisibility(View.VISIBLE);
						buttonf.setVisibility(View.VISIBLE);
						buttong.setVisibility(View.VISIBLE);
						buttonh.setVisibility(View.VISIBLE);
						buttoni.setVisibility(View.VISIBLE);
						buttonj.setVisibility(View.VISIBLE);
						buttonk.setVisibility(View.VISIBLE);
						buttonl.setVisibility(View.VISIBLE);
						buttonm.setVisibility(View.VISIBLE);
						buttonn.setVisibility(View.VISIBLE);
						buttono.setVisibility(View.VISIBLE);
						buttonp.setVisibility(View.VISIBLE);
						buttonq.setVisibility(View.VISIBLE);
						buttonr.setVisibility(View.VISIBLE);
						buttons.setVisibility(View.VISIBLE);
						buttont.setVisibility(View.VISIBLE);
						break;
			}
			// Each listener commits its own button's current text; the cursor argument 1 puts the
			// cursor just after the inserted text. The popup closes after every tap.
			buttona.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttona.getText(), 1);
					// Suggestions are updated with the long-pressed key's first code, not with the
					// character that was chosen.
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonb.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonc.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttond.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttond.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttone.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonf.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttong.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonh.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttoni.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttoni.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonj.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonk.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonl.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonm.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonn.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttono.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttono.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonp.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonq.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttonr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttonr.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttons.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			buttont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputConnection.commitText(""+buttont.getText(), 1);
					if(AppConfig.suggestionsEnabled&&KCSimpleIME.suggestionsActive){
						((KCSimpleIME)KCSimpleIME.instance).updateSuggestions(key.codes[0], inputConnection);
					}
					dismissKeyPopup();
				}
			});
			// The switch has only a default branch, so every screen density takes the same path.
			switch (getResources().getDisplayMetrics().densityDpi) {
	        default:
	        	AppConfig.keyPopup.setContentView(v);
	        	// Height doubles for more than 10 items so the second row fits.
	        	if(length>10){
	        		AppConfig.keyPopup.setHeight((int) getResources().getDimension(R.dimen.show_preview_height)*2);
	        	}else{
	        		AppConfig.keyPopup.setHeight((int) getResources().getDimension(R.dimen.show_preview_height));
	        	}
				// Width covers all items in one row even when two rows show. Example: key.width 90
				// with 5 items gives (90+10)*5 = 500 px; with 14 items extraWidth is 0, giving 90*14 = 1260
				// px.
				AppConfig.keyPopup.setWidth((key.width+extraWidth)*length);
				AppConfig.keyPopup.setAnimationStyle(R.style.PreviewPopupAnimation);
				// shown where the last key preview was placed
				AppConfig.keyPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
				break;
	        }
		}
		catch (Exception e) {
		}
	
		
	}

	/**
	 * Sizes the preview from the text and the key, centres it above the key, moves it into window
	 * coordinates, moves it beside the key if it would leave the top of the screen, stores the
	 * result in popupX and popupY, then shows or moves the shared preview. heightPadding pads the
	 * height and widthPadding the width. A null key does nothing.
	 */
	private void positionPreview(TextView view, Keyboard.Key currentKey, int heightPadding, int widthPadding) {
		if (currentKey != null) {

			// Measuring with UNSPECIFIED on both axes yields the text's natural size, so a long
			// label can make the preview wider than the key.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Example: key x 100, width 80, height 120, text measuring 60 with no padding, widthPadding
			// 25, heightPadding 20: width max(60, 80)+25 = 105, height 140, popupX = 100 - (105-80)/2 =
			// 88, popupY = key.y - 140 + previewOffset.
			final int previewWidth = Math.max(view.getMeasuredWidth(), currentKey.width + view.getPaddingLeft() + view.getPaddingRight()) + widthPadding;
			final int previewHeight = currentKey.height + heightPadding;
			int popupX = currentKey.x - (previewWidth - currentKey.width) / 2;
			int popupY = currentKey.y - previewHeight + previewOffset;

			// The window location and screen top are read on the first preview only and reused for
			// every later one.
			if (windowLocation == null) {
				windowLocation = new int[2];
				getLocationInWindow(windowLocation);
				windowLocation[0] += offsetX;
				windowLocation[1] += offsetY;
				int[] sc_loc = new int[2];
				getLocationOnScreen(sc_loc);
				screenTop = sc_loc[1];
			}

			popupX += windowLocation[0];
			popupY += windowLocation[1];
			// preview would leave the screen at the top: move it beside the key instead
			if (screenTop + popupY < 0) {
				// Keys whose right edge lies in the left half move the preview right by 2.5 key
				// widths, others left; with an 80 px key that is 200 px. Adding previewHeight
				// lowers the preview back to the key's own row.
				if (currentKey.x + currentKey.width <= getWidth() / 2) {
					popupX += (int) (currentKey.width * 2.5);
				} else {
					popupX -= (int) (currentKey.width * 2.5);
				}

				popupY += previewHeight;
			}
			this.popupX = popupX;
			this.popupY = popupY;

			// A preview already showing is moved and resized in place with a small (-5, -20)
			// offset; a new one is shown with a -18 px vertical offset.
			if (AppConfig.previewPopup.isShowing()) {
				AppConfig.previewPopup.update(popupX - 5, popupY - 20, previewWidth, previewHeight);
			} else {
				AppConfig.previewPopup.setWidth(previewWidth);
				AppConfig.previewPopup.setHeight(previewHeight);
				AppConfig.previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY - 18);
			}

		}
	}

	// keys that take part in swipe typing
	private boolean isInputKey(Keyboard.Key currentKey) {
		// True unless the first code is one of the excluded control codes. onDraw records
		// positions only for keys passing this test, and ACTION_MOVE counts keys passing it to
		// index those positions, so changing the list affects both.
		if ((currentKey.codes[0] != -2830 && currentKey.codes[0] != -2831 && currentKey.codes[0] != -5000 && currentKey.codes[0] != -6002
				&& currentKey.codes[0] != -6003 && currentKey.codes[0] != -1762 && currentKey.codes[0] != -1763 && currentKey.codes[0] != -1764
				&& currentKey.codes[0] != -1765 && currentKey.codes[0] != -978907 && currentKey.codes[0] != -97890 && currentKey.codes[0] != -9789001
				&& currentKey.codes[0] != -972550 && currentKey.codes[0] != -978903 && currentKey.codes[0] != -99255 && currentKey.codes[0] != -97255
				&& currentKey.codes[0] != -978901&& currentKey.codes[0] != -978902 && currentKey.codes[0] != -9789020))
			return true;
		else
			return false;
	}

	/**
	 * Sets icon offsets by screen density, lists user font files, picks the label typeface from
	 * AppConfig.fontIndex, configures the three text paints and decides whether swipe typing is
	 * available for the current language. Runs from the constructors and again after the
	 * fancy-font toggle in onLongPress, and ends with invalidate() so the new paints show.
	 */
	public void initFontsAndSizes() {
		
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Only the XXHIGH and XXXHIGH classes get nonzero icon offsets, and larger ones when
		// KCSimpleIME.largeIcons is set; any other density leaves the offsets as they were.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			iconOffsetX = 0;
			iconOffsetY = 0;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			iconOffsetX = 0;
			iconOffsetY = 0;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			iconOffsetX = 0;
			iconOffsetY = 0;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			
			if(!KCSimpleIME.largeIcons){
				iconOffsetY = AppConfig.dpToPx(getContext(), 10);
				iconOffsetX = AppConfig.dpToPx(getContext(), 10);
			}else{
				iconOffsetY = AppConfig.dpToPx(getContext(), 15);
				iconOffsetX = AppConfig.dpToPx(getContext(), 25);
			}
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			
			if(!KCSimpleIME.largeIcons){
				iconOffsetY = AppConfig.dpToPx(getContext(), 15);
				iconOffsetX = AppConfig.dpToPx(getContext(), 15);
			}else{
				iconOffsetY = AppConfig.dpToPx(getContext(), 20);
				iconOffsetX = AppConfig.dpToPx(getContext(), 30);
			}
			break;
		case DisplayMetrics.DENSITY_LOW:
			iconOffsetX = 0;
			iconOffsetY = 0;
			break;
		default:
			break;
		}
		// The folder is created first so it exists before it is listed.
		File fontDir=new File(AppConfig.storagePath+"/fontFiles");
		if(!fontDir.exists()){
			fontDir.mkdirs();
		}
		String[] fileNames=fontDir.list();
		// list() gives null when the folder can't be made or read (no storage permission).
		if(fileNames==null){
			fileNames=new String[0];
		}
		// In file-name order, the order the font screen lists the downloaded fonts in.
		Arrays.sort(fileNames);
		// Replaces the static list each time, so every instance sees the latest folder contents.
		fontFileNames=new ArrayList<String>(Arrays.asList(fileNames));
		// Font index 0 always means the default typeface on both label paints.
		if (AppConfig.fontIndex == 0) {
			smallTextPaint.setTypeface(Typeface.DEFAULT);
			keyTextPaint.setTypeface(Typeface.DEFAULT);
		} else {
			try {
				// With fancy font active the paints use the default typeface, because onDraw then
				// draws labels through FancyFontData.charMap instead.
				if (AppConfig.isFancyFontLanguage() && KCSimpleIME.fancyFontSupported && AppConfig.fancyFontActive) {
					keyTextPaint.setTypeface(Typeface.DEFAULT);
					smallTextPaint.setTypeface(Typeface.DEFAULT);
				} else if (AppConfig.isFancyFontLanguage() && KCSimpleIME.fancyFontSupported && !AppConfig.fancyFontActive) {
					// Indexes within fontPaths pick a built-in path; larger ones pick a user font
					// file. Example: 10 built-in paths and fontIndex 12 load fontFiles entry 2.
					if(AppConfig.fontIndex>AppConfig.fontPaths.size()-1){
		            	File fontFile = new File(AppConfig.storagePath+"/fontFiles/"+fontFileNames.get(AppConfig.fontIndex-AppConfig.fontPaths.size()));
		                if(fontFile.exists()){
		                	try{
		                		customTypeface = Typeface.createFromFile(AppConfig.storagePath+"/fontFiles/"+fontFileNames.get(AppConfig.fontIndex-AppConfig.fontPaths.size()));
		                	}
		                	catch(Exception e){
		                		// If loading the user file fails, the default typeface is used.
		                		customTypeface = Typeface.DEFAULT;
		                	}
		                }
					}else{
						// Paths starting with /system are loaded from the file system; anything
						// else is treated as an asset name.
						if (AppConfig.fontPaths.get(AppConfig.fontIndex).startsWith("/system")) {
							customTypeface = Typeface.createFromFile(AppConfig.fontPaths.get(AppConfig.fontIndex));
						} else {
							customTypeface = Typeface.createFromAsset(getContext().getAssets(), AppConfig.fontPaths.get(AppConfig.fontIndex));
						}
					}
					keyTextPaint.setTypeface(customTypeface);
					smallTextPaint.setTypeface(customTypeface);
				} else {
					if(AppConfig.fontIndex>AppConfig.fontPaths.size()-1){
		            	File fontFile = new File(AppConfig.storagePath+"/fontFiles/"+fontFileNames.get(AppConfig.fontIndex-AppConfig.fontPaths.size()));
		                if(fontFile.exists()){
		                	try{
		                		customTypeface = Typeface.createFromFile(AppConfig.storagePath+"/fontFiles/"+fontFileNames.get(AppConfig.fontIndex-AppConfig.fontPaths.size()));
		                	}
		                	catch(Exception e){
		                		customTypeface = Typeface.DEFAULT;
		                	}
		                }
					}else{
						if (AppConfig.fontPaths.get(AppConfig.fontIndex).startsWith("/system")) {
							customTypeface = Typeface.createFromFile(AppConfig.fontPaths.get(AppConfig.fontIndex));
						} else {
							customTypeface = Typeface.createFromAsset(getContext().getAssets(), AppConfig.fontPaths.get(AppConfig.fontIndex));
						}
					}
					keyTextPaint.setTypeface(customTypeface);
					smallTextPaint.setTypeface(customTypeface);
				}
			} catch (Exception e) {
				smallTextPaint.setTypeface(Typeface.DEFAULT);
				keyTextPaint.setTypeface(Typeface.DEFAULT);
				AppConfig.fontIndex = 0;
			}
		}
		// symbolPaint is 15 px larger than the key text and uses the bundled fancyfont.ttf asset;
		// onDraw uses it only for the marker on the code-44 key.
		symbolPaint.setTextAlign(Paint.Align.CENTER);
		symbolPaint.setTextSize(getResources().getDimension(R.dimen.key_text_size)+15.0f);
		symbolPaint.setAntiAlias(true);
		symbolPaint.setColor(keyTextColor);
		symbolPaint.setStrokeWidth(1);
		symbolPaint.setStyle(Paint.Style.FILL);
		Typeface tfs = Typeface.createFromAsset(getContext().getAssets(),
				"fancyfont.ttf");
		symbolPaint.setTypeface(tfs);
		smallTextPaint.setTextAlign(Paint.Align.CENTER);
		// The hint size adds half of textSizeOffset using integer division, so an offset of 5 adds
		// 2 px.
		smallTextPaint.setTextSize(getResources().getDimension(R.dimen.key_small_text_size)+(float)(AppConfig.textSizeOffset/2));
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setColor(keyTextColor);
		smallTextPaint.setStrokeWidth(1);
		smallTextPaint.setStyle(Paint.Style.FILL);
		keyTextPaint.setTextAlign(Paint.Align.CENTER);
		keyTextPaint.setColor(keyTextColor);
		keyTextPaint.setStyle(Paint.Style.FILL);
		keyTextPaint.setAntiAlias(true);
		
		// Swipe typing stays possible only for language indexes 0 to 2; for all others it is
		// switched off here and the global swiping and word-ready flags are cleared.
		if(AppConfig.languageIndex==0||AppConfig.languageIndex==1||
				AppConfig.languageIndex==2){
				swipeEnabled = AppConfig.swipeTypingEnabled;
			}else{
				swipeEnabled = false;
				AppConfig.swiping = false;
				AppConfig.swipeWordReady = false;
			}
		invalidate();

	}

	/**
	 * Stores the connection used later by the popup buttons, then shows a preview for each current
	 * key whose first code equals primaryCode, skipping the listed control codes. Before the first
	 * draw currentKeys is null; the exception is caught and no preview appears.
	 */
	public void onKeyInput(int primaryCode, InputConnection inputConnection) {
		this.inputConnection = inputConnection;
		try {
			if (primaryCode != Keyboard.KEYCODE_DELETE && primaryCode != Keyboard.KEYCODE_SHIFT && primaryCode != -978903
					&& primaryCode != Keyboard.KEYCODE_DONE && primaryCode != 32 && primaryCode != -2830 && primaryCode != -2831
					&& primaryCode != -6002 && primaryCode != -6003 && primaryCode != -1762 && primaryCode != -1763 && primaryCode != -1764
					&& primaryCode != -1765 && primaryCode != -97890 && primaryCode != -9789001 && primaryCode != -972550 && primaryCode != -978901
					&& primaryCode != -978902 && primaryCode != -9789020 && primaryCode != -99255 && primaryCode != -97255 && primaryCode != -2250
					&& primaryCode != -2251 && primaryCode != -2252 && primaryCode != -2264 && primaryCode != -2253 && primaryCode != -2254
					&& primaryCode != -2255 && primaryCode != -2256 && primaryCode != -2257 && primaryCode != -2258 && primaryCode != -2259
					&& primaryCode != -2260 && primaryCode != -2261 && primaryCode != -2262 && primaryCode != -2263 ) {

				for (Keyboard.Key key : currentKeys) {
					if (key.codes[0] == primaryCode) {
						showKeyPreview(key, primaryCode);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Installs a theme's backgrounds and icons. Colors are re-read from AppConfig, the icons are
	 * tinted with the key text color, and initPreview reapplies preview styling before the redraw.
	 */
	public void setDrawables(NinePatchDrawable keyNormal, NinePatchDrawable keyPressed, NinePatchDrawable altkeyNormal, NinePatchDrawable altkeyPressed,
			NinePatchDrawable keyNormalWide, NinePatchDrawable keyPressedWide, NinePatchDrawable keySpaceNormal, NinePatchDrawable keySpacePressed,
			int textColor, NinePatchDrawable spaceDrawable, NinePatchDrawable shiftOffDrawable, NinePatchDrawable shiftOnDrawable,
			NinePatchDrawable backDrawable, NinePatchDrawable enterDrawable, Drawable previewDrawable, NinePatchDrawable arrowLeft,
			NinePatchDrawable arrowRight, NinePatchDrawable arrowUp, NinePatchDrawable arrowDown) {
		this.keyNormal = keyNormal;
		this.keyPressed = keyPressed;
		this.keyNormalAlt = altkeyNormal;
		this.keyPressedAlt = altkeyPressed;
		this.keyNormalWide = keyNormalWide;
		this.keyPressedWide = keyPressedWide;
		this.spaceNormal = keySpaceNormal;
		this.spacePressed = keySpacePressed;
		this.backDrawable = backDrawable;
		this.enterDrawable = enterDrawable;
		this.shiftOffDrawable = shiftOffDrawable;
		this.shiftOnDrawable = shiftOnDrawable;
		this.spaceDrawable = spaceDrawable;
		this.arrowLeftDrawable = arrowLeft;
		this.arrowRightDrawable = arrowRight;
		this.arrowUpDrawable = arrowUp;
		this.arrowDownDrawable = arrowDown;
		keyTextColor = AppConfig.keyTextColor;
		previewTextColor =  AppConfig.previewTextColor;
		this.previewDrawable = previewDrawable;
		keyTextPaint.setColor(AppConfig.keyTextColor);
		smallTextPaint.setColor(AppConfig.keyTextColor);
		// the swipe trail's paint takes AppConfig.swipeColor again too
		initPaints();

		// SRC_IN keeps each icon's alpha shape and replaces its colors with the text color, so
		// icons always match the labels.
		shiftOnDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		shiftOffDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		spaceDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		enterDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		backDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		arrowLeftDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		arrowRightDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		arrowUpDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));
		arrowDownDrawable.setColorFilter(new PorterDuffColorFilter(keyTextColor, PorterDuff.Mode.SRC_IN));

		initPreview();
		invalidate();
	}

	/**
	 * Slot i holds the top-left corner of the i-th input key in key-list order, written in onDraw
	 * and read by ACTION_MOVE's hit test.
	 */
	int[] keyLeftPositions = null;
	int[] keyTopPositions = null;

	/**
	 * Besides hiding the preview, redraws all keys so pressed backgrounds are repainted.
	 * Exceptions, such as a popup not yet created, are ignored.
	 */
	public void dismissPreview() {
		try {
			if (AppConfig.previewPopup.isShowing()) {
				AppConfig.previewPopup.dismiss();
			}
		} catch (Exception e) {

		}
		invalidateAllKeys();
	}
	
	public void dismissKeyPopup(){
		try {
			if (AppConfig.keyPopup.isShowing()) {
				AppConfig.keyPopup.dismiss();
			}
		} catch (Exception e) {

		}
	}

	LayoutInflater inflater;

	/**
	 * Creates the shared preview and popup windows and the preview TextView once, since they are
	 * static on AppConfig, then reapplies text color, background, padding and animation on every
	 * call. The preview is made non-touchable so touches on it still reach the keyboard.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initPreview() {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (AppConfig.previewPopup == null)
			AppConfig.previewPopup = new PopupWindow(context);
		if(AppConfig.keyPopup==null)
			AppConfig.keyPopup = new PopupWindow(context);
		if (AppConfig.previewText == null) {

			AppConfig.previewText = (TextView) inflater.inflate(R.layout.kcpreview10, null, false);
		}
		AppConfig.previewText.setTextColor(previewTextColor);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
			AppConfig.previewText.setBackground(previewDrawable);
		}else{
			AppConfig.previewText.setBackgroundDrawable(previewDrawable);
		}
		// A non-default font gets 8 dp of top padding in the preview.
		if(AppConfig.fontIndex!=0){
			AppConfig.previewText.setPadding(0, AppConfig.dipToPixels(context, 8.0F), 0, 0);
		}
		AppConfig.previewPopup.setContentView(AppConfig.previewText);

		// Null backgrounds leave only the content views' own backgrounds visible.
		AppConfig.previewPopup.setBackgroundDrawable(null);
		AppConfig.keyPopup.setBackgroundDrawable(null);
		AppConfig.previewPopup.setTouchable(false);
		if(AppConfig.popupAnimation){
			AppConfig.previewPopup.setAnimationStyle(R.style.PreviewPopupAnimation);
		}else{
			AppConfig.previewPopup.setAnimationStyle(R.style.KeyPreviewAnimation);
		}
		

	}

	/**
	 * Advances each star particle once per frame, removes particles with no time left and draws
	 * the rest as a 30 px star tinted with the swipe color. A tick is scheduled while particles
	 * exist, so the animation keeps redrawing until the list is empty.
	 */
	private void drawStars(Canvas canvas) {
		tickHandler = new TickHandler();
		for (int i = 0; i < starParticles.size(); i++) {
			if (starParticles.get(i) != null) {
				starParticles.get(i).advance();
				if (starParticles.get(i).getRemainingTime() == 0) {
					starParticles.remove(i);
				} else {
					// A star drawable is loaded and tinted for every particle on every frame.
					Drawable d = context.getResources().getDrawable(R.drawable.star);
					d.setColorFilter(new PorterDuffColorFilter(AppConfig.swipeColor, PorterDuff.Mode.SRC_IN));
					int x = (int) (starParticles.get(i).getX());
					int y = (int) (starParticles.get(i).getY());
					d.setBounds(x, y, x + 30, y + 30);
					// Alpha follows the remaining time while it lies between 0 and 254, fading the
					// star out; a particle with 100 left draws at alpha 100, anything larger draws
					// fully opaque.
					if (starParticles.get(i).getRemainingTime() >= 0 && starParticles.get(i).getRemainingTime() < 255)
						d.setAlpha(starParticles.get(i).getRemainingTime());
					else
						d.setAlpha(255);
					d.draw(canvas);

				}
			}
			// Each call cancels the pending tick and schedules a new one, so one redraw follows
			// 100 ms after the frame; with an empty list nothing is scheduled.
			tickHandler.scheduleTick(100);
		}
	}

	/**
	 * Handler bound to the looper of the thread that creates it, here the UI thread through field
	 * initialisation and onDraw; it only ever sends message 0.
	 */
	class TickHandler extends Handler {
		public void scheduleTick(long delay) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message simply redraws the view, which runs drawStars again.
			invalidate();
		}
	}

	/**
	 * Draws the keyboard over KeyboardView's own drawing, which the input view's layout leaves blank
	 * (transparent key backgrounds and labels, no shadow), so transparent keys show the picture.
	 * For each key it sets background bounds, draws a background, then either an icon (ending that
	 * key's work) or a hint and a label, and records input-key positions for swipe hit-testing.
	 * Stars and the swipe trail are drawn last, on top of the keys.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int keyIndex = 0;
		// currentKeys and allKeys both refer to the list returned by getKeys(), refreshed on every
		// frame so layout switches take effect.
		currentKeys = getKeyboard().getKeys();
		allKeys = getKeyboard().getKeys();
		int keyInputIndex = 0;
		for (Keyboard.Key key : currentKeys) {
			keyNormal.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			keyPressed.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			keyPressedAlt.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			keyNormalAlt.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			keyPressedWide.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			keyNormalWide.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			spacePressed.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			spaceNormal.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			drawKey(canvas, key);
			// Icon keys draw their icon and continue, skipping hints, labels and position
			// recording, so they never take a hint symbol or a slot in keyLeftPositions.
			switch (key.codes[0]) {
			case Keyboard.KEYCODE_SHIFT:
				if (!KCSimpleIME.shifted) {
					// Shift and delete icons start iconOffsetX and iconOffsetY pixels left of and
					// above the key, making them larger on the densest screens.
					shiftOffDrawable.setBounds(key.x - iconOffsetX, key.y - iconOffsetY, key.x + key.width, key.y + key.height);
					shiftOffDrawable.draw(canvas);
				} else {
					shiftOnDrawable.setBounds(key.x - iconOffsetX, key.y - iconOffsetY, key.x + key.width, key.y + key.height);
					shiftOnDrawable.draw(canvas);
				}
				continue;

			// This code always shows the shift-on icon, whatever the shift state.
			case -978903:

				shiftOnDrawable.setBounds(key.x - iconOffsetX, key.y - iconOffsetY, key.x + key.width, key.y + key.height);
				shiftOnDrawable.draw(canvas);

				continue;
			case Keyboard.KEYCODE_DELETE:

				backDrawable.setBounds(key.x - iconOffsetX, key.y - iconOffsetY, key.x + key.width, key.y + key.height);
				backDrawable.draw(canvas);
				continue;
			case -2264:

				backDrawable.setBounds(key.x - iconOffsetX, key.y - iconOffsetY, key.x + key.width, key.y + key.height);
				backDrawable.draw(canvas);
				continue;
			case Keyboard.KEYCODE_DONE:

				enterDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				enterDrawable.draw(canvas);
				lastKeyY = key.y;
				continue;
			case 32:

				spaceDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				spaceDrawable.draw(canvas);
				lastKeyY = key.y;
				continue;
			case -2251:

				arrowUpDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				arrowUpDrawable.draw(canvas);
				lastKeyY = key.y;
				continue;
			case -2258:

				arrowDownDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				arrowDownDrawable.draw(canvas);
				lastKeyY = key.y;
				continue;
			case -2255:

				arrowRightDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				arrowRightDrawable.draw(canvas);
				lastKeyY = key.y;
				continue;
			case -2253:

				arrowLeftDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				arrowLeftDrawable.draw(canvas);
				lastKeyY = key.y;
				continue;

			default:
				break;
			}
			lastKeyWidth = key.width;
			lastKeyHeight = key.height;
			// Hints appear only on 33-key layouts in languages accepted by hasSmallHints, placed
			// key_small_text_x from the right edge and key_small_text_y below the top.
			if (currentKeys.size() == 33 && hasSmallHints()) {
				if (keyIndex < symbols.length) {
					int textX = key.x + key.width - (int) getResources().getDimension(R.dimen.key_small_text_x);
					int textY = key.y + (int) getResources().getDimension(R.dimen.key_small_text_y);
					canvas.drawText(symbols[keyIndex], textX, textY, smallTextPaint);
				}
			}
			keyIndex++;
			if (key.label != null) {
				// Letter-mode languages draw through the branch below, which can lower-case labels
				// and use fancy fonts; other languages use the plain branch further down.
				if (isLetterMode()) {
					
					// "?123" uses the base size, "sym" its own size, and all other labels the base
					// size plus textSizeOffset; compact labels then override all three with the
					// base size less 3 scaled px.
					if (key.label.toString().equals("?123")) {
					    int dimen=(int)getResources().getDimension(R.dimen.key_text_size);
						keyTextPaint.setTextSize(dimen);

					} else if (key.label.toString().equals("sym")) {
						int  dimen=(int)getResources().getDimension(R.dimen.keysym_text_size);
						keyTextPaint.setTextSize(dimen);

					} else {
						int  dimen=(int)getResources().getDimension(R.dimen.key_text_size)+AppConfig.textSizeOffset;
						keyTextPaint.setTextSize(dimen);
					}
					if (AppConfig.compactLabels) {
						 float  dimen=(int)getResources().getDimension(R.dimen.key_text_size)-AppConfig.scaledPixels(getResources(),3.0F);
						keyTextPaint.setTextSize(dimen);
					}
					String s;
					// Upper case only when upper-case labels are on, the language has case and
					// labels are not compact; compact labels keep the label exactly as written;
					// otherwise it is lower-cased.
					if (AppConfig.upperCaseLabels && AppConfig.hasLetterCase()) {
						if (!AppConfig.compactLabels) {
							s = key.label.toString().toUpperCase();
						} else {
							s = key.label.toString();
						}
					} else {
						s = key.label.toString().toLowerCase();
						if (AppConfig.compactLabels) {
							s = key.label.toString();
						}
					}

					// Fancy-font text is built code by code from key.codes: when shifted each code
					// is first lowered by 32 (code 100 looks up 68), mapped characters the device
					// can render are used, others fall back to the raw character upper-cased under
					// shift. The text is drawn once, at the last code, if that code was mapped.
					if (AppConfig.isFancyFontLanguage() && KCSimpleIME.fancyFontSupported && AppConfig.fancyFontActive) {
						int actualC = 0;
						String font = "";
						for (int l = 0; l < key.codes.length; l++) {
							if (KCSimpleIME.shifted) {
								actualC = key.codes[l] - 32;
							} else {
								actualC = key.codes[l];
							}
							if (FancyFontData.charMap.containsKey(actualC)) {
								String translatedChar = FancyFontData.charMap.get(actualC);
								if (TextRenderCheck.canRenderText(context, translatedChar)) {
									font += translatedChar;
								} else {
									char fancy = (char) key.codes[l];
									if (KCSimpleIME.shifted) {
										fancy = Character.toUpperCase(fancy);
									}
									font += fancy;
								}
								if (l == key.codes.length-1) {
									canvas.drawText(font, key.x + key.width / 2, key.y + key.height / 2
											+(int) getResources().getDimension(R.dimen.text_top_margin), keyTextPaint);
								}

							}

							else if (key.codes[0] == 44 && AppConfig.isFancyFontLanguage() && KCSimpleIME.fancyFontSupported) {
								canvas.drawText("abc", key.x + key.width / 2, key.y + key.height / 2, symbolPaint);
								canvas.drawText(s, key.x + key.width / 2, key.y + key.height / 2
										+(int) getResources().getDimension(R.dimen.text_top_margin)+12, keyTextPaint);
								font = s;
							} else {
								canvas.drawText(s, key.x + key.width / 2, key.y + key.height / 2
										+(int) getResources().getDimension(R.dimen.text_top_margin), keyTextPaint);
								font = s;
							}
						}

					} else if (key.codes[0] == 44 && AppConfig.isFancyFontLanguage() && KCSimpleIME.fancyFontSupported) {
						canvas.drawText("F", key.x + key.width / 2, key.y + key.height / 2, symbolPaint);
						canvas.drawText(s, key.x + key.width / 2, key.y + key.height / 2
								+(int)getResources().getDimension(R.dimen.text_top_margin)+12, keyTextPaint);
					} else {

						canvas.drawText(s, key.x + key.width / 2, key.y + key.height / 2+(int)getResources().getDimension(R.dimen.text_top_margin),
								keyTextPaint);
					}
				} else {
					
					if (key.label.toString().equals("?123")) {
						int dimen=(int)getResources().getDimension(R.dimen.key123_text_size);
						keyTextPaint.setTextSize(dimen);

					} else if (key.label.toString().equals("sym")) {
						int dimen=(int)getResources().getDimension(R.dimen.keysym_text_size);
						keyTextPaint.setTextSize(dimen);

					} else {
						int dimen=(int)getResources().getDimension(R.dimen.key_text_size)+AppConfig.textSizeOffset;
						keyTextPaint.setTextSize(dimen);
					}
					if (AppConfig.compactLabels) {
						float dimen=(int)getResources().getDimension(R.dimen.key_text_size)-AppConfig.scaledPixels(getResources(),3.0F);
						keyTextPaint.setTextSize(dimen);
					}
					// keyTextPaint is shared, so this typeface stays set for every later label
					// until initFontsAndSizes sets it again.
					keyTextPaint.setTypeface(Typeface.DEFAULT);
					String s;
					if (AppConfig.upperCaseLabels && AppConfig.hasLetterCase()) {
						if (!AppConfig.compactLabels) {
							s = key.label.toString().toUpperCase();
						} else {
							s = key.label.toString();
						}
					} else {
						s = key.label.toString();
						if (AppConfig.compactLabels) {
							s = key.label.toString();
						}
					}
					canvas.drawText(s, key.x + key.width / 2, key.y + key.height / 2+(int)getResources().getDimension(R.dimen.text_top_margin),
							keyTextPaint);
				}
			}

			// swipeKeyWidth and swipeKeyHeight end up holding the size of the last input key,
			// which ACTION_MOVE then uses for every hit box.
			if (isInputKey(key)) {
				keyLeftPositions[keyInputIndex] = key.x;
				keyTopPositions[keyInputIndex] = key.y;
				swipeKeyHeight = key.height;
				swipeKeyWidth = key.width;
				keyInputIndex++;
			}

		}
		drawStars(canvas);
		// The trail is drawn only on 33-key layouts with swipe enabled and not disabled by
		// KCSimpleIME, and only while one finger is down; a second finger clears the word-ready
		// flag.
		if ((swipeEnabled && currentKeys.size() == 33) && !KCSimpleIME.swipeDisabled) {
			if (pointerCount == 1)
				drawSwipePaths(canvas);
			else
				AppConfig.swipeWordReady = false;
		}

	}

	/**
	 * Language indexes whose 33-key layouts show corner hints; onLongPress also uses this set to
	 * take a long-pressed key's popup characters as input.
	 */
	private boolean hasSmallHints() {
		if(AppConfig.languageIndex==0||AppConfig.languageIndex==1||
				AppConfig.languageIndex==2||AppConfig.languageIndex==5||AppConfig.languageIndex==6||AppConfig.languageIndex==7||AppConfig.languageIndex==9||
				AppConfig.languageIndex==11||AppConfig.languageIndex==13||AppConfig.languageIndex==15||AppConfig.languageIndex==18||AppConfig.languageIndex==19||
				AppConfig.languageIndex==20||AppConfig.languageIndex==22||AppConfig.languageIndex==24||AppConfig.languageIndex==25||
				AppConfig.languageIndex==28||AppConfig.languageIndex==29||AppConfig.languageIndex==30||
				AppConfig.languageIndex==33||AppConfig.languageIndex==34||AppConfig.languageIndex==36||AppConfig.languageIndex==41||AppConfig.languageIndex==42||AppConfig.languageIndex==43||AppConfig.languageIndex==45)
			return true;
		else
			return false;

	}

	/**
	 * Language indexes drawn through onDraw's letter-mode branch and given the custom typeface in
	 * previews.
	 */
	private boolean isLetterMode() {

		if (AppConfig.languageIndex == 0 || AppConfig.languageIndex == 1 || AppConfig.languageIndex == 2 || AppConfig.languageIndex == 5 || AppConfig.languageIndex == 6 || AppConfig.languageIndex == 7 || AppConfig.languageIndex == 8
				|| AppConfig.languageIndex == 9 || AppConfig.languageIndex == 10 || AppConfig.languageIndex == 11 || AppConfig.languageIndex == 12 || AppConfig.languageIndex == 18 || AppConfig.languageIndex == 19
				|| AppConfig.languageIndex == 20 || AppConfig.languageIndex == 24 || AppConfig.languageIndex == 25 || AppConfig.languageIndex == 26 || AppConfig.languageIndex == 28 || AppConfig.languageIndex == 29
				|| AppConfig.languageIndex == 30 || AppConfig.languageIndex == 33 || AppConfig.languageIndex == 34 || AppConfig.languageIndex == 35 || AppConfig.languageIndex == 36 || AppConfig.languageIndex == 42
				|| AppConfig.languageIndex == 47 || AppConfig.languageIndex == 48)
			return true;
		return false;

	}
	/**
	 * Language indexes whose long press opens a popup of alternatives, case-adjusted to the shift
	 * state, even when there is only one alternative.
	 */
	private boolean isAltPopupMode(){
		if(AppConfig.languageIndex==3||AppConfig.languageIndex==8||AppConfig.languageIndex==10||
				AppConfig.languageIndex==12||AppConfig.languageIndex==26||AppConfig.languageIndex==27||AppConfig.languageIndex==31||AppConfig.languageIndex==35
				||AppConfig.languageIndex==38)
			return true;
		else return false;
	}
	/**
	 * Sets up the trail paint: anti-aliased round strokes in the configured swipe color, with -1
	 * meaning no color chosen, in which case a fixed blue is used. AvoidXfermode in AVOID mode
	 * with tolerance 220 skips drawing over pixels close to that same color.
	 */
	private void initPaints() {
		// Paint for the swipe trail
		swipePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		swipePaint.setAntiAlias(true);
		swipePaint.setDither(true);
		swipePaint.setStyle(Paint.Style.STROKE);
		swipePaint.setStrokeJoin(Paint.Join.ROUND);
		swipePaint.setStrokeCap(Paint.Cap.ROUND);
		swipePaint.setStrokeMiter(50);
		if (AppConfig.swipeColor != -1) {
			swipePaint.setColor(AppConfig.swipeColor);
			swipePaint.setXfermode(new AvoidXfermode(AppConfig.swipeColor, 220, AvoidXfermode.Mode.AVOID));
		} else {
			swipePaint.setColor(0xFF226CE0);
			swipePaint.setXfermode(new AvoidXfermode(0xFF226CE0, 220, AvoidXfermode.Mode.AVOID));
		}
	}

	/**
	 * Follows a gesture to build the swipe trail and typedText, then always passes the event to
	 * KeyboardView so ordinary presses and long presses still work. All exceptions are swallowed,
	 * so a failure only drops the custom handling for that event.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		try {
			// The index of the pointer whose action this is; for moves it is 0, so x and y follow
			// the first pointer.
			int actionIndex = me.getActionIndex();
			pointerCount = me.getPointerCount();
			float pX = me.getX(actionIndex);
			float pY = me.getY(actionIndex);
			float x = me.getX(actionIndex);
			float y = me.getY(actionIndex);

			switch (me.getActionMasked()) {
			// A new touch records the trail start and closes any open long-press popup.
			case MotionEvent.ACTION_DOWN:
				downX = pX;
				downY = pY;
				dismissKeyPopup();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				try {
					// A single-finger swipe ends here: typedText longer than one character becomes
					// AppConfig.swipedWord and swipeWordReady takes the value of swipeEnabled.
					// Example: crossing h then e gives "he" and a ready word; a plain tap leaves
					// one character and no word.
					if (pointerCount == 1 && swipeActive) {
						AppConfig.swiping = false;
						if (typedText.length() > 1) {
							AppConfig.swipeWordReady = swipeEnabled;
							AppConfig.swipedWord = typedText;
						}
						typedText = "";
						invalidate();
						try {
							swipePath.reset();
							swipePaths.clear();
						} catch (Exception e) {
						}
						// Layouts other than the 33-key one, or languages without swipe, never
						// report a word.
						if (currentKeys.size() != 33 || !swipeEnabled) {
							AppConfig.swipeWordReady = false;
						}
					} else {
						AppConfig.swipeWordReady = false;
						AppConfig.swiping = false;
						swipeActive = false;
					}
				} catch (Exception e) {
					AppConfig.swipeWordReady = false;
					try {
						swipePath.reset();
						swipePaths.clear();
					} catch (Exception e1) {
					}
					invalidate();
				}
				// The preview closes 25 ms after the finger lifts, so it stays visible briefly for
				// a tap.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissPreview();
						invalidate();
					}
				}, 25);
				break;
			case MotionEvent.ACTION_MOVE:

				// keyInputIndex counts keys that pass isInputKey in the same list order onDraw
				// used when filling keyLeftPositions, so slot i is compared with the i-th input
				// key.
				int keyInputIndex = 0;
				for (final Keyboard.Key currentKey : currentKeys) {
					switch (currentKey.codes[0]) {
					case Keyboard.KEYCODE_DONE:
						break;
					case Keyboard.KEYCODE_DELETE:
						break;
					case Keyboard.KEYCODE_SHIFT:
						break;
					case 32:
						break;
					case -978903:
						break;
					case -2830:
						break;
					case -2831:
						break;
					case -6002:
						break;
					case -6003:
						break;
					case -2264: case -2251: case -2258: case -2255: case -2253:
						break;

					default:
						try {
							if (isInputKey(currentKey)) {
								if (pointerCount == 1) {
									swipeActive = true;
									// Hit test against the recorded top-left corner and the shared
									// swipeKeyWidth by swipeKeyHeight box; edges count as inside.
									if (x >= keyLeftPositions[keyInputIndex] && x <= keyLeftPositions[keyInputIndex] + swipeKeyWidth
											&& y >= keyTopPositions[keyInputIndex] && y <= keyTopPositions[keyInputIndex] + swipeKeyHeight) {
										// While a word is under way, a key's label is appended
										// only if typedText does not already end with it, so
										// resting on a key adds it once. Example: "he" over l
										// becomes "hel" and stays "hel" while the finger stays
										// there.
										if (this.typedText != null && !this.typedText.contains("null") && this.typedText.length() > 0) {
											if (!this.typedText.endsWith(currentKey.label.toString())) {
												typedText += currentKey.label;
												if (AppConfig.previewPopup.isShowing()) {
													dismissPreview();
												}
											}
										}

										else {
											swipeActive = false;
											AppConfig.swipeWordReady = false;
											typedText += currentKey.label;
										}

									}
									keyInputIndex++;
								} else {
									swipeActive = false;
									if (x >= keyLeftPositions[keyInputIndex] && x <= keyLeftPositions[keyInputIndex] + swipeKeyWidth
											&& y >= keyTopPositions[keyInputIndex] && y <= keyTopPositions[keyInputIndex] + swipeKeyHeight) {
										if (this.typedText != null && !this.typedText.contains("null") && this.typedText.length() > 0) {
											if (!this.typedText.endsWith(currentKey.label.toString())) {
												if (AppConfig.previewEnabled)
													showKeyPreview(currentKey, currentKey.codes[0]);
												
											}
										}

										else
											AppConfig.swipeWordReady = false;
									}
									keyInputIndex++;
								}
							}
						} catch (Exception e) {

						}
					}
				}

				try {
					if (pointerCount == 1 && swipeActive) {
						AppConfig.swiping = true;
						// The oldest segment is dropped once more than 15 are stored, keeping at
						// most 16 on screen.
						if (swipePaths.size() > 15) {
							swipePaths.remove(0);
						}
						setDirtyRect(pX, pY);
						swipePath = new Path();
						swipePath.moveTo(downX, downY);

						// Historical points are samples batched into this one move event;
						// following them keeps the trail smooth during fast moves.
						int N = me.getHistorySize();
						for (int i = 0; i < N; i++) {
							float x2 = me.getHistoricalX(i);
							float y2 = me.getHistoricalY(i);

							expandDirtyRect(x2, y2);
							swipePath.lineTo(x2, y2);
						}

						// The current point becomes the next segment's start, so segments connect.
						downX = pX;
						downY = pY;

						swipePath.lineTo(downX, downY);
						swipePaths.add(swipePath);
						

					} else {
						AppConfig.swipeWordReady = false;
						AppConfig.swiping = false;
						swipeActive = false;
					}
				} catch (Exception e) {

				}
				// Redraws so onDraw paints the new trail.
				invalidate();
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
		return super.onTouchEvent(me);
	}

	/**
	 * Handles a long press by key code. Returns true when it typed the alternate, opened the popup
	 * or toggled fancy font, so KeyboardView does not send the key as well; false for the keys
	 * without a long-press action and during a swipe, which KeyboardView then handles as a press.
	 */
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		
		// A long press during a swipe of two or more characters counts as swiping, so the branch
		// below adds the first popup character to typedText instead of opening a popup.
		if(typedText.length()<2){
			AppConfig.swiping = false;
		}else{
			AppConfig.swiping = true;
		}
		// The listed control codes and the edit pad's arrows get no long-press action: KeyboardView
		// handles them as a plain press (so space, delete and the arrows repeat and stop on release).
		switch (popupKey.codes[0]) {
		case -978903:
			return false;
		case 32:
			return false;
		case Keyboard.KEYCODE_DONE:

			return false;
		case -2264: case -2251: case -2258: case -2255: case -2253:

			return false;
		case Keyboard.KEYCODE_DELETE:

			return false;
		case Keyboard.KEYCODE_SHIFT:

			return false;
		case -2830:
			return false;
		case -2831:
			return false;
		case -6002:

			return false;
		case -6003:

			return false;
		default:
				// On 33-key layouts only hint languages act; for other languages the switch ends
				// with no action, and KeyboardView sends the key as a press.
				if (allKeys.size() == 33) {

					if (hasSmallHints()) {
						try {
							if(!AppConfig.swiping){
							try {
								char pc;
								// A key without popup characters throws here; the catch then
								// toggles fancy font for code 44 or sends the key's own code.
								pc = popupKey.popupCharacters.charAt(0);
								// Several popup characters open the popup, one per character; a
								// single one is previewed and sent straight to the listener as a
								// key code.
								if (popupKey.popupCharacters.length() > 1) {
									String[] labels = new String[popupKey.popupCharacters.length()];
									for (int i = 0; i < popupKey.popupCharacters.length(); i++) {
										labels[i] = popupKey.popupCharacters.charAt(i) + "";
									}
									dismissPreview();
									if (AppConfig.previewEnabled)
										showPopupKeys(popupKey,10,10,labels.length,labels);
									
								} else {
									if (AppConfig.previewEnabled)
										showCharPreview(popupKey, pc);
									getOnKeyboardActionListener().onKey(pc, null);
								}
							} catch (Exception e) {
								if (AppConfig.isFancyFontLanguage()) {
									if (popupKey.codes[0] == 44 && KCSimpleIME.fancyFontSupported) {
										if (!AppConfig.fancyFontActive) {
											AppConfig.fancyFontActive = true;
										} else {
											AppConfig.fancyFontActive = false;
										}
										AppConfig.fancyFontPreference = AppConfig.fancyFontActive;
										dismissPreview();
										((KCSimpleIME) KCSimpleIME.instance).reloadKeyboard();
										AppConfig.longPressState = false;
										initFontsAndSizes();
										invalidate();
										return true;
									} else {
										getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
									}
								} else {

									getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
								}

							}
						
							
						}else{
							// While swiping, the first popup character is appended to the word
							// being built.
							char pc2 = popupKey.popupCharacters.charAt(0);
							typedText = typedText + pc2;
							// KeyboardView still sends the key on release, where the word is committed
							return false;
						}
					} catch (Exception e) {
					}
					}
					return hasSmallHints();
				}
				// Layouts other than 33 keys: fancy-capable languages toggle fancy font on code
				// 44, save the choice, reload the keyboard and rebuild fonts before returning;
				// other keys use the alternatives popup when isAltPopupMode allows, otherwise
				// their own code is sent.
				if (AppConfig.isFancyFontLanguage()) {
					if (popupKey.codes[0] == 44 && KCSimpleIME.fancyFontSupported) {
						if (!AppConfig.fancyFontActive) {
							AppConfig.fancyFontActive = true;
						} else {
							AppConfig.fancyFontActive = false;
						}
						AppConfig.fancyFontPreference = AppConfig.fancyFontActive;
						dismissPreview();
						((KCSimpleIME) KCSimpleIME.instance).reloadKeyboard();
						AppConfig.longPressState = false;
						initFontsAndSizes();
						invalidate();
						return true;
					} else {
						if (isAltPopupMode()) {
							try {
								char pc;
								pc = popupKey.popupCharacters.charAt(0);
								// The length test is always true once charAt(0) has succeeded, so
								// even one alternative opens a popup here; keys without popup
								// characters throw at charAt and the catch sends their own code.
								if (popupKey.popupCharacters.length() >= 1) {
									String[] labels = new String[popupKey.popupCharacters.length()];
									for (int i = 0; i < popupKey.popupCharacters.length(); i++) {
										labels[i] = popupKey.popupCharacters.charAt(i) + "";
										if (AppConfig.hasLetterCase() && KCSimpleIME.shifted) {
											labels[i] = labels[i].toUpperCase();
										} else if (AppConfig.hasLetterCase() && !KCSimpleIME.shifted) {
											labels[i] = labels[i].toLowerCase();
										}
									}
									dismissPreview();
									if (AppConfig.previewEnabled)
										showPopupKeys(popupKey,10,10,labels.length,labels);
									
								} else {
									getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
								}
							} catch (Exception e) {

								getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
							}
						
							
						} else {
							getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
						}
						
					}

				} else {
					// Languages without fancy font follow the same popup-or-own-code rule as the
					// branch above.
					if (isAltPopupMode()) {
						try {
							char pc;
							pc = popupKey.popupCharacters.charAt(0);
							if (popupKey.popupCharacters.length() >= 1) {
								String[] labels = new String[popupKey.popupCharacters.length()];
								for (int i = 0; i < popupKey.popupCharacters.length(); i++) {
									labels[i] = popupKey.popupCharacters.charAt(i) + "";
									if (AppConfig.hasLetterCase() && KCSimpleIME.shifted) {
										labels[i] = labels[i].toUpperCase();
									} else if (AppConfig.hasLetterCase() && !KCSimpleIME.shifted) {
										labels[i] = labels[i].toLowerCase();
									}
								}
								dismissPreview();
								if (AppConfig.previewEnabled)
									showPopupKeys(popupKey,10,10,labels.length,labels);
								
							} else {

								getOnKeyboardActionListener().onKey(popupKey.codes[0], null);

							}

						} catch (Exception e) {

							getOnKeyboardActionListener().onKey(popupKey.codes[0], null);

						}}
					else{
						getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
					}
				}
					
					break;
		}
		// Returned to KeyboardView, which treats true as a handled long press and then does not
		// send the key as well (the fancy-font toggle above returns true in the same way).
		return true;

	}

}
