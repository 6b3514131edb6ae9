/*
 * Plays seeded runs of GameScreen and checks the running game. The tests cover jumping while space
 * is held after a short start delay, the camera following the duck, and platforms and clouds
 * spawning ahead and being dropped behind. They also cover scoring only on new blocks past the
 * start run, the duck being unable to jump in mid-air, and each of the six pill influences with
 * its countdown. Fixed seeds keep level generation the same between runs, and screen internals are
 * read and set through the harness's reflection helpers.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.gameworld.objects.BackgroundClouds;
import com.elberex.duckhigh.gameworld.objects.Cloud;
import com.elberex.duckhigh.gameworld.objects.Pill;
import com.elberex.duckhigh.gameworld.objects.Platform;
import com.elberex.duckhigh.gameworld.objects.Player;
import com.elberex.duckhigh.gameworld.objects.TextDrawer;
import com.elberex.duckhigh.gameworld.objects.UIDrawer;
import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.EffectsMaster;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class GameScreenTest extends GameHarness {
    /**
     * The font's usual colour, which the tests expect to come back once an influence ends.
     */
    private static final Color FONT_COLOR = Color.valueOf("364C7D");

    /**
     * MathUtils.random is seeded before launch so the generated level repeats. Sound is switched
     * on so that play calls on the mocked sounds can be verified.
     */
    private GameScreen run(long seed) {
        MathUtils.random.setSeed(seed);
        launch();
        DuckHighGame.gamePreferences.sounds = true;
        return startRun();
    }

    private void holdJump(boolean held) {
        // Only isKeyPressed is stubbed, so the jump key stays held across frames until it is set
        // back.
        when(Gdx.input.isKeyPressed(Input.Keys.SPACE)).thenReturn(held);
    }

    @Test
    void duckRunsOnGeneratedPlatformsAndJumpsWhileKeyHeld() {
        GameScreen screen = run(1);
        render(1);
        Player duck = field(screen, "player");
        OrthographicCamera camera = field(screen, "guiCam");
        List<Platform> platforms = field(screen, "platforms");
        List<Cloud> clouds = field(screen, "clouds");
        List<BackgroundClouds> band = field(screen, "backgroundClouds");
        Cloud firstCloud = clouds.get(0);
        BackgroundClouds firstBand = band.get(0);

        // The first half second ignores the key.
        holdJump(true);
        // 0.4 s is 24 frames, still inside the half-second start delay, so the held key gives no
        // lift. 0.2 s more, 12 frames, crosses the delay and the duck rises.
        render(0.4f);
        assertTrue(duck.getLinearSpeed().y <= 0);
        render(0.2f);
        assertTrue(duck.getLinearSpeed().y > 1f);
        verify(sound("sounds/jump.ogg")).play();

        float rising = duck.getLinearSpeed().y;
        holdJump(false);
        render(1);
        // Gravity alone takes 0.25 m/s a frame; letting go pushes down on top of it.
        assertTrue(duck.getLinearSpeed().y < rising - 0.5f);

        // Two more seconds carry the duck far enough for the first cloud and band to be removed,
        // while new ones keep at least six clouds and three bands.
        render(2f);
        assertEquals(duck.getCenterX() + DuckHighGame.CENTER_X, camera.position.x, 0.01f);
        assertEquals(3.75f, duck.getLinearSpeed().x, 0.01f);
        assertFalse(clouds.contains(firstCloud));
        assertFalse(band.contains(firstBand));
        assertTrue(clouds.size() >= 6 && band.size() >= 3);
        assertTrue(platforms.size() >= 6);
        Platform last = platforms.get(platforms.size() - 1);
        // The last platform must lie past x = 14.01, which is 12.61 plus 1.4, so generation has
        // kept going ahead of the duck.
        assertTrue(last.getBlock().getPosition().x > 12.61f + 1.4f);
        // In this seeded run no platform is of type 0 or 4.
        for (Platform platform : platforms) assertTrue(List.of(1, 2, 3, 5, 6).contains(platform.getType()));
    }

    @Test
    void landingOnNewBlockPastStartRunScoresAndShowsAtTop() {
        GameScreen screen = run(1);
        Player duck = field(screen, "player");
        UIDrawer ui = field(screen, "uiDrawer");
        TextDrawer text = (TextDrawer) ui.getActors().first();

        // Ten new blocks of the start run score nothing.
        while (duck.getBody().getPosition().x < 13.4f) {
            render(1);
            assertEquals(0, DuckHighGame.gamePreferences.score);
        }
        // The loop waits up to a second more for the first scoring landing. The two frames after
        // it let the text drawer take up the new score.
        for (int i = 0; i < 60 && DuckHighGame.gamePreferences.score == 0; i++) render(1);
        render(2);
        assertEquals(1, DuckHighGame.gamePreferences.score);
        assertEquals("1", field(text, "score"));

        // A hop that lands on the same block scores nothing more.
        holdJump(true);
        // Three frames of held key start a hop from the block already scored. 0.3 s, 18 frames,
        // brings the duck back down.
        render(3);
        holdJump(false);
        render(0.3f);
        assertEquals(1, DuckHighGame.gamePreferences.score);
        float x = field(text, "x");
        float y = field(text, "y");
        // In screen pixels the score sits near the middle of the 480-wide screen, within the top
        // hundred of its 800 rows.
        assertTrue(x > 200 && x < 240 && y > 700 && y < 800, x + ", " + y);
    }

    @Test
    void pillOnPlatformGivesInfluenceWithRedCountdownFor15Seconds() {
        GameScreen screen = run(1);
        Player duck = field(screen, "player");
        List<Platform> platforms = field(screen, "platforms");
        List<Pill> pills = field(screen, "pills");
        UIDrawer ui = field(screen, "uiDrawer");
        TextDrawer text = (TextDrawer) ui.getActors().first();
        BitmapFont font = DuckHighGame.asset.get("font/font.fnt", BitmapFont.class);

        // As if the spawn interval had run out.
        setField(screen, "pill_spawn", 100f);
        render(1);
        assertEquals(1, pills.size());
        float pillX = pills.get(0).getBody().getPosition().x;
        assertTrue(pillX >= platforms.get(3).getBlock().getPosition().x
                && pillX <= platforms.get(5).getBlock().getPosition().x);

        for (int i = 0; i < 200 && !duck.isHigh(); i++) render(1);
        assertTrue(duck.isHigh());
        render(1);
        assertTrue(pills.isEmpty());
        verify(sound("sounds/pickup.ogg")).play();
        // The influence turns the shared font red, and the text shows the seconds left: 14, just
        // after the 15-second countdown begins.
        assertEquals(Color.RED, font.getColor());
        assertEquals("14", field(text, "score"));

        // Long frames: the timers run on while the physics takes its usual step.
        delta = 1f;
        render(10);
        assertTrue(duck.isHigh());
        assertEquals("4", field(text, "score"));
        render(6);
        assertFalse(duck.isHigh());
        assertFalse((boolean) field(screen, "isShadersEnabled"));
        assertEquals(FONT_COLOR, font.getColor());
        assertEquals("0", field(text, "score"));
    }

    @Test
    void duckOffLedgeCannotJumpBeforeLanding() {
        GameScreen screen = run(2);
        Player duck = field(screen, "player");
        // Off the start run's last block, falling, with nothing below for a while.
        while (duck.getBody().getPosition().x < 13.5f) render(1);
        assertTrue(duck.getLinearSpeed().y < 0);
        holdJump(true);
        // Each frame the fall speed must grow, which shows the held key gives no lift, and the
        // jump sound is never played.
        for (int i = 0; i < 10; i++) {
            float vy = duck.getLinearSpeed().y;
            render(1);
            assertTrue(duck.getLinearSpeed().y < vy);
        }
        verify(sound("sounds/jump.ogg"), never()).play();
    }

    @Test
    void eachInfluenceChangesTheWorldUntilItEnds() {
        // Each influence type from 0 to 5 gets its own fresh launch with the same seed.
        for (int type = 0; type <= 5; type++) {
            GameScreen screen = run(1);
            render(1);
            Player duck = field(screen, "player");
            List<Platform> platforms = field(screen, "platforms");
            List<TextureRegion> textures = field(screen, "pills_textures");
            List<Pill> pills = field(screen, "pills");
            Vector2 at = duck.getBody().getPosition();
            // A pill of the chosen type is placed 0.5 ahead of the duck at its height, so it is
            // picked up within the 30 frames allowed.
            pills.add(new Pill(field(screen, "world"), textures.get(type), type, at.x + 0.5f, at.y));
            Platform lastBefore = platforms.get(platforms.size() - 1);
            for (int i = 0; i < 30 && !duck.isHigh(); i++) render(1);
            assertTrue(duck.isHigh());
            // 2.5 s, 150 frames, lets the influence set up its effects before they are read.
            render(2.5f);

            boolean shaders = field(screen, "isShadersEnabled");
            boolean shapes = field(screen, "isShapesEnabled");
            Color background = field(screen, "currentColor");
            EffectsMaster effects = field(screen, "effectsMaster");
            // Types 0 and 5 draw shapes without shaders, and the rest turn shaders on. Type 1
            // changes h away from 800, and types 2 and 4 change the background. Type 2 also limits
            // new platforms to types 2 and 3, type 3 raises run speed to 4.25, and type 4 flips
            // the effects region.
            switch (type) {
                case 0:
                    assertTrue(shapes && !shaders);
                    assertFalse(((List<?>) field(screen, "circles")).isEmpty());
                    break;
                case 1:
                    assertTrue(shaders);
                    assertNotEquals(800, (int) field(screen, "h"));
                    break;
                case 2:
                    assertTrue(shaders);
                    assertNotEquals(GameScreen.bgColor, background);
                    List<Platform> spawned = platforms.subList(platforms.indexOf(lastBefore) + 1, platforms.size());
                    assertFalse(spawned.isEmpty());
                    for (Platform platform : spawned)
                        assertTrue(platform.getType() == 2 || platform.getType() == 3);
                    break;
                case 3:
                    assertTrue(shaders);
                    assertEquals(4.25f, duck.getLinearSpeed().x, 0.01f);
                    break;
                case 4:
                    assertTrue(shaders);
                    assertNotEquals(GameScreen.bgColor, background);
                    assertTrue(((TextureRegion) field(effects, "fboRegion")).isFlipX());
                    break;
                default:
                    assertTrue(shapes && !shaders);
                    for (Color corner : (Color[]) field(screen, "acid_80_bg")) assertEquals(0.5f, corner.a);
            }

            // Fourteen one-second frames outlast the roughly 12.5 seconds left of the 15-second
            // countdown. Delta then goes back to 1/60 for the next type.
            delta = 1f;
            render(14);
            delta = DELTA;
            assertFalse(duck.isHigh(), "influence " + type);
            assertFalse((boolean) field(screen, "isShadersEnabled"));
            // Run speed is back at 3.75 once any influence ends, including type 3, which raised
            // it.
            assertEquals(3.75f, duck.getLinearSpeed().x, 0.01f);
        }
    }
}
