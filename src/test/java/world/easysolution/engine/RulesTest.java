/*
 * Checks the stored rules directly, without any screen. It covers the consent default and the EEA
 * check, the key flag against the full package name, per-number bonus flags, the comma-separated
 * auto-bonus list, the answered-count snapshot, and the npa extra in the ad request. Every test
 * starts from empty Robolectric preferences.
 */
package world.easysolution.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import world.easysolution.engine.utils.Consent;
import world.easysolution.engine.utils.Settings;

/** The stored rules the screens rest on: consent, keys and bonuses, settings parsing, the ad request. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void consentStartsUnansweredInTheEea() {
        // An untouched store reads as not accepted, and the test environment counts as inside the
        // EEA.
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(context));
        assertTrue(Consent.isConsentEEA(context));
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(context));
    }

    @Test
    public void keyUnlocksByFlagOrFullPackageAndBonusesStandApart() {
        assertFalse(KeyStore.isKeyUnblocked(context));
        // Bonus flags are kept per number: setting 3 leaves 5 locked and does not unlock the key.
        KeyStore.setBonusStatus(context, 3, true);
        assertTrue(KeyStore.isBonusUnblocked(context, 3));
        assertFalse(KeyStore.isBonusUnblocked(context, 5));
        assertFalse(KeyStore.isKeyUnblocked(context));

        KeyStore.setKeyStatus(context, true);
        assertTrue(KeyStore.isKeyUnblocked(context));
        KeyStore.setKeyStatus(context, false);
        assertFalse(KeyStore.isKeyUnblocked(context));

        // The flag was just cleared, so only the package name can unlock the key here: the full
        // package counts as unlocked on its own.
        Context full = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "world.easysolution.pddcrossing.full";
            }
        };
        assertTrue(KeyStore.isKeyUnblocked(full));
    }

    @Test
    public void autoBonusListParsesJoinsAndRemoves() {
        assertTrue(Settings.getAutoBonus(context).isEmpty());
        // Adding joins without duplicates in first-seen order: {3,7,3} then {7,9} gives 3,7,9, and
        // removing 7 leaves 3,9.
        Settings.addAutoBonus(context, new int[]{3, 7, 3});
        Settings.addAutoBonus(context, new int[]{7, 9});
        assertEquals(Arrays.asList(3, 7, 9), Settings.getAutoBonus(context));
        Settings.removeAutoBonus(context, new int[]{7});
        assertEquals(Arrays.asList(3, 9), Settings.getAutoBonus(context));

        // The list is stored as text under "bonus_auto". "3,x,5" reads as just [3], so parsing
        // stops at the first bad entry and drops the 5 after it as well.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("bonus_auto", "3,x,5").commit();
        assertEquals(Arrays.asList(3), Settings.getAutoBonus(context));
    }

    @Test
    public void answeredIntervalCountsFromTheLastSnapshot() {
        // Five additions give an interval of 5. After the snapshot, one more addition makes the
        // total 6 and the interval 1.
        for (int i = 0; i < 5; i++) Settings.addQuestionAnsweredCount(context);
        assertEquals(5, Settings.getQuestionAnsweredInterval(context));
        Settings.saveCurrentQuestionAnswered(context);
        assertEquals(6, Settings.addQuestionAnsweredCount(context));
        assertEquals(1, Settings.getQuestionAnsweredInterval(context));
    }

    @Test
    public void adRequestAsksForNonPersonalisedAdsOnlyForNpaConsent() {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        // Full consent sends no npa extra but still caps the content rating at "G".
        // Non-personalised consent adds npa "1".
        Bundle extras = Banner.getAdRequest(context).getNetworkExtrasBundle(AdMobAdapter.class);
        assertNull(extras.getString("npa"));
        assertEquals("G", extras.getString("max_ad_content_rating"));

        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA);
        extras = Banner.getAdRequest(context).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
    }
}
