/*
 * Optionally unlocks the key status from a launch extra, then hands off to MainActivity.
 */
package world.easysolution.pddcrossing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import world.easysolution.engine.KeyStore;
import world.easysolution.engine.MainActivity;

public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        String unloack = intent.getStringExtra("Unlock");
        // Only this exact string unlocks; a missing extra leaves the status unchanged.
        if (unloack != null && unloack.equals("world.easysolution.pddcrossing")) {
            KeyStore.setKeyStatus(this, true);
        }

        Intent newIntent = new Intent(this, MainActivity.class);
        startActivity(newIntent);
        // Finishing removes this activity, so Back does not return to it.
        finish();
    }

}
