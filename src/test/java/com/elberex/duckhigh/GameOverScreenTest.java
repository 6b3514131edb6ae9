/*
 * Drives runs to the game-over screen and checks what it shows and does. The tests cover the fall
 * that ends a run, the score counting up, saving and submitting a new best, the restart, share and
 * menu buttons, the screen freeing its own GL resources, and the offline and Android paths. Rows
 * are read from the table that is the screen's first actor. Taps go through the harness, which
 * presses at an actor's centre and lets go.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.gameworld.objects.Player;
import com.elberex.duckhigh.screens.GameOverScreen;
import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.SnapshotArray;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class GameOverScreenTest extends GameHarness {

    /** The game-over table from the top: score, high score, restart, share, menu. */
    private SnapshotArray<Actor> rows() {
        // Each call renders one frame before reading the rows. Every text() lookup therefore also
        // moves the score count-up on by one frame.
        render(1);
        return ((Table) ((GameOverScreen) game.getScreen()).getActors().first()).getChildren();
    }

    /** Runs the started game until the duck is a screen height below the bottom. */
    private void fallOffScreen(GameScreen screen) {
        Player duck = field(screen, "player");
        // The loop is capped at 1200 frames, 20 seconds, so a duck that never falls fails the
        // assertion instead of looping forever.
        for (int i = 0; i < 1200 && duck.getRealY() >= -DuckHighGame.CAMERA_HEIGHT; i++) render(1);
        assertTrue(duck.getRealY() < -DuckHighGame.CAMERA_HEIGHT);
    }

    private String text(int row) {
        return ((Label) rows().get(row)).getText().toString();
    }

    @Test
    void fallEndsRunAndNewBestCountsUpIsSavedAndSubmitted() {
        // A fixed seed makes the generated platforms, and so the moment of the fall, repeat from
        // one test run to the next.
        MathUtils.random.setSeed(1);
        launch();
        DuckHighGame.gamePreferences.sounds = true;
        when(play.isOnline()).thenReturn(true);
        GameScreen screen = startRun();

        fallOffScreen(screen);
        verify(music("sounds/fail.ogg")).play();
        // The score is set after the fall, as if earned, so the game-over screen treats 12 as the
        // new best to show, save and submit.
        DuckHighGame.gamePreferences.score = 12;
        // 1.45 s is 87 frames and the run screen is still up. 0.1 s more, 6 frames, crosses the
        // delay to game over.
        render(1.45f);
        assertSame(screen, game.getScreen());
        render(0.1f);
        assertTrue(game.getScreen() instanceof GameOverScreen);

        verify(music("sounds/win.ogg")).play();
        verify(play).showBannerAd(true);
        assertEquals(12, DuckHighGame.gamePreferences.high_score);
        // A fresh HeadlessPreferences reads the same .prefs/ folder, so this checks what reached
        // the file on disk.
        assertEquals(12, new HeadlessPreferences(Utils.PREFERENCES, ".prefs/").getLong(Utils.HIGH_SCORE));
        assertEquals("High score:12", text(1));

        String shown = text(0);
        int steps = 0;
        // Each text(0) renders a frame, so the loop steps the count-up one frame at a time. The
        // number never falls, and 12 changes before it reaches 12 means one point per change.
        // Nothing is submitted while it counts.
        while (!shown.equals("Score:12")) {
            verify(play, never()).submitScore(anyLong());
            String next = text(0);
            if (!next.equals(shown)) steps++;
            assertTrue(Integer.parseInt(next.substring(6)) >= Integer.parseInt(shown.substring(6)));
            shown = next;
        }
        assertEquals(12, steps);
        // Submission happens only after the count-up finishes, and one more second gives it time
        // to happen.
        render(1f);
        verify(play).submitScore(12);
    }

    @Test
    void gameOverButtonsRestartShareAndExit() {
        MathUtils.random.setSeed(2);
        launch();
        startRun();
        playUntilGameOver();
        Net net = mock(Net.class);
        // getNet is stubbed on the spied Gdx.app so the openURI call on the non-Android share path
        // can be verified.
        doReturn(net).when(Gdx.app).getNet();

        // Row 3 is share. On this non-Android type it writes DuckHighShot.png under user.home and
        // opens the file's path, without calling share on the platform interface.
        tap(rows().get(3));
        File shot = new File(HOME, "DuckHighShot.png");
        assertTrue(shot.length() > 0);
        verify(net).openURI(shot.getAbsolutePath());
        verify(play, never()).share(any(), anyLong());

        tap(rows().get(4));
        verify(Gdx.app).exit();

        // The menu tap is only checked as a call to exit on the spied app, and the same screen
        // still takes the restart tap after it.
        tap(rows().get(2));
        renderUntilNewScreen();
        assertTrue(game.getScreen() instanceof GameScreen);
        // Restart shows a new GameScreen in STATE_RESTART, which turns into STATE_RENDER after one
        // frame.
        assertEquals(DuckHighGame.STATE_RESTART, DuckHighGame.GAME_STATE);
        render(1);
        assertEquals(DuckHighGame.STATE_RENDER, DuckHighGame.GAME_STATE);
    }

    @Test
    void disposedGameOverFreesItsBatchButNotTheButtonImages() {
        launch();
        GameOverScreen over = new GameOverScreen(game);
        // GL calls are cleared so the deleted program can only come from dispose. The button
        // textures come from the asset manager and must still hold a handle afterwards.
        clearInvocations(Gdx.gl);
        over.dispose();
        verify(Gdx.gl).glDeleteProgram(anyInt());
        assertTexturesLoaded("ui/restart.png", "ui/restart_pressed.png", "ui/share.png", "ui/share_pressed.png",
                "ui/menu.png", "ui/menu_pressed.png");
    }

    @Test
    void failTuneEndOpensGameOverBeforeDelay() {
        MathUtils.random.setSeed(2);
        launch();
        DuckHighGame.gamePreferences.sounds = true;
        fallOffScreen(startRun());

        ArgumentCaptor<Music.OnCompletionListener> end = ArgumentCaptor.forClass(Music.OnCompletionListener.class);
        verify(music("sounds/fail.ogg")).setOnCompletionListener(end.capture());
        // The captured completion listener is called directly, as the end of the fail tune would
        // call it, before the usual delay has passed.
        end.getValue().onCompletion(music("sounds/fail.ogg"));
        assertTrue(game.getScreen() instanceof GameOverScreen);
    }

    @Test
    void offlineNewBestShowsErrorAndSubmitsNothing() {
        launch();
        // No run is played here: setting the score and showing the screen directly makes 3 a new
        // best, while isOnline keeps the mock's default of false.
        DuckHighGame.gamePreferences.score = 3;
        game.setScreen(new GameOverScreen(game));
        // Three seconds, 180 frames, leave time for the count-up to finish and the online check to
        // run.
        render(3f);
        verify(play).showError(null);
        verify(play, never()).submitScore(anyLong());
    }

    @Test
    void androidShareHandsScreenshotAndScoreToPlatform() {
        launch();
        DuckHighGame.gamePreferences.score = 5;
        game.setScreen(new GameOverScreen(game));
        // The type is stubbed after the screen is built, and the tap that follows passes the
        // screenshot file and the score of 5 to share.
        doReturn(Application.ApplicationType.Android).when(Gdx.app).getType();
        tap(rows().get(3));
        verify(play).share(new File(HOME, "DuckHighShot.png").getAbsoluteFile(), 5);
    }
}
