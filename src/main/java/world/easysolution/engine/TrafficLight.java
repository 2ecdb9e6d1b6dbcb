/*
 * Loads one sprite bitmap, plus an optional alternate blink bitmap, chosen by an integer type
 * code, and draws it onto a Canvas centered at a position derived from the display size. The
 * constructor and setTrafficLightType both go through the four-argument loadTrafficLight, which
 * recycles the previous bitmaps, picks resources by type, turns the fractional position into
 * pixels and computes a uniform scale from the display width. drawTrafficLight builds a rotate,
 * center, scale and translate Matrix on each call, and swaps in the blink bitmap during odd 400 ms
 * time slots when blinking is on and a blink bitmap exists. freeResources releases both bitmaps,
 * so drawing afterwards needs a reload through setTrafficLightType.
 */
package world.easysolution.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Display;
import android.view.WindowManager;

import world.easysolution.pddcrossing.R;

public class TrafficLight {

	/**
	 * Base value that every type code is offset from; it equals TRAFFIC_LIGHT_NO_LIGHT_0, and
	 * loadTrafficLight tests the base value for that case.
	 */
	private static final int TRAFFIC_LIGHT_BASE = 0;
	public static final int TRAFFIC_LIGHT_NO_LIGHT_0 = TRAFFIC_LIGHT_BASE + 0;
	public static final int TRAFFIC_LIGHT_NO_LIGHT_90 = TRAFFIC_LIGHT_BASE + 1;
	public static final int TRAFFIC_LIGHT_NO_LIGHT_180 = TRAFFIC_LIGHT_BASE + 2;
	public static final int TRAFFIC_LIGHT_NO_LIGHT_270 = TRAFFIC_LIGHT_BASE + 3;
	public static final int TRAFFIC_LIGHT_GREEN_0 = TRAFFIC_LIGHT_BASE + 4;
	public static final int TRAFFIC_LIGHT_GREEN_90 = TRAFFIC_LIGHT_BASE + 5;
	public static final int TRAFFIC_LIGHT_GREEN_180 = TRAFFIC_LIGHT_BASE + 6;
	public static final int TRAFFIC_LIGHT_GREEN_270 = TRAFFIC_LIGHT_BASE + 7;
	public static final int TRAFFIC_LIGHT_RED_0 = TRAFFIC_LIGHT_BASE + 8;
	public static final int TRAFFIC_LIGHT_RED_90 = TRAFFIC_LIGHT_BASE + 9;
	public static final int TRAFFIC_LIGHT_RED_180 = TRAFFIC_LIGHT_BASE + 10;
	public static final int TRAFFIC_LIGHT_RED_270 = TRAFFIC_LIGHT_BASE + 11;
	public static final int TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_0 = TRAFFIC_LIGHT_BASE + 12;
	public static final int TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_90 = TRAFFIC_LIGHT_BASE + 13;
	public static final int TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_180 = TRAFFIC_LIGHT_BASE + 14;
	public static final int TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_270 = TRAFFIC_LIGHT_BASE + 15;
	public static final int PEDIASTRIAN_LIGHT_GREEN_0 = TRAFFIC_LIGHT_BASE + 16;
	public static final int PEDIASTRIAN_LIGHT_GREEN_90 = TRAFFIC_LIGHT_BASE + 17;
	public static final int PEDIASTRIAN_LIGHT_GREEN_180 = TRAFFIC_LIGHT_BASE + 18;
	public static final int PEDIASTRIAN_LIGHT_GREEN_270 = TRAFFIC_LIGHT_BASE + 19;
	public static final int PEDIASTRIAN_LIGHT_RED_0 = TRAFFIC_LIGHT_BASE + 20;
	public static final int PEDIASTRIAN_LIGHT_RED_90 = TRAFFIC_LIGHT_BASE + 21;
	public static final int PEDIASTRIAN_LIGHT_RED_180 = TRAFFIC_LIGHT_BASE + 22;
	public static final int PEDIASTRIAN_LIGHT_RED_270 = TRAFFIC_LIGHT_BASE + 23;
	public static final int TRAFFIC_LIGHT_BUS_STOP_0 = TRAFFIC_LIGHT_BASE + 24;
	public static final int TRAFFIC_LIGHT_BUS_STOP_90 = TRAFFIC_LIGHT_BASE + 25;
	public static final int TRAFFIC_LIGHT_BUS_STOP_180 = TRAFFIC_LIGHT_BASE + 26;
	public static final int TRAFFIC_LIGHT_BUS_STOP_270 = TRAFFIC_LIGHT_BASE + 27;
	public static final int TRAFFIC_LIGHT_BUS_FORWARD_0 = TRAFFIC_LIGHT_BASE + 28;
	public static final int TRAFFIC_LIGHT_BUS_FORWARD_90 = TRAFFIC_LIGHT_BASE + 29;
	public static final int TRAFFIC_LIGHT_BUS_FORWARD_180 = TRAFFIC_LIGHT_BASE + 30;
	public static final int TRAFFIC_LIGHT_BUS_FORWARD_270 = TRAFFIC_LIGHT_BASE + 31;
	/**
	 * Any new code must differ from every existing one, because loadTrafficLight matches by
	 * equality and, if two branches matched, the null guard in the two-argument loader would keep
	 * only the first resource.
	 */
	public static final int TRAFFIC_LIGHT_GREEN_RIGHT_OFF_0 = TRAFFIC_LIGHT_BASE + 32;
	public static final int TRAFFIC_LIGHT_GREEN_RIGHT_ON_0 = TRAFFIC_LIGHT_BASE + 36;
	public static final int TRAFFIC_LIGHT_RED_RIGHT_OFF_0 = TRAFFIC_LIGHT_BASE + 40;
	public static final int TRAFFIC_LIGHT_RED_RIGHT_ON_0 = TRAFFIC_LIGHT_BASE + 44;

	public static final int TRAFFIC_LIGHT_BUS_LEFT_0 = TRAFFIC_LIGHT_BASE + 48;
	public static final int TRAFFIC_LIGHT_BUS_LEFT_90 = TRAFFIC_LIGHT_BASE + 49;
	public static final int TRAFFIC_LIGHT_BUS_LEFT_180 = TRAFFIC_LIGHT_BASE + 50;
	public static final int TRAFFIC_LIGHT_BUS_LEFT_270 = TRAFFIC_LIGHT_BASE + 51;
	public static final int TRAFFIC_LIGHT_BUS_RIGHT_0 = TRAFFIC_LIGHT_BASE + 52;
	public static final int TRAFFIC_LIGHT_BUS_RIGHT_90 = TRAFFIC_LIGHT_BASE + 53;
	public static final int TRAFFIC_LIGHT_BUS_RIGHT_180 = TRAFFIC_LIGHT_BASE + 54;
	public static final int TRAFFIC_LIGHT_BUS_RIGHT_270 = TRAFFIC_LIGHT_BASE + 55;
	
	public static final int TRAFFIC_LIGHT_RAILROAD_BLINK = TRAFFIC_LIGHT_BASE + 56;
	public static final int TRAFFIC_LIGHT_RAILROAD_NO_LIGHT = TRAFFIC_LIGHT_BASE + 57;
	public static final int TRAFFIC_LIGHT_RAILROAD_BLINK_180 = TRAFFIC_LIGHT_BASE + 58;
	public static final int TRAFFIC_LIGHT_RAILROAD_NO_LIGHT_180 = TRAFFIC_LIGHT_BASE + 59;
	public static final int TRAFFIC_LIGHT2_GREEN_57 = TRAFFIC_LIGHT_BASE + 60;
	public static final int TRAFFIC_LIGHT2_RED_57 = TRAFFIC_LIGHT_BASE + 61;
	public static final int TRAFFIC_LIGHT2_GREEN_123 = TRAFFIC_LIGHT_BASE + 62;
	public static final int TRAFFIC_LIGHT2_RED_123 = TRAFFIC_LIGHT_BASE + 63;
	public static final int TRAFFIC_GUARD_CIRCLE_RUN = TRAFFIC_LIGHT_BASE + 64;
	public static final int TRAFFIC_GUARD_CIRCLE_STOP = TRAFFIC_LIGHT_BASE + 65;
	
	public static final int TRAFFIC_LIGHT_GREEN_LEFT_OFF_270 = TRAFFIC_LIGHT_BASE + 66;
	public static final int TRAFFIC_LIGHT_RED_LEFT_ON_0 = TRAFFIC_LIGHT_BASE + 67;
	public static final int TRAFFIC_LIGHT_RED_LEFT_ON_90 = TRAFFIC_LIGHT_BASE + 68;
	public static final int TRAFFIC_LIGHT_RED_LEFT_ON_180 = TRAFFIC_LIGHT_BASE + 69;
	public static final int TRAFFIC_LIGHT_RED_LEFT_ON_270 = TRAFFIC_LIGHT_BASE + 70;
	public static final int TRAFFIC_LIGHT_RED_FORWARD_180 = TRAFFIC_LIGHT_BASE + 71;
	
	/**
	 * Main frame, drawn whenever the blink frame is not chosen; null before loading and after
	 * freeResources.
	 */
	private Bitmap bmSprite;
	/**
	 * Alternate frame shown in blink phases; it stays null for types loaded with -1 as the blink
	 * resource, and those types never blink.
	 */
	private Bitmap bmSpriteBlink;
	private Context context;
	/**
	 * Uniform factor from bitmap pixels to screen pixels, set so the drawn height is 12% of the
	 * display width.
	 */
	private float scale = 1.0f;
	private float sizeWidth;
	private float sizeHeight;
	private boolean needBlink = true;
	/**
	 * Length of each blink phase; a full on and off cycle lasts twice this, 800 ms.
	 */
	private int blink_interval = 400; //in milliseconds
	
	/**
	 * Position as passed in, kept so a type change can recompute dx and dy from it.
	 */
	private float origdx = 0.0f;
	private float origdy = 0.0f;
	/**
	 * Pixel position of the sprite's center on the canvas: origdx times w and origdy times h.
	 */
	private float dx = 0.0f;
	private float dy = 0.0f;
	private float w = 0.0f;
	private float h = 0.0f;
	private int trafficLightType = TRAFFIC_LIGHT_BASE;
	/**
	 * Rotation in degrees applied around the bitmap center when drawing; loadTrafficLight does not
	 * take it, so type changes keep it.
	 */
	private float angle = 0.0f;
	
	/**
	 * context and angle are set before loading because loadTrafficLight reads context for
	 * resources and the display.
	 */
	public TrafficLight(Context context, int trafficLightType0, float dx0, float dy0, boolean needBlink0, float angle) {
		this.context = context;
		this.trafficLightType = trafficLightType0;
		this.angle = angle;
		loadTrafficLight(trafficLightType0, dx0, dy0, needBlink0);
	}
	
	/**
	 * Decodes each resource only into a still-empty field and only for a non-negative id, so -1
	 * means no bitmap; the caller nulls both fields first, so every call loads fresh.
	 */
	private void loadTrafficLight(int newSpriteResId, int newSpriteBlinkResId) {
		if ( bmSprite == null && newSpriteResId >= 0 )	bmSprite = BitmapFactory.decodeResource(context.getResources(), newSpriteResId);
		if ( bmSpriteBlink == null && newSpriteBlinkResId >= 0 )	bmSpriteBlink = BitmapFactory.decodeResource(context.getResources(), newSpriteBlinkResId);
	}
	
	/**
	 * Rebuilds all drawing state for a type: recycles the old bitmaps, loads new ones, then
	 * recomputes position and scale. The type must match one of the constants, otherwise bmSprite
	 * stays null and the scale line throws a NullPointerException.
	 */
	private void loadTrafficLight(int trafficLightType0, float dx0, float dy0, boolean needBlink0) {
		
		this.needBlink = needBlink0;
		
		// Recycling before nulling frees the pixel memory right away; the isRecycled check lets
		// this run after freeResources without recycling twice.
		if (bmSprite != null) {
			if (!bmSprite.isRecycled() )
				bmSprite.recycle();
			bmSprite = null;
		}
		
		if (bmSpriteBlink != null) {
			if (!bmSpriteBlink.isRecycled() )
				bmSpriteBlink.recycle();
			bmSpriteBlink = null;
		}

		// Only one branch matches because all codes differ; the four no-light types and the two
		// railroad blink types supply a second bitmap, and every other type passes -1 and gets no
		// blink frame.
		if (trafficLightType0 == TRAFFIC_LIGHT_BASE) {
			loadTrafficLight(R.drawable.traffic_light, R.drawable.traffic_light_blink_yellow);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LIGHT_90) {
			loadTrafficLight(R.drawable.traffic_light_rotated_90, R.drawable.traffic_light_rotated_90_blink_yellow);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LIGHT_180) {
			loadTrafficLight(R.drawable.traffic_light_rotated_180, R.drawable.traffic_light_rotated_180_blink_yellow);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LIGHT_270) {
			loadTrafficLight(R.drawable.traffic_light_rotated_270, R.drawable.traffic_light_rotated_270_blink_yellow);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_0) {
			loadTrafficLight(R.drawable.traffic_light_green_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_90) {
			loadTrafficLight(R.drawable.traffic_light_green_90, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_180) {
			loadTrafficLight(R.drawable.traffic_light_green_180, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_270) {
			loadTrafficLight(R.drawable.traffic_light_green_270, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_0) {
			loadTrafficLight(R.drawable.traffic_light_red_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_90) {
			loadTrafficLight(R.drawable.traffic_light_red_90, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_180) {
			loadTrafficLight(R.drawable.traffic_light_red_180, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_270) {
			loadTrafficLight(R.drawable.traffic_light_red_270, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_0) {
			loadTrafficLight(R.drawable.traffic_light_no_left_no_forward_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_90) {
			loadTrafficLight(R.drawable.traffic_light_no_left_no_forward_90, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_180) {
			loadTrafficLight(R.drawable.traffic_light_no_left_no_forward_180, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_NO_LEFT_NO_FORWARD_270) {
			loadTrafficLight(R.drawable.traffic_light_no_left_no_forward_270, -1);
		}
		
		if (trafficLightType0 == PEDIASTRIAN_LIGHT_GREEN_0) {
			loadTrafficLight(R.drawable.pediastrian_light_0_green, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_GREEN_90) {
			loadTrafficLight(R.drawable.pediastrian_light_90_green, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_GREEN_180) {
			loadTrafficLight(R.drawable.pediastrian_light_180_green, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_GREEN_270) {
			loadTrafficLight(R.drawable.pediastrian_light_270_green, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_RED_0) {
			loadTrafficLight(R.drawable.pediastrian_light_0_red, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_RED_90) {
			loadTrafficLight(R.drawable.pediastrian_light_90_red, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_RED_180) {
			loadTrafficLight(R.drawable.pediastrian_light_180_red, -1);
		}

		if (trafficLightType0 == PEDIASTRIAN_LIGHT_RED_270) {
			loadTrafficLight(R.drawable.pediastrian_light_270_red, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_STOP_0) {
			loadTrafficLight(R.drawable.traffic_light_bus_stop_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_STOP_90) {
			loadTrafficLight(R.drawable.traffic_light_bus_stop_90, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_STOP_180) {
			loadTrafficLight(R.drawable.traffic_light_bus_stop_180, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_STOP_270) {
			loadTrafficLight(R.drawable.traffic_light_bus_stop_270, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_FORWARD_0) {
			loadTrafficLight(R.drawable.traffic_light_bus_forward_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_FORWARD_90) {
			loadTrafficLight(R.drawable.traffic_light_bus_forward_90, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_FORWARD_180) {
			loadTrafficLight(R.drawable.traffic_light_bus_forward_180, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_FORWARD_270) {
			loadTrafficLight(R.drawable.traffic_light_bus_forward_270, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_RIGHT_OFF_0) {
			loadTrafficLight(R.drawable.traffic_light_green_right_off_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_RIGHT_ON_0) { 
			loadTrafficLight(R.drawable.traffic_light_green_right_on_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_RIGHT_OFF_0) {
			loadTrafficLight(R.drawable.traffic_light_red_right_off_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_RIGHT_ON_0) {
			loadTrafficLight(R.drawable.traffic_light_red_right_on_0, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_LEFT_0) {
			loadTrafficLight(R.drawable.traffic_light_bus_left_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_LEFT_90) {
			loadTrafficLight(R.drawable.traffic_light_bus_left_90, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_LEFT_180) {
			loadTrafficLight(R.drawable.traffic_light_bus_left_180, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_LEFT_270) {
			loadTrafficLight(R.drawable.traffic_light_bus_left_270, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_RIGHT_0) {
			loadTrafficLight(R.drawable.traffic_light_bus_right_0, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_RIGHT_90) {
			loadTrafficLight(R.drawable.traffic_light_bus_right_90, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_RIGHT_180) {
			loadTrafficLight(R.drawable.traffic_light_bus_right_180, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_BUS_RIGHT_270) {
			loadTrafficLight(R.drawable.traffic_light_bus_right_270, -1);
		}
		
		// The two railroad frames alternate in drawTrafficLight while blinking is on.
		if (trafficLightType0 == TRAFFIC_LIGHT_RAILROAD_BLINK) {
			loadTrafficLight(R.drawable.railroad_traffic_light0, R.drawable.railroad_traffic_light1);
		}
		if (trafficLightType0 == TRAFFIC_LIGHT_RAILROAD_NO_LIGHT) {
			loadTrafficLight(R.drawable.railroad_traffic_light_no_light, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_RAILROAD_BLINK_180) {
			loadTrafficLight(R.drawable.railroad_traffic_light0_180, R.drawable.railroad_traffic_light1_180);
		}
		if (trafficLightType0 == TRAFFIC_LIGHT_RAILROAD_NO_LIGHT_180) {
			loadTrafficLight(R.drawable.railroad_traffic_light_no_light_180, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT2_GREEN_57) {
			loadTrafficLight(R.drawable.traffic_light2_57_green, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT2_RED_57) {
			loadTrafficLight(R.drawable.traffic_light2_57_red, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT2_GREEN_123) {
			loadTrafficLight(R.drawable.traffic_light2_123_green, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT2_RED_123) {
			loadTrafficLight(R.drawable.traffic_light2_123_red, -1);
		}

		if (trafficLightType0 == TRAFFIC_GUARD_CIRCLE_RUN) {
			loadTrafficLight(R.drawable.traffic_guard_circle_run, -1);
		}

		if (trafficLightType0 == TRAFFIC_GUARD_CIRCLE_STOP) {
			loadTrafficLight(R.drawable.traffic_guard_circle_stop, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_LEFT_ON_270) {
			loadTrafficLight(R.drawable.traffic_light_red_left_on_270, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_RED_LEFT_ON_0) {
			loadTrafficLight(R.drawable.traffic_light_red_left_on_0, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_LEFT_ON_90) {
			loadTrafficLight(R.drawable.traffic_light_red_left_on_90, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_LEFT_ON_180) {
			loadTrafficLight(R.drawable.traffic_light_red_left_on_180, -1);
		}
		
		if (trafficLightType0 == TRAFFIC_LIGHT_GREEN_LEFT_OFF_270) {
			loadTrafficLight(R.drawable.traffic_light_green_left_off_270, -1);
		}

		if (trafficLightType0 == TRAFFIC_LIGHT_RED_FORWARD_180) {
			loadTrafficLight(R.drawable.traffic_light_red_forward_180, -1);
		}
		
		
		// The display is read on every load, so a type change also picks up the current display
		// width.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		w = display.getWidth();
		h = display.getWidth();

		origdx = dx0;
		origdy = dy0;
		// Positions are fractions of the display size; for example origdx 0.5 with w 1080 gives dx
		// 540 pixels.
		dx = origdx * w;
		dy = origdy * h;

		// Target height is 12% of the display width, truncated to int: w 1080 gives 129.6, so 129.
		int targetHeight = (int) (w * 0.12f);

		// Multiplying by 1.0f forces float division; a bitmap 258 pixels high with target 129 gets
		// scale 0.5.
		scale = 1.0f * targetHeight / bmSprite.getHeight();
		
		// getWidth() / 2 is integer division before scaling, so an odd width of 101 becomes 50,
		// then 50 * 0.5 = 25.
		sizeWidth = bmSprite.getWidth() / 2 * scale;
		sizeHeight = bmSprite.getHeight() / 2 * scale;
	}

	/**
	 * Recycles and nulls both bitmaps; drawTrafficLight fails until setTrafficLightType loads them
	 * again.
	 */
	public void freeResources() {
		if (bmSprite != null) {
			bmSprite.recycle();
			bmSprite = null;
		}
		if ( bmSpriteBlink != null ) {
			bmSpriteBlink.recycle();
			bmSpriteBlink = null;
		}
	}
	
	/**
	 * Only affects drawing, and the blink bitmap is still required, so a type loaded without one
	 * ignores this flag.
	 */
	public void setBlinkNeeded(boolean needBlink0) {
		needBlink = needBlink0;
	}
	
	public boolean isBlinkNeeded() {
		return needBlink;
	}

	/**
	 * Converts nanoTime to milliseconds and counts elapsed blink intervals; an odd count is the
	 * blink phase. For example 1000 ms gives 1000 / 400 = 2, even, false; 1300 ms gives 3, odd,
	 * true. Every instance reads the same clock, so all of them blink in step.
	 */
	public boolean isNowBlinkTime() {
		long millis = System.nanoTime() / (1000L * 1000L);
		long nowBlinkTime = millis / this.blink_interval;
		return (nowBlinkTime%2) != 0;
	}
	
	/**
	 * Matrix steps apply to bitmap points in order: rotate by angle around the bitmap center, move
	 * that center to the origin, scale, then move it to (dx, dy), so the sprite stays centered on
	 * dx, dy whatever its rotation.
	 */
	public void drawTrafficLight(Canvas canvas, boolean forceBlinkTime) {
		Matrix matrix = new Matrix();
		matrix.preRotate(angle, bmSprite.getWidth() / 2, bmSprite.getHeight() / 2);
		matrix.postTranslate(-bmSprite.getWidth() / 2, -bmSprite.getHeight() / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);

		// forceBlinkTime shows the blink frame regardless of the clock, but needBlink and a loaded
		// blink bitmap are still both required.
		if ( (isNowBlinkTime() || forceBlinkTime) && needBlink && bmSpriteBlink!=null) {
			canvas.drawBitmap(bmSpriteBlink, matrix, null);
		}
		else {
			canvas.drawBitmap(bmSprite, matrix, null);
		}
	}
	
	public int getTrafficLightType() { 
		return trafficLightType;
	}
	
	/**
	 * Reloads with the stored fractional position and the current blink flag; angle stays as set
	 * in the constructor.
	 */
	public void setTrafficLightType(int newTrafficLightType) { 
		trafficLightType = newTrafficLightType;
		loadTrafficLight(newTrafficLightType, origdx, origdy, needBlink);
	}
	
	
	
}
