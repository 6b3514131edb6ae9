/*
 * Draws a score as text at a fixed point, using a font taken from the shared asset manager.
 * Callers push each new value through updateValue and switch the text between red and the
 * configured colour through setCounter.
 */
package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Another class to draw text.
 *
 * This class draws the score counter shown in the game.
 */
public class TextDrawer extends Actor {

    private String  score;
    private float   x, y;

    private BitmapFont bitmapFont;

    public TextDrawer(float x_t, float y_t) {
        score = "0";
        bitmapFont = DuckHighGame.asset.get(Utils.FONT_FNT, BitmapFont.class);
        GlyphLayout bounds = new GlyphLayout(bitmapFont, score);
        // The anchor is measured once, from the starting "0" only, so a longer score grows to the
        // right of it rather than staying centred.
        x = x_t - bounds.width/2;
        y = y_t - (bounds.height * 2);

    }

    public void updateValue( long value ) { score = Long.toString(value); }

    @Override
    public void draw(Batch spriteBatch, float parentAlfa) {
        bitmapFont.draw (spriteBatch, score, x, y);
    }

    public void setCounter(boolean flag) {
        if (flag) bitmapFont.setColor(Color.RED);
        else bitmapFont.setColor(Color.valueOf(Utils.FONT_COLOR));
    }

    public void free() {
        bitmapFont.dispose ();
    }

    @Override public float getHeight() {
        // Reports the font's line height rather than any size set on the actor.
        return bitmapFont.getLineHeight();
    }
}
