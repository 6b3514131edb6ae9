/*
 * Builds one platform as a Box2D body plus a sprite, chosen by type. Standard, tilted and bouncy
 * platforms are static bodies, while the two joint types are dynamic bodies pinned at their centre
 * to a static circular anchor by a revolute joint, either limited or free. The box fixture is
 * tagged "block" with the platform id so contact handling can tell platforms apart. Each draw
 * syncs the sprite to the body's height and angle but keeps it at the starting x.
 */
package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.UserData;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class Platform {

    public static final String USER_DATA = "block";

    public static final int TYPE_STD = 1;
    public static final int TYPE_ROTATED = 2;
    public static final int TYPE_JOINT = 3;
    public static final int TYPE_JUMP = 5;
    public static final int TYPE_NO_LIMIT = 6;

    public static final float PLATFORM_MASS = 250f;

    private long id;
    private int type;
    private Sprite platform;

    /**
     * Start x in body units, kept so draw can pin the sprite horizontally even if a dynamic body
     * drifts.
     */
    private float lock_x;

    private Body block;

    /**
     * Stays null except for TYPE_JOINT and TYPE_NO_LIMIT.
     */
    private Joint joint;

    /**
     * Default joint limit in degrees. The limited range runs from this value to its absolute
     * value, that is -30 to 30.
     */
    private final float ANGLE = -30.0f;

    public Platform(World box, TextureRegion texture_region, float start_x, float start_y, int type, long id) {
        this.id = id;
        this.type = type;
        platform = new Sprite(texture_region);

        lock_x = start_x;

        BodyDef bodyDef = new BodyDef();

        // Any other type value, including both joint types, becomes dynamic so it can turn on its
        // joint.
        if (this.type == TYPE_STD || this.type == TYPE_ROTATED || this.type == TYPE_JUMP)
            bodyDef.type = BodyDef.BodyType.StaticBody;
        else
            bodyDef.type = BodyDef.BodyType.DynamicBody;

        bodyDef.position.set(start_x, start_y);

        PolygonShape polygonShape = new PolygonShape();

        platform.setSize(GameScreen.toWorld(Utils.PLATFORM_SIZE_W), GameScreen.toWorld(Utils.PLATFORM_SIZE_H));

        // Half extents give a 1.4 by 0.3 box in body units.
        polygonShape.setAsBox(0.7f, 0.15f);

        Vector2 origin = new Vector2(Utils.BODY_ORIGIN, Utils.BODY_ORIGIN).scl(platform.getWidth(),
                platform.getHeight());

        platform.setOrigin(origin.x, origin.y);

        MassData massData = new MassData();
        massData.mass = PLATFORM_MASS;

        block = box.createBody(bodyDef);

        block.setMassData(massData);

        block.setSleepingAllowed(true);

        // Density here is 250 * 10 = 2500.
        Fixture fixture = block.createFixture(polygonShape, massData.mass * 10.0f);

        fixture.setFriction(1.0f);
        fixture.setRestitution(0.0f);

        polygonShape.dispose();

        switch (this.type) {
            case TYPE_STD:
                block.setFixedRotation(true);
                break;

            case TYPE_ROTATED:
                float angle = 0;

                // pick a tilt of more than 5 degrees either way
                while (true) {
                    if (angle < -5 || angle > 5) {
                        break;
                    }
                    // Starting at 0 forces at least one draw, and draws repeat until one falls
                    // outside [-5, 5], so the tilt ends in [-10, -5) or (5, 10]. For example, a
                    // draw of 3.2 is rejected and -7.4 is kept, giving about -0.129 rad.
                    angle = MathUtils.random(-10f, 10f);
                }

                block.setTransform(block.getPosition().x, block.getPosition().y, angle * MathUtils.degreesToRadians);

                // Fixed rotation keeps contacts from changing the tilt set above.
                block.setFixedRotation(true);
                break;

            case TYPE_JOINT:
                BodyDef bodyDefForCircle = new BodyDef();

                bodyDefForCircle.type = BodyDef.BodyType.StaticBody;
                // The anchor sits at the platform centre, so with both local anchors at 0 the
                // platform pivots about its middle.
                bodyDefForCircle.position.set(start_x, start_y);

                CircleShape circshape = new CircleShape();

                circshape.setRadius(0.15f);

                Body anchor = box.createBody(bodyDefForCircle);
                anchor.setMassData(massData);
                anchor.setSleepingAllowed(true);

                anchor.setBullet(true);

                Fixture f = anchor.createFixture(circshape, massData.mass * 10.0f);
                f.setFriction(1.0f);
                f.setRestitution(0.0f);

                circshape.dispose();

                RevoluteJointDef jdef = new RevoluteJointDef();
                jdef.bodyA = anchor;
                jdef.bodyB = block;
                // Keeps the anchor circle and the platform from colliding with each other while
                // joined.
                jdef.collideConnected = false;
                jdef.localAnchorB.set(0, 0);
                jdef.localAnchorA.set(0, 0);
                jdef.enableLimit = true;

                // random(0, 6) returns an inclusive integer, so 1 in 7 platforms get a ±15 degree
                // range (about ±0.262 rad) and the rest ±30 degrees (about ±0.524 rad).
                if (MathUtils.random(0, 6) == 6) {
                    float half_angle = -15f;
                    jdef.lowerAngle = half_angle * MathUtils.degreesToRadians;
                    jdef.upperAngle = Math.abs(half_angle) * MathUtils.degreesToRadians;
                } else {
                    jdef.enableLimit = true;
                    jdef.lowerAngle = ANGLE * MathUtils.degreesToRadians;
                    jdef.upperAngle = Math.abs(ANGLE) * MathUtils.degreesToRadians;
                }

                joint = box.createJoint(jdef);

                // Rotation must stay free, or the joint could not turn the platform.
                block.setFixedRotation(false);
                break;

            case TYPE_JUMP:
                // The single fixture's restitution, 0 on the other types, is raised to 0.75 so
                // bodies landing here bounce.
                block.getFixtureList().get(0).setRestitution(0.75f);
                block.setFixedRotation(true);
                break;

            case TYPE_NO_LIMIT:
                BodyDef bodyDefForCircle2 = new BodyDef();

                bodyDefForCircle2.type = BodyDef.BodyType.StaticBody;
                bodyDefForCircle2.position.set(start_x, start_y);

                CircleShape circshape2 = new CircleShape();

                circshape2.setRadius(0.15f);

                Body anchor2 = box.createBody(bodyDefForCircle2);
                anchor2.setMassData(massData);
                anchor2.setSleepingAllowed(true);

                anchor2.setBullet(true);

                Fixture f2 = anchor2.createFixture(circshape2, massData.mass * 10.0f);
                f2.setFriction(1.0f);
                f2.setRestitution(0.0f);

                circshape2.dispose();

                RevoluteJointDef jdef2 = new RevoluteJointDef();
                jdef2.bodyA = anchor2;
                jdef2.bodyB = block;
                jdef2.collideConnected = false;
                jdef2.localAnchorB.set(0, 0);
                jdef2.localAnchorA.set(0, 0);

                // Same setup as TYPE_JOINT, but enableLimit keeps its default of false, so the
                // platform can spin fully round its anchor.
                joint = box.createJoint(jdef2);

                block.setFixedRotation(false);
                break;
        }


        // Only the platform's box fixture gets this tag; the anchor fixtures get none.
        block.getFixtureList().get(0).setUserData(new UserData(USER_DATA, id));

        // Initial placement only; draw recomputes the position each frame.
        platform.setPosition(GameScreen.toWorld(block.getPosition().x)
                        - platform.getWidth() / 2f,
                GameScreen.toWorld(block.getPosition().y)
                        - platform.getHeight() / 2f);
    }

    public long getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public Body getBlock() {
        return this.block;
    }

    public Joint getJoint() {
        return this.joint;
    }

    public float getWidth() {
        return platform.getWidth();
    }

    public float getRealY() {
        return GameScreen.toWorld(block.getPosition().y);
    }

    public float getRealX() {
        // Returns the converted body centre, which for a dynamic platform can differ from the
        // lock_x that draw uses.
        return GameScreen.toWorld(block.getPosition().x);
    }


    public void draw(SpriteBatch spriteBatch) {
        // x comes from lock_x rather than the body, so the sprite stays where it was built
        // horizontally while y follows the body.
        platform.setPosition(GameScreen.toWorld(lock_x) - platform.getWidth() / 2f,
                GameScreen.toWorld(block.getPosition().y)
                        - platform.getHeight() / 2f);

        // The body angle is in radians and Sprite rotation takes degrees, turning about the origin
        // set in the constructor.
        platform.setRotation(block.getAngle() * MathUtils.radiansToDegrees);

        platform.draw(spriteBatch);
    }

}
