/*
 * Robolectric tests that launch StartActivity, the launcher. It should forward to MainActivity and
 * finish, and an "Unlock" extra naming this package should unlock the full version.
 */
package world.easysolution.pddcrossing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import world.easysolution.engine.KeyStore;
import world.easysolution.engine.MainActivity;
import world.easysolution.engine.utils.Consent;

/** Starts the app from its launcher activity, as the host does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheGameScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // The forwarded intent targets MainActivity; the build then reuses it to start that
        // screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(KeyStore.isKeyUnblocked(start));

        // Consent is stored as accepted before MainActivity is built.
        Consent.setConsentType(start, Consent.CONSENT_TYPE_ACCEPTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svCrossing).getVisibility());
        // A positive height shows that setup() laid the screen out.
        assertTrue(main.findViewById(R.id.svCrossing).getHeight() > 0);
    }

    @Test
    public void unlockExtraOfThisPackageUnlocksTheFullVersion() {
        // An extra naming another package leaves the app locked; only this package name unlocks
        // it.
        Intent other = new Intent().putExtra("Unlock", "some.other.package");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, other).setup().get();
        assertFalse(KeyStore.isKeyUnblocked(start));

        Intent unlock = new Intent().putExtra("Unlock", "world.easysolution.pddcrossing");
        start = Robolectric.buildActivity(StartActivity.class, unlock).setup().get();
        assertTrue(KeyStore.isKeyUnblocked(start));
    }
}
