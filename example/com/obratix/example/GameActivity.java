/*
 * Example host game, not part of the SDK: one screen that starts the ObraTix SDK the way a game does
 * (initialize, login, notifyZone, pay, exit) and prints every callback. ExampleGameRun runs it.
 */
package com.obratix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;

/**
 * Each SDK step starts from the previous one's callback: initialize's onSuccess calls login, and
 * login's onSuccess calls notifyZone. buy and quit then use what login stored.
 */
public class GameActivity extends Activity {

    /** The game's ids and key, as the SDK's operator hands them to the game. */
    static final String APP_ID = "1001", APP_KEY = "example-game-key", CHANNEL = "1", PKG = "1";
    static final String SERVER = "s1", ZONE = "z1", ROLE = "hero";

    /**
     * log, buy and quit are package-private so ExampleGameRun can read the log and click the
     * buttons.
     */
    TextView log;
    private ObraTix sdk;
    /**
     * uid and username are filled by the login callback and read by buyGems. Before login they are
     * 0 and null.
     */
    private long uid;
    private String username;
    Button buy, quit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        buy = new Button(this);
        buy.setText("Buy 60 gems");
        buy.setOnClickListener(v -> buyGems());
        quit = new Button(this);
        quit.setText("Quit");
        // exit's listener finishes the activity, and ExampleGameRun waits for isFinishing.
        quit.setOnClickListener(v -> sdk.exit(() -> {
            print("exit: onExit");
            finish();
        }));
        log = new TextView(this);
        screen.addView(buy);
        screen.addView(quit);
        screen.addView(log);
        setContentView(screen);

        // The last argument is the listener that prints the login-cancelled line.
        sdk = ObraTix.initialize(false, this, APP_ID, APP_KEY, CHANNEL, PKG, new InitCallbackListener() {
            @Override
            public void onSuccess() {
                print("initialize: onSuccess");
                sdk.login(loginListener);
            }

            @Override
            public void onFailed() {
                print("initialize: onFailed");
            }
        }, () -> print("login cancelled: onExit"));
    }

    private final CallbackListener loginListener = new CallbackListener() {
        @Override
        public void onSuccess(Bundle msg) {
            // uid arrives as a string in the bundle. A missing or non-numeric value makes
            // parseLong throw.
            uid = Long.parseLong(msg.getString("uid"));
            username = msg.getString("username");
            print("login: onSuccess uid=" + uid + " username=" + username);
            sdk.notifyZone(APP_ID, SERVER, ROLE, ZONE);
        }

        @Override
        public void onFailed(ObraTixError e) {
            print("login: onFailed " + e);
        }

        @Override
        public void onError(ObraTixError e) {
            print("login: onError " + e);
        }
    };

    private void buyGems() {
        // The trade number is the current time in milliseconds, so two buys in the same
        // millisecond share one number.
        String outTradeNo = "game-" + System.currentTimeMillis();
        // pay gets the uid and username saved at login, the order number and the notify URL. Its
        // listener prints each outcome with the game's trade number.
        sdk.pay(uid, username, ROLE, ZONE, 600, 60, outTradeNo, "60 gems", "60 gems", "ext",
                "http://game.example/notify", "", new OrderCallbackListener() {
                    @Override
                    public void onSuccess(String outTradeNo, String bsTradeNo) {
                        print("pay: onSuccess out_trade_no=" + outTradeNo + " bs_trade_no=" + bsTradeNo);
                    }

                    @Override
                    public void onFailed(String outTradeNo, ObraTixError e) {
                        print("pay: onFailed out_trade_no=" + outTradeNo + " " + e);
                    }

                    @Override
                    public void onError(String outTradeNo, ObraTixError e) {
                        print("pay: onError out_trade_no=" + outTradeNo + " " + e);
                    }
                });
    }

    /** Callbacks come on the SDK's threads; the screen is updated on its own. */
    private void print(String line) {
        System.out.println("[game] " + line);
        // The console line is printed at once on the calling thread. The TextView change is posted
        // to the main thread, because views are only touched there.
        runOnUiThread(() -> log.append(line + "\n"));
    }
}
