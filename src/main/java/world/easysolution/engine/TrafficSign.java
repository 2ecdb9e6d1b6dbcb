/*
 * Loads one sign bitmap chosen by type code and draws it onto a Canvas centered at a position
 * derived from the display width. The constructor and setTrafficSignType both run the
 * five-argument loadTrafficSign, which recycles the previous bitmap, decodes the resource for the
 * code, turns the fractional position into pixels and sets a scale making the sign 6% of the
 * display width times signScale. drawTrafficSign builds the same rotate, center, scale and
 * translate Matrix on each call.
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

public class TrafficSign {
	
	/**
	 * Codes are grouped by thousands with an offset inside each group; each must be distinct,
	 * since loading matches by equality.
	 */
	public static final int TRAFFIC_SIGN_1_13 = 1000;
	public static final int TRAFFIC_SIGN_1_14 = 1001;
	public static final int TRAFFIC_SIGN_1_25 = 1002;
	public static final int TRAFFIC_SIGN_1_30 = 1003;
	
	public static final int TRAFFIC_SIGN_2_1 = 2000;
	public static final int TRAFFIC_SIGN_2_4 = 2001;
	public static final int TRAFFIC_SIGN_2_5 = 2002;
	public static final int TRAFFIC_SIGN_2_6 = 2003;
	public static final int TRAFFIC_SIGN_2_7 = 2004;
	public static final int TRAFFIC_SIGN_8_13 = 8000;
	public static final int TRAFFIC_SIGN_5_21 = 5001;
	public static final int TRAFFIC_SIGN_5_22 = 5002;

	private Bitmap bmSprite;
	private Context context;
	private float scale = 1.0f;
	private float sizeWidth;
	private float sizeHeight;
	
	private float origdx = 0.0f;
	private float origdy = 0.0f;
	private float dx = 0.0f;
	private float dy = 0.0f;
	private float w = 0.0f;
	private float h = 0.0f;
	private int trafficSignType = TRAFFIC_SIGN_1_30;
	private float angle = 0.0f;
	private float signScale = 1.0f;
	
	public TrafficSign(Context context, int trafficSignType, float dx0, float dy0, float angle, float signScale) {
		this.context = context; 
		this.trafficSignType = trafficSignType;
		this.angle = angle; 
		this.signScale = signScale; 
		loadTrafficSign(trafficSignType, dx0, dy0, angle, signScale);
	}
	
	/**
	 * Decodes only when no bitmap is held and the id is non-negative; the caller clears bmSprite
	 * first.
	 */
	private void loadTrafficSign(int newSpriteResId) {
		if ( bmSprite == null && newSpriteResId >= 0 )	bmSprite = BitmapFactory.decodeResource(context.getResources(), newSpriteResId);
	}
	
	/**
	 * An unknown code leaves bmSprite null, and the scale line then throws a NullPointerException.
	 */
	private void loadTrafficSign(int trafficSignType, float dx0, float dy0, float angle, float signScale) {
		
		if (bmSprite != null) {
			if ( !bmSprite.isRecycled() )
				bmSprite.recycle();
			bmSprite = null;
		}

		if (trafficSignType == TRAFFIC_SIGN_1_13) loadTrafficSign(R.drawable.sign_1_13);
		if (trafficSignType == TRAFFIC_SIGN_1_14) loadTrafficSign(R.drawable.sign_1_14);
		if (trafficSignType == TRAFFIC_SIGN_1_25) loadTrafficSign(R.drawable.sign_1_25);
		if (trafficSignType == TRAFFIC_SIGN_1_30) loadTrafficSign(R.drawable.sign_1_30);
		
		if (trafficSignType == TRAFFIC_SIGN_2_1) loadTrafficSign(R.drawable.sign_2_1);
		if (trafficSignType == TRAFFIC_SIGN_2_4) loadTrafficSign(R.drawable.sign_2_4);
		if (trafficSignType == TRAFFIC_SIGN_2_5) loadTrafficSign(R.drawable.sign_2_5);
		if (trafficSignType == TRAFFIC_SIGN_2_6) loadTrafficSign(R.drawable.sign_2_6);
		if (trafficSignType == TRAFFIC_SIGN_2_7) loadTrafficSign(R.drawable.sign_2_7);

		if (trafficSignType == TRAFFIC_SIGN_8_13) loadTrafficSign(R.drawable.sign_8_13);
		
		if (trafficSignType == TRAFFIC_SIGN_5_21) loadTrafficSign(R.drawable.sign_5_21);
		if (trafficSignType == TRAFFIC_SIGN_5_22) loadTrafficSign(R.drawable.sign_5_22);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		w = display.getWidth();
		h = display.getWidth();

		origdx = dx0;
		origdy = dy0;
		dx = origdx * w;
		dy = origdy * h;

		// With w 1080 and signScale 1, 64.8 truncates to 64, and a bitmap 128 pixels wide then
		// gets scale 0.5; signScale 2 raises the target to 129.
		int targetWidth = (int) (w * 0.06f * signScale);

		scale = 1.0f * targetWidth / bmSprite.getWidth();
		
		sizeWidth = bmSprite.getWidth() / 2 * scale;
		sizeHeight = bmSprite.getHeight() / 2 * scale;
	}

	/**
	 * After this, drawing needs setTrafficSignType to load a bitmap again.
	 */
	public void freeResources() {
		if (bmSprite != null) {
			bmSprite.recycle();
			bmSprite = null;
		}
	}
	
	public void drawTrafficSign(Canvas canvas, boolean nowPaintBlink) {
		Matrix matrix = new Matrix();
		matrix.preRotate(angle, bmSprite.getWidth() / 2, bmSprite.getHeight() / 2);
		matrix.postTranslate(-bmSprite.getWidth() / 2, -bmSprite.getHeight() / 2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);

		if ( bmSprite != null ) {
			canvas.drawBitmap(bmSprite, matrix, null);
		}
	}
	
	public int getTrafficSignType() { 
		return trafficSignType;
	}
	
	/**
	 * Keeps the position, angle and signScale from construction, and recycles the old bitmap
	 * before loading the new one.
	 */
	public void setTrafficSignType(int newTrafficSignType) { 
		trafficSignType = newTrafficSignType;
		loadTrafficSign(newTrafficSignType, origdx, origdy, angle, signScale);
	}
	
	
	
}
