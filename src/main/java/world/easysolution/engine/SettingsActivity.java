/*
 * Settings screen that mirrors the stored sound setting in a checkbox and writes every change
 * straight back. It shows a button to withdraw consent only for EEA users without the unlock key.
 */
package world.easysolution.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import world.easysolution.engine.utils.Consent;
import world.easysolution.engine.utils.Settings;
import world.easysolution.pddcrossing.R;

public class SettingsActivity extends Activity {
    
    private CheckBox cbSound;
    private View btnWithdrawConsent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        
        cbSound = (CheckBox) findViewById(R.id.cbSound);
        // The saved value is applied before the listener is attached, so this initial setChecked
        // does not trigger a write.
        cbSound.setChecked(Settings.isSoundEnabled(self()));
        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setSoundEnabled(self(), isChecked);
            }
        });
        
        btnWithdrawConsent = findViewById(R.id.btnWithdrawConsent);
        // GONE also removes the button from the layout. The click listener below is still attached
        // but cannot fire while the button is hidden.
        if (!Consent.isConsentEEA(this) || KeyStore.isKeyUnblocked(this)) {
            btnWithdrawConsent.setVisibility(View.GONE);
        }
        
        btnWithdrawConsent.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Consent.showWithdrawConsentDialog(SettingsActivity.this);
            }
        });
    }

    private Context self() {
        return this;
    }

}
