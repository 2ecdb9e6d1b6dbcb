/*
 * Builds an analytics helper from a context. The constructor reads the token string resource and
 * gets a per-install id through getDistinctId. That id is kept under "user_uid" in the same
 * "settings" preference file that Settings uses.
 */
package world.easysolution.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import world.easysolution.pddcrossing.R;

public class MixPanel {
    private Context context;
    private String token;
    private String distinctId;

    private static final String PREF_NAME = "settings";
    private static final String baseURL = "http://api.mixpanel.com/track/";

    public MixPanel(Context context) {
        this.context = context;
        token = context.getString(R.string.mixPanelToken);
        distinctId = getDistinctId();
    }

    /**
     * Creates a random UUID only when none is stored, then writes the id back on every call, so
     * later calls and later instances return the same value.
     */
    public String getDistinctId() {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uid = settings.getString("user_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_uid", uid);
        editor.commit();
        return uid;
    }

    // Event posting is disabled; these methods intentionally do nothing.
    public void postValue(String eventName, String paramName, String paramValue) {
    }

    public void postValue(String eventName, String paramName, String paramValue, String paramName2, String paramValue2) {
    }

    public void postValue(String eventName, String paramName, String paramValue, String paramName2, String paramValue2, String paramName3, String paramValue3) {
    }

    private void httpPost(final String eventName, String data) {
    }
}
