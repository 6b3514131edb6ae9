/*
 * Starts Duck High on the desktop through the LWJGL3 backend, in a titled 480 by 800 window that
 * renders at 60 frames a second in the foreground, and passes the game a PlayServicesStub.
 */
package com.elberex.duckhigh.desktop;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Duck High");
        config.setWindowedMode(480, 800);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new DuckHighGame(new PlayServicesStub()), config);
    }
}
