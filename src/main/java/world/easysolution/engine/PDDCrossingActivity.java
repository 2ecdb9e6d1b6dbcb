/*
 * Shows the asset page pdd/13.html in a WebView when created, with the same base URL and link
 * handling as the other info screens. Analytics sessions follow onStart and onStop. The back key
 * reloads index.html, not pdd/13.html, until the WebView's URL is about:blank, and only then is
 * back passed to the activity.
 */
package world.easysolution.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordelin.flurryapi.FlurryUtils;

import world.easysolution.engine.utils.Utils;
import world.easysolution.pddcrossing.R;

public class PDDCrossingActivity extends Activity {


    private WebView wwInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        wwInfo = (WebView) findViewById(R.id.wwInfo);
        // The path is relative to the assets folder, and the base URL lets links in that page
        // reach other asset files.
        wwInfo.loadDataWithBaseURL ("file:///android_asset/", Utils.readTextFromAssetsFile(this, "pdd/13.html"), "text/html", "UTF-8", null);
        wwInfo.setWebViewClient(new WebViewClient());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.onCreateView(parent, name, context,
                attrs) : super.onCreateView(name, context, attrs);
    }

    /** Flurry session anyltics **/
    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtils.onStartSession(this);
        // This event name identifies the screen in analytics, unlike the generic onResume and
        // onStop events.
        FlurryUtils.logEvent("PDDCrossingActivity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryUtils.logEvent("onResume");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url = wwInfo.getUrl();
            //navigated away from the loaded page - return to the index page
            if (url == null || !url.equals("about:blank")) {
                // Back leads to the general index rather than the starting page. Returning false
                // without super keeps the activity open.
                wwInfo.loadDataWithBaseURL ("file:///android_asset/", Utils.readTextFromAssetsFile(this, "index.html"), "text/html", "UTF-8", null);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop()   {
        super.onStop();

        FlurryUtils.logEvent("onStop");
        FlurryUtils.onEndSession(this);
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on this activity's window, so the display stays on only
     * while the flag is set.
     */
    public void setKeepScreenFlags(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private Context self() {
        return this;
    }

}
