package com.elberex.duckhigh.desktop;

import com.elberex.duckhigh.tools.GooglePlayInterface;
import com.badlogic.gdx.Gdx;

import java.io.File;

/**
 * Stand-in for the phone's Play services (leaderboard, sign-in, banner ads, share sheet), which a
 * desktop cannot have. It answers online and only logs what each call was given.
 */
public class PlayServicesStub implements GooglePlayInterface {
    private static final String TAG = "PlayServicesStub";

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void showLeaderBoard() {
        Gdx.app.log(TAG, "leaderboard asked for");
    }

    @Override
    public void submitScore(long height) {
        Gdx.app.log(TAG, "score submitted: " + height);
    }

    @Override
    public void share(File file, long height) {
        Gdx.app.log(TAG, "share " + file + " with height " + height);
    }

    @Override
    public void showBannerAd(boolean show) {
        Gdx.app.log(TAG, show ? "banner shown" : "banner hidden");
    }

    @Override
    public void showError(String error) {
        Gdx.app.log(TAG, "error: " + error);
    }
}
