/*
 * Draws one guard sprite chosen from sixteen loaded bitmaps, sized to a fifth of the display width
 * and centred on a point given as fractions of that width. The constructor loads the bitmaps
 * before it reads sprite 0 to get the scale, and drawTrafficGuard uses the type as the index of
 * the bitmap. freeResources recycles each loaded bitmap and clears its slot.
 */
package world.easysolution.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class TrafficGuard {

    private Bitmap bmSpriteGuard[] = new Bitmap[16];
    private Context context;
    private float sizeWidth;
    private float sizeHeight;
    private float scale = 1;
    private float dx = 0, dy = 0;
    private float w = 0, h = 0;
    private int trafficGuardType = 0;

    public List<TrafficGuardChange> changes = new ArrayList<TrafficGuardChange>();
    public boolean changeAfterAllPriorityCarsRunAways = false;

    public TrafficGuard(Context context, int trafficType, float dx, float dy, List<TrafficGuardChange> changes){
        this.context = context;
        setTrafficGuardType(trafficType);
        this.changes = changes;
        loadTrafficGuard();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.w = display.getWidth(); // to calculate scale of guard relatively the size of screen
        this.h = display.getWidth(); // to calculate scale of guard relatively the size of screen
        this.dx = dx * this.w;
        this.dy = dy * this.h;
        final int guardSize = (int)(w * 0.2f); // 20% of width of screen
        // Example: a 1000-pixel display and a 400-pixel-high sprite 0 give guardSize 200 and scale
        // 0.5; sprite 0 sets the scale for every type.
        scale = guardSize * 1.0f / bmSpriteGuard[0].getHeight();
        // Half sizes use integer division, so a 101-pixel width gives 50.
        sizeWidth = bmSpriteGuard[0].getWidth() / 2;
        sizeHeight = bmSpriteGuard[0].getHeight() / 2;

    }

    private void loadTrafficGuard(){

        for (int i = 0; i < 16; i++) {
            // Slots that are already filled are kept, so only empty slots get decoded.
            if (bmSpriteGuard[i] == null) {
                int identifier = context.getResources().getIdentifier(
                        "guard" + i, "drawable",
                        context.getPackageName());
                bmSpriteGuard[i] = BitmapFactory.decodeResource(context.getResources(), identifier);
            }
        }

    }

    public void freeResources(){
        for (int i = 0; i < 16; i++ ){
            if (bmSpriteGuard[i] != null){
                bmSpriteGuard[i].recycle();
                bmSpriteGuard[i] = null;
            }
        }

    }

    public void drawTrafficGuard(Canvas canvas){

        Matrix mt = new Matrix();
        mt.preScale(scale, scale);
        // With preScale followed by preTranslate, the bitmap is translated first and then scaled,
        // so its centre (sizeWidth, sizeHeight) lands at (dx, dy).
        mt.preTranslate(dx * (1.0f/scale) - sizeWidth, dy * (1.0f/scale) - sizeHeight);
        canvas.drawBitmap(bmSpriteGuard[getTrafficGuardType()], mt, null);
    }

    public int getTrafficGuardType() {
        return trafficGuardType;
    }

    public void setTrafficGuardType(int trafficGuardType) {
        this.trafficGuardType = trafficGuardType;
    }
}
