/*
 * Holds a square cloud sprite, CLOUD_SIZE on each side after GameScreen.toWorld, centred on the
 * start point, and reports its left edge and width.
 */
package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Cloud {

    private Sprite cloud_sprite;

    public Cloud(Texture texture, float start_x, float start_y) {
        cloud_sprite = new Sprite(texture);
        cloud_sprite.setSize(GameScreen.toWorld(Utils.CLOUD_SIZE), GameScreen.toWorld(Utils.CLOUD_SIZE));
        // Subtracting half the size turns the given centre into the sprite's lower-left corner.
        cloud_sprite.setPosition(start_x - cloud_sprite.getWidth() / 2f, start_y - cloud_sprite.getHeight() / 2f);

    }

    public float getRealX() {
        return cloud_sprite.getX();
    }

    public float getWidth() {
        return cloud_sprite.getWidth();
    }

    public void draw(SpriteBatch spriteBatch) {
        cloud_sprite.draw(spriteBatch);
    }

}
