/*
 * Rotates the whole canvas before handing it to the standard ImageView drawing, so the image, its
 * scaling and its padding all turn together about the view's middle.
 */
package world.easysolution.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned by the given angle about the view's centre.
 */
public class RotationImageView extends ImageView {

    private int angle = 0;

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The angle is in degrees, and invalidate schedules a redraw so the new angle shows without
     * any other call.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore pair keeps the rotation from leaking into anything drawn on this
        // canvas after the image.
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
