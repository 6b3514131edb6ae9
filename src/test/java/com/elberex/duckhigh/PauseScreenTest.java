/*
 * Checks the pause overlay on a running game. The UI pause button and the back key open it, and it
 * stops the physics and shows the banner ad. Its play, restart and menu buttons resume the run,
 * start a new one or exit. A second test disposes the overlay and the run's UI, then checks that
 * the shared button textures still hold their handles.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.gameworld.objects.Player;
import com.elberex.duckhigh.gameworld.objects.UIDrawer;
import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.screens.PauseScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.SnapshotArray;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class PauseScreenTest extends GameHarness {

    /** The pause screen's buttons from the top: play, restart, menu. */
    private SnapshotArray<Actor> pauseButtons() {
        PauseScreen pause = (PauseScreen) game.getScreen();
        // One frame is rendered so the table is laid out before its buttons are tapped at their
        // centres.
        render(1);
        return ((Table) pause.getActors().first()).getChildren();
    }

    @Test
    void pauseFreezesRunAndPlayRestartMenuAct() {
        launch();
        GameScreen screen = startRun();
        render(1f);
        Player duck = field(screen, "player");

        // The run's UIDrawer is the last input processor set on Gdx.input, and the test taps its
        // first image button to pause.
        UIDrawer ui = (UIDrawer) inputProcessor();
        tap(ui.getActors().select(a -> a instanceof ImageButton).iterator().next());
        assertTrue(game.getScreen() instanceof PauseScreen);
        assertEquals(DuckHighGame.STATE_STOP_RENDER, DuckHighGame.GAME_STATE);
        verify(play, atLeastOnce()).showBannerAd(true);
        clearInvocations(play);
        // The position is copied because Box2D hands back the same vector on every call, and that
        // vector would follow the body.
        Vector2 frozen = duck.getBody().getPosition().cpy();
        assertFalse(duck.getBody().isActive());

        // 0.3 s, 18 frames, while paused must leave the body exactly where it stopped.
        render(0.3f);
        assertEquals(frozen, duck.getBody().getPosition());

        tap(pauseButtons().get(0));
        // After play, 0.6 s of rendering must move the duck forward on the same screen, with the
        // banner hidden.
        render(0.6f);
        assertSame(screen, game.getScreen());
        verify(play).showBannerAd(false);
        assertEquals(DuckHighGame.STATE_RENDER, DuckHighGame.GAME_STATE);
        assertTrue(duck.getBody().isActive());
        assertTrue(duck.getBody().getPosition().x > frozen.x);

        // Back is held for a single frame, so it acts as one press that opens the pause overlay.
        when(Gdx.input.isKeyJustPressed(Input.Keys.BACK)).thenReturn(true);
        render(1);
        when(Gdx.input.isKeyJustPressed(Input.Keys.BACK)).thenReturn(false);
        assertTrue(game.getScreen() instanceof PauseScreen);
        tap(pauseButtons().get(1));
        renderUntilNewScreen();
        assertTrue(game.getScreen() instanceof GameScreen);
        assertNotSame(screen, game.getScreen());
        assertEquals(DuckHighGame.STATE_RESTART, DuckHighGame.GAME_STATE);
        render(1);
        assertEquals(DuckHighGame.STATE_RENDER, DuckHighGame.GAME_STATE);
        // The restarted run begins with a score of 0.
        assertEquals(0, DuckHighGame.gamePreferences.score);

        // Back stays stubbed this time because the menu tap follows at once and only the exit call
        // is checked.
        when(Gdx.input.isKeyJustPressed(Input.Keys.BACK)).thenReturn(true);
        render(1);
        tap(pauseButtons().get(2));
        verify(Gdx.app).exit();
    }

    @Test
    void disposedPauseOverlayAndRunUiFreeTheirOwnButNotTheButtonImages() {
        launch();
        GameScreen screen = startRun();
        // GL calls are cleared so the deleted program comes from the overlay's dispose alone.
        clearInvocations(Gdx.gl);
        new PauseScreen(game, screen).dispose();
        verify(Gdx.gl).glDeleteProgram(anyInt());
        ((UIDrawer) field(screen, "uiDrawer")).dispose();
        assertTexturesLoaded("ui/start.png", "ui/start_pressed.png", "ui/restart.png", "ui/restart_pressed.png",
                "ui/menu.png", "ui/menu_pressed.png", "ui/pause.png", "ui/pause_pressed.png");
    }
}
