/*
 * Fetches the server notice on a background thread when the screen opens, and picks the next step
 * from it. If login is closed, the launch ends with an error; a notice waits for OK; anything
 * else, including a failed fetch, goes on. goOnToLogin either opens the welcome screen and stays
 * to receive its answer, or hands the pid to the login form and finishes. ended and welcomeShown
 * keep each path from running twice.
 */
package com.obratix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.DynamicLoader;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.model.Notice;
import com.obratix.android.utils.AppContextHolder;

/**
 * First screen of login ("notice"): shows the server's notice, ends the launch when login is
 * closed, then goes on to the welcome screen (saved account) or the login form.
 */
public class NoticeActivity extends LaunchActivity {

    /** error_code when the server has closed login (open_login 0). */
    static final int LOGIN_CLOSED = 4001;

    private boolean welcomeShown;
    private TextView titleView;
    private TextView contentView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContextHolder.layout.obratix_notice);
        callingPid = getIntent().getIntExtra("CallingPid", 0);
        // An earlier result under this pid is removed before this launch can deliver one.
        ActivityLauncher.pidResults.remove(callingPid);
        titleView = findViewById(AppContextHolder.id.obratix_title);
        contentView = findViewById(AppContextHolder.id.obratix_content);
        okButton = findViewById(AppContextHolder.id.obratix_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton.setVisibility(View.GONE);
                goOnToLogin();
            }
        });
        ScreenResults.background(this, new ScreenResults.Call<Notice>() {
            @Override
            public Notice run() throws Exception {
                return DynamicLoader.authApi.getNotice(NoticeActivity.this);
            }
        }, new ScreenResults.Done<Notice>() {
            @Override
            public void done(Notice notice, Exception error) {
                if (ended) {
                    return;
                }
                // A null notice, as when the fetch fails, does not block login.
                if (notice == null) {
                    goOnToLogin();
                } else if (notice.openLogin == 0) {
                    // Example: open_login 0 with message "m" ends with result -1, error_code 4001
                    // and error_msg "m".
                    end(ScreenResults.json("result", -1, "error_code", LOGIN_CLOSED, "error_msg", notice.message));
                } else if (notice.hasNotice == 1) {
                    titleView.setText(notice.title);
                    contentView.setText(notice.content);
                    okButton.setVisibility(View.VISIBLE);
                } else {
                    goOnToLogin();
                }
            }
        });
    }

    private void goOnToLogin() {
        if (ended || welcomeShown) {
            return;
        }
        ActivityLauncher launcher = new ActivityLauncher(this);
        if (DynamicLoader.userHelper.checkIsLogined(this)) {
            welcomeShown = true;
            // The welcome screen's answer arrives in onActivityResult, which expects request code
            // 1001. This screen stays open meanwhile.
            launcher.startWelcome(callingPid);
        } else {
            // ended is set before finish so onDestroy delivers nothing. The login form now owns
            // the pid.
            ended = true;
            launcher.startLogin(callingPid);
            finish();
        }
    }

    /** The welcome screen's answer: the login result, or cancelled to sign in with another account. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001 || ended) {
            return;
        }
        String result = data == null ? null : data.getStringExtra("result");
        // Any other answer, including one with no data, hands the pid to the login form set to
        // switch user.
        if (resultCode == RESULT_OK && result != null) {
            end(result);
        } else {
            ended = true;
            new ActivityLauncher(this).startLoginSwitchUser(callingPid, true);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!ended) {
            // Back gives -2, the same result as leaving the login form.
            end(ScreenResults.json("result", -2));
        }
    }
}
