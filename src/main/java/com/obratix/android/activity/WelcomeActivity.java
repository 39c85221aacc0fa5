/*
 * Holds the welcome screen for WELCOME_DELAY_MS, then renews the saved session on a worker thread
 * and finishes with the result. Every exit goes through finishWith, which sets done and drops a
 * pending renew. The renew callback and switchAccount both check done first, so after back or
 * switch a late renew result changes nothing beyond its report.
 */
package com.obratix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obratix.android.DynamicLoader;
import com.obratix.android.ObraTix;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.AppContextHolder;

/**
 * "Welcome back" for the saved account ("welcome", started for result 1001): after a short pause
 * it renews the saved session and returns the login result; switching account (or a failed renew)
 * signs the account out, tells the game's AccountCallBackListener and returns cancelled.
 */
public class WelcomeActivity extends BaseActivity {

    static final long WELCOME_DELAY_MS = 2000L;

    /**
     * Main-looper handler, so renew is posted on the UI thread and only the server call moves to a
     * worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserParcelable user;
    private boolean done;

    private final Runnable renew = new Runnable() {
        @Override
        public void run() {
            ScreenResults.background(WelcomeActivity.this, new ScreenResults.Call<ObraTixAuth>() {
                @Override
                public ObraTixAuth run() throws Exception {
                    return DynamicLoader.authApi.renew(WelcomeActivity.this, String.valueOf(user.uid_long),
                            user.access_token);
                }
            }, new ScreenResults.Done<ObraTixAuth>() {
                @Override
                public void done(ObraTixAuth auth, Exception error) {
                    ScreenResults.report(WelcomeActivity.this, true, auth == null ? "" : auth.mMid, error);
                    if (done) {
                        return;
                    }
                    // Any failed renew, including a null result with no error, takes the
                    // switch-account path: sign-out, onAccountInvalid, RESULT_CANCELED.
                    if (auth == null) {
                        switchAccount();
                        return;
                    }
                    // Only the session fields are replaced; the nickname and saved refresh token
                    // stay and go into the login result.
                    user.access_token = auth.mAccessKey;
                    user.expire_in = ScreenResults.toLong(auth.mExpires);
                    user.long_expire_in = ScreenResults.toLong(auth.mLongExpires);
                    user.last_login_time = System.currentTimeMillis();
                    new UserLoader(WelcomeActivity.this).saveUser(user);
                    finishWith(RESULT_OK, ScreenResults.login(user));
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContextHolder.layout.obratix_welcome);
        user = new UserLoader(this).loadUser();
        TextView contentView = findViewById(AppContextHolder.id.obratix_content);
        contentView.setText(getString(AppContextHolder.string.obratix_welcome_back, user.nickname));
        findViewById(AppContextHolder.id.obratix_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        handler.postDelayed(renew, WELCOME_DELAY_MS);
    }

    private void switchAccount() {
        if (done) {
            return;
        }
        DynamicLoader.userHelper.loginoutUser(this);
        ObraTix sdk = ObraTix.getInstance();
        // The game is told only when the SDK instance and its listener exist; the sign-out above
        // happens regardless.
        if (sdk != null && sdk.mAccountCallBack != null) {
            sdk.mAccountCallBack.onAccountInvalid();
        }
        finishWith(RESULT_CANCELED, null);
    }

    @Override
    public void onBackPressed() {
        if (!done) {
            // Back gives RESULT_OK with result -2, whereas switching account returns
            // RESULT_CANCELED with no data.
            finishWith(RESULT_OK, ScreenResults.json("result", -2));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a renew not yet started; one already on a worker still reaches its callback.
        handler.removeCallbacks(renew);
        super.onDestroy();
    }

    private void finishWith(int resultCode, String result) {
        done = true;
        handler.removeCallbacks(renew);
        // A null result gives no Intent; otherwise the string goes under the extra "result".
        setResult(resultCode, result == null ? null : new Intent().putExtra("result", result));
        finish();
    }
}
