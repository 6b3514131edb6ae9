/*
 * Checks that the high score and the sound flag are written to the preferences file and read back
 * on a later start. It also checks that load() turns sound on for the desktop type whatever is
 * stored, while on Android the stored false stays false.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.tools.GamePreferences;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;

class GamePreferencesTest extends GameHarness {

    @Test
    void highScoreAndSoundFlagPersistAcrossStarts() {
        launch();
        DuckHighGame.gamePreferences.high_score = 9;
        DuckHighGame.gamePreferences.sounds = true;
        DuckHighGame.gamePreferences.save();

        // A new backend and a new launch make the values come back through the preferences file
        // rather than from the first launch's objects.
        startBackend();
        launch();
        assertEquals(9, DuckHighGame.gamePreferences.high_score);
        assertTrue(DuckHighGame.gamePreferences.sounds);
    }

    @Test
    void desktopAlwaysHasSoundElsewhereTheStoredFlagCounts() {
        prefs().putBoolean(Utils.SOUNDS, false).flush();
        GamePreferences preferences = new GamePreferences();
        doReturn(Application.ApplicationType.Desktop).when(Gdx.app).getType();
        preferences.load();
        assertTrue(preferences.sounds);

        doReturn(Application.ApplicationType.Android).when(Gdx.app).getType();
        preferences.load();
        assertFalse(preferences.sounds);
    }
}
