/*
 * Runs the tourist sign-in as one launch owned by a calling pid. onCreate reads the pid and either
 * fetches the limit message (when the "intent" extra is "touristLimit") or starts touristLogin.
 * Its worker calls touristLogin, myInfo and saveTourist in that order, and the UI-thread callback
 * then reports the attempt and picks the outcome. The inherited ended flag is shared by the bind
 * button, back press and that callback; the callback and back press stop once it is set.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.DynamicLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.utils.AppContextHolder;

/**
 * "tourist": signs in as a tourist (guest), saves it and ends the login; when the server limits
 * tourists it opens "touristLimit" instead: the limit message with a button to bind an account.
 */
public class TouristActivity extends LaunchActivity {

    private TextView contentView;
    private Button bindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContextHolder.layout.obratix_tourist);
        final Bundle extras = getIntent().getExtras();
        // An absent CallingPid reads as 0.
        callingPid = extras.getInt("CallingPid");
        contentView = findViewById(AppContextHolder.id.obratix_content);
        bindButton = findViewById(AppContextHolder.id.obratix_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the bind screen starts, so a tourist login that finishes afterwards
                // does not also end the launch.
                ended = true;
                new ActivityLauncher(TouristActivity.this).startTouristBind(callingPid, "", "");
                finish();
            }
        });
        if ("touristLimit".equals(extras.getString("intent"))) {
            showLimit(extras.getString("uid"), extras.getString("access_key"));
        } else {
            touristLogin();
        }
    }

    private void touristLogin() {
        ScreenResults.background(this, new ScreenResults.Call<ObraTixAuth>() {
            @Override
            public ObraTixAuth run() throws Exception {
                ObraTixAuth auth = DynamicLoader.authApi.touristLogin(TouristActivity.this);
                DynamicLoader.authApi.myInfo(TouristActivity.this, auth);
                // Runs before the limit check, so a limited tourist is still saved as the
                // signed-in user and the account is signed out.
                ScreenResults.saveTourist(TouristActivity.this, auth);
                return auth;
            }
        }, new ScreenResults.Done<ObraTixAuth>() {
            @Override
            public void done(ObraTixAuth auth, Exception error) {
                // Reported before the ended check, so the attempt is counted even when the player
                // already pressed back or bind.
                ScreenResults.report(TouristActivity.this, true, auth == null ? "" : auth.mMid, error);
                if (ended) {
                    return;
                }
                if (auth == null) {
                    // A null auth with no error gets failed()'s fallback code 2001.
                    end(ScreenResults.failed(error));
                } else if (auth.tour_limit_status == 1) {
                    ended = true;
                    new ActivityLauncher(TouristActivity.this).startTouristLimit(callingPid, "tourist_limit",
                            auth.mAccessKey, auth.mMid, auth.mUName);
                    finish();
                } else {
                    // No refresh token is given, so the result has no refresh_token key; an
                    // unparseable mExpires gives expire_times 0.
                    end(ScreenResults.login(auth.mMid, auth.mUName, auth.mAccessKey,
                            ScreenResults.toLong(auth.mExpires), null));
                }
            }
        });
    }

    /** Shows the bind button and the server's limit message for this tourist. */
    private void showLimit(final String uid, final String accessKey) {
        bindButton.setVisibility(View.VISIBLE);
        ScreenResults.background(this, new ScreenResults.Call<ObraTixAuth>() {
            @Override
            public ObraTixAuth run() throws Exception {
                ObraTixAuth auth = new ObraTixAuth();
                auth.mMid = uid;
                auth.mAccessKey = accessKey;
                return DynamicLoader.authApi.myInfo(TouristActivity.this, auth);
            }
        }, new ScreenResults.Done<ObraTixAuth>() {
            @Override
            public void done(ObraTixAuth auth, Exception error) {
                // A failed call or an empty message leaves the layout's own text; the bind button
                // is visible either way.
                if (auth != null && !TextUtils.isEmpty(auth.tour_limit_message)) {
                    contentView.setText(auth.tour_limit_message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!ended) {
            end(ScreenResults.json("result", -2));
        }
    }
}
