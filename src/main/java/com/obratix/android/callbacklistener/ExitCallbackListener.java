package com.obratix.android.callbacklistener;

/**
 * The game's listener told when the user chose to leave the game.
 */
public interface ExitCallbackListener {

    void onExit();
}
