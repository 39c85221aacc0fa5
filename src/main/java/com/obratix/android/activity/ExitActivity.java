/*
 * Ends an exit launch through LaunchActivity.end, which delivers one result under callingPid. OK
 * gives result 0; cancel, back or destruction give -1.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;

import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.utils.AppContextHolder;

/**
 * "gameout": asks whether to leave the game; OK ends the launch with result 0, anything else
 * with -1.
 */
public class ExitActivity extends LaunchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContextHolder.layout.obratix_exit);
        callingPid = getIntent().getIntExtra("CallingPid", 0);
        // Any result already stored under this pid is removed before the screen delivers its own.
        ActivityLauncher.pidResults.remove(callingPid);
        findViewById(AppContextHolder.id.obratix_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(0);
            }
        });
        findViewById(AppContextHolder.id.obratix_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(-1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        end(-1);
    }

    @Override
    String destroyedResult() {
        // Going away without a button counts as cancel (-1), not LaunchActivity's default
        // cancelled result.
        return ScreenResults.json("result", -1);
    }

    private void end(int result) {
        end(ScreenResults.json("result", result));
    }
}
