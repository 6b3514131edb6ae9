/*
 * Builds a pickup as a static Box2D body with a box fixture tagged "pill", so contact code can
 * recognise it, plus a sprite placed once over the body position converted with
 * GameScreen.toWorld. The remove flag is only stored here; other code sets and reads it to decide
 * when the pill goes away.
 */
package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.UserData;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Pill {

    public static final String USER_DATA = "pill";

    private boolean remove;
    private final int type;
    private Sprite pill_sprite;

    private Body pill;

    public Pill(World box, TextureRegion texture_reg, int type, float start_x, float start_y) {
        this.type = type;
        pill_sprite = new Sprite(texture_reg);
        remove = false;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(start_x, start_y);

        PolygonShape polygonShape = new PolygonShape();

        pill_sprite.setSize(GameScreen.toWorld(Utils.PILL_SIZE), GameScreen.toWorld(Utils.PILL_SIZE));

        // Half extents of 0.2 give a 0.4 by 0.4 box in body units, set independently of the sprite
        // size.
        polygonShape.setAsBox(0.2f, 0.2f);

        Vector2 origin = new Vector2(Utils.BODY_ORIGIN, Utils.BODY_ORIGIN).scl(pill_sprite.getWidth(),
                pill_sprite.getHeight());

        pill_sprite.setOrigin(origin.x, origin.y);

        pill = box.createBody(bodyDef);
        pill.setFixedRotation(true);
        pill.setSleepingAllowed(true);

        // Density 0 on a static body. Box2D copies the shape into the fixture, so the native shape
        // can and should be disposed right after.
        Fixture fixture = pill.createFixture(polygonShape, 0.0f);

        fixture.setFriction(0.0f);
        fixture.setRestitution(0.0f);

        polygonShape.dispose();

        pill.resetMassData();

        // Pills always carry id 0 in their tag, while each platform carries its own id.
        pill.getFixtureList().get(0).setUserData(new UserData(USER_DATA, 0L));

        // The sprite is placed only here, since a static body never moves. The converted centre
        // minus half the size gives its lower-left corner.
        pill_sprite.setPosition(GameScreen.toWorld(pill.getPosition().x) - pill_sprite.getWidth() / 2f,
                GameScreen.toWorld(pill.getPosition().y) - pill_sprite.getHeight() / 2f);
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean flag) {
        this.remove = flag;
    }

    public Body getBody() {
        return pill;
    }

    public int getType() {
        return this.type;
    }

    public void draw(SpriteBatch spriteBatch) {
        pill_sprite.draw(spriteBatch);
    }

    public float getWidth() {
        return pill_sprite.getWidth();
    }

    /**
     * Returns the converted body centre, not the sprite's left edge as Cloud.getRealX does.
     */
    public float getRealX() {
        return GameScreen.toWorld(pill.getPosition().x);
    }
}
