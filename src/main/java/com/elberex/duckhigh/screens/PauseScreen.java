/*
 * Pause menu with resume, restart and exit buttons, drawn on the game's background colour. It
 * keeps the paused screen in screen_t. Resuming, whether by the play button or the Back key, fades
 * out, hands that same screen object back to the game and calls its resume(), so play continues
 * rather than starting over. Restart instead builds a new GameScreen in the restart state after
 * the same half-second fade.
 */
package com.elberex.duckhigh.screens;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class PauseScreen extends Stage implements Screen {
    /**
     * The screen to go back to. The same instance is handed back; no new one is made.
     */
    private Screen screen_t;
    private DuckHighGame duckHighGame;
    private Skin skin_restart;
    private Skin skin_menu;
    private Skin skin_play;

    public PauseScreen(DuckHighGame duckHighGame_t, Screen sc) {
        super(new StretchViewport(DuckHighGame.CAMERA_WIDTH, DuckHighGame.CAMERA_HEIGHT));
        // The stage takes input so its buttons receive touches.
        Gdx.input.setInputProcessor(this);

        screen_t = sc;
        duckHighGame = duckHighGame_t;

        skin_restart = new Skin();
        skin_restart.add("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.RESTART_PRESSED_SPRITE, Texture.class)));
        skin_restart.add("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.RESTART_SPRITE, Texture.class)));

        skin_menu = new Skin();
        skin_menu.add("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.MAIN_PRESSED_SPRITE, Texture.class)));
        skin_menu.add("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.MAIN_SPRITE, Texture.class)));

        skin_play = new Skin();
        skin_play.add("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.PLAY_PRESSED_SPRITE, Texture.class)));
        skin_play.add("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.PLAY_SPRITE, Texture.class)));

        final ImageButton.ImageButtonStyle button_style_menu = new ImageButton.ImageButtonStyle();
        button_style_menu.up = skin_menu.newDrawable("unpressed");
        button_style_menu.down = skin_menu.newDrawable("pressed");

        final ImageButton.ImageButtonStyle button_style_restart = new ImageButton.ImageButtonStyle();
        button_style_restart.up = skin_restart.newDrawable("unpressed");
        button_style_restart.down = skin_restart.newDrawable("pressed");

        final ImageButton.ImageButtonStyle button_style_play = new ImageButton.ImageButtonStyle();
        button_style_play.up = skin_play.newDrawable("unpressed");
        button_style_play.down = skin_play.newDrawable("pressed");

        final ImageButton button_menu = new ImageButton(button_style_menu);
        final ImageButton button_play = new ImageButton(button_style_play);
        final ImageButton button_restart = new ImageButton(button_style_restart);

        button_menu.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                click();
                // The menu button ends the application.
                Gdx.app.exit();
            }
        });

        button_play.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                click();
                // Resuming goes through play(), which is the same path the Back key uses in
                // render.
                play();
            }
        });

        button_restart.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                click();
                // Runs once, when the fade-out ends, and returns true so the sequence stops after
                // the switch to a fresh GameScreen in the restart state.
                Action completeAction = new Action() {
                    @Override
                    public boolean act(float delta) {
                        DuckHighGame.GAME_STATE = DuckHighGame.STATE_RESTART;
                        duckHighGame.setScreen(new GameScreen(duckHighGame));
                        return true;
                    }
                };
                // alpha(1f) comes first so the fade starts fully opaque, even if the fade-in from
                // show() has not finished.
                PauseScreen.this.addAction(sequence(alpha(1f), fadeOut(0.5f), completeAction));
            }
        });

        Table table = new Table();
        table.setFillParent(true);
        table.padRight(50);
        table.padLeft(50);
        table.row();
        // The buttons are stacked top to bottom as play, restart and menu, with 50 units of
        // padding under the first two.
        table.add(button_play).padBottom(50);
        table.row();
        table.add(button_restart).padBottom(50);
        table.row();
        table.add(button_menu);
        addActor(table);
    }

    /**
     * Only plays the click sound, and only if sounds are on. Unlike the version in GameOverScreen
     * there is no win music to stop.
     */
    private void click() {
        if (DuckHighGame.gamePreferences.sounds) {
            DuckHighGame.asset.get(Utils.SOUND_CLICK, Sound.class).play();
        }
    }

    /**
     * After the fade, setScreen is called before resume(), so the paused screen is current again
     * by the time it is told to resume.
     */
    private void play() {
        Action completeAction = new Action() {
            @Override
            public boolean act(float delta) {
                duckHighGame.setScreen(screen_t);
                screen_t.resume();
                return true;
            }
        };
        addAction(sequence(alpha(1f), fadeOut(0.5f), completeAction));
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(GameScreen.bgColor.r, GameScreen.bgColor.g, GameScreen.bgColor.b, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The Back key does the same as the play button, with the same click and fade. It is
        // checked before act(), so the fade queued here starts in the same frame.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            click();
            play();
        }
        act();
        draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        addAction(sequence(alpha(0f), fadeIn(0.5f)));
        // The banner is shown while paused and hidden again in hide().
        duckHighGame.googlePlayInterface.showBannerAd(true);
    }

    @Override
    public void hide() {
        duckHighGame.googlePlayInterface.showBannerAd(false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Frees the three skins made in the constructor, then the stage.
        skin_menu.dispose();
        skin_play.dispose();
        skin_restart.dispose();
        super.dispose();
    }
}
