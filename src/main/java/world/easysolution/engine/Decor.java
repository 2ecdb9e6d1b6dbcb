/*
 * Draws one decoration sprite, such as a tree, from a drawable resource whose name is the decor
 * type. Position and size are given as fractions of the screen width and turned into pixels at
 * load time. drawDecor rotates the bitmap about its center, scales it and places that center at
 * the computed point. setDecorType reloads the bitmap and recomputes everything from the stored
 * fractions; freeResources recycles it.
 */
package world.easysolution.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Display;
import android.view.WindowManager;

public class Decor {

	public static final String TREE_01 = "tree01";
	public static final String TREE_02 = "tree02";
	
	public static final String TREE_AUTUMN_01 = "tree_autumn_01";
	public static final String TREE_AUTUMN_02 = "tree_autumn_02";
	public static final String TREE_AUTUMN_03 = "tree_autumn_03";
	public static final String TREE_AUTUMN_04 = "tree_autumn_04";
	public static final String TREE_AUTUMN_05 = "tree_autumn_05";
	public static final String TREE_AUTUMN_06 = "tree_autumn_06";
	public static final String TREE_AUTUMN_07 = "tree_autumn_07";
	public static final String TREE_AUTUMN_08 = "tree_autumn_08";
	public static final String TREE_AUTUMN_09 = "tree_autumn_09";
	public static final String TREE_AUTUMN_10 = "tree_autumn_10";
	public static final String TREE_AUTUMN_11 = "tree_autumn_11";
	public static final String TREE_AUTUMN_12 = "tree_autumn_12";
	public static final String[] trees_autumn = new String[]{TREE_AUTUMN_01, TREE_AUTUMN_02, TREE_AUTUMN_03, TREE_AUTUMN_04, TREE_AUTUMN_05, TREE_AUTUMN_06, TREE_AUTUMN_07, TREE_AUTUMN_08, TREE_AUTUMN_09, TREE_AUTUMN_10, TREE_AUTUMN_11, TREE_AUTUMN_12};
	/**
	 * The winter list reuses TREE_02, and the season lists hold resource names for the decor type.
	 */
	public static final String[] trees_winter = new String[]{TREE_02};
	
	public static final String TREE_SUMMER_01 = "tree_summer_01";
	public static final String TREE_SUMMER_02 = "tree_summer_02";
	public static final String TREE_SUMMER_03 = "tree_summer_03";
	public static final String TREE_SUMMER_04 = "tree_summer_04";
	public static final String[] trees_summer = new String[]{TREE_SUMMER_01, TREE_SUMMER_02, TREE_SUMMER_03, TREE_SUMMER_04};
	
	private Context context;
	
	private Bitmap bmSprite;

	private float sizeWidth;
	private float sizeHeight;
	
	private float scale = 1.0f;
	private float origdx = 0.0f, origdy = 0.0f;
    private float dx = 0.0f, dy = 0.0f;
    private float w = 0.0f;
	private float h = 0.0f;
    private String decorType = TREE_01;
    private float angle = 0.0f;
    private float signScale = 1.0f;
	
	public Decor(Context currContext, String decorType, float dx, float dy, float angle, float signScale){
		
    	context = currContext;
    	this.decorType = decorType;
    	this.angle = angle;
    	this.signScale = signScale;
    	loadDecor(decorType, dx, dy, angle, signScale);
	}
	
	/**
	 * Decodes only when no bitmap is held, so callers must release the old one first, as the
	 * String overload does.
	 */
	private void loadDecor(int id) {
		
		if(((bmSprite==null))&&(id>=0)) bmSprite = BitmapFactory.decodeResource(context.getResources(), 
				id);
	}
	
	private void loadDecor(String decorType, float dx, float dy, float angle, float signScale) {

		// The previous bitmap is recycled before loading, so repeated setDecorType calls do not
		// keep old pixel data alive.
		if(bmSprite!=null)
		{
			if (!bmSprite.isRecycled()) bmSprite.recycle();
			bmSprite = null;
		}
		
		loadDecor(context.getResources().getIdentifier(decorType, "drawable", context.getPackageName()));
    	
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	w = display.getWidth();
		h = display.getWidth();

		origdx = dx;
		origdy = dy;
		// The fractions are kept in origdx and origdy so setDecorType can recompute pixels. For
		// example, dx 0.25 on a 1080-pixel-wide screen gives 270.
		this.dx = origdx*w;
		this.dy = origdy*h;
    	
    	// The sprite is scaled so its width becomes signScale times the screen width. A 200-pixel
    	// bitmap with signScale 0.1 on a 1080-pixel screen gives targetWidth 108 and scale 0.54.
    	// The resource must exist, because bmSprite is used here without a null check.
    	int targetWidth = (int)(w*signScale);
    	
    	scale = targetWidth*1.0f/(bmSprite.getWidth());
    	// Half the scaled size, with the integer halving done first: 200/2*0.54 gives 54.
    	sizeWidth = bmSprite.getWidth()/2*scale;
    	sizeHeight = bmSprite.getHeight()/2*scale;
	}
	
	public void freeResources()
	{
		if (bmSprite != null)
		{ 
			bmSprite.recycle(); 
			bmSprite = null; 
		}
	}
	
	public void drawDecor(Canvas canvas)
	{
		if (bmSprite == null) return;
        
		// The order matters. Rotating about the bitmap center, then shifting that center to the
		// origin, then scaling and then translating makes (dx, dy) the point where the sprite's
		// center lands.
		Matrix m = new Matrix();
        
		m.preRotate(angle, bmSprite.getWidth()/2, bmSprite.getHeight()/2);
		m.postTranslate(-bmSprite.getWidth()/2, -bmSprite.getHeight()/2);
		m.postScale(scale, scale);
		m.postTranslate(dx, dy);
		
        if(bmSprite!=null) canvas.drawBitmap(bmSprite, m, null);
	}

	public String getDecorType() {
		
		return decorType;
	}

	/**
	 * Keeps the stored angle, signScale and fractional position, and reloads only the bitmap and
	 * the sizes derived from it.
	 */
	public void setDecorType(String decorType) {
		
		this.decorType = decorType;
		loadDecor(decorType, origdx, origdy, angle, signScale);
	}
}
