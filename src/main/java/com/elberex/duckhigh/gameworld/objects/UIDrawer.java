package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.screens.PauseScreen;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Screen interface class to interface the player with the game.
 * This class extends Stage by libGDX API, so we don't need to process
 * buttons and input event on GameScreen class.
 * Manage the stage, so we need to process only pause; the other UI elements are
 * processed here.
 *
 * Note: every ImageButton needs an Style object to work. We need to create the
 * Skin object first and then create all the style for each Button
 */

public class UIDrawer extends Stage {

    private Skin skin_pause;
    private TextDrawer scoreDrawer;
    private ImageButton button_pause;

    public UIDrawer(
            final DuckHighGame duckHighGame,
            final Screen screen_t,
            float x,
            float y,
            boolean b,
            SpriteBatch spriteBatch
    ) {
        // The UI is stretched to x by y units whatever the screen aspect. The batch is passed in,
        // so the stage does not own it, and dispose() leaves it open.
        super (new StretchViewport( x, y ), spriteBatch);

        scoreDrawer = new TextDrawer(DuckHighGame.CENTER_X, DuckHighGame.CAMERA_HEIGHT);
        addActor(scoreDrawer);

        // we load the image resources for the pause button.
        // we save it also into the skin: this is a basic HashMap from libGDX API
        skin_pause = new Skin();
        skin_pause.add ("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.PAUSE_PRESSED_SPRITE, Texture.class)));
        skin_pause.add ("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.PAUSE_SPRITE, Texture.class)));

        // here we create the infos to handle the image indeed
        ImageButton.ImageButtonStyle button_style_pause = new ImageButton.ImageButtonStyle();
        button_style_pause.up = skin_pause.newDrawable ("unpressed");
        button_style_pause.down = skin_pause.newDrawable ("pressed");

        // load the sound for the pause button
        DuckHighGame.asset.load (Utils.SOUND_CLICK, Sound.class);

        // we create the pause button and pass all those resources inside
        button_pause = new ImageButton(button_style_pause);
        button_pause.setSize (100, 100);

        // adding the pause button event listener
        // in particular, when we click the pause button,
        // a sound will play and the game will set as paused
        button_pause.addListener(new ChangeListener () {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (DuckHighGame.gamePreferences.sounds) {
                    DuckHighGame.asset.get (Utils.SOUND_CLICK, Sound.class).play ();
                }

                // pause the game, then we set the pause screen as global screen
                screen_t.pause ();
                // The current screen is paused first and then handed to PauseScreen.
                duckHighGame.setScreen (new PauseScreen(duckHighGame, screen_t));

            }
        });

        // Places the button in the top-right corner with a 10-unit margin. With the 100-unit size,
        // x = 480 - 100 - 10 = 370 and y = CAMERA_HEIGHT - 110.
        button_pause.setPosition (DuckHighGame.CAMERA_WIDTH - button_pause.getWidth() - 10, DuckHighGame.CAMERA_HEIGHT - button_pause.getHeight () - 10);
        addActor(button_pause);
    }

    public void update(long score, boolean as_counter) {
        // Counter mode draws the score in red; otherwise it uses the fixed colour.
        if (as_counter) scoreDrawer.setCounter(true);
        else scoreDrawer.setCounter(false);

        scoreDrawer.updateValue(score);
    }

    public boolean hitButton() { return button_pause != null ? button_pause.isPressed() : false; }

    @Override
    public void dispose () {

        scoreDrawer.free();
        skin_pause.dispose ();
        super.dispose ();

    }
}
