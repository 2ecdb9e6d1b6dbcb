/*
 * Robolectric tests that build each screen the main menu opens, act on its views and check the
 * result through Robolectric shadows. Each test builds a fresh activity with
 * buildActivity(...).setup(), which runs it up to the resumed state. Results are read back as the
 * next started intent, the latest dialog or toast, or the HTML text handed to a WebView.
 * Robolectric gives every test method a fresh application, so stored keys and consent do not carry
 * over between tests. Within the settings test, each new state is stored first and the activity is
 * then rebuilt, so that order matters.
 */
package world.easysolution.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import world.easysolution.engine.utils.Consent;
import world.easysolution.engine.utils.Settings;
import world.easysolution.engine.utils.Utils;
import world.easysolution.pddcrossing.R;

/** The screens the main menu opens: settings, about, the rule pages and the recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application context shares stored settings and assets with the activities, so values set
     * through it are seen when an activity is rebuilt.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsStoreTheSoundChoiceAndOfferWithdrawOnlyForEeaConsentInTheFreeVersion() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox sound = activity.findViewById(R.id.cbSound);
        // In a fresh application, sound starts enabled.
        assertTrue(sound.isChecked());
        sound.performClick();
        // The click is stored at once, because Settings reads false straight away.
        assertFalse(Settings.isSoundEnabled(activity));
        View withdraw = activity.findViewById(R.id.btnWithdrawConsent);
        // With no key and default consent, the withdraw button is shown.
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        withdraw.performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).isShown());

        // Storing the key as unblocked and then rebuilding the screen shows the full version.
        // There the withdraw button is hidden, and sound stays off because the earlier click was
        // stored.
        KeyStore.setKeyStatus(context, true);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btnWithdrawConsent).getVisibility());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbSound)).isChecked());

        KeyStore.setKeyStatus(context, false);
        // The key is locked again but EEA consent is cleared, so the button stays hidden; it needs
        // both the free version and EEA consent.
        Consent.setConsentEEA(context, false);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btnWithdrawConsent).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStoreAndSupportPages() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text is the version label, a colon and a space, then the version name 1.0.
        assertEquals(activity.getString(R.string.version) + ": 1.0",
                ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
        activity.findViewById(R.id.btnRateUs).performClick();
        assertEquals("market://details?id=world.easysolution.pddcrossing",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnSupport).performClick();
        assertEquals("http://support.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoCodesOffATestDeviceGoToTheLicenceCheckWhichRefuses() {
        // Makes AsyncTask work run inline on the calling thread, so the licence check finishes
        // during the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.btnPromoCode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edPromo)).setText("full");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the background work posted to the main looper, such as its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("License key NOT activated", ShadowToast.getTextOfLatestToast());
        // The refused code "full" leaves both the key and debug mode off.
        assertFalse(KeyStore.isKeyUnblocked(activity));
        assertFalse(KeyStore.isDebug(activity));
    }

    @Test
    public void rulePagesShowTheirAssetsAndBackFromALinkedPageReturnsToTheIndex() {
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        assertEquals(Utils.readTextFromAssetsFile(context, "howto.html"), shownPage(howTo));
        PDDCrossingActivity crossing = Robolectric.buildActivity(PDDCrossingActivity.class).setup().get();
        assertEquals(Utils.readTextFromAssetsFile(context, "pdd/13.html"), shownPage(crossing));

        PDDActivity rules = Robolectric.buildActivity(PDDActivity.class).setup().get();
        String index = Utils.readTextFromAssetsFile(context, "index.html");
        assertEquals(index, shownPage(rules));
        assertTrue(index.contains("pdd/13.html"));
        WebView page = rules.findViewById(R.id.wwInfo);
        // Loading a rule page stands in for following a link in the index.
        page.loadUrl("file:///android_asset/pdd/13.html");
        // Back returns false here. The last loaded data is still the index and the activity keeps
        // running instead of finishing.
        assertFalse(rules.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(index, shownPage(rules));
        assertFalse(rules.isFinishing());
    }

    private static String shownPage(android.app.Activity activity) {
        WebView page = activity.findViewById(R.id.wwInfo);
        // A page counts only if the screen has installed a WebViewClient.
        assertNotNull(shadowOf(page).getWebViewClient());
        // Returns the data of the last loadDataWithBaseURL call, so tests compare raw asset text.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void recommendedScreenShowsTheSixApps() {
        RecommendedActivity activity = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        assertEquals(6, countIcons(root));
    }

    private static int countIcons(View view) {
        // Depth-first count of ImageViews that hold a drawable. An ImageView with no drawable adds
        // 0, so a layout with six drawn icons and one empty ImageView gives 6. ImageView
        // subclasses such as ImageButton also count.
        int count = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countIcons(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
