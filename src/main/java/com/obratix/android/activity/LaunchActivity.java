package com.obratix.android.activity;

/**
 * A screen that can end a blocking launch of ActivityLauncher: it delivers one result, once, on
 * every way out; going away without one delivers destroyedResult().
 */
abstract class LaunchActivity extends BaseActivity {

    int callingPid;
    /** True once the launch was ended here or handed on. */
    boolean ended;

    /** The result when the screen goes away before delivering one. */
    String destroyedResult() {
        return ScreenResults.cancelled(this);
    }

    @Override
    protected void onDestroy() {
        if (!ended) {
            ended = true;
            ScreenResults.deliver(callingPid, destroyedResult());
        }
        super.onDestroy();
    }

    void end(String result) {
        if (ended) {
            return;
        }
        ended = true;
        ScreenResults.deliver(callingPid, result);
        finish();
    }
}
