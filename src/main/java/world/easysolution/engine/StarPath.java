/*
 * Builds one star outline from number pairs in an asset file, scaled to the display width, and
 * draws copies of it at four positions. The constructor sets the order: fillCurvePoints fills
 * aPoints, smoothCurve turns them into the shared ptCurve, and then the yellow paint is set.
 * drawStarPath passes each StarPositions entry to drawStarAtPoint, which translates a copy of
 * ptCurve.
 */
package world.easysolution.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import world.easysolution.engine.utils.Utils;

public class StarPath {

    /**
     * Points in screen units, filled once; smoothCurve reads index 0, so this list must not be
     * empty.
     */
    private List<PointF> aPoints = new ArrayList<PointF>();
    private Path ptCurve = new Path();
    private Context context;

    public Paint paint;

    public StarPath(Context context) {
        this.context = context;
        fillCurvePoints();
        smoothCurve();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(255, 255, 0));
    }

    public void fillCurvePoints(){

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float fMaxX = display.getWidth();
        // Both axes scale by the width, so the shape keeps its proportions; a 1000-pixel-wide
        // display gives 20 per unit.
        float scaleX = fMaxX * 0.02f;
        float scaleY = fMaxX * 0.02f;
        String s = Utils.readTextFromAssetsFile(context, "pathes/star.txt");
        String[] separatedData = s.split(" ");
        // The asset holds x y pairs split by single spaces; an odd count makes separatedData[i +
        // 1] go out of bounds.
        for (int i = 0; i < separatedData.length; i = i + 2) {
            float x = Float.parseFloat(separatedData[i]);
            float y = Float.parseFloat(separatedData[i + 1]);
            // Example: a read x of -153 becomes 0, and -85 becomes 1, before scaling.
            x = (x + 153) / 68.0f;
            y = (y + 245) / 68.0f;
            aPoints.add( new PointF(x * scaleX, y * scaleY ) );
        }
    }

    public void smoothCurve() {
        int i;
        // Assume that we have already created the set of points
        // aPoints

        // Create the new path
        float tx0, ty0;      // temp X, Y
        float cx0, cy0;      // temp stored anchor point

        PointF p1 = aPoints.get(0);
        PointF p2;
        ptCurve.moveTo(p1.x, p1.y);


        // Each segment uses the current point as control and the midpoint to the next point as
        // end, so (0,0),(4,2),(8,0) gives a path ending at (6,1), not at the last point.
        for (i = 0; i < aPoints.size() - 1; i++) {
            p1 = aPoints.get(i);
            p2 = aPoints.get(i + 1);
            tx0 = (p1.x + p2.x) / 2.0f;
            cx0 = p1.x;
            ty0 = (p1.y + p2.y) / 2.0f;
            cy0 = p1.y;
            ptCurve.quadTo(cx0, cy0, tx0, ty0);
        }

    }

    private void drawStarAtPoint(Canvas canvas, Matrix m, StarPoint position, float scale){

        canvas.save();
        canvas.setMatrix(m);
        Matrix ms = new Matrix();
        // The path is moved to the centre of the position rectangle divided by 0.27; a centre x of
        // 27 gives 100.
        ms.preTranslate( ( position.x + position.w / 2.0f ) / 0.27f, (position.y + position.h / 2.0f ) / 0.27f);
        // A copy is transformed so ptCurve stays untranslated for the next star.
        Path localCurve = new Path(ptCurve);
        localCurve.transform(ms);
        canvas.drawPath( localCurve, paint );
        canvas.restore();

    }

    public void drawStarPath(Canvas canvas, Matrix m, StarPositions positions, float scale){

        drawStarAtPoint(canvas, m, positions.leftBack, scale);
        drawStarAtPoint(canvas, m, positions.leftForward, scale);
        drawStarAtPoint(canvas, m, positions.rightBack, scale);
        drawStarAtPoint(canvas, m, positions.rightForward, scale);
    }

}
