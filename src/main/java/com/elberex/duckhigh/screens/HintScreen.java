/*
 * Shows one hint picture and a talking-duck sound until the player presses a key or touches the
 * screen, then fades out and starts a GameScreen in the hint state. Its texture and music are
 * loaded straight from internal files rather than through DuckHighGame.asset, so dispose frees
 * both itself.
 */
package com.elberex.duckhigh.screens;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class HintScreen extends Stage implements Screen {
    private DuckHighGame duckHighGame;
    private Music duck_talk;
    private Texture texture_hint;
    private Image hint_image;

    public HintScreen(DuckHighGame game) {
        // The stage is given a new SpriteBatch of its own instead of making one.
        super(new StretchViewport(DuckHighGame.CAMERA_WIDTH, DuckHighGame.CAMERA_HEIGHT), new SpriteBatch());

        duckHighGame = game;

        duck_talk = Gdx.audio.newMusic(Gdx.files.internal(Utils.MUSIC_TALK));
        texture_hint = new Texture(Gdx.files.internal(Utils.HINT_IMAGE));

        // The image is square and takes the texture's height as its side. When the screen's pixel
        // width is smaller than that, the stage width is used instead.
        float hint_size = texture_hint.getHeight();
        if (Gdx.graphics.getWidth() < hint_size) {
            hint_size = getWidth();
        }
        hint_image = new Image(texture_hint);
        hint_image.setSize(hint_size, hint_size);
        // The image is centred on both axes.
        hint_image.setPosition(DuckHighGame.CENTER_X - hint_size / 2, DuckHighGame.CAMERA_HEIGHT / 2f - hint_size / 2);

        addActor(hint_image);
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(GameScreen.bgColor.r, GameScreen.bgColor.g, GameScreen.bgColor.b, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Input is ignored until asset.update() returns true.
        if (DuckHighGame.asset.update()) {
            // A key press or a new touch starts the fade-out. The switch to GameScreen happens
            // only after the half-second fade ends.
            if (Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()) {
                Action completeAction = new Action() {
                    @Override
                    public boolean act(float delta) {
                        // GAME_STATE is set before the GameScreen is built.
                        DuckHighGame.GAME_STATE = DuckHighGame.STATE_HINT;
                        duckHighGame.setScreen(new GameScreen(duckHighGame));
                        return true;
                    }
                };
                // alpha(1f) makes the fade start fully opaque, even if the fade-in from show() is
                // still running.
                addAction(sequence(alpha(1f), fadeOut(0.5f), completeAction));
            }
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
        // The talk sound plays only when sounds are on. hide() stops it so it does not carry into
        // the game.
        if (DuckHighGame.gamePreferences.sounds) {
            duck_talk.play();
        }

    }

    @Override
    public void hide() {
        if (duck_talk.isPlaying()) {
            duck_talk.stop();
        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // The music and texture were created by this screen, so they are freed before the stage's
        // own resources.
        duck_talk.dispose();
        texture_hint.dispose();
        super.dispose();
    }
}
