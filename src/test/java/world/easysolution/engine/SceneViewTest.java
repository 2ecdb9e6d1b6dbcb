/*
 * Drives the game scene through the real main activity: each test saves a level and a turn, starts
 * the screen, then taps cars and draws frames by hand. Each drawn frame is one step of animation,
 * so loops of draw stand for time passing, and idle runs the delayed level load once a level ends.
 * Touches are mapped through the same quarter-turn rotation the scene applies, and frames are
 * drawn into a square bitmap whose pixels are checked for known colours. The level indices are
 * found once from the level data by feature, so the tests do not depend on level order.
 */
package world.easysolution.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import world.easysolution.engine.utils.Consent;
import world.easysolution.engine.utils.Settings;
import world.easysolution.pddcrossing.R;
import world.easysolution.views.RotationImageView;

/** The game scene, driven from the main screen as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class SceneViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can pause the activity, and frame is the square bitmap
     * every draw renders into.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SceneView view;
    private Bitmap frame;
    /**
     * Collects the show_menu flag of each completion that listen catches, in order.
     */
    private final List<Boolean> reports = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stored consent keeps the consent dialog from opening over the scene.
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
    }

    /**
     * Returns the index of the first level that passes the test. If none does, the throw fails the
     * class while its constants are set up.
     */
    private static int find(Predicate<Level> test) {
        List<Level> levels = Levels.getLevels(RuntimeEnvironment.getApplication(), false);
        for (int i = 0; i < levels.size(); i++) if (test.test(levels.get(i))) return i;
        throw new AssertionError("no such level");
    }

    /**
     * An equal-priority crossing with decor and no bonus preview. The tests below rely on its car
     * 1 having to go before its car 0, which turns left.
     */
    private static final int LEFT_TURN = find(l -> l.crossingType == Level.CROSSING_RAVN && !l.decors.isEmpty() && !l.showBonusPreview);
    private static final int LIGHTS = find(l -> !l.trafficLightsChanges.isEmpty());
    private static final int GUARD = find(l -> l.trafficGuard != null && !l.trafficGuard.changeAfterAllPriorityCarsRunAways);
    private static final int TRAM_GUARD = find(l -> l.trafficGuard != null && l.trafficGuard.changeAfterAllPriorityCarsRunAways);
    private static final int SIREN = find(l -> l.cars.get(0).carType == Car.CAR_TYPE_CAR_DPS);
    private static final int PARKED = find(l -> !l.loop_cars.isEmpty());
    /**
     * A level limited to ru and uk, which navigation skips unless the language is ru.
     */
    private static final int RU_ONLY = find(l -> l.countryMode == Level.COUNTRY_MODE_ONLY_RU_UK);
    private static final int BONUS = find(l -> l.showBonusPreview && l.bonusNumber == 5);

    private void start(int level, int angle) {
        // Saves the level and its quarter-turn angle, so the activity opens straight on them.
        Settings.setCurrentLevel(context, level, angle);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.svCrossing);
        // The bitmap is the view's width on both sides, as the scene is square. One frame is drawn
        // before returning, so the scene has been rendered once before any tap.
        frame = Bitmap.createBitmap(view.getWidth(), view.getWidth(), Bitmap.Config.ARGB_8888);
        draw(1);
    }

    private void listen() {
        view.setOnSceneStateChanged(new SceneView.OnSceneStateChanged() {
            @Override
            public void OnLevelComplete(boolean show_menu) {
                reports.add(show_menu);
            }

            @Override
            public void OnPrepareLevelComment(int trafficLightMode, String commentFile) {
            }
        });
    }

    private void draw(int frames) {
        // A new Canvas each time still draws into the same frame bitmap, so the last frame drawn
        // is what the pixel checks see.
        for (int i = 0; i < frames; i++) view.draw(new Canvas(frame));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] center(Car car) {
        float[] p = car.bounds_pts;
        // Averages the four corners; bounds_pts holds x at even and y at odd indices.
        return new float[]{(p[0] + p[2] + p[4] + p[6]) / 4, (p[1] + p[3] + p[5] + p[7]) / 4};
    }

    private void touch(float x, float y) {
        // A down and an up at one point make a tap; both events use time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the car where the turned scene shows it. */
    private void tap(Car car) {
        float[] p = center(car);
        Matrix turn = new Matrix();
        // Turns by levelAngle quarter turns about the square's centre; angle 1 rotates by 90
        // degrees. mapPoints overwrites p with the screen point.
        turn.setRotate(view.getLevelAngle() * 90, view.getWidth() / 2f, view.getWidth() / 2f);
        turn.mapPoints(p);
        touch(p[0], p[1]);
    }

    private void driveOff(Car car) {
        tap(car);
        // Caps the wait at 400 frames, so a car that never stops fails the assert and does not
        // hang the test.
        for (int i = 0; i < 400 && car.getAnimState() != Car.ANIMATION_STATE_STOP; i++) draw(1);
        assertEquals(Car.ANIMATION_STATE_STOP, car.getAnimState());
    }

    private Car car(int index) {
        return view.scene.cars.get(index);
    }

    /**
     * The middle pixel of a drawable serves as its colour fingerprint when searching rendered
     * frames.
     */
    private static int centerColor(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Only the top rows of the bitmap are scanned; passing its full height scans everything.
     */
    private static boolean contains(Bitmap bitmap, int color, int rows) {
        int[] pixels = new int[bitmap.getWidth() * rows];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), rows);
        for (int pixel : pixels) if (pixel == color) return true;
        return false;
    }

    @Test
    public void playInRightOfWayOrderDrivesEachCarOffAndLoadsTheNextLevelAfterTheWait() {
        Settings.setOrder(context, Settings.ORDER_NEXT);
        start(LEFT_TURN, 0);
        Car leftTurner = car(0);
        // In right-of-way order, car 1 leaves first while the left turner waits in PREPARE.
        driveOff(car(1));
        assertEquals(Car.ANIMATION_STATE_PREPARE, leftTurner.getAnimState());
        driveOff(leftTurner);
        // The level counts as done, but the next one loads only after idle runs the delayed load;
        // then new car objects replace the old ones.
        assertEquals(LEFT_TURN, Settings.getSavedLevel(context));
        idle();
        assertEquals(LEFT_TURN + 1, Settings.getSavedLevel(context));
        assertNotSame(leftTurner, car(0));
    }

    @Test
    public void tapOutOfTurnCrashesTheCarFlashesTheHintAndRestartsTheSameLevel() {
        // At angle 2, tapping the left turner first is the mistake: it crashes and the hint button
        // appears.
        start(LEFT_TURN, 2);
        Car leftTurner = car(0);
        tap(leftTurner);
        assertEquals(Car.ANIMATION_STATE_CRASH, leftTurner.getAnimState());
        assertEquals(View.VISIBLE, activity.btnCommentsHint.getVisibility());
        tap(car(1));
        // After the crash, taps are ignored: car 1 stays in PREPARE.
        assertEquals(Car.ANIMATION_STATE_PREPARE, car(1).getAnimState());
        // The delayed reload brings back the same level and angle with fresh cars.
        idle();
        assertNotSame(leftTurner, car(0));
        assertEquals(Car.ANIMATION_STATE_PREPARE, car(0).getAnimState());
        assertEquals(LEFT_TURN, Settings.getSavedLevel(context));
        assertEquals(2, view.getLevelAngle());
    }

    @Test
    @Config(qualifiers = "ru")
    public void commentShowsTheLevelTextWithTheTurnedGuardPictureOrTheLevelWithItsBadges() {
        start(GUARD, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commentsContainer).getVisibility());
        activity.btnComments.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.tvComment)).getText().toString();
        assertTrue(text, text.contains("регулировщик"));
        RotationImageView picture = dialog.findViewById(R.id.ivPicture);
        int angle = ReflectionHelpers.getField(picture, "angle");
        // The picture turns by the level angle plus the guard position, taken mod 4, in quarter
        // turns. For example, position 2 at angle 1 gives (1+2)*90 = 270.
        assertEquals((1 + view.getTrafficGuardPosition() % 4) * 90, angle);
        dialog.dismiss();

        view.loadJumpLevel(LEFT_TURN);
        draw(1);
        int badge = centerColor(R.drawable.special_button1);
        // The badge colour is absent from the scene frame but present in the comment picture,
        // which is a scene-width bitmap, so badges are drawn only in the comment.
        assertFalse(contains(frame, badge, frame.getHeight()));
        activity.btnComments.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        text = ((TextView) dialog.findViewById(R.id.tvComment)).getText().toString();
        assertTrue(text, text.contains("левым поворотником"));
        picture = dialog.findViewById(R.id.ivPicture);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(view.getWidth(), shown.getWidth());
        assertTrue(contains(shown, badge, shown.getHeight()));
    }

    @Test
    public void choosingWinterRestartsTheSceneWithTheWinterBackgroundAndDecor() {
        // The unlocked key makes the theme choice available; item 1 is winter.
        KeyStore.setKeyStatus(context, true);
        start(LEFT_TURN, 0);
        int half = view.getWidth() / 2;
        assertEquals(centerColor(R.drawable.crossing_ravn), frame.getPixel(half, half));
        activity.findViewById(R.id.btnTheme).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        draw(1);
        assertEquals(Settings.THEME_WINTER, Settings.getTheme(context));
        assertEquals(centerColor(R.drawable.crossing_ravn_winter), frame.getPixel(half, half));
        // The first decor rectangle is 20..140 scene units from the left and bottom edges.
        int tree = view.getWidth() * 80 / 600;
        assertEquals(centerColor(R.drawable.tree02), frame.getPixel(tree, view.getWidth() - tree));
    }

    @Test
    public void debugMenuShowsLevelInfoJumpsSetsTheOrderAndSummarisesTags() {
        KeyStore.setDebugStatus(context, true);
        start(LIGHTS, 0);
        // The level-info text is looked for as white pixels in the top twelfth of the frame.
        int band = view.getWidth() / 12;
        assertFalse(contains(frame, Color.WHITE, band));
        activity.findViewById(R.id.showLevelInfo).performClick();
        draw(1);
        assertTrue(contains(frame, Color.WHITE, band));

        int last = view.getLevels().size() - 1;
        int[] buttons = {R.id.btnGoToLast, R.id.btnPlus5, R.id.btnMinus5, R.id.btnPlus1, R.id.btnMinus1, R.id.btnGoToFirst};
        // Each expected index is where the scene's jump rules land from the previous stop, so the
        // entries must stay in this order: last, then 5, 1, 2, 1 and 0.
        int[] expected = {last, 5, 1, 2, 1, 0};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(expected[i], Settings.getSavedLevel(context));
        }

        int[] radios = {R.id.rbNextOrder, R.id.rbRepeatOrder, R.id.rbRNDOrder};
        int[] orders = {Settings.ORDER_NEXT, Settings.ORDER_REPEAT, Settings.ORDER_RND};
        for (int i = 0; i < radios.length; i++) {
            activity.findViewById(radios[i]).performClick();
            assertEquals(orders[i], Settings.getOrder(context));
        }

        activity.findViewById(R.id.btnShowLevelTagsInfo).performClick();
        String text = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvComment)).getText().toString();
        String tram = context.getString(R.string.tag_tram);
        int trams = 0;
        for (Level level : view.getLevels()) if (level.tags.contains(tram)) trams++;
        // The tag summary gives the total as "Всего: " followed by the level count, and one line
        // per tag with how many levels carry it.
        assertTrue(text, text.contains("Всего: " + (last + 1) + "\n"));
        assertTrue(text, text.contains(tram + ": " + trams + "\n"));
    }

    @Test
    public void sirenPlaysForTheSpecialCarOnlyWithSoundOnAndStopsOnPause() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The shadow player can only play a source that has media info registered, so the siren
        // resource is given a length of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.siren),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Settings.setSoundEnabled(context, false);
        start(SIREN, 0);
        // With sound off, the special car still drives, but no player is ever created.
        tap(car(0));
        assertEquals(Car.ANIMATION_STATE_PLAY, car(0).getAnimState());
        assertTrue(players.isEmpty());

        Settings.setSoundEnabled(context, true);
        // restart reloads the level, so the car can be tapped again now that sound is on.
        view.restart();
        draw(1);
        tap(car(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Pausing the activity releases the siren player, which leaves it in the END state.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void hitTestTakesTheTouchBackThroughTheTurnedScene() {
        start(LEFT_TURN, 1);
        Car first = car(1);
        float[] unturned = center(first);
        // At angle 1, a tap at the unturned centre misses the car. Only the rotated point reaches
        // it.
        touch(unturned[0], unturned[1]);
        assertEquals(Car.ANIMATION_STATE_PREPARE, first.getAnimState());
        tap(first);
        assertEquals(Car.ANIMATION_STATE_PLAY, first.getAnimState());
    }

    @Test
    public void onlyAWaitingCarOfLowerPriorityMakesATapAMistake() {
        start(GUARD, 0);
        listen();
        // On the guard level, cars 1, 0 and 2 may go in this order: none crashes, and no
        // completion is reported while they are still driving.
        tap(car(1));
        tap(car(0));
        tap(car(2));
        for (int i = 0; i < 3; i++) assertEquals(Car.ANIMATION_STATE_PLAY, car(i).getAnimState());
        assertTrue(reports.isEmpty());
    }

    @Test
    public void levelCompletesOnceWhenEveryTappedCarHasLeftWhileParkedAndLoopCarsDoNotCount() {
        start(PARKED, 0);
        listen();
        Car walker = view.scene.loopCars.get(0);
        Car parked = view.scene.staticCars.get(0);
        // Tapping a parked car neither moves it nor counts toward completion.
        tap(parked);
        driveOff(car(0));
        for (int i = 0; i < 300 && walker.getAnimState() != Car.ANIMATION_STATE_STOP; i++) draw(1);
        assertEquals(Car.ANIMATION_STATE_STOP, walker.getAnimState());
        // A loop car that has stopped waits intervalDelayForLoopCar frames and then plays again.
        // One more frame gives it bounds.
        draw(view.getLevels().get(PARKED).loop_cars.get(0).intervalDelayForLoopCar);
        assertEquals(Car.ANIMATION_STATE_PLAY, walker.getAnimState());
        draw(1);
        assertNotNull(walker.bounds_pts);
        assertTrue(reports.isEmpty());
        driveOff(car(1));
        draw(20);
        // The completion is reported exactly once, with true, only after the last tapped car has
        // left. Loop and parked cars are not waited for.
        assertEquals(Arrays.asList(true), reports);
        assertEquals(Car.ANIMATION_STATE_PREPARE, parked.getAnimState());
    }

    @Test
    public void lightsAndGuardsChangeWhenTheirStepIsReached() {
        start(LIGHTS, 0);
        driveOff(car(0));
        int[] types = {TrafficLight.TRAFFIC_LIGHT_GREEN_0, TrafficLight.TRAFFIC_LIGHT_RED_90,
                TrafficLight.TRAFFIC_LIGHT_GREEN_180, TrafficLight.TRAFFIC_LIGHT_RED_270};
        // Once car 0 has gone, the four lights hold the types listed for their positions.
        for (int i = 0; i < types.length; i++) assertEquals(types[i], view.scene.lights.get(i).getTrafficLightType());

        for (int guarded : new int[]{GUARD, TRAM_GUARD}) {
            view.loadJumpLevel(guarded);
            draw(1);
            driveOff(car(0));
            // On both guard kinds, the guard is in position 0 after the first car leaves and in
            // position 1 after the second.
            assertTrue(TrafficGuardInfo.checkGuard(TrafficGuardInfo.GUARD_0, view.scene.guard.getTrafficGuardType()));
            driveOff(car(1));
            assertTrue(TrafficGuardInfo.checkGuard(TrafficGuardInfo.GUARD_1, view.scene.guard.getTrafficGuardType()));
        }
    }

    @Test
    public void navigationWrapsSkipsRuOnlyLevelsShowsTheBonusAndAlternates() {
        int last = Levels.getLevels(context, false).size() - 1;
        start(last, 0);
        // Next from the last level wraps to 0 and saves the angle the scene now uses.
        view.loadNext();
        assertEquals(0, Settings.getSavedLevel(context));
        assertEquals(view.getLevelAngle(), Settings.getSavedAngle(context));
        // From level 0, a jump of -1 stays at 0, while -2 lands on the last level.
        view.loadRelativeJumpLevel(-1);
        assertEquals(0, Settings.getSavedLevel(context));
        view.loadRelativeJumpLevel(-2);
        assertEquals(last, Settings.getSavedLevel(context));
        view.loadRND();
        assertNotEquals(last, Settings.getSavedLevel(context));
        // The random load is expected to leave the current level, and an out-of-range jump target
        // ends on the last level.
        view.loadNextFirstJumpTo(99999);
        assertEquals(last, Settings.getSavedLevel(context));
        // The ru-only level is skipped to the one after it until the language is ru.
        view.loadJumpLevel(RU_ONLY);
        assertEquals(RU_ONLY + 1, Settings.getSavedLevel(context));
        new Settings(activity).applyLanguage("ru");
        view.loadJumpLevel(RU_ONLY);
        assertEquals(RU_ONLY, Settings.getSavedLevel(context));

        // A pending bonus 5 sends any load to the bonus-5 preview level and clears the pending
        // number. The preview draws yellow.
        Settings.setShowLevelBonus(context, 5);
        view.loadJumpLevel(0);
        assertEquals(BONUS, Settings.getSavedLevel(context));
        assertEquals(0, Settings.getShowLevelBonus(context));
        draw(1);
        assertTrue(contains(frame, Color.YELLOW, frame.getHeight()));

        // Of three loads in a row, the alternative slot shows both of its levels.
        Set<String> shown = new HashSet<>();
        int slot = -1;
        for (int i = 0; i < 3; i++) {
            view.loadNext();
            for (int j = 0; j < view.getLevels().size(); j++) {
                // The index of the slot is looked up again after each load, since the slot's level
                // object changes between its two alternatives.
                if (view.getLevels().get(j).info.startsWith("T, left turn")) slot = j;
            }
            shown.add(view.getLevels().get(slot).comment);
        }
        assertEquals(2, shown.size());
    }
}
