/*
 * Draws one level as a rotated square scene and turns taps into car starts, checking each tap
 * against the priority order. Finished cars report back through OnStop, which drives the level's
 * light and guard changes and reports completion. Scene is rebuilt from a Level on every restart,
 * and restart also resets the shared counters leftCars, guardStep and levelFinished. Loading picks
 * an index into a freshly built level list, normalises it, saves it with the angle, and restarts.
 * The constructor loads before any listener can be set, so the first level's comment reaches a
 * listener only through a later performOnPrepareLevelComment call.
 */
package world.easysolution.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import world.easysolution.engine.utils.Settings;
import world.easysolution.pddcrossing.R;

/**
 * The game scene: a square as wide as the view, turned by the level's angle × 90°. The player
 * taps the waiting cars in right-of-way order; a level is done when all of them have left.
 */
public class SceneView extends View implements Car.OnCarStateChanged {

    /**
     * OnLevelComplete gets false after a crash and true once every car has left;
     * OnPrepareLevelComment runs on each restart with the level's light mode and comment file.
     */
    public interface OnSceneStateChanged {
        void OnLevelComplete(boolean show_menu);
        void OnPrepareLevelComment(int trafficLightMode, String commentFile);
    }

    /**
     * Background suffixes in the order of Settings.THEME_*.
     */
    private static final String[] THEME_SUFFIXES = {"", "_winter", "_autumn"};
    /**
     * Milliseconds between redraws while anything moves, about 33 frames per second.
     */
    private static final int FRAME_DELAY = 30;
    /**
     * StarPath divides the star positions by 0.27, so its matrix is scaled by the same factor.
     */
    private static final float STAR_SCALE = 0.27f;

    /**
     * When set, onDraw writes the level number out of the total, the info text and the tags over
     * the scene.
     */
    public boolean drawLevelInfo = false;

    private OnSceneStateChanged onSceneStateChanged;
    private List<Level> levels;
    private Level level;
    private int levelIndex;
    /**
     * Quarter turns from 0 to 3, taken from the saved angle or from random.nextInt(4).
     */
    private int levelAngle;
    Scene scene;
    /**
     * Cars already counted by OnStop; being a set, it lets the size serve as the count of cars
     * that have left.
     */
    private Set<Car> leftCars = new HashSet<Car>();
    /**
     * Counts emptied priority groups for a guard that uses changeAfterAllPriorityCarsRunAways.
     */
    private int guardStep;
    /**
     * Set by a crash or by completion, and from then on taps are ignored and no second completion
     * is reported.
     */
    private boolean levelFinished;
    /**
     * At most one siren plays at a time; it stays null while silent.
     */
    private MediaPlayer siren;
    private int carSize;
    private Random random = new Random();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Car size follows the display width, not the view width: 7.5 % of it, so 81 px on a 1080
        // px wide display.
        carSize = (int) (display.getWidth() * 0.075f);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        textPaint.setTextSize(display.getWidth() * 0.04f);
        // firstRun is true here, so the random level variant repeats the last pick and a restored
        // level looks the same.
        loadLevel(Settings.getSavedLevel(context), Settings.getSavedAngle(context), true);
    }

    /**
     * Everything drawn for one level, built fresh from its Level.
     */
    class Scene {
        Bitmap background;
        List<Decor> decors = new ArrayList<Decor>();
        List<TrafficSign> signs = new ArrayList<TrafficSign>();
        List<TrafficLight> lights = new ArrayList<TrafficLight>();
        TrafficGuard guard;
        List<Car> cars = new ArrayList<Car>();
        List<Car> staticCars = new ArrayList<Car>();
        List<Car> loopCars = new ArrayList<Car>();
        StarPath starPath;

        /**
         * Fields are filled in drawing order, and the lists keep the order of the Level's lists,
         * so an index into one is an index into the other.
         */
        Scene(Level level) {
            Context context = getContext();
            // Settings.THEME_* is one less than the THEME_MODE_ONLY_* values.
            int theme = Settings.getTheme(context);
            // A null name leaves background null, and draw then skips it.
            String name = getBackgroundName(level.crossingType);
            if (name != null) {
                Resources res = getResources();
                // The themed name is tried first, for example crossing_ravn_winter with theme 1;
                // when no such drawable exists getIdentifier returns 0 and the plain name is used.
                int id = res.getIdentifier(name + THEME_SUFFIXES[theme], "drawable", context.getPackageName());
                if (id == 0) id = res.getIdentifier(name, "drawable", context.getPackageName());
                background = BitmapFactory.decodeResource(res, id);
            }
            for (DecorInfo info : level.decors) {
                // Keeps entries meant for every theme plus those whose mode equals theme + 1.
                if (info.getThemeMode() == DecorInfo.THEME_MODE_ALL || info.getThemeMode() == theme + 1) {
                    decors.add(new Decor(context, info.decorType, info.dx, info.dy, info.angle, info.signScale));
                }
            }
            for (TrafficSignInfo info : level.trafficSigns) {
                if (info.getThemeMode() == TrafficSignInfo.THEME_MODE_ALL || info.getThemeMode() == theme + 1) {
                    signs.add(new TrafficSign(context, info.trafficSignType, info.dx, info.dy, info.angle, info.signScale));
                }
            }
            for (TrafficLightInfo info : level.trafficLights) {
                // Lights ignore the theme, so scene.lights matches level.trafficLights index for
                // index, as TrafficLightChange needs.
                lights.add(new TrafficLight(context, info.trafficLightType, info.dx, info.dy, info.needBlink, info.angle));
            }
            if (level.trafficGuard != null) {
                // The guard receives the level's own changes list, which applyGuardChanges later
                // walks.
                guard = new TrafficGuard(context, level.trafficGuard.trafficGuardType, level.trafficGuard.dx,
                        level.trafficGuard.dy, level.trafficGuard.changes);
                guard.changeAfterAllPriorityCarsRunAways = level.trafficGuard.changeAfterAllPriorityCarsRunAways;
            }
            for (CarInfo info : level.cars) cars.add(createCar(info));
            for (CarInfo info : level.static_cars) staticCars.add(createCar(info));
            for (CarInfo info : level.loop_cars) {
                Car car = createCar(info);
                // Only loop cars start on their own; the scene's main cars wait for a tap.
                car.startAnimationAfterDelay(info.startDelayForLoopCar);
                loopCars.add(car);
            }
            // Stars exist only on bonus preview levels.
            if (level.showBonusPreview) starPath = new StarPath(context);
        }

        void draw(Canvas canvas, boolean preview) {
            int width = getWidth();
            canvas.save();
            // The whole level turns about the centre of the square, which onMeasure guarantees by
            // making the height equal to the width.
            canvas.rotate(levelAngle * 90, width / 2f, width / 2f);
            if (background != null) canvas.drawBitmap(background, null, new Rect(0, 0, width, width), null);
            for (Decor decor : decors) decor.drawDecor(canvas);
            for (TrafficSign sign : signs) sign.drawTrafficSign(canvas, false);
            for (TrafficLight light : lights) light.drawTrafficLight(canvas, false);
            if (guard != null) guard.drawTrafficGuard(canvas);
            // Two passes put topLevel cars over all others whatever list they are in.
            drawCars(canvas, preview, false);
            drawCars(canvas, preview, true);
            // Stars are skipped while the first car has no bounds yet; its eight values are read
            // as four corner x,y pairs.
            if (starPath != null && cars.get(0).bounds_pts != null) {
                float[] pts = cars.get(0).bounds_pts;
                StarPositions positions = new StarPositions();
                positions.leftBack = new StarPoint(pts[0], pts[1], 0, 0);
                positions.leftForward = new StarPoint(pts[2], pts[3], 0, 0);
                positions.rightForward = new StarPoint(pts[4], pts[5], 0, 0);
                positions.rightBack = new StarPoint(pts[6], pts[7], 0, 0);
                // The canvas matrix already holds the scene's rotation, and the extra scale
                // matches the factor StarPath divides by.
                Matrix m = canvas.getMatrix();
                m.preScale(STAR_SCALE, STAR_SCALE);
                starPath.drawStarPath(canvas, m, positions, STAR_SCALE);
            }
            canvas.restore();
        }

        private void drawCars(Canvas canvas, boolean preview, boolean topLevel) {
            // Within a pass, static cars go under loop cars, which go under the level's cars.
            for (Car car : staticCars) if (car.topLevel == topLevel) car.drawCar(canvas, levelAngle * 90, preview);
            for (Car car : loopCars) if (car.topLevel == topLevel) car.drawCar(canvas, levelAngle * 90, preview);
            for (Car car : cars) if (car.topLevel == topLevel) car.drawCar(canvas, levelAngle * 90, preview);
        }

        /**
         * Recycles the background and frees every drawn object, so the Scene cannot be drawn again
         * afterwards.
         */
        void free() {
            if (background != null) background.recycle();
            for (Decor decor : decors) decor.freeResources();
            for (TrafficSign sign : signs) sign.freeResources();
            for (TrafficLight light : lights) light.freeResources();
            if (guard != null) guard.freeResources();
            for (Car car : cars) car.freeResources();
            for (Car car : staticCars) car.freeResources();
            for (Car car : loopCars) car.freeResources();
        }
    }

    /**
     * Copies one CarInfo into a live Car. The path types must be set before rndPath picks among
     * them, and the blinkChanges list is shared with the CarInfo rather than copied. Every car
     * reports to this view through OnStop, preview cars included.
     */
    private Car createCar(CarInfo info) {
        Car car = new Car(getContext(), info.carType, info.pathType, info.priority, carSize, info.minCurStep, info.speed);
        car.setBlinkLeftNeeded(info.blinkLeftNeeded);
        car.setBlinkRightNeeded(info.blinkRightNeeded);
        car.blinkChanges = info.blinkChanges;
        car.setPathTypes(info.pathTypeVariations);
        car.rndPath();
        car.topLevel = info.topLevel;
        if (info.needReverse) car.reverseCar();
        if (info.isRepairCar) car.convertToRepairCar();
        car.starttag = info.starttag;
        car.tag = info.tag;
        car.startTrieilierTag = info.startTrieilierTag;
        car.dpsBehaviourType = info.dpsBehaviourType;
        car.setOnCarStateChanged(this);
        return car;
    }

    /**
     * The background drawable of a crossing type as R.java names it, or null for a type without
     * one.
     */
    private static String getBackgroundName(int crossingType) {
        switch (crossingType) {
            case Level.CROSSING_RAVN: return "crossing_ravn";
            case Level.CROSSING_LEFT_RIGHT: return "crossing_left_right";
            case Level.CROSSING_TOP_LEFT: return "crossing_top_left";
            case Level.CROSSING_TOP_RIGHT: return "crossing_top_right";
            case Level.CROSSING_BOTTOM_LEFT: return "crossing_bottom_left";
            case Level.CROSSING_BOTTOM_RIGHT: return "crossing_bottom_right";
            case Level.CROSSING_T_RAVN: return "crossing_t_ravn";
            case Level.CROSSING_T_BOTTOM_LEFT: return "crossing_t_bottom_left";
            case Level.CROSSING_T_LEFT_RIGHT: return "crossing_t_left_right";
            case Level.CROSSING_T_BOTTOM_RIGHT: return "crossing_t_bottom_right";
            case Level.CROSSING_BOTTOM_RIGHT2_TRAM_LEFT_RIGHT: return "crossing_bottom_right2_tram_left_right";
            case Level.CROSSING_BOTTOM_RIGHT2_TRAM_LEFT_RIGHT_NEW: return "crossing_bottom_right2_tram_left_right_new";
            case Level.CROSSING_RAVN2_TRAM_LEFT_RIGHT: return "crossing_ravn2_tram_left_right";
            case Level.CROSSING_BOTTOM_LEFT2_TRAM_LEFT_RIGHT: return "crossing_bottom_left2_tram_left_right";
            case Level.CROSSING_T2_BOTTOM_RIGHT: return "crossing_t2_bottom_right";
            case Level.CROSSING_T2_RAVN_TYPIK: return "crossing_t2_ravn_typik";
            case Level.CROSSING_Y_RAVN: return "crossing_y_ravn";
            case Level.CROSSING_Y_TOP_LEFT: return "crossing_y_top_left";
            case Level.CROSSING_Y_BOTTOM_RIGHT: return "crossing_y_bottom_right";
            case Level.CROSSING_REPAIR_ROAD: return "crossing_repair_road";
            case Level.CROSSING_REPAIR_CAR: return "crossing_repair_car";
            case Level.CROSSING_BRIDGE: return "crossing_bridge";
            case Level.CROSSING_BRIDGE2: return "crossing_bridge2";
            case Level.CROSSING_T_TRAM: return "crossing_t_tram";
            case Level.CROSSING_PARKING: return "crossing_parking";
            case Level.CROSSING_PARKING2: return "crossing_parking2";
            case Level.CROSSING_PARKING3: return "crossing_parking3";
            case Level.CROSSING_ROUNDABOUT: return "crossing_roundabout";
            case Level.CROSSING3_TRAM4: return "crossing3_tram4";
            case Level.CROSSING_ROAD: return "crossing_road";
            case Level.CROSSING_ROAD2: return "crossing_road2";
            case Level.CROSSING_ROAD4: return "crossing_road4";
            case Level.CROSSING_T_BOTTOM_4X2: return "crossing_t_bottom4x2";
            case Level.CROSSING_T_BOTTOM_4X2_3: return "crossing_t_bottom4x2_3";
            case Level.CROSSING_CIRCLE: return "crossing_circle";
            case Level.CROSSING_GROUND: return "crossing_ground";
            case Level.CROSSING_T_RAVN_GROUND: return "crossing_t_ravn_ground";
            case Level.CROSSING_T_RAVN_BEND: return "crossing_t_ravn_bend";
            case Level.CROSSING_T_RAVN_SIGN_GROUND: return "crossing_t_ravn_sign_ground";
            case Level.CROSSING_TRAM_T_Y_LEFT_RIGHT: return "crossing_tram_t_y_left_right";
            case Level.CROSSING_RAZEZD: return "crossing_razezd";
            case Level.CROSSING_SYZHENIE: return "crossing_syzhenie";
            case Level.CROSSING_TO_MAIN_THREAD1: return "crossing_to_main_thread1";
            case Level.CROSSING_TO_MAIN_THREAD2: return "crossing_to_main_thread2";
            case Level.CROSSING_SYZHENIE2: return "crossing_syzhenie2";
            case Level.CROSSING_SYZHENIE2_1: return "crossing_syzhenie2_1";
            case Level.CROSSING_RAZVOROT: return "crossing_razvorot";
            case Level.CROSSING_BUS_PRIORITY: return "crossing_bus_priority";
            case Level.CROSSING_BUS_PRIORITY2: return "crossing_bus_priority2";
            case Level.CROSSING_T_RAVN_GROUND_STOP: return "crossing_t_ravn_ground_stop";
            case Level.CROSSING_Y_BOTTOM_RIGHT_STOP: return "crossing_y_bottom_right_stop";
            case Level.CROSSING_Y_TOP_LEFT_STOP: return "crossing_y_top_left_stop";
            case Level.CROSSING_VUEZD1: return "crossing_vuezd1_bike";
            case Level.CROSSING_VUEZD2: return "crossing_vuezd2";
            case Level.CROSSING_VUEZD3: return "crossing_vuezd3_bike2";
            case Level.CROSSING_VUEZD4_FUELPUMP: return "crossing_vuezd4_fuelpump";
            case Level.CROSSING_VUEZD5: return "crossing_vuezd5";
            case Level.CROSSING_VUEZD6: return "crossing_vuezd6";
            case Level.CROSSING_VUEZD7: return "crossing_vuezd7";
            case Level.CROSSING_VUEZD11: return "crossing_vuezd11";
            case Level.CROSSING_VUEZD12: return "crossing_vuezd12";
            case Level.CROSSING_VUEZD13: return "crossing_vuezd13";
            case Level.CROSSING_VUEZD14: return "crossing_vuezd14";
            case Level.CROSSING_VUEZD15_REPAIR: return "crossing_vuezd15_repair";
            case Level.CROSSING_TRAM_LEFT_BOTTOM_NEW: return "crossing_tram_left_bottom_new";
            case Level.CROSSING_OBSTRUCTION: return "crossing_obstruction";
            case Level.CROSSING_MAIN_ROAD_STOP: return "crossing_main_road_stop";
            case Level.CROSSING_BEND: return "crossing_bend";
            case Level.CROSSING_ALL_TURN_RIGHT_WITH_GUARD: return "crossing_all_turn_right_with_guard";
            default: return null;
        }
    }

    /**
     * Height is ignored, so the scene is always a square as wide as the space given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scene.draw(canvas, false);
        if (drawLevelInfo) {
            float line = textPaint.getTextSize() * 1.2f;
            // Line height is 1.2 times the text size: on a 1080 px display the text is 43.2 px, so
            // the lines sit at y 51.84 and 103.68.
            canvas.drawText((levelIndex + 1) + "/" + levels.size() + " " + level.info, line / 2, line, textPaint);
            canvas.drawText(TextUtils.join(", ", level.tags), line / 2, line * 2, textPaint);
        }
        // Waiting cars blink, so the scene keeps moving until all cars have left.
        if (leftCars.size() < scene.cars.size() || !scene.loopCars.isEmpty()) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture counts, and none once the level is finished.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !levelFinished) {
            // The touch is taken back through the scene's turn into the cars' coordinates.
            float[] point = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            // The inverse rotation maps the touch into the unrotated space where the car bounds
            // live.
            inverse.setRotate(-levelAngle * 90, getWidth() / 2f, getWidth() / 2f);
            inverse.mapPoints(point);
            List<PointF> touch = Car.arrToList(point);
            for (Car car : scene.cars) {
                // Only waiting cars can be hit, their bounds are enlarged for the hit test, and
                // the first car in list order wins.
                if (car.getAnimState() == Car.ANIMATION_STATE_PREPARE
                        && Car.isPolygonsIntersecting(Car.arrToList(Car.increasebounds(car.bounds_pts)), touch)) {
                    startCar(car);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Starts a tapped car unless a waiting car has a smaller priority number. With waiting
     * priorities 1 and 2, tapping the 2 crashes it and reports OnLevelComplete(false). Cars with
     * equal numbers may go in any order.
     */
    private void startCar(Car car) {
        for (Car other : scene.cars) {
            if (other.getAnimState() == Car.ANIMATION_STATE_PREPARE && other.getPriority() < car.getPriority()) {
                car.setCrashState();
                levelFinished = true;
                invalidate();
                if (onSceneStateChanged != null) onSceneStateChanged.OnLevelComplete(false);
                return;
            }
        }
        car.startAnimation();
        // A siren is created only for a car that needs sound, with sound enabled and no siren
        // playing; MediaPlayer.create returns null when it cannot, and the car then runs silent.
        if (car.needSound && Settings.isSoundEnabled(getContext()) && siren == null) {
            siren = MediaPlayer.create(getContext(), R.raw.siren);
            if (siren != null) {
                siren.setLooping(true);
                siren.start();
            }
        }
        invalidate();
    }

    @Override
    public void OnStop(Car self) {
        int loopIndex = scene.loopCars.indexOf(self);
        if (loopIndex >= 0) {
            // Loop cars are built in level order, so their index in scene.loopCars finds their
            // CarInfo and its restart interval.
            self.startAnimationAfterDelay(level.loop_cars.get(loopIndex).intervalDelayForLoopCar);
            return;
        }
        // Only the scene's own cars count, and each of them once.
        if (!scene.cars.contains(self) || leftCars.contains(self)) return;
        // A sounding car that leaves stops the siren for everyone.
        if (self.needSound) pauseSound();
        // The lowest priority is read before the car joins leftCars, so the guard check below can
        // tell whether this car emptied its priority group.
        int lowestPriority = getLowestPriority();
        leftCars.add(self);
        int left = leftCars.size();
        // Light changes are keyed by how many cars have left; with step 1, the first car to leave
        // applies the change.
        for (TrafficLightChange change : level.trafficLightsChanges) {
            if (change.step == left) {
                for (int i = 0; i < change.newTrafficType.size(); i++) {
                    scene.lights.get(i).setTrafficLightType(change.newTrafficType.get(i));
                }
            }
        }
        if (scene.guard != null) {
            if (!scene.guard.changeAfterAllPriorityCarsRunAways) {
                applyGuardChanges(left);
            } else if (getLowestPriority() != lowestPriority) {
                applyGuardChanges(++guardStep);
            }
        }
        // levelFinished stops a crashed level from also reporting completion.
        if (left == scene.cars.size() && !levelFinished) {
            levelFinished = true;
            if (onSceneStateChanged != null) onSceneStateChanged.OnLevelComplete(true);
        }
    }

    /**
     * The lowest priority among the cars that have not left.
     */
    private int getLowestPriority() {
        // Integer.MAX_VALUE when every car has left, so the last car to leave also counts as a
        // change of the lowest priority.
        int lowest = Integer.MAX_VALUE;
        for (Car car : scene.cars) {
            if (!leftCars.contains(car)) lowest = Math.min(lowest, car.getPriority());
        }
        return lowest;
    }

    /**
     * Every change with the matching step is applied in list order, so the last one wins.
     */
    private void applyGuardChanges(int step) {
        for (TrafficGuardChange change : scene.guard.changes) {
            if (change.step == step) scene.guard.setTrafficGuardType(change.newTrafficType);
        }
    }

    private void loadLevel(int index, int angle, boolean firstRun) {
        Context context = getContext();
        // The list is rebuilt on every load, which redraws car types and the random variant.
        levels = Levels.getLevels(context, firstRun);
        int bonus = Settings.getShowLevelBonus(context);
        if (bonus != 0) {
            // The bonus request is cleared once read, so it leads to the preview level only once;
            // if several preview levels match, the last one wins.
            Settings.setShowLevelBonus(context, 0);
            for (int i = 0; i < levels.size(); i++) {
                if (levels.get(i).showBonusPreview && levels.get(i).bonusNumber == bonus) index = i;
            }
        }
        // Wraps any index into range: with 15 levels, -1 becomes 14 and 15 becomes 0.
        index = (index % levels.size() + levels.size()) % levels.size();
        while (levels.get(index).countryMode == Level.COUNTRY_MODE_ONLY_RU_UK && !Settings.isRusLang(context)) {
            index = (index + 1) % levels.size();
        }
        levelIndex = index;
        levelAngle = angle;
        // The normalised index and angle are saved before the scene is built, so the constructor
        // restores this same level next time.
        Settings.setCurrentLevel(context, levelIndex, levelAngle);
        restart();
    }

    /**
     * Starts the current level again with the same angle.
     */
    public void restart() {
        // Stops the siren, drops the old scene's bitmaps and resets the per-level counters. Only
        // then is the level's Scene rebuilt from its Level.
        pauseSound();
        if (scene != null) scene.free();
        level = levels.get(levelIndex);
        scene = new Scene(level);
        leftCars.clear();
        guardStep = 0;
        levelFinished = false;
        performOnPrepareLevelComment();
        invalidate();
    }

    public void loadNext() {
        // Going past the last level wraps to the first through loadLevel's modulo, and each load
        // gets a new random angle.
        loadLevel(levelIndex + 1, random.nextInt(4), false);
    }

    public void loadRND() {
        // Picks any level but the current one: with 15 levels and current index 4, nextInt(14)
        // gives 0..13, and values from 4 up are shifted to 5..14. Random.nextInt throws if there
        // is only one level.
        int index = random.nextInt(levels.size() - 1);
        if (index >= levelIndex) index++;
        loadLevel(index, random.nextInt(4), false);
    }

    /**
     * Moves k from the current level, then loads the next one: -1 repeats the level.
     */
    public void loadRelativeJumpLevel(int k) {
        // loadNext adds one more, so k = -2 goes back a level and k = 0 acts like loadNext.
        levelIndex += k;
        loadNext();
    }

    public void loadJumpLevel(int index) {
        // The index is wrapped into range by loadLevel.
        loadLevel(index, random.nextInt(4), false);
    }

    public void loadNextFirstJumpTo(int index) {
        // Indexes past the end are clamped to the last level, while negative ones are still
        // wrapped by loadLevel.
        loadLevel(Math.min(index, levels.size() - 1), random.nextInt(4), false);
    }

    public void setOnSceneStateChanged(OnSceneStateChanged onSceneStateChanged) {
        this.onSceneStateChanged = onSceneStateChanged;
    }

    public void performOnPrepareLevelComment() {
        if (onSceneStateChanged != null) {
            onSceneStateChanged.OnPrepareLevelComment(level.trafficLightMode, level.comment);
        }
    }

    public void onResume() {
        // Cars refresh their sound setting after the app comes back, and invalidate restarts the
        // redraw loop.
        for (Car car : scene.cars) car.updateSoundOption();
        for (Car car : scene.staticCars) car.updateSoundOption();
        for (Car car : scene.loopCars) car.updateSoundOption();
        invalidate();
    }

    public void pauseSound() {
        if (siren != null) {
            // The player is released and set to null, so the next sounding car can create a fresh
            // one.
            siren.stop();
            siren.release();
            siren = null;
        }
    }

    /**
     * Returns the live list the view uses, not a copy.
     */
    public List<Level> getLevels() {
        return levels;
    }

    public int getLevelAngle() {
        return levelAngle;
    }

    /**
     * The guard's position as the level starts, or -1 without a guard.
     */
    public int getTrafficGuardPosition() {
        // Reads the Level's guard info, so later changes during play are not reflected.
        return level.trafficGuard != null ? level.trafficGuard.trafficGuardType : -1;
    }

    public boolean isTramIncluded() {
        // Only the level's main cars are checked; static and loop cars never count as a tram here.
        for (CarInfo info : level.cars) {
            if (info.carType == Car.CAR_TYPE_TRAM || info.carType == Car.CAR_TYPE_SHORT_TRAM) return true;
        }
        return false;
    }

    /**
     * A new bitmap of the level as it starts, its cars with their priority badges.
     */
    public Bitmap getBitmap() {
        // The view must already be laid out, since Bitmap.createBitmap throws when the width is 0.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        // A separate Scene leaves the running one untouched; its cars are not in scene.cars, so
        // their OnStop calls are ignored.
        Scene preview = new Scene(level);
        preview.draw(new Canvas(bitmap), true);
        preview.free();
        return bitmap;
    }
}
