/*
 * Turns a named asset file of points into a smoothed Android Path that drives a vehicle's movement
 * and can be drawn as an overlay. The constructor reads the text file for the given type, parses
 * its optional parameter lines and one line of coordinate pairs in a 0..600 space, scales the
 * points to the display and optionally mirrors them. It then joins the points with quadratic
 * curves into ptCurve, wraps it in a PathMeasure and divides its length into a number of animation
 * steps. changeAnimSpeed later re-derives that step count and the per-step distance from a 0..1
 * speed. The points list, curve, measure and step fields are shared state built once, in that
 * order, by the constructor.
 */
package world.easysolution.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import world.easysolution.engine.utils.Utils;

/**
 * One instance holds one screen-scaled path plus its measure and step length; the PATH_TYPE_*
 * values name the asset files "pathes/<value>.path.txt" that can be loaded.
 */
public class CarPath {


    /**
     * Bounds for the step count set by changeAnimSpeed: fewer steps over the same length means
     * longer steps, so 30 is the fastest setting and 120 the slowest.
     */
    public static final int MIN_ANIMATION_STEP = 30;
    public static final int MAX_ANIMATION_STEP = 120;

    /**
     * Each value, not the constant's name, is what is inserted into the asset file name, so
     * renaming a value requires renaming the matching file.
     */
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_RIGHT = "from_bottom_turn_right";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_RIGHT2 = "from_bottom_turn_right2";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_LEFT = "from_bottom_turn_left";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_LEFT2 = "from_bottom_turn_left2";
    public static final String PATH_TYPE_FROM_BOTTOM2_TURN_LEFT = "from_bottom2_turn_left";
    public static final String PATH_TYPE_FROM_BOTTOM2_TURN_RIGHT = "from_bottom2_turn_right";
    public static final String PATH_TYPE_FROM_BOTTOM2_TURN_RIGHT2 = "from_bottom2_turn_right2";

    public static final String PATH_TYPE_FROM_BOTTOM_FORWARD = "from_bottom_forward";
    public static final String PATH_TYPE_FROM_BOTTOM_FORWARD_SLOWLY = "from_bottom_forward_slowly";
    public static final String PATH_TYPE_FROM_BOTTOM_FORWARD_FASTER = "from_bottom_forward_faster";
    public static final String PATH_TYPE_FROM_BOTTOM_FORWARD_PARKING = "from_bottom_forward_parking";
    public static final String PATH_TYPE_FROM_BOTTOM2_FORWARD = "from_bottom2_forward";
    public static final String PATH_TYPE_FROM_LEFT_FORWARD = "from_left_forward";
    public static final String PATH_TYPE_FROM_LEFT2_FORWARD = "from_left2_forward";
    public static final String PATH_TYPE_FROM_LEFT2_TURN_LEFT = "from_left2_turn_left";
    public static final String PATH_TYPE_FROM_LEFT_TURN_LEFT = "from_left_turn_left";
    public static final String PATH_TYPE_FROM_LEFT_TURN_LEFT_PARKING = "from_left_turn_left_parking";
    public static final String PATH_TYPE_FROM_LEFT_TURN_LEFT2 = "from_left_turn_left2";

    public static final String PATH_TYPE_FROM_RIGHT_FORWARD = "from_right_forward";
    public static final String PATH_TYPE_FROM_RIGHT2_FORWARD = "from_right2_forward";

    public static final String PATH_TYPE_FROM_TOP2_FORWARD = "from_top2_forward";

    public static final String PATH_TYPE_TRAM2_FROM_TOP_FORWARD = "tram2_from_top_forward";

    public static final String PATH_TYPE_FROM_TOP2_TURN_RIGHT = "from_top2_turn_right";
    public static final String PATH_TYPE_FROM_TOP_FORWARD = "from_top_forward";
    public static final String PATH_TYPE_FROM_TOP_FORWARD_PARKING = "from_top_forward_parking";

    public static final String PATH_TYPE_FROM_TOP_TURN_LEFT = "from_top_turn_left";
    public static final String PATH_TYPE_FROM_TOP_TURN_LEFT2 = "from_top_turn_left2";

    public static final String PATH_TYPE_FROM_TOP_TURN_RIGHT = "from_top_turn_right";
    public static final String PATH_TYPE_FROM_TOP_TURN_RIGHT2 = "from_top_turn_right2";
    public static final String PATH_TYPE_FROM_TOP_FORWARD_RAZVOROT = "from_top_forward_razvorot";
    public static final String PATH_TYPE_FROM_TOP_TURN_LEFT_TRAFFIC_GUARD = "from_top_turn_left_traffic_guard";
    public static final String PATH_TYPE_FROM_LEFT_TURN_RIGHT = "from_left_turn_right";

    public static final String PATH_TYPE_FROM_LEFT_TURN_RIGHT_PARKING = "from_left_turn_right_parking";
    public static final String PATH_TYPE_FROM_RIGHT_TURN_RIGHT = "from_right_turn_right";
    public static final String PATH_TYPE_FROM_RIGHT_TURN_LEFT = "from_right_turn_left";
    public static final String PATH_TYPE_FROM_RIGHT2_TURN_LEFT = "from_right2_turn_left";
    public static final String PATH_TYPE_FROM_RIGHT_TURN_LEFT_TRAFFIC_GUARD = "from_right_turn_left_traffic_guard";
    public static final String PATH_TYPE_FROM_TOP_TURN_RIGHT_Y = "from_top_turn_right_y";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_RIGHT0 = "from_bottom_turn_right0";
    public static final String PATH_TYPE_FROM_TOP_TURN_LEFT_Y = "from_top_turn_left_y";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_LEFT_Y = "from_bottom_turn_left_y";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_RIGHT_Y = "from_bottom_turn_right_y";
    public static final String PATH_TYPE_FROM_RIGHT_TURN_LEFT_Y = "from_right_turn_left_y";
    public static final String PATH_TYPE_FROM_BOTTOM_TURN_LEFT_TRAFFIC_GUARD = "from_bottom_turn_left_traffic_guard";
    public static final String PATH_TYPE_FROM_LEFT_TURN_LEFT_TRAFFIC_GUARD = "from_left_turn_left_traffic_guard";

    public static final String PATH_TYPE_PEDIASTRIAN_FROM_BOTTOM = "pediastrian_from_bottom";

    public static final String PATH_TYPE_TRAIN_FROM_LEFT_FORWARD = "train_from_left_forward";
    public static final String PATH_TYPE_TRAIN2_FROM_LEFT_FORWARD = "train2_from_left_forward";

    public static final String PATH_TYPE_TRAM_FROM_TOP_FORWARD = "tram_from_top_forward";

    /**
     * The asset loaded here is "pathes/path_tram_top_turn_right.path.txt", whose wording differs
     * from the constant's name.
     */
    public static final String PATH_TYPE_TRAM_FROM_TOP_TURN_RIGHT = "path_tram_top_turn_right";
    public static final String PATH_TYPE_TRAM_FROM_RIGHT_FORWARD = "tram_from_right_forward";

    public static final String PATH_TYPE_TRAM_FROM_RIGHT_FORWARD2 = "tram_from_right_forward2";
    public static final String PATH_TYPE_TRAM_FROM_RIGHT_TURN_RIGHT = "tram_path_from_right_turn_right";

    public static final String PATH_TYPE_TRAM_FROM_BOTTOM2_TURN_LEFT = "tram_from_bottom2_turn_left";

    public static final String PATH_TYPE_TRAM_FROM_LEFT_FORWARD = "tram_from_left_forward";

    public static final String PATH_TYPE_TRAM_FROM_BOTTOM_FORWARD = "tram_from_bottom_forward";
    public static final String PATH_TYPE_TRAM_FROM_BOTTOM_TURN_LEFT = "path_tram_bottom_turn_left";
    public static final String PATH_TYPE_TRAM_CROSS = "path_tram_cross";
    public static final String PATH_TYPE_BUS_PRIORITY = "path_bus_priority";
    public static final String PATH_TYPE_VUEZD2_BOTTOM_FORWARD = "path_vuezd2_bottom_forward";
    public static final String PATH_TYPE_VUEZD2_BOTTOM_LEFT = "path_vuezd2_bottom_left";
    public static final String PATH_TYPE_VUEZD2_BOTTOM_LEFT_RETURN = "path_vuezd2_bottom_left_return";
    public static final String PATH_TYPE_VUEZD2_TOP_FORWARD = "path_vuezd2_top_forward";
    public static final String PATH_TYPE_VUEZD2_RIGHT_FORWARD = "path_vuezd2_right_forward";
    public static final String PATH_TYPE_VUEZD2_LEFT_FORWARD = "path_vuezd2_left_forward";
    public static final String PATH_TYPE_VUEZD2_RIGHT_RIGHT = "path_vuezd2_top_right";
    public static final String PATH_TYPE_VUEZD2_LEFT_LEFT = "path_vuezd2_left_left";
    public static final String PATH_TYPE_VUEZD_FROM_BOTTOM_TURN_RIGHT = "vuezd_from_bottom_turn_right";
    public static final String PATH_TYPE_VUEZD_FROM_RIGHT_TURN_RIGHT = "vuezd_from_right_turn_right";
    public static final String PATH_TYPE_VUEZD_FROM_BOTTOM2_FORWARD = "vuezd_from_bottom2_forward";
    public static final String PATH_TYPE_SYZHENIE = "path_syzhenie";
    public static final String PATH_TYPE_VUEZD4_FROM_BOTTOM2_FORWARD = "vuezd4_from_bottom2_forward";
    public static final String PATH_TYPE_VUEZD4_FROM_RIGHT_TURN_RIGHT = "vuezd4_from_right_turn_right";
    public static final String PATH_TYPE_VUEZD7_BOTTOM_FORWARD = "path_vuezd7_bottom_forward";
    public static final String PATH_TYPE_VUEZD7_BOTTOM_LEFT_RIGHT = "path_vuezd7_bottom_left_right";
    public static final String PATH_TYPE_VUEZD7_RIGHT_RIGHT = "path_vuezd7_right_right";
    public static final String PATH_TYPE_VUEZD7_RIGHT_LEFT = "path_vuezd7_right_left";
    public static final String PATH_TYPE_BUS_PRIORITY_TRAIN_FROM_LEFT_FORWARD = "bus_priority_train_from_left_forward";
    public static final String PATH_TYPE_BUS_PRIORITY_TRAIN_FROM_RIGHT_FORWARD = "bus_priority_train_from_right_forward";
    public static final String PATH_TYPE_BUS_PRIORITY_TRAIN_FROM_RIGHT_FORWARD_SLOWER = "bus_priority_train_from_right_forward_slower";
    public static final String PATH_TYPE_BUS_PRIORITY_TRAIN_LONG_FROM_LEFT_FORWARD = "bus_priority_train_long_from_left_forward";
    public static final String PATH_TYPE_BUS_PRIORITY_TRAIN_LONG_FROM_LEFT_FORWARD_SLOWER = "bus_priority_train_long_from_left_forward_slower";
    public static final String PATH_TYPE_ROAD2_1 = "path_road2_1";
    public static final String PATH_TYPE_ROAD2_2 = "path_road2_2";
    public static final String PATH_TYPE_ROAD2_3 = "path_road2_3";
    public static final String PATH_TYPE_BEND1 = "bend1";
    public static final String PATH_TYPE_BEND2 = "bend2";
    public static final String PATH_TYPE_BEND3 = "bend3";
    public static final String PATH_TYPE_CIRCLE1 = "path_circle";
    public static final String PATH_TYPE_CIRCLE2 = "path_circle2";
    public static final String PATH_TYPE_CIRCLE2_1 = "path_circle2_1";
    public static final String PATH_TYPE_CIRCLE2_2 = "path_circle2_2";
    public static final String PATH_TYPE_CIRCLE2_3 = "path_circle2_3";
    /**
     * Loads "pathes/path_plain_curve.path.txt"; the constant name and the file name do not match,
     * so search by value when looking for the asset.
     */
    public static final String PATH_TYPE_HELICOPTER = "path_plain_curve";
    public static final String PATH_TYPE_HELICOPTER2 = "path_plain_curve2";
    public static final String PATH_TYPE_CAR_EVACUATOR = "car_evacuator";
    public static final String PATH_TYPE_CAR_CRASH = "car_crash";
    public static final String PATH_TYPE_TRAM_CENTER_FROM_RIGHT_FORWARD = "tram_center_from_right_forward";
    public static final String PATH_TYPE_TRAM_FROM_BOTTOM_CENTER_TURN_LEFT = "tram_from_bottom_center_turn_left";
    public static final String PATH_TYPE_VUEZD11_TOP_LEFT = "path_vuezd11_top_left";
    public static final String PATH_TYPE_VUEZD11_LEFT_RIGHT = "path_vuezd11_left_right";
    public static final String PATH_TYPE_REPAIR_ROAD_BOTTOM = "repair_road_bottom";
    public static final String PATH_TYPE_REPAIR_ROAD_TOP = "repair_road_top";
    public static final String PATH_TYPE_REPAIR_ROAD_TRACKTOR = "repair_road_tracktor";
    public static final String PATH_TYPE_TRAM_T_FROM_BOTTOM_FORWARD = "tram_t_from_bottom_forward";
    public static final String PATH_TYPE_PEDIASTRIAN_FROM_RIGHT_FORWARD = "pediastrian_from_right_forward";
    public static final String PATH_TYPE_MAIN_ROAD_STOP_3 = "path_main_road_stop_3";
    public static final String PATH_TYPE_MAIN_ROAD_STOP_2 = "path_main_road_stop_2";
    public static final String PATH_TYPE_MAIN_ROAD_STOP_1 = "path_main_road_stop_1";
    public static final String PATH_TYPE_T_BOTTOM_4X2_RIGHT_LEFT3 = "path_t_bottom4x2_right_left3";
    public static final String PATH_TYPE_T_BOTTOM_4X2_RIGHT_LEFT2 = "path_t_bottom4x2_right_left2";
    public static final String PATH_TYPE_T_BOTTOM_4X2_RIGHT_LEFT1 = "path_t_bottom4x2_right_left1";
    public static final String PATH_TYPE_PEDIASTRIAN_FROM_LEFT_FORWARD = "pediastrian_from_left_forward";
    public static final String PATH_TYPE_VUEZD5_LEFT_LEFT = "vuezd5_left_left";
    public static final String PATH_TYPE_VUEZD5_BOTTOM_LEFT = "path_vuezd5_bottom_left";
    public static final String PATH_TYPE_VUEZD6_REVERSE_BOTTOM_RIGHT = "path_vuezd6_reverse_bottom_right";
    public static final String PATH_TYPE_VUEZD6_FROM_LEFT_FORWARD = "vuezd6_from_left_forward";
    public static final String PATH_TYPE_RAZVOROT = "path_razvorot";
    public static final String PATH_TYPE_RAZVOROT2 = "path_razvorot2";

    public static final String PATH_TYPE_ROUNDABOUT_BOTTOM_RIGHT = "roundabout_1";
    public static final String PATH_TYPE_ROUNDABOUT_LEFT_FORWARD = "roundabout_2";
    public static final String PATH_TYPE_VUEZD_4_FROM_BOTTOM_TURN_RIGHT = "vuezd_4_from_bottom_turn_right";
    public static final String PATH_TYPE_BRIDGE_OBEZD = "path_bridge_obezd";
    public static final String PATH_TYPE_TRAIN_ANGLE = "crossing_train_angle";
    public static final String PATH_TYPE_TRAIN_CAR_ANGLE = "crossing_train_car_angle";
    public static final String PATH_TYPE_TRAIN_CAR_TURN_RIGHT = "crossing_train_car_turn_right";
    public static final String PATH_TYPE_BOAT = "crossing_bridge_path";
    public static final String PATH_TYPE_T_BEND_RIGHT_FORWARD = "crossing_t_bend_path_right_forward";
    public static final String PATH_TYPE_T_BEND_LEFT_RIGHT = "crossing_t_bend_path_left_right";
    public static final String PATH_TYPE_T_BEND_RIGHT_LEFT = "crossing_t_bend_path_right_left";
    public static final String PATH_TYPE_T_BEND_BOTTOM_LEFT = "crossing_t_bend_path_bottom_left";
    public static final String PATH_TYPE_T_BEND_BOTTOM_RIGHT = "crossing_t_bend_path_bottom_right";
    public static final String PATH_TYPE_T_BEND_LEFT_FORWARD = "crossing_t_bend_path_left_forward";
    public static final String PATH_TYPE_TRAIN_ANGLE2 = "crossing_train_angle2";
    public static final String PATH_TYPE_FROM_LEFT_FORWARD_GROUP = "path_left_forward_group";
    public static final String PATH_TYPE_LEFT_ROTATE_LEFT = "path_left_rotate_left";
    public static final String PATH_TYPE_DPS_FROM_BOTTOM2_TURN_LEFT = "dps_from_bottom2_turn_left";
    public static final String PATH_TYPE_DPS_FROM_LEFT2_FORWARD = "dps_from_left2_forward";
    public static final String PATH_TYPE_DPS_FROM_LEFT_FORWARD = "dps_from_left_forward";
    public static final String PATH_TYPE_DPS_FROM_RIGHT_FORWARD = "dps_from_right_forward";
    public static final String PATH_TYPE_DPS_FROM_TOP_FORWARD = "dps_from_top_forward";
    public static final String PATH_TYPE_VUEZD12_TOP_LEFT = "path_vuezd12_top_left";
    public static final String PATH_TYPE_VUEZD12_LEFT_RIGHT = "path_vuezd12_left_right";
    public static final String PATH_TYPE_VUEZD14_BOTTOM_TOP = "path_vuezd14_bottom_top";
    public static final String PATH_TYPE_VUEZD14_TOP_BOTTOM = "path_vuezd14_top_bottom";

    public static final String PATH_TYPE_ROAD4_1 = "path_road4_1";
    public static final String PATH_TYPE_ROAD4_2 = "path_road4_2";
    public static final String PATH_TYPE_ROAD4_3 = "path_road4_3";

    public static final String PATH_TYPE_SYZHENIE2_KATOK2 = "path_syzhenie2_katok2";

    public static final String PATH_TYPE_HELICOPTER4 = "helicopter4";
    public static final String PATH_TYPE_HELICOPTER5 = "helicopter5";
    public static final String PATH_TYPE_HELICOPTER6 = "helicopter6";

    public static final String PATH_TYPE_ALL_TURN_RIGHT_WITH_GUARD_DPS1 = "all_turn_right_with_guard_dps1";
    public static final String PATH_TYPE_ALL_TURN_RIGHT_WITH_GUARD_DPS2 = "all_turn_right_with_guard_dps2";
    public static final String PATH_TYPE_SYZHENIE_FROM_BOTTOM_FORWARD = "syzhenie_from_bottom_forward";
    public static final String PATH_TYPE_PARKING_TOP_RIGHT = "parking_top_right";
    public static final String PATH_TYPE_PARKING_BOTTOM_LEFT = "parking_bottom_left";
    public static final String PATH_TYPE_SYZHENIE2_BOTTOM_FORWARD = "path_syzhenie2_bottom_forward";
    public static final String PATH_TYPE_SYZHENIE2_BOTTOM2_FORWARD = "path_syzhenie2_bottom2_forward";

    public static final String PATH_TYPE_RAZEZD_BOTTOM_FORWARD = "path_razezd_bottom_forward";
    public static final String PATH_TYPE_RAZEZD_RIGHT_RIGHT = "path_razezd_right_right";
    public static final String PATH_TYPE_TRAM_LEFT_BOTTOM_NEW1 = "tram_left_bottom_new1";
    public static final String PATH_TYPE_TRAM_LEFT_BOTTOM_NEW2 = "tram_left_bottom_new2";
    public static final String PATH_TYPE_TRAM_LEFT_BOTTOM_NEW3 = "tram_left_bottom_new3";

    public static final String PATH_TYPE_CENTER_FROM_RIGHT_FORWARD = "center_from_right_forward";
    public static final String PATH_TYPE_PARKING3_TOP_LEFT = "path_parking3_top_left";
    public static final String PATH_TYPE_PARKING3_RIGHT_LEFT = "path_parking3_right_left";
    public static final String PATH_TYPE_SYZHENIE2_RIGHT_LEFT = "path_syzhenie2_right_left";
    public static final String PATH_TYPE_SYZHENIE2_LEFT_RIGHT = "path_syzhenie2_left_right";
    public static final String PATH_TYPE_SYZHENIE2_KATOK = "path_syzhenie2_katok";
    public static final String PATH_TYPE_CENTER_FROM_TOP_TURN_LEFT = "center_from_top_turn_left";
    public static final String PATH_TYPE_CENTER_FROM_BOTTOM_TURN_LEFT = "center_from_bottom_turn_left";


    public static final String PATH_TYPE_VUEZD15_PATH1 = "vuezd15_repair_path1";
    public static final String PATH_TYPE_VUEZD15_PATH3 = "vuezd15_repair_path3";
    public static final String PATH_TYPE_VUEZD15_PATH2 = "vuezd15_repair_path2";
    public static final String PATH_TYPE_TRAM_T_Y_LEFT_RIGHT1 = "tram_t_y_left_right1";
    public static final String PATH_TYPE_TRAM_T_Y_LEFT_RIGHT2 = "tram_t_y_left_right2";
    public static final String PATH_TYPE_TRAM_T_Y_LEFT_RIGHT3 = "tram_t_y_left_right3";
    public static final String PATH_TYPE_TRAM_T_Y_LEFT_RIGHT4 = "tram_t_y_left_right4";


    public static final String PATH_TYPE_T_BOTTOM4x2_3_PATH1 = "t_bottom4x2_3_path1";
    public static final String PATH_TYPE_T_BOTTOM4x2_3_PATH2 = "t_bottom4x2_3_path2";
    public static final String PATH_TYPE_T_BOTTOM4x2_3_PATH3 = "t_bottom4x2_3_path3";
    public static final String PATH_TYPE_T_BOTTOM4x2_3_PATH4 = "t_bottom4x2_3_path4";

    public static final String PATH_TYPE_CIRCLE4_1 = "path_circle4_1";
    public static final String PATH_TYPE_CIRCLE4_2 = "path_circle4_2";

    public static final String PATH_TYPE_TO_MAIN_THREAD = "path_to_main_thread";
    public static final String PATH_TYPE_TO_MAIN_THREAD2 = "path_to_main_thread2";
    public static final String PATH_TYPE_TO_MAIN_THREAD3 = "path_to_main_thread3";

    public static final String PATH_TYPE_HELICOPTER3 = "helicopter3";

    /**
     * Base step count shared by all instances; the constructor multiplies it by the file's
     * maxStepMultiplier, so with the default multiplier a path gets 60 steps.
     */
    private static int iMaxAnimationStep = 60;

    /**
     * Replaced by the constructor argument, so this default only matters if code reads the field
     * before the constructor body runs.
     */
    private String pathType = PATH_TYPE_FROM_BOTTOM_TURN_RIGHT;
    /**
     * Control points already converted to screen pixels; filled by fillCurvePointsFromFile and
     * read by smoothCurve, mirrorPathY and drawCarPath.
     */
    private List<PointF> aPoints = new ArrayList<>();
    private Path ptCurve = new Path();

    /**
     * Current number of steps the path is split into; set from the multiplier at construction and
     * overwritten by changeAnimSpeed.
     */
    private int currMaxAnimationStep = iMaxAnimationStep;
    /**
     * Set only by a "maxStepMultiplier=" line in the path file and read once in the constructor;
     * changeAnimSpeed does not use it.
     */
    private float maxStepMultiplier = 1f;
    /**
     * Pixel distance covered per animation step, always path length divided by
     * currMaxAnimationStep and recomputed whenever that count changes.
     */
    private float fSegmentLen;
    /**
     * Built once over ptCurve after smoothing; points added to ptCurve later would not be
     * reflected in its length.
     */
    private PathMeasure pm;
    private Context context;

    /**
     * Public so callers can restyle the overlay stroke; drawCarPath uses it for both the curve and
     * the point markers.
     */
    public Paint paint;

    /**
     * Returns the per-step distance; for a 900 px path with 60 steps this is 15 px.
     */
    public float getSegmentLen() {
        return fSegmentLen;
    }

    public int getMaxAnimationStep() {
        return currMaxAnimationStep;
    }

    public PathMeasure getPathMeasure() {
        return pm;
    }

    /**
     * The order matters: points must exist before smoothCurve, the curve must be complete before
     * PathMeasure measures it, and the file must be parsed before maxStepMultiplier is read.
     */
    public CarPath(Context context, String pathType) {
        this.context = context;
        this.pathType = pathType;
        fillCurvePointsFromFile(pathType);
        smoothCurve();

        pm = new PathMeasure(ptCurve, false);
        // The cast truncates; with multiplier 1.5 the count is 90, and with 1.25 it is 75.
        currMaxAnimationStep = (int) (iMaxAnimationStep * maxStepMultiplier);
        // Example: a 900 px curve split into 90 steps gives a segment length of 10 px.
        fSegmentLen = pm.getLength() / currMaxAnimationStep;

        // Default overlay style used by drawCarPath: anti-aliased blue outline 3 px wide, no fill.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(0, 148, 255));
    }

    /**
     * Public and appending: calling it again after construction adds more points to aPoints
     * without rebuilding ptCurve, pm or the step length.
     */
    public void fillCurvePointsFromFile(String type) {
        // The display's pixel size is the scale that maps the file's 0..600 coordinates to screen
        // pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float fWidth = display.getWidth();
        float fHeight = display.getWidth();

        boolean isReverseOrder = false;
        float dx = 0f;
        float dy = 0f;
        boolean mirrorY = false;

        // The type string is inserted directly into the asset path, so it must match a file name
        // under "pathes/" exactly.
        String pathTxt = Utils.readTextFromAssetsFile(context, "pathes/"+ type +".path.txt");
        // Each line is trimmed below, so a trailing carriage return from Windows line endings is
        // also removed.
        String[] pathLines = pathTxt.split("\n");
        for (int i = 0; i < pathLines.length; i++) {
            String pathLine = pathLines[i].trim();
            // Blank lines, including a trailing newline at the end of the file, are skipped and
            // never replace the coordinate line.
            if (pathLine.isEmpty()) continue;
            // Spaces are stripped only from this working copy so "dx = 5" is recognised;
            // coordinate lines are kept with their spaces from the raw line.
            pathLine = pathLine.replaceAll(" ", "");
            if (pathLine.startsWith("dx=")){
                // Offsets accumulate, so "dx=10" followed by "dx=-4" shifts every x by 6; they are
                // in the file's 0..600 units because they are added before scaling.
                dx += Float.parseFloat(pathLine.replace("dx=", ""));
            } else
            if (pathLine.startsWith("dy=")) {
                dy += Float.parseFloat(pathLine.replace("dy=", ""));
            } else
            if (pathLine.startsWith("reverseOrder=")) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text turns the flag off, and a later line overrides an earlier one.
                isReverseOrder = Boolean.parseBoolean(pathLine.replace("reverseOrder=", ""));
            } else
            if (pathLine.startsWith("mirrorY=")) {
                mirrorY = Boolean.parseBoolean(pathLine.replace("mirrorY=", ""));
            } else if (pathLine.startsWith("maxStepMultiplier=")) {
                // Stored in the field rather than a local because the constructor uses it after
                // this method returns to size the step count.
                maxStepMultiplier = Float.parseFloat(pathLine.replace("maxStepMultiplier=", ""));
            } else {
                // A later non-parameter line overwrites an earlier one, so only the last
                // coordinate line in the file is used.
                pathTxt = pathLines[i].trim(); // не пропарсили как параметр, запомнили для парсинга снизу
            }
        }

        // Coordinates must be separated by single spaces and come in x y pairs: doubled spaces
        // give empty tokens that Float.parseFloat rejects, and an odd count makes coords[i + 1]
        // run past the array end.
        String[] coords = pathTxt.split(" ");
        // Reverse order lets one file describe a route driven in the opposite direction; the
        // offset and scaling steps are identical in both branches.
        if (!isReverseOrder) {
            for (int i = 0; i < coords.length; i+=2){
                float x = Float.parseFloat(coords[i]);
                float y = Float.parseFloat(coords[i + 1]);
                // Offsets are applied in the file's space before scaling, so they scale along with
                // the points.
                x += dx;
                y += dy;
                // это координаты 0..600. Надо их преобразовать под реальный масштаб экрана
                x /= 600f; y /= 600f;
                // Example: x = 300 in file units on a display 1080 px wide becomes 300 / 600 *
                // 1080 = 540 px.
                x *= fWidth; y *= fHeight;
                aPoints.add(new PointF(x, y));
            }
        } else {
            // Starting at length - 2 walks the pairs from last to first: for tokens a b c d, the
            // point (c, d) is added first, then (a, b).
            for (int i = coords.length - 2; i>= 0; i-=2){
                float x = Float.parseFloat(coords[i]);
                float y = Float.parseFloat(coords[i + 1]);
                x += dx;
                y += dy;
                // это координаты 0..600. Надо их преобразовать под реальный масштаб экрана
                x /= 600f; y /= 600f;
                x *= fWidth; y *= fHeight;
                aPoints.add(new PointF(x, y));
            }
        }

        // Mirroring happens after scaling, so it works in pixels around the first point of the
        // final order.
        if (mirrorY) {
            mirrorPathY();
        }
    }

    /**
     * Reflects every x coordinate about the first point's x and leaves y untouched; the first
     * point stays fixed. Example: with the first point at x = 100, a point at x = 150 moves to x =
     * 50.
     */
    private void mirrorPathY() {
        // The first point is the reflection axis, so it needs at least one point; an empty list
        // throws here.
        PointF centrePoint = aPoints.get(0);
        for (int i = 1; i< aPoints.size(); i++) {
            PointF point = aPoints.get(i);
            point.x = centrePoint.x - (point.x - centrePoint.x);
        }
    }

    /**
     * Maps a speed in 0..1 linearly to a step count between MAX_ANIMATION_STEP and
     * MIN_ANIMATION_STEP, replacing the count the constructor derived from maxStepMultiplier.
     * Example: 0.5 gives 120 - (int)(90 * 0.5) = 75 steps.
     */
    public void changeAnimSpeed(float newSpeed) {
        // Values at or below 0.001 clamp to the slowest setting and values at or above 1 to the
        // fastest, so the count always stays within 30..120.
        if (newSpeed <= 0.001f)
            currMaxAnimationStep = MAX_ANIMATION_STEP; // медленно
        else if (newSpeed >= 1f)
            currMaxAnimationStep = MIN_ANIMATION_STEP; // быстро
        else currMaxAnimationStep = MAX_ANIMATION_STEP - (int)((MAX_ANIMATION_STEP - MIN_ANIMATION_STEP) * newSpeed);

        // The per-step distance must be recomputed together with the count, or callers would keep
        // stepping with the old distance.
        fSegmentLen = pm.getLength() / currMaxAnimationStep;
    }

    /**
     * Uses each point as a quadratic control point and runs the curve between midpoints of
     * neighbouring points, giving a smooth line that touches the first point but ends at the
     * midpoint of the last two points, not at the last point itself.
     */
    public void smoothCurve() {
        // Requires at least one point; with exactly one point the path holds only a moveTo and the
        // measured length is zero.
        PointF startPoint = aPoints.get(0);
        ptCurve.moveTo(startPoint.x, startPoint.y);

        for (int i=0; i<aPoints.size()-1; i++){
            PointF p1 = aPoints.get(i);
            PointF p2 = aPoints.get(i + 1);
            // For the first pair the control point equals the current position, so the opening
            // piece is a straight line from the first point to the first midpoint.
            ptCurve.quadTo(p1.x, p1.y, (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        }
    }

    /**
     * Draws the smoothed curve and a 5 px circle at each control point, which shows how the raw
     * points relate to the curve they shape.
     */
    public void drawCarPath(Canvas canvas) {
        canvas.drawPath(ptCurve, paint);
        for (int i=0; i<aPoints.size(); i++) {
            // Point coordinates are truncated to whole pixels for the markers, while the curve
            // itself keeps fractional coordinates.
            canvas.drawCircle((int)aPoints.get(i).x, (int)aPoints.get(i).y, 5f, paint);
        }
    }

    /**
     * Returns the type string given to the constructor, which is also the asset name the points
     * were loaded from.
     */
    public String getPathType() {
        return pathType;
    }

}
