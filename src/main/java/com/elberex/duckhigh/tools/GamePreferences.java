/*
 * Keeps the current score, high score and sound flag. Load reads the last two from a named
 * preference store, and save writes them back; score is never stored.
 */
package com.elberex.duckhigh.tools;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GamePreferences {
	public long score = 0;
	public long high_score = 0;
	public boolean sounds = true;
	private Preferences prefs;

	public GamePreferences() {
		prefs = Gdx.app.getPreferences(Utils.PREFERENCES);
	}

	public void load() {
		// A missing high score reads as 0 and a missing sound flag as on.
		high_score = prefs.getLong(Utils.HIGH_SCORE);
		sounds = prefs.getBoolean(Utils.SOUNDS, true);
		
		// Desktop builds always get sound on, whatever was stored.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
			sounds = true;
	}

	public void save() {
		prefs.putLong(Utils.HIGH_SCORE, high_score);
		prefs.putBoolean(Utils.SOUNDS, sounds);
		prefs.flush();
	}
}
