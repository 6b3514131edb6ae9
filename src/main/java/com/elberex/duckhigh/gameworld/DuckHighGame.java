/*
 * Sets up the game. On create it derives the virtual camera height from the screen's aspect ratio
 * at a fixed 480-unit width, creates the shared asset manager and preferences, queues every sound,
 * music, texture and font, and then shows a HintScreen. The camera sizes, asset manager,
 * preferences and state flag are public statics, so other classes read them without a reference to
 * this object. They only hold values after create has run.
 */
package com.elberex.duckhigh.gameworld;

import com.elberex.duckhigh.screens.HintScreen;
import com.elberex.duckhigh.tools.GamePreferences;
import com.elberex.duckhigh.tools.GooglePlayInterface;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class DuckHighGame extends Game {

    public GooglePlayInterface googlePlayInterface;

    public static GamePreferences gamePreferences;
    public static AssetManager asset;

    public static float CAMERA_HEIGHT;
    public static float CENTER_X;
    public static float CENTER_Y;

    public static final float CAMERA_WIDTH = 480;

    public static final int STATE_RENDER = 0;
    public static final int STATE_STOP_RENDER = 1;
    public static final int STATE_HINT = 2;
    public static final int STATE_RESTART = 3;
    /**
     * Current game state, one of the four STATE_ constants above. It is static and mutable, so any
     * class can switch it, and it starts at STATE_RENDER.
     */
    public static int GAME_STATE = STATE_RENDER;

    private float aspect;

    public DuckHighGame(GooglePlayInterface googlePlayInterface) {
        this.googlePlayInterface = googlePlayInterface;
    }

    @Override
    public void create() {

        // The float cast avoids integer division, which would give 1 on a portrait screen. For
        // example, 1920/1080 ≈ 1.778 makes CAMERA_HEIGHT 480 * 1.778 ≈ 853.3 and CENTER_Y about
        // 426.7, while CENTER_X stays 240.
        aspect = (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth();

        CAMERA_HEIGHT = CAMERA_WIDTH * aspect;

        CENTER_X = CAMERA_WIDTH / 2.0f;
        CENTER_Y = CAMERA_HEIGHT / 2.0f;

        // Camera values are set first, so they already hold when loadGame constructs the first
        // screen.
        loadGame();
    }

    private void loadGame() {
        asset = new AssetManager();
        gamePreferences = new GamePreferences();
        gamePreferences.load();
        // load only queues each asset, and none is usable until the manager's update or
        // finishLoading has completed it. Nothing in this method waits for that.
        asset.load(Utils.SOUND_JUMP, Sound.class);
        asset.load(Utils.SOUND_PICKUP, Sound.class);
        asset.load(Utils.SOUND_CLICK, Sound.class);
        asset.load(Utils.MUSIC_FAIL, Music.class);
        asset.load(Utils.MUSIC_WIN, Music.class);

        asset.load(Utils.MAIN_PRESSED_SPRITE, Texture.class);
        asset.load(Utils.MAIN_SPRITE, Texture.class);
        asset.load(Utils.RESTART_PRESSED_SPRITE, Texture.class);
        asset.load(Utils.RESTART_SPRITE, Texture.class);
        asset.load(Utils.PLAY_PRESSED_SPRITE, Texture.class);
        asset.load(Utils.PLAY_SPRITE, Texture.class);
        asset.load(Utils.SHARE_PRESSED_SPRITE, Texture.class);
        asset.load(Utils.SHARE_SPRITE, Texture.class);
        asset.load(Utils.PAUSE_PRESSED_SPRITE, Texture.class);
        asset.load(Utils.PAUSE_SPRITE, Texture.class);

        asset.load(Utils.FONT_FNT, BitmapFont.class);

        asset.load(Utils.DUCKS_ATLAS, Texture.class);
        asset.load(Utils.PLATFORMS_ATLAS, Texture.class);
        asset.load(Utils.CLOUDS_ATLAS, Texture.class);
        asset.load(Utils.PILLS_ATLAS, Texture.class);
        asset.load(Utils.CLOUDS_BG, Texture.class);

        setScreen(new HintScreen(this));
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
        // clear unloads every asset the manager holds before the manager itself is disposed.
        asset.clear();
        asset.dispose();
    }
}
