/*
 * Wraps one sprite for a background cloud image, sized from the CLOUDS_BG dimensions passed
 * through GameScreen.toWorld. It exposes the sprite's position and width to whatever draws and
 * tracks it.
 */
package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class BackgroundClouds {

    private Sprite cloud_sprite;

    public BackgroundClouds(Texture texture, float start_x, float start_y) {
        cloud_sprite = new Sprite(texture);
        cloud_sprite.setSize(GameScreen.toWorld(Utils.CLOUDS_BG_SIZE_W), GameScreen.toWorld(Utils.CLOUDS_BG_SIZE_H));
        // Unlike Cloud, the start point here becomes the lower-left corner, not the centre.
        cloud_sprite.setPosition(start_x, start_y);
    }

    public float getWidth() {
        return this.cloud_sprite.getWidth();
    }

    public float getRealX() {
        return this.cloud_sprite.getX();
    }

    public float getRealY() {
        return this.cloud_sprite.getY();
    }

    public void draw(SpriteBatch spriteBatch) {
        cloud_sprite.draw(spriteBatch);
    }
}
