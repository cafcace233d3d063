package cn.com.senter.toolkit.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the vendor toolkit's RootAppCompatActivity, which no registry serves: a plain
 * Activity whose getSupportActionBar() answers with the platform action bar of the app's theme.
 */
public class RootAppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
