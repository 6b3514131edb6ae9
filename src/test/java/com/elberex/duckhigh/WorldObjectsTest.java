/*
 * Builds real Box2D objects in a fresh world for each test and checks three things: how the duck's
 * impulses change while jump is held, the body type, tilt, bounce and joint of each platform kind,
 * and the vertical band where blocks may be placed. Impulses are measured as the change in linear
 * velocity times the body's mass. The world is never stepped, so velocities change only through
 * the calls under test.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.gameworld.objects.Platform;
import com.elberex.duckhigh.gameworld.objects.Player;
import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.UserData;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorldObjectsTest extends GameHarness {
    private World world;
    private Texture texture;

    @BeforeEach
    void emptyWorld() {
        // A new Vector2 is zero, so the world has no gravity; each test starts from an empty
        // world.
        world = new World(new Vector2(), true);
        // A blank 340 by 272 RGBA8888 texture, rebuilt before each test, backs the duck and the
        // platform regions.
        texture = new Texture(new Pixmap(340, 272, Pixmap.Format.RGBA8888));
    }

    @Test
    void heldJumpLiftsLessAndPushesMoreUntilItPullsDownAndReleasePushesDown() {
        Player duck = new Player(world, texture, 0, 0);
        Body body = duck.getBody();
        body.setLinearVelocity(0, 0);
        float mass = body.getMass();

        duck.setJumping(true);
        Vector2 before = body.getLinearVelocity().cpy();
        duck.jump(true);
        // An impulse is mass times velocity change, so this recovers what the single jump call
        // applied.
        Vector2 first = body.getLinearVelocity().cpy().sub(before).scl(mass);
        // Worked value: 1/5.75 ≈ 0.174, and 80 − 2 × 1.174 ≈ 77.65, so the first held call lifts
        // by about 776.5.
        assertEquals(10 * (80 - 2 * (1 + 1 / 5.75f)), first.y, 0.01f);

        Vector2 last = first;
        int steps = 1;
        // Keep holding while the lift is still upward; each call must lift less and push further
        // along x than the one before.
        while (last.y > 0) {
            before.set(body.getLinearVelocity());
            duck.jump(true);
            Vector2 impulse = body.getLinearVelocity().cpy().sub(before).scl(mass);
            assertTrue(impulse.y < last.y && impulse.x > last.x);
            last = impulse;
            steps++;
        }
        // Counting the first call, the upward part must run out after more than 5 and fewer than
        // 20 held calls.
        assertTrue(steps > 5 && steps < 20, "steps " + steps);

        before.set(body.getLinearVelocity());
        // Releasing applies a fixed downward impulse of 400, whatever the number of held steps.
        duck.jump(false);
        assertEquals(-400, (body.getLinearVelocity().y - before.y) * mass, 0.01f);

        // Landing resets the step, and the release gave back the full mass.
        duck.setJumping(false);
        duck.setJumping(true);
        before.set(body.getLinearVelocity());
        duck.jump(true);
        // Compared against the very first jump, so any held-step count or mass change left over
        // from before would show up here.
        assertEquals(first.y, (body.getLinearVelocity().y - before.y) * mass, 0.01f);
    }

    @Test
    void platformTypesHaveTheirBodiesTiltsAndJoints() {
        TextureRegion region = new TextureRegion(texture);
        // A standard platform is static with no joint, and its first fixture carries "block" and
        // the id given as the last argument.
        Platform std = new Platform(world, region, 0, 0, Platform.TYPE_STD, 7);
        assertEquals(BodyType.StaticBody, std.getBlock().getType());
        assertNull(std.getJoint());
        UserData data = (UserData) std.getBlock().getFixtureList().first().getUserData();
        assertEquals("block", data.data);
        assertEquals(7, data.id);

        Platform rotated = new Platform(world, region, 3, 0, Platform.TYPE_ROTATED, 1);
        // The angle is converted from radians and its sign is dropped, so either tilt direction
        // passes if it lies in (5, 10] degrees.
        float tilt = Math.abs(rotated.getBlock().getAngle() * MathUtils.radiansToDegrees);
        assertEquals(BodyType.StaticBody, rotated.getBlock().getType());
        assertTrue(tilt > 5 && tilt <= 10, "tilt " + tilt);

        Platform jump = new Platform(world, region, 6, 0, Platform.TYPE_JUMP, 2);
        assertEquals(BodyType.StaticBody, jump.getBlock().getType());
        assertEquals(0.75f, jump.getBlock().getFixtureList().first().getRestitution());

        Platform free = new Platform(world, region, 9, 0, Platform.TYPE_NO_LIMIT, 3);
        // A free platform is dynamic on a revolute joint with limits off, so it may turn without
        // bound.
        assertEquals(BodyType.DynamicBody, free.getBlock().getType());
        assertFalse(((RevoluteJoint) free.getJoint()).isLimitEnabled());

        // The swing range differs between platforms, so sixty are built and each rounded upper
        // limit in degrees is collected.
        Set<Integer> swings = new TreeSet<>();
        for (int i = 0; i < 60; i++) {
            Platform swing = new Platform(world, region, 12 + i * 3, 0, Platform.TYPE_JOINT, 4 + i);
            RevoluteJoint joint = (RevoluteJoint) swing.getJoint();
            assertEquals(BodyType.DynamicBody, swing.getBlock().getType());
            assertTrue(joint.isLimitEnabled());
            // The limits are symmetric: lower equals minus upper within 1e-5 radians.
            assertEquals(-joint.getUpperLimit(), joint.getLowerLimit(), 1e-5f);
            swings.add(Math.round(joint.getUpperLimit() * MathUtils.radiansToDegrees));
        }
        // Both ±15° and ±30° must appear, and no other value.
        assertEquals(Set.of(15, 30), swings);
    }

    @Test
    void blocksStayOffTheTopAndBottomEdges() {
        // CAMERA_HEIGHT is a static field shared by all code that reads it; 800 fixes the band
        // that isOverYLimit checks.
        DuckHighGame.CAMERA_HEIGHT = 800;
        // At height 800 the lower bound lies in (1.1, 1.3] and the upper in [6.7, 6.9); values
        // beyond either bound are over the limit.
        assertTrue(GameScreen.isOverYLimit(1.1f));
        assertFalse(GameScreen.isOverYLimit(1.3f));
        assertFalse(GameScreen.isOverYLimit(6.7f));
        assertTrue(GameScreen.isOverYLimit(6.9f));
    }
}
