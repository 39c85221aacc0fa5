package com.obratix.android.activity;

import android.app.Activity;

/**
 * Base of the SDK's screens: a plain {@link Activity}; each screen sets its own content view.
 */
public class BaseActivity extends Activity {
}
