/*
 * Checks the game's start-up and its hint screen. create() reads the stored preferences, queues
 * the assets and shows the hint screen with its talk music. Once loading is done, a tap or key
 * fades the hint out into a new GameScreen. Each test builds its own DuckHighGame on the harness
 * backend and then reads back the static asset, gamePreferences and GAME_STATE fields.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.screens.HintScreen;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class DuckHighGameTest extends GameHarness {

    @Test
    void startQueuesAssetsReadsPreferencesAndShowsHint() {
        // These values are flushed to disk before the fresh backend starts, so create() has to
        // read them from the preferences file.
        prefs().putLong(Utils.HIGH_SCORE, 42).putBoolean(Utils.SOUNDS, true).flush();
        startBackend();
        game = new DuckHighGame(play);
        game.create();

        assertEquals(800f, DuckHighGame.CAMERA_HEIGHT);
        assertEquals(42, DuckHighGame.gamePreferences.high_score);
        assertTrue(DuckHighGame.gamePreferences.sounds);
        assertTrue(game.getScreen() instanceof HintScreen);
        verify(music("sounds/talk.ogg")).play();

        DuckHighGame.asset.finishLoading();
        // 5 sounds, 10 buttons, 5 images, the font and its page
        assertEquals(22, DuckHighGame.asset.getLoadedAssets());
        assertNotNull(DuckHighGame.asset.get(Utils.DUCKS_ATLAS, Texture.class));
        assertNotNull(DuckHighGame.asset.get(Utils.FONT_FNT, BitmapFont.class));
    }

    @Test
    void keyOnLoadedHintFadesIntoNewRun() {
        game = new DuckHighGame(play);
        game.create();
        HintScreen hint = (HintScreen) game.getScreen();

        // While the assets still load, a key does nothing.
        when(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)).thenReturn(true);
        // With an int, render counts frames, so this is one frame. The key press during loading
        // must not move the game off the hint screen.
        render(1);
        when(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)).thenReturn(false);
        DuckHighGame.asset.finishLoading();
        // With a float, render counts seconds: 1f at 1/60 s a frame is 60 frames. After that
        // second of rendering the loaded hint screen must still be shown.
        render(1f);
        assertSame(hint, game.getScreen());

        when(Gdx.input.justTouched()).thenReturn(true);
        render(1);
        when(Gdx.input.justTouched()).thenReturn(false);
        int frames = 0;
        for (; frames < 120 && game.getScreen() == hint; frames++) {
            if (frames == 15) assertTrue(hint.getRoot().getColor().a < 1f);
            render(1);
        }
        // The half-second fade comes first.
        assertTrue(frames >= 30 && frames <= 32, "frames " + frames);
        assertTrue(game.getScreen() instanceof GameScreen);
        // The new GameScreen opens in STATE_HINT and reaches STATE_RENDER one frame later.
        assertEquals(DuckHighGame.STATE_HINT, DuckHighGame.GAME_STATE);
        render(1);
        assertEquals(DuckHighGame.STATE_RENDER, DuckHighGame.GAME_STATE);
        assertNotNull(field(game.getScreen(), "player"));
    }
}
