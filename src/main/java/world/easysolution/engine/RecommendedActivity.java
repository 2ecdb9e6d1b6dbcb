/*
 * Shows the activity_recommended layout on creation and holds no state or logic of its own.
 */
package world.easysolution.engine;

import android.app.Activity;
import android.os.Bundle;

import world.easysolution.pddcrossing.R;

public class RecommendedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended);
    }
}
