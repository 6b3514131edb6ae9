/*
 * Draws a circle that grows and fades in: each draw call raises its alpha and radius from the
 * frame delta, then flags itself for removal once alpha reaches 1.
 */
package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Circle {

    private Vector2 pos;
    private Color color;
    private Interpolation interpolation;

    private final float ALFA_MIN = 0.0f;
    private final float ALFA_MAX = 1.0f;

    private final float A_SPEED = 0.5f;
    private final float R_SPEED = 15f;

    private float radius = GameScreen.toWorld(0.3f);
    private float alfa = 0f;
    private boolean canRemove = false;

    public Circle(float x, float y) {
        pos = new Vector2(x, y);
        // Color.valueOf returns a new Color, so changing its alpha below affects only this circle.
        color = Color.valueOf(GameScreen.acid_colors[MathUtils.random(0, GameScreen.acid_colors.length - 1)]);
        interpolation = Interpolation.linear;
    }

    public void draw(ShapeRenderer shapeRenderer, float delta) {
        if (!canRemove) {
            // The check runs before the update, so the frame that first passes 1 is still drawn
            // and only the next call flags removal, drawing once more.
            if (alfa >= ALFA_MAX) {
                canRemove = true;
            }


            float dx;

            // Linear interpolation returns its input, so dx is 0.5 * delta. At delta 1/60, alpha
            // rises about 0.0083 and radius about 0.125 per frame, and alpha reaches 1 after about
            // two seconds.
            dx = interpolation.apply(A_SPEED * delta);


            alfa += dx;
            radius += R_SPEED * dx;

            color.a = Math.min(alfa, ALFA_MAX);

            shapeRenderer.setColor(color);
            shapeRenderer.circle(pos.x, pos.y, radius, Utils.SEGMENTS);
        }

    }

    public boolean isCanRemove() {
        return canRemove;
    }
}
