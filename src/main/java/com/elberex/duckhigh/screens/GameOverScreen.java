/*
 * Shows the end-of-round screen, with a score that counts up from zero, the stored high score, and
 * restart, share and exit buttons stacked in a full-screen table. The constructor decides straight
 * away whether the round beat the high score, updates and saves the preferences, and raises
 * should_update. render then moves score_value up each frame, and once the count reaches the score
 * it calls syncScore, which submits a new high score a single time. Every button handler calls
 * click() first, so any win music stops before the click sound plays.
 */
package com.elberex.duckhigh.screens;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.File;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Being both a Stage and a Screen, the object is its own scene graph: render calls act() and
 * draw() on itself, and fade actions added to it fade every actor on the screen together.
 */
public class GameOverScreen extends Stage implements Screen {
    /**
     * The count shown on screen. It starts at 0 and rises in render until it reaches
     * gamePreferences.score.
     */
    private float score_value;
    private final String SCORE_STRING = "Score:";
    private final String HIGH_SCORE_STRING = "High score:";
    /**
     * This is not a constant: render multiplies it by (1 + delta) each frame, so the count speeds
     * up the longer it runs. Starting at 4, a frame with delta 0.016 makes it about 4.064 and adds
     * about 0.065 to score_value.
     */
    private float SCORE_ADD_SPEED = 4f;
    private final Interpolation lerp = Interpolation.linear;
    private DuckHighGame duckHighGame;
    /**
     * Raised only when this round set a new high score. syncScore clears it after its single
     * submission.
     */
    private boolean should_update;

    private Skin skin_share;
    private Skin skin_restart;
    private Skin skin_menu;

    private Label label_score;
    private Label label_high_score;

    public GameOverScreen(final DuckHighGame duckHighGame_t) {
        super(new StretchViewport(DuckHighGame.CAMERA_WIDTH, DuckHighGame.CAMERA_HEIGHT));
        // The stage becomes the input processor so its buttons receive touches.
        Gdx.input.setInputProcessor(this);
        this.duckHighGame = duckHighGame_t;
        should_update = false;
        Table table_t = new Table();
        table_t.setFillParent(true);
        addActor(table_t);

        skin_share = new Skin();
        skin_share.add("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.SHARE_PRESSED_SPRITE, Texture.class)));
        skin_share.add("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.SHARE_SPRITE, Texture.class)));

        final ImageButton.ImageButtonStyle button_style_share = new ImageButton.ImageButtonStyle();
        button_style_share.up = skin_share.newDrawable("unpressed");
        button_style_share.down = skin_share.newDrawable("pressed");
        final ImageButton button_share = new ImageButton(button_style_share);

        button_share.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                click();
                // saveScreenShot may return null. In that case pressing share does nothing beyond
                // the click sound.
                final File file = Utils.saveScreenShot(Gdx.files.external(Utils.SCREEN_SHOT_NAME));
                final long score = DuckHighGame.gamePreferences.score;
                if (file != null) {
                    // On Android the file and the score are passed to googlePlayInterface.share.
                    // Other platforms except iOS open the file path as a URI, and iOS does
                    // nothing.
                    if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        duckHighGame.googlePlayInterface.share(file, score);
                    } else if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                        Gdx.app.getNet().openURI(file.getAbsolutePath());
                    }
                }
            }
        });

        final Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = DuckHighGame.asset.get(Utils.FONT_FNT, BitmapFont.class);
        labelStyle.fontColor = Color.valueOf(Utils.FONT_COLOR);

        skin_restart = new Skin();
        skin_restart.add("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.RESTART_PRESSED_SPRITE, Texture.class)));
        skin_restart.add("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.RESTART_SPRITE, Texture.class)));

        final ImageButton.ImageButtonStyle button_style_restart = new ImageButton.ImageButtonStyle();
        button_style_restart.up = skin_restart.newDrawable("unpressed");
        button_style_restart.down = skin_restart.newDrawable("pressed");

        skin_menu = new Skin();
        skin_menu.add("pressed", new TextureRegion(DuckHighGame.asset.get(Utils.MAIN_PRESSED_SPRITE, Texture.class)));
        skin_menu.add("unpressed", new TextureRegion(DuckHighGame.asset.get(Utils.MAIN_SPRITE, Texture.class)));

        final ImageButton.ImageButtonStyle button_style_menu = new ImageButton.ImageButtonStyle();
        button_style_menu.up = skin_menu.newDrawable("unpressed");
        button_style_menu.down = skin_menu.newDrawable("pressed");

        label_score = new Label(SCORE_STRING, labelStyle);
        label_high_score = new Label(HIGH_SCORE_STRING, labelStyle);
        final ImageButton button_menu = new ImageButton(button_style_menu);
        final ImageButton button_restart = new ImageButton(button_style_restart);

        button_menu.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                click();
                // The menu button ends the application.
                Gdx.app.exit();
            }
        });

        button_restart.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                click();
                // Runs once, when the fade-out ends. act returns true, so the sequence finishes
                // right after it switches to a new GameScreen in the restart state.
                Action completeAction = new Action() {
                    @Override
                    public boolean act(float delta) {
                        DuckHighGame.GAME_STATE = DuckHighGame.STATE_RESTART;
                        duckHighGame.setScreen(new GameScreen(duckHighGame));
                        return true;
                    }
                };
                // alpha(1f) comes first so the fade starts from fully opaque, even if the fade-in
                // from show() has not finished.
                GameOverScreen.this.addAction(sequence(alpha(1f), fadeOut(0.5f), completeAction));
            }
        });

        table_t.add(label_score);
        table_t.padRight(100);
        table_t.padLeft(100);
        table_t.row();
        table_t.add(label_high_score).padBottom(50);
        table_t.row();
        table_t.add(button_restart).padBottom(50);
        table_t.row();
        table_t.add(button_share).padBottom(50);
        table_t.row();
        table_t.add(button_menu);

        // The test is strictly greater, so equalling the high score plays no music, leaves
        // high_score as it is and submits nothing.
        if (DuckHighGame.gamePreferences.score > DuckHighGame.gamePreferences.high_score) {
            if (DuckHighGame.gamePreferences.sounds) {
                DuckHighGame.asset.get(Utils.MUSIC_WIN, Music.class).play();
            }
            should_update = true;
            DuckHighGame.gamePreferences.high_score = DuckHighGame.gamePreferences.score;
        }

        // No space is inserted, so a high score of 42 shows as High score:42.
        label_high_score.setText(HIGH_SCORE_STRING + Long.toString(DuckHighGame.gamePreferences.high_score));
        // The preferences are saved whether or not the high score changed.
        DuckHighGame.gamePreferences.save();
    }

    /**
     * Called by each button handler before its own action. It stops win music that is still
     * playing, so the music does not run on past the button press, and then plays the click sound
     * if sounds are on.
     */
    private void click() {
        if (DuckHighGame.asset.get(Utils.MUSIC_WIN, Music.class).isPlaying()) {
            DuckHighGame.asset.get(Utils.MUSIC_WIN, Music.class).stop();
        }
        if (DuckHighGame.gamePreferences.sounds) {
            DuckHighGame.asset.get(Utils.SOUND_CLICK, Sound.class).play();
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(GameScreen.bgColor.r, GameScreen.bgColor.g, GameScreen.bgColor.b, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // This branch only runs while score is above score_value, which starts at 0. So the
        // modulus below never divides by a zero score, and a score of 0 goes straight to
        // syncScore.
        if (score_value < DuckHighGame.gamePreferences.score) {
            // Linear interpolation returns its input unchanged, so tmp_lerp is the frame delta
            // taken modulo the score.
            final float tmp_lerp = lerp.apply(delta) % DuckHighGame.gamePreferences.score;
            SCORE_ADD_SPEED += SCORE_ADD_SPEED * tmp_lerp;
            score_value += SCORE_ADD_SPEED * tmp_lerp;
        } else {
            // Reached on every frame after the count ends. The flag inside syncScore keeps the
            // submission to one call.
            syncScore();
        }
        // The float count is cut down to a whole number for display.
        label_score.setText(SCORE_STRING + Long.toString((long) score_value));

        act();
        draw();
    }

    private void syncScore() {
        if (should_update) {

            // When offline, the score is not submitted and showError gets null. should_update is
            // cleared either way, so this screen makes no second attempt.
            if (duckHighGame.googlePlayInterface.isOnline()) {
                duckHighGame.googlePlayInterface.submitScore(DuckHighGame.gamePreferences.high_score);
            } else {
                duckHighGame.googlePlayInterface.showError(null);
            }
            should_update = false;
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // Each time the screen is shown it starts transparent and fades in over half a second.
        addAction(sequence(alpha(0f), fadeIn(0.5f)));
        // The banner stays up while this screen is visible, and hide() takes it down again.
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
        // The three skins were created in the constructor, so they are freed here before the stage
        // itself.
        skin_menu.dispose();
        skin_share.dispose();
        skin_restart.dispose();
        super.dispose();
    }
}
