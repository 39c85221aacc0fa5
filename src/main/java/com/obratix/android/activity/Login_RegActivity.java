/*
 * Runs the account form for one launch keyed by callingPid. onCreate reads the mode and any
 * payment request from the extras, and showForm sets texts and visibility from launchMode,
 * registerForm and forPayment. submit checks the input, then runs the bind, register and login
 * calls on a background thread through ScreenResults.background. The done callback, guarded by
 * busy and ended, either ends the launch, hands it to the payment screen, or shows a toast and
 * keeps the form.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.DynamicLoader;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.ToastUtils;

/**
 * The account form: "login", "register" or "tourist_bind" (bind the saved tourist to a new
 * account, then log in). A login launched for a payment (extras with a "request") goes back to the
 * payment instead of ending the launch.
 */
public class Login_RegActivity extends LaunchActivity {

    private String launchMode;
    private boolean forPayment;
    private boolean registerForm;
    private boolean busy;
    private TextView titleView;
    private EditText usernameView;
    private EditText passwordView;
    private Button submitButton;
    private TextView switchModeView;
    private Button touristButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppContextHolder.layout.obratix_login);
        Bundle extras = getIntent().getExtras();
        // callingPid keys the result this form delivers. getInt gives 0 when the extra is absent.
        callingPid = extras.getInt("CallingPid");
        launchMode = extras.getString("intent", "login");
        // Only the presence of "request" matters here. The payment screen later reads its value
        // from these same extras.
        forPayment = extras.containsKey("request");
        registerForm = "register".equals(launchMode);
        // Only the register launch clears an earlier result stored for its pid.
        if ("register".equals(launchMode)) {
            ActivityLauncher.pidResults.remove(callingPid);
        }
        titleView = findViewById(AppContextHolder.id.obratix_title);
        usernameView = findViewById(AppContextHolder.id.obratix_username);
        passwordView = findViewById(AppContextHolder.id.obratix_password);
        submitButton = findViewById(AppContextHolder.id.obratix_submit);
        switchModeView = findViewById(AppContextHolder.id.obratix_switch_mode);
        touristButton = findViewById(AppContextHolder.id.obratix_tourist);
        // Username and password can be prefilled from the extras. Both default to empty.
        usernameView.setText(extras.getString("username", ""));
        passwordView.setText(extras.getString("password", ""));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerForm = !registerForm;
                showForm();
            }
        });
        touristButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ended is set before finish so onDestroy delivers nothing. The tourist flow takes
                // over the same pid.
                ended = true;
                new ActivityLauncher(Login_RegActivity.this).startTourist(callingPid);
                finish();
            }
        });
        showForm();
    }

    private boolean isBind() {
        return "tourist_bind".equals(launchMode);
    }

    private void showForm() {
        // Bind mode wins over the register toggle: a bind form always shows the bind title and
        // button and hides the switch.
        titleView.setText(isBind() ? AppContextHolder.string.obratix_bind_title
                : registerForm ? AppContextHolder.string.obratix_register_title
                : AppContextHolder.string.obratix_login_title);
        submitButton.setText(isBind() ? AppContextHolder.string.obratix_bind
                : registerForm ? AppContextHolder.string.obratix_register : AppContextHolder.string.obratix_login);
        switchModeView.setVisibility(isBind() ? View.GONE : View.VISIBLE);
        switchModeView.setText(registerForm ? AppContextHolder.string.obratix_to_login
                : AppContextHolder.string.obratix_to_register);
        // The tourist button appears only in plain login mode, on the login form, and outside a
        // payment.
        touristButton.setVisibility("login".equals(launchMode) && !registerForm && !forPayment
                ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        // The username is trimmed, but the password is used as typed. If either is empty, submit
        // stops before any call.
        final String username = usernameView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        // busy blocks a second submit while a call runs, and ended blocks one after the launch is
        // over.
        if (busy || ended) {
            return;
        }
        if (username.length() == 0 || password.length() == 0) {
            ToastUtils.show(this, getString(AppContextHolder.string.obratix_input_empty));
            return;
        }
        busy = true;
        // In bind mode the register toggle is ignored even when it is set.
        final boolean register = registerForm && !isBind();
        // Only the register launch ends with the register result; elsewhere the new account logs in.
        final boolean registerResult = register && "register".equals(launchMode);
        ScreenResults.background(this, new ScreenResults.Call<String>() {
            @Override
            public String run() throws Exception {
                // Bind sends the saved tourist's uid and token with the new credentials. It then
                // falls through to the login below with the new account.
                if (isBind()) {
                    TouristUserParceable tourist = new TouristUserLoader(Login_RegActivity.this).loadUser();
                    DynamicLoader.authApi.touristBind(Login_RegActivity.this, String.valueOf(tourist.uid_long),
                            tourist.access_token, username, password);
                } else if (register) {
                    String uid;
                    try {
                        uid = DynamicLoader.authApi.register(Login_RegActivity.this, username, password);
                    } catch (Exception e) {
                        // Each failure is reported with its login flag and then rethrown, so done
                        // receives it as the error.
                        ScreenResults.report(Login_RegActivity.this, false, "", e);
                        throw e;
                    }
                    ScreenResults.report(Login_RegActivity.this, false, uid, null);
                    if (registerResult) {
                        // Example: a register launch for user "a" returns JSON with result 1, the
                        // new uid and username "a", without logging in.
                        return ScreenResults.json("result", 1, "uid", uid, "username", username);
                    }
                }
                ObraTixAuth auth;
                try {
                    // getRsa's answer is fetched before each login and passed in. myInfo then runs
                    // on the returned auth before success is reported.
                    auth = DynamicLoader.authApi.login(Login_RegActivity.this,
                            DynamicLoader.authApi.getRsa(Login_RegActivity.this), username, password);
                    DynamicLoader.authApi.myInfo(Login_RegActivity.this, auth);
                } catch (Exception e) {
                    ScreenResults.report(Login_RegActivity.this, true, "", e);
                    throw e;
                }
                ScreenResults.report(Login_RegActivity.this, true, auth.mMid, null);
                // The user is saved first, and the login result is built from what saveUser
                // returns.
                return ScreenResults.login(ScreenResults.saveUser(Login_RegActivity.this, auth, username));
            }
        }, new ScreenResults.Done<String>() {
            @Override
            public void done(String result, Exception error) {
                // busy is cleared even when the launch has already ended, though the form then
                // does nothing more.
                busy = false;
                if (ended) {
                    return;
                }
                // A login for a payment hands this launch's extras, request included, to the
                // payment screen instead of ending. Setting ended keeps onDestroy from delivering.
                if (result != null && forPayment && !registerResult) {
                    ended = true;
                    new ActivityLauncher(Login_RegActivity.this).startPayment(getIntent().getExtras());
                    finish();
                } else if (result != null) {
                    end(result);
                } else if (registerResult) {
                    end(ScreenResults.failed(error));
                } else {
                    ToastUtils.show(Login_RegActivity.this, ScreenResults.message(error));
                }
            }
        });
    }

    /** Leaving the login gives -2 (the game's exit listener); leaving a register or a payment cancels. */
    @Override
    public void onBackPressed() {
        if (!ended) {
            end("register".equals(launchMode) || forPayment ? ScreenResults.cancelled(this)
                    : ScreenResults.json("result", -2));
        }
    }
}
