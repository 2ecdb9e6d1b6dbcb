/*
 * Starts the real main activity under Robolectric and checks what it does around the game scene.
 * It covers the consent dialog and what each answer stores, the banner and interstitial ads, the
 * language switch, the rate dialog and the rewarded bonuses. Each test begins from fresh
 * preferences, seeds them with Consent, KeyStore, Settings or the raw "settings" store, and then
 * starts the screen. Level completion is faked by calling the scene's own listener, so the
 * activity reacts exactly as it would to real play. Pending main-looper work is run with idle
 * before anything is asserted.
 */
package world.easysolution.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import world.easysolution.engine.utils.Consent;
import world.easysolution.engine.utils.Settings;
import world.easysolution.pddcrossing.R;

/** The main screen's jobs outside the scene itself: consent, ads, language, rating and bonuses. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        // Runs every AsyncTask on the calling thread, so background work started by the screen has
        // finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() {
        // setup drives the activity through create, start and resume, and idle then runs the
        // main-thread work queued during startup, such as showing dialogs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports a completed level the way the scene does, then lets the one-second wait run out. */
    private static void completeLevel(MainActivity activity) throws Exception {
        // The scene keeps its listener in a non-public field, so the field is found by its type
        // and not by its name.
        SceneView scene = activity.findViewById(R.id.svCrossing);
        for (Field field : SceneView.class.getDeclaredFields()) {
            if (field.getType() == SceneView.OnSceneStateChanged.class) {
                // If the scene has no listener set, field.get returns null and the call throws, so
                // this helper needs the activity to have registered one first.
                field.setAccessible(true);
                ((SceneView.OnSceneStateChanged) field.get(scene)).OnLevelComplete(true);
            }
        }
        idle();
    }

    private static void setAnswered(int count) {
        // commit writes at once, so the value is already stored when the activity next reads the
        // answered count.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("question_answered_count", count).commit();
    }

    private static boolean showsAd(Dialog dialog) {
        // The interstitial is recognised by elimination: a showing dialog that is neither an
        // AlertDialog nor the consent dialog, which is the one holding btnConsentYes. A null
        // dialog counts as no ad.
        return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog)
                && dialog.findViewById(R.id.btnConsentYes) == null;
    }

    @Test
    public void consentYesStoresAcceptedAndShowsTheBanner() {
        // With no stored choice, the consent dialog is up and the banner stays hidden until the
        // user answers.
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());

        // The privacy link must start a view of exactly the URL held in the string resource.
        dialog.findViewById(R.id.tvPrivacyPolicy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.privacy_policy_url), policy.getDataString());

        // Answering yes closes the dialog, stores accepted, and shows both the banner and the
        // remove-ads button.
        dialog.findViewById(R.id.btnConsentYes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(activity));
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    @Test
    public void consentNoStoresNonPersonalisedAndStillLoadsTheBanner() {
        MainActivity activity = start();
        // Declining stores the non-personalised choice, but the banner is still shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConsentNo).performClick();
        idle();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void consentBackStoresNotAcceptedAndClosesAndAStoredChoiceSkipsTheDialog() {
        MainActivity activity = start();
        // Backing out of the dialog counts as refusal and closes the whole screen.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(activity));
        assertTrue(activity.isFinishing());

        // Clearing the recorded dialogs makes the null check below prove that the second start
        // opened none at all.
        ShadowDialog.reset();
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    @Config(qualifiers = "ru")
    public void rewardedAdsWaitForTheConsentChoice() throws Exception {
        MainActivity activity = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        View bonusContainer = activity.findViewById(R.id.bonusContainer);
        // Twenty answers are enough for a bonus offer, but a completion before consent must still
        // leave the bonus container hidden. After the yes, the next completion shows it.
        setAnswered(20);
        completeLevel(activity);
        assertEquals(View.GONE, bonusContainer.getVisibility());
        consent.findViewById(R.id.btnConsentYes).performClick();
        completeLevel(activity);
        assertEquals(View.VISIBLE, bonusContainer.getVisibility());
    }

    @Test
    public void withdrawConsentResetsTheChoiceAndReopensTheMainScreen() {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        MainActivity activity = start();
        activity.findViewById(R.id.tvWithdrawConsent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no to the withdraw question only closes the dialog and keeps the stored
        // choice.
        dialog.findViewById(R.id.buttonNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(activity));

        activity.findViewById(R.id.tvWithdrawConsent).performClick();
        // Answering yes clears the choice, then restarts the main activity with CLEAR_TOP and
        // finishes this one, so the consent dialog will be asked again.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(activity));
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsOpensTheFullVersionsStorePage() {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        MainActivity activity = start();
        activity.findViewById(R.id.btnRemoveAds).performClick();
        // The remove-ads button must open the store page of the full package.
        assertEquals("market://details?id=world.easysolution.pddcrossing.full",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullVersionShowsNoAdsAndNoConsent() {
        // The unlocked key stands for the full version, so no consent dialog, no banner and no
        // remove-ads button appear.
        KeyStore.setKeyStatus(context, true);
        MainActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    @Test
    public void everyTwentiethCompletedLevelShowsTheInterstitialUnlessInTestMode() throws Exception {
        // A high answered count keeps the run away from the rate-dialog thresholds, so the only
        // dialog that can show is the ad.
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        setAnswered(100);
        MainActivity activity = start();
        // Completions 1 to 19 show no ad, and the twentieth shows one.
        for (int level = 1; level < 20; level++) {
            completeLevel(activity);
            assertFalse(showsAd(ShadowDialog.getLatestDialog()));
        }
        completeLevel(activity);
        assertTrue(showsAd(ShadowDialog.getLatestDialog()));

        ShadowDialog.reset();
        // With test mode on, twenty completions on a fresh screen show no interstitial.
        KeyStore.setTestMode(context, true);
        activity = start();
        for (int level = 1; level <= 20; level++) {
            completeLevel(activity);
        }
        assertFalse(showsAd(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void languageDialogStoresAndAppliesTheLanguage() {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        // The controller is kept because the activity is fetched from it again after the language
        // changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.btnHowTo).getVisibility());
        activity.findViewById(R.id.btnLanguage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the language list is the one that stores "ru".
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals("ru", new Settings(context).getLanguage());

        // Fetches the activity from the controller again, so the checks see whichever instance it
        // holds once the language is applied.
        activity = controller.get();
        assertEquals("ru", activity.getResources().getConfiguration().locale.getLanguage());
        // The how-to button is shown only under ru. The about label is compared both with the
        // resource and with its Russian text, to prove the resources really switched.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnHowTo).getVisibility());
        assertEquals(activity.getString(R.string.about), ((Button) activity.findViewById(R.id.btnAbout)).getText().toString());
        assertEquals("О программе", activity.getString(R.string.about));
    }

    @Test
    public void storedLanguageIsAppliedBeforeTheScreenIsBuilt() {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        // The language is stored before start, so the Russian label proves it is applied before
        // the views get their text.
        new Settings(context).setLanguage("ru");
        MainActivity activity = start();
        assertEquals("О программе", ((Button) activity.findViewById(R.id.btnAbout)).getText().toString());
    }

    @Test
    public void rateDialogShowsAfterTheTwentiethAndSixtiethAnsweredLevel() throws Exception {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        // With each completion adding one answer, 18 becomes 19 with no dialog, and the second
        // completion makes 20 and shows the rate dialog. Later, 59 plus one is 60 and it shows
        // again.
        setAnswered(18);
        MainActivity activity = start();
        completeLevel(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        completeLevel(activity);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // The positive button must open the store page of this package, not the full one.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=world.easysolution.pddcrossing",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        setAnswered(59);
        completeLevel(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "ru")
    public void rewardedAdUnlocksTheBonusesInTurn() throws Exception {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        MainActivity activity = start();
        View bonusContainer = activity.findViewById(R.id.bonusContainer);
        // Each bonus is offered once the answered count is seeded to 20 times its number.
        // Accepting the offer unlocks that bonus and not the next, and hides the container again.
        for (int bonus = 1; bonus <= 6; bonus++) {
            setAnswered(20 * bonus);
            completeLevel(activity);
            assertEquals(View.VISIBLE, bonusContainer.getVisibility());
            activity.findViewById(R.id.btnBonus).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(KeyStore.isBonusUnblocked(activity, bonus));
            assertFalse(KeyStore.isBonusUnblocked(activity, bonus + 1));
            assertEquals(View.GONE, bonusContainer.getVisibility());
            if (bonus == 1) {
                // Bonus 1 replaces the first car of level 0 with one of two car types, and still
                // leaves the theme button hidden.
                int carType = Levels.getLevels(activity, false).get(0).cars.get(0).carType;
                assertTrue(carType == Car.CAR_TYPE_CAR21 || carType == Car.CAR_TYPE_CAR22);
                assertEquals(View.GONE, activity.findViewById(R.id.btnTheme).getVisibility());
            }
            // Bonus 3 switches to the winter theme and makes the theme button visible, and bonus 5
            // switches to autumn.
            if (bonus == 3) {
                assertEquals(Settings.THEME_WINTER, Settings.getTheme(activity));
                assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTheme).getVisibility());
            }
            if (bonus == 5) {
                assertEquals(Settings.THEME_AUTUMN, Settings.getTheme(activity));
            }
        }
        // After all six unlocks, a toast has been shown.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
