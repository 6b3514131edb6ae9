/*
 * Runs one play session of an endless side-scrolling platform runner on a Box2D world: each frame
 * render() steps physics, tops up platforms, clouds and pills, reads jump input, then draws
 * everything through a camera that only slides right. The shared DuckHighGame.GAME_STATE drives
 * it: STATE_HINT or STATE_RESTART calls startGame, which rebuilds all run state and switches to
 * STATE_RENDER, and pause and resume toggle STATE_STOP_RENDER. The inner contact listener writes
 * back into the screen's fields, setting the grounded flag, adding score and applying pill
 * influences through setHigh. The active influence then picks the platform mix, the background
 * fade, framebuffer shader effects and shape overlays until HIGH_INTERVAL seconds pass.
 */
package com.elberex.duckhigh.screens;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.gameworld.objects.BackgroundClouds;
import com.elberex.duckhigh.gameworld.objects.Circle;
import com.elberex.duckhigh.gameworld.objects.Cloud;
import com.elberex.duckhigh.gameworld.objects.Pill;
import com.elberex.duckhigh.gameworld.objects.Platform;
import com.elberex.duckhigh.gameworld.objects.Player;
import com.elberex.duckhigh.gameworld.objects.UIDrawer;
import com.elberex.duckhigh.tools.EffectsMaster;
import com.elberex.duckhigh.tools.UserData;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Iterator;

public class GameScreen implements Screen {

    private final float PHYS_STEP = 1/60f; // Длительность физического шага.

    // Гравитация физического мира.
    public static final float GRAVITY = -15;

    // Так как физический движок Box2D работает не в пикселях, а в метрах, нужно переводить - тут есть два метода.
    public static float toBox(float value) {
        // Pixels to meters at 100 pixels per meter: toBox(250) gives 2.5.
        return WORLD_TO_BOX * value;
    }

    public static float toWorld(float value) {
        // Meters to pixels, the inverse of toBox: toWorld(0.6f) gives 60, the margin used when
        // placing ACID circles.
        return BOX_TO_WORLD * value;
    }

    // Ну и еще для проверки вылета блоков за границы игрового экрана.
    public static boolean isOverYLimit(float y) {
        // y is in meters and the check keeps a 1.2 m band free at top and bottom: if CAMERA_HEIGHT
        // were 800 pixels, the top limit would be 8 - 1.2 = 6.8 m, so any y above 6.8 or below 1.2
        // counts as out of bounds.
        return y > GameScreen.toBox(DuckHighGame.CAMERA_HEIGHT) - 1.2f || y < 1.2f;
    }

    /**
     * Platforms and foreground clouds are topped up when fewer than six remain; six also
     * guarantees that indices 3 to 5 exist when renderGame places a pill.
     */
    private final int MAX_RENDER_OBJECTS = 6;
    private final int MAX_RENDER_BACKGROUND = 3;
    /**
     * Seconds of jump lockout at the start of a run, counted by j_delay_counter.
     */
    private final float JUMP_DELAY = 0.5f;
    /**
     * Influence codes held in INFLUENCE. The pill spawner passes texture indices 0 to 4 straight
     * through as the type, so those textures line up with ACID to MUSHROOM, while textures 5 to 12
     * all map to ACID_80.
     */
    private final int NO_INFLUENCE = -1;
    private final int ACID = 0;
    private final int WEED = 1;
    private final int LSD = 2;
    private final int ADRENALIN = 3;
    private final int MUSHROOM = 4;
    private final int ACID_80 = 5;

    /**
     * Range in seconds for the random wait between pill spawns.
     */
    private final float MIN_INTERVAL = 5f;
    private final float MAX_INTERVAL = 15f;

    private float j_delay_counter;  // First 0.5 sec jumping is disabled for user to understand rules
    /**
     * Seconds since the last pill spawn, compared against pill_interval; startGame sets it to 1.
     */
    private float pill_spawn;
    /**
     * high_counter counts seconds of the current high, pill_interval is the current random spawn
     * wait, and circle_spawn_counter counts seconds since the last ACID circle.
     */
    private float high_counter, pill_interval, circle_spawn_counter;
    /**
     * Length of a high in seconds; the UI shows HIGH_INTERVAL minus high_counter as a countdown.
     */
    public static final float HIGH_INTERVAL = 15f;

    /**
     * Stored in meters as the x of the tenth starting platform, and compared with the player
     * body's x in addScore.
     */
    private float MIN_X_START;  // Определяет, начал ли персонаж приземляться на блоки, а не летать в стартовой зоне.

    /**
     * curr_id gives each new platform a unique id, starting at 0 per run; prev_id holds the id of
     * the last platform that scored, so the same platform cannot score twice in a row.
     */
    private long curr_id, prev_id;

    private int w, h; // Текущие размеры фреймбуфера, в котором рисуются объекты.
    private boolean scale, scale_x; // Для анимации плавного изменения размера фреймбуфера.

    /**
     * bgColor is the fixed normal sky; currentColor is a separate instance that changeBackground
     * mutates in place, so bgColor stays a stable target.
     */
    public static final Color bgColor = Color.valueOf(Utils.COLOR_NORMAL);
    private Color currentColor = Color.valueOf(Utils.COLOR_NORMAL);

    /**
     * Target sky color during a high, picked at random from two presets at the start of each run.
     */
    private Color highColor;
    /**
     * isContacted is true while the player stands on a platform; the contact listener sets and
     * clears it, and starting a jump clears it. isHigh tells whether an influence other than
     * NO_INFLUENCE is active.
     */
    private boolean isHigh, isContacted;
    /**
     * game_over makes gameOver run only once per fall; load_started keeps the restart branch of
     * render from calling startGame more than once per screen instance.
     */
    private boolean game_over, load_started;
    private boolean isShadersEnabled; // Если включены эффекты, используем фреймбуфер, если нет - рисуемся в обычном пакете.
    private boolean isShapesEnabled; // Если зелье приняли, нужно отрисовывать фигуры.
    /**
     * canJump lets a held jump keep going and is cleared when input is released in the air; jumped
     * is set while input is up, so the jump sound plays once per press.
     */
    private boolean canJump, jumped;

    private ArrayList<BackgroundClouds> backgroundClouds; // Это массив из фоновых облаков.
    private ArrayList<Cloud> clouds; // Это массив из облаков на переднем плане.
    private ArrayList<Platform> platforms;
    /**
     * Regions cut from the platform atlas in startGame and indexed by the spawner.
     */
    private ArrayList<TextureRegion> platforms_textures;

    private ArrayList<Pill> pills;
    /**
     * Regions cut from the pill atlas; the spawner reads indices 0 to 12, so Utils.PILLS must be
     * at least 13.
     */
    private ArrayList<TextureRegion> pills_textures;
    /**
     * Live ACID overlay circles, drawn and pruned in renderGame.
     */
    private ArrayList<Circle> circles;

    private UIDrawer uiDrawer;
    private Player player;

    private SpriteBatch spriteBatch;
    private OrthographicCamera guiCam; // Game & UI Camera.

    private ShapeRenderer shapeRenderer;

    private World world;
    /**
     * 100 pixels per meter and its inverse; the two must stay reciprocal for toBox and toWorld to
     * round-trip.
     */
    private static final float BOX_TO_WORLD = 100f;
    private static final float WORLD_TO_BOX = 0.01f;

    /**
     * Seconds between new ACID circles, so about five appear per second.
     */
    private final float CIRCLE_INTERVAL = 0.2f;

    private ShaderProgram blur_shader, color_shader; // Шейдеры для отрисовки фреймбуфера.

    private EffectsMaster effectsMaster; // Этот класс обеспечивает рисование с шейдером в отдельном фреймбуфере.
    private int INFLUENCE; // Определяет, какое сейчас снадобье влияет на игрока. Один диапазон для всех.

    /**
     * Four corner colors of the ACID_80 gradient overlay, filled by setHigh.
     */
    private Color [] acid_80_bg = new Color[4];
    /**
     * Hex palette from which setHigh draws each ACID_80 corner color.
     */
    public static final String [] acid_colors = {"f8ef56","ed553e","f6a24e","5ec7f6", "74e530", "d65af0", "f48dc7"};


    /**
     * Fraction of the remaining color gap that changeBackground covers each frame.
     */
    private final float lerp_delta = 0.008f;
    private Interpolation background_lerp;
    /**
     * Seconds after the fall is detected before the switch to GameOverScreen.
     */
    private final float GAMEOVER_DELAY = 1.5f;
    /**
     * Seconds counted since gameOver ran.
     */
    private float gameover_counter;

    /**
     * Owning game, used to switch screens and passed to the screens this one creates.
     */
    private final DuckHighGame game;

    /**
     * Only long-lived objects are built here; the world, lists and player are created later by
     * startGame, when render sees STATE_HINT or STATE_RESTART.
     */
    public GameScreen(DuckHighGame game) {
        this.game = game;
        initGame();
    }

    /**
     * Clears to currentColor, then dispatches on the shared game state. LSD and MUSHROOM highs
     * fade the sky toward highColor, other highs leave it as is, and having no influence fades it
     * back to bgColor. The back key pauses only while running; startGame turns on catching it.
     */
    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(currentColor.r, currentColor.g, currentColor.b, currentColor.a);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        switch (DuckHighGame.GAME_STATE) {
            case DuckHighGame.STATE_RENDER: // running
                // Change bg color depending on influence type
                if (isHigh) {
                    if (INFLUENCE == LSD || INFLUENCE == MUSHROOM) {
                        changeBackground(true);
                    }
                }
                else {
                    changeBackground(false);
                }
                renderGame(delta);
                if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
                    pauseGame();
                }
                break;
            case DuckHighGame.STATE_HINT: // ready
                // startGame ends by setting GAME_STATE to STATE_RENDER, so this branch runs only once.
                startGame();
                break;
            case DuckHighGame.STATE_RESTART: // loading
                // load_started is reset only in initGame, so this branch rebuilds the run at most
                // once per GameScreen instance.
                if (!load_started) {
                    load_started = true;
                    startGame();
                    DuckHighGame.GAME_STATE = DuckHighGame.STATE_RENDER;
                }
                break;
        }
    }

    /**
     * Per-frame update and draw of a running game, in this order: high timer, physics step,
     * spawning, jump input, ground speed, fall check, sprite pass (optionally through the effects
     * framebuffer), shape overlay, UI, then camera.
     */
    private void renderGame(float delta) {
        if (isHigh) {
            // Once the high has lasted more than HIGH_INTERVAL seconds it ends, and
            // setHigh(NO_INFLUENCE) turns the framebuffer pass off and restores normal speed. With
            // no high the counter is held at 0, which the UI branch below relies on.
            if (high_counter > HIGH_INTERVAL) {
                high_counter = 0;
                INFLUENCE = NO_INFLUENCE;
                setHigh(INFLUENCE);
            }
            else {
                high_counter += delta;
            }
        }
        else {
            high_counter = 0;
        }

        // The step is capped at PHYS_STEP, so a slow 0.1 s frame advances physics by only 1/60 s
        // and the world slows down instead of jumping ahead; 8 velocity and 4 position iterations.
        world.step(Math.min(delta, PHYS_STEP), 8, 4);
        // Platforms are topped up first, so the indices 3 to 5 used by the pill spawner exist.
        if (platforms.size() < MAX_RENDER_OBJECTS) spawnPlatforms();
        if (clouds.size() < MAX_RENDER_OBJECTS) spawnClouds();
        if (backgroundClouds.size() < MAX_RENDER_BACKGROUND) spawnBgClouds();

        // Pills spawn only while the player is not high. After a random 5 to 15 s wait, a pill is
        // placed over one of platforms 3 to 5, 0.3 to 0.9 m above that body's center.
        if (!player.isHigh()) {
            if (pill_spawn > pill_interval) {
                pill_interval = MathUtils.random(MIN_INTERVAL, MAX_INTERVAL);
                pill_spawn = 0;
                int platform_num = MathUtils.random(3, 5);
                float x = platforms.get(platform_num).getBlock().getPosition().x;
                float y = platforms.get(platform_num).getBlock().getPosition().y + MathUtils.random(0.3f, 0.9f);
                // One draw in three (random 0..2 equal to 2) gives a pill whose texture and type
                // are both 0 to 4; otherwise one of textures 5 to 12 is used with type ACID_80.
                if (MathUtils.random(0, 2) == 2) {
                    int inf = MathUtils.random(0, 4);
                    pills.add(new Pill(world, pills_textures.get(inf), inf, x, y));
                }
                else {
                    int inf = MathUtils.random(5, 12);
                    pills.add(new Pill(world, pills_textures.get(inf), ACID_80, x, y));
                }
            } else {
                pill_spawn += delta;
            }
        }

        // Jump handling. While input is held and canJump is true, the jump keeps going. Releasing
        // in the air clears canJump, so pressing again mid-air does nothing. Pressing while
        // grounded first restores canJump, and the jump starts on the next frame.
        if (j_delay_counter > JUMP_DELAY) {  // Control can jump after 0.5 sec
            if (player.isAlive()) {
                boolean isJump = isJump();
                if (isJump && !uiDrawer.hitButton()) {
                    if (canJump) {
                        // jumped is true only after input has been up for a frame, so a held press
                        // plays the sound once.
                        if (isContacted && jumped && DuckHighGame.gamePreferences.sounds) {
                            DuckHighGame.asset.get(Utils.SOUND_JUMP, Sound.class).play();
                            jumped = false;
                        }

                        // Marks the player airborne at once rather than waiting for endContact;
                        // the sound check above depends on it.
                        isContacted = false;
                        player.setJumping(true);
                        player.jump(true);
                    }
                    else if (isContacted) {
                        canJump = true;
                        player.setJumping(false);
                    }
                    if (player.getLinearSpeed().y <= 0) {
                        player.setJumping(false);
                    } // Если мы прошли пик прыжка и начали падать - прыжок заканчивается.
                }
                else {
                    jumped = true;
                    // Releasing input while airborne ends the jump until the next landing;
                    // releasing on the ground only clears the jumping flag.
                    if (!isContacted) canJump = false; else player.setJumping(false);
                    player.jump(false);
                }
            }
        }
        else {
            j_delay_counter += delta;
        }

        // На земле восстанавливаем скорость бега.
        if (isContacted) {
            // ADRENALIN raises the ground speed to MAX_SPEED for as long as it lasts; every other
            // case uses STD_SPEED.
            float target_speed = Player.STD_SPEED;
            if (INFLUENCE == ADRENALIN) {
                target_speed = Player.MAX_SPEED;
            }
            player.setSpeed(target_speed);
        }

        // A fall of one full screen height below zero ends the run.
        if (player.getRealY() < -DuckHighGame.CAMERA_HEIGHT) {
            if (!game_over) {
                gameOver();
            }
            else {
                // gameOver runs once. After that, the screen switches after GAMEOVER_DELAY (1.5
                // s). With sounds on, the end of fail.ogg also switches to GameOverScreen if this
                // screen is still shown.
                if (gameover_counter > GAMEOVER_DELAY) game.setScreen(new GameOverScreen(game)); else gameover_counter += delta;
            }
        }

        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        spriteBatch.setShader(null);
        // Starts each frame with the default shader and the camera's current matrix, which changes
        // as the camera slides forward.
        spriteBatch.setProjectionMatrix(guiCam.combined);

        spriteBatch.begin();
        // With effects on, sprites go into the EffectsMaster framebuffer first, and the switch
        // below draws that buffer to the screen with the influence's shader or scaling. flush
        // before end() renders the batched sprites while the buffer is still bound.
        if (isShadersEnabled) {
            effectsMaster.begin();
            drawObjects(delta);
            spriteBatch.flush();
            effectsMaster.end();

            // Маленький кейсик для разных скалинг эффектов.
            switch (INFLUENCE) {
                // WEED makes the buffer breathe by 2 pixels per frame, one dimension at a time:
                // the height grows to 1.2 times the camera height or shrinks until it is below
                // height/1.2, then the width grows to 1.15 times the width or shrinks below
                // width/1.2, and the phases keep alternating. setHigh starts in the height phase,
                // and its random scale decides whether that first move grows or shrinks.
                case WEED:
                    // Плавно меняем ширину, затем высоту фреймбуфера.
                    if (scale_x) {
                        if (scale && w < DuckHighGame.CAMERA_WIDTH * 1.15f) {
                            w += 2;
                        }
                        else {
                            scale = false;
                            if (w < DuckHighGame.CAMERA_WIDTH / 1.2f) {
                                scale = true;
                                scale_x = false;
                            }
                            else {
                                w -= 2;
                            }
                        }
                    }
                    else {
                        if (scale && h < DuckHighGame.CAMERA_HEIGHT * 1.2f) {
                            h += 2;
                        } else {
                            scale = false;
                            if (h < DuckHighGame.CAMERA_HEIGHT / 1.2f) {
                                scale = true;
                                scale_x = true;
                            }
                            else {
                                h -= 2;
                            }
                        }
                    }
                    // The buffer is resized on every WEED frame to the current w and h.
                    effectsMaster.resizeFrameBuffer(w, h, false);
                    effectsMaster.draw(spriteBatch, guiCam.position.x, guiCam.position.y, true);

                    break;
                case LSD:
                    effectsMaster.draw(spriteBatch, guiCam.position.x, guiCam.position.y, false);
                    break;
                case ADRENALIN:
                    spriteBatch.setShader(blur_shader);
                    effectsMaster.draw(spriteBatch, guiCam.position.x, guiCam.position.y, false);
                    break;
                case MUSHROOM:
                    spriteBatch.setShader(color_shader);
                    effectsMaster.draw(spriteBatch, guiCam.position.x, guiCam.position.y, false);
                    break;
            }
            // Restores the default shader so that later batch use in this frame is unaffected.
            spriteBatch.setShader(null);
        }
        else {
            drawObjects(delta);
        }
        spriteBatch.end();

        // Shape overlays are alpha-blended on top of the sprites; the ACID_80 corners have alpha
        // 0.5, so the gradient tints the scene without hiding it.
        if (isShapesEnabled) {
            Gdx.gl20.glEnable(GL20.GL_BLEND);
            Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled); // Режим рисования заполненных фигур.

            if (INFLUENCE == ACID_80) {
                // Gradient rect
                shapeRenderer.rect(0, 0, DuckHighGame.CAMERA_WIDTH, DuckHighGame.CAMERA_HEIGHT, acid_80_bg[0], acid_80_bg[1], acid_80_bg[2], acid_80_bg[3]);
            }

            // ACID removes circles whose isCanRemove is true, draws the rest, and adds a new
            // circle at a random point every CIRCLE_INTERVAL seconds; the 60 pixel margin keeps
            // the spawn point inside the screen.
            if (INFLUENCE == ACID) {
                Iterator<Circle> circlesIter = circles.iterator();
                while (circlesIter.hasNext()) {
                    Circle circleObject = circlesIter.next();
                    if (circleObject.isCanRemove()) {
                        circlesIter.remove();
                    } else {
                        circleObject.draw(shapeRenderer,delta);
                    }
                }

                if (circle_spawn_counter > CIRCLE_INTERVAL) {
                    circle_spawn_counter = 0;
                    float x = MathUtils.random(0, DuckHighGame.CAMERA_WIDTH - GameScreen.toWorld(0.6f));
                    float y = MathUtils.random(0, DuckHighGame.CAMERA_HEIGHT - GameScreen.toWorld(0.6f));
                    circles.add(new Circle(x, y));
                } else {
                    circle_spawn_counter += delta;
                }
            }

            shapeRenderer.end();
            Gdx.gl20.glDisable(GL20.GL_BLEND);
        }

        uiDrawer.act();
        uiDrawer.draw();
        // During a high the UI shows the remaining whole seconds: at high_counter 3.7 it shows
        // (long)(15 - 3.7) = 11. Otherwise it shows the score.
        if (high_counter > 0) {
            uiDrawer.update((long) (HIGH_INTERVAL - high_counter), true);
        }
        else {
            uiDrawer.update(DuckHighGame.gamePreferences.score, false);
        }

        // Camera should be moving along the player's body position
        float cameraX = player.getCenterX() + DuckHighGame.CENTER_X;
        // The camera only follows forward: if the player slows or moves back, it holds its
        // position, and its y always stays at CENTER_Y.
        if (cameraX > guiCam.position.x) {
            // Simple slide
            guiCam.position.set(cameraX, DuckHighGame.CENTER_Y, 0);
        }
        guiCam.update();
    }

    /**
     * Jump input is any touch or a held Up, W or Space key. It is polled as a held state, not as a
     * single press, so holding it keeps returning true.
     */
    private boolean isJump() {
        return Gdx.input.isTouched() ||
                Gdx.input.isKeyPressed(Input.Keys.UP) ||
                Gdx.input.isKeyPressed(Input.Keys.W) ||
                Gdx.input.isKeyPressed(Input.Keys.SPACE);
    }

    /**
     * Marks the run over, kills the player and, with sounds on, plays the fail music; renderGame
     * then counts GAMEOVER_DELAY.
     */
    private void gameOver() {
        game_over = true;
        player.kill();
        if (DuckHighGame.gamePreferences.sounds) {
            DuckHighGame.asset.get(Utils.MUSIC_FAIL, Music.class).setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    // The check keeps the listener from replacing a screen shown later, such as
                    // the GameOverScreen the delay may already have opened.
                    if (game.getScreen() == GameScreen.this) game.setScreen(new GameOverScreen(game));
                }
            });
            DuckHighGame.asset.get(Utils.MUSIC_FAIL, Music.class).play();
        }
    }

    /**
     * Draws the world's sprites for one frame and drops objects whose right edge has passed the
     * left edge of the view. Sprites are painted in call order, so later groups cover earlier
     * ones.
     */
    private void drawObjects(float delta) {
        // Clears whatever target is bound: the effects framebuffer when shaders are on, otherwise
        // the screen.
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        Iterator<Platform> itPlatform = platforms.iterator();
        while (itPlatform.hasNext()) {
            Platform platform = itPlatform.next();
            // An object is dropped once its right edge is left of the screen's left edge (camera x
            // minus CENTER_X). Destroying the body also destroys its joint, if it has one.
            if (platform.getRealX() + platform.getWidth() < guiCam.position.x - DuckHighGame.CENTER_X) {
                world.destroyBody(platform.getBlock());
                itPlatform.remove();
            } else {
                platform.draw(spriteBatch);
            }
        }

        // Remove pills that left the screen or were picked up.
        Iterator<Pill> itPill = pills.iterator();
        while (itPill.hasNext()) {
            Pill pill = itPill.next();
            if (pill.getRealX() + pill.getWidth() < guiCam.position.x - DuckHighGame.CENTER_X) {
                pills.get(0).setRemove(true);
            }
            else {
                pill.draw(spriteBatch);
            }
            if (pills.get(0).isRemove()) {
                pills.get(0).getBody().setActive(false);
                world.destroyBody(pills.get(0).getBody());
                itPill.remove();
            }
        }

        player.draw(spriteBatch, delta);

        // Draw background clouds
        Iterator<BackgroundClouds> bb_it = backgroundClouds.iterator();
        // Clouds have no physics bodies, so removing them from the list is enough, unlike
        // platforms and pills.
        while (bb_it.hasNext()) {
            BackgroundClouds bb_cloud = bb_it.next();
            if (bb_cloud.getRealX() + bb_cloud.getWidth() < guiCam.position.x - DuckHighGame.CENTER_X) {
                bb_it.remove();
            }
            else {
                bb_cloud.draw(spriteBatch);
            }
        }

        // Draw clouds
        Iterator<Cloud> cloud_it = clouds.iterator();
        while (cloud_it.hasNext()) {
            Cloud cloud = cloud_it.next();
            if (cloud.getRealX() + cloud.getWidth() < guiCam.position.x - DuckHighGame.CENTER_X) {
                cloud_it.remove();
            }
            else {
                cloud.draw(spriteBatch);
            }
        }

    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // Routes input events to the UI so its buttons receive touches; jump input is polled
        // separately through Gdx.input.
        Gdx.input.setInputProcessor(uiDrawer);
    }

    @Override
    public void hide() {
    }

    /**
     * An app-level pause reuses pauseGame, so a running game freezes and shows PauseScreen when
     * the app is paused.
     */
    @Override
    public void pause() {
        pauseGame();
    }

    @Override
    public void resume() {
        resumeGame();
    }

    /**
     * Releases the GL resources, the physics world and the effects buffer, empties the lists and
     * detaches input.
     */
    @Override
    public void dispose() {
        uiDrawer.dispose();
        spriteBatch.dispose();
        shapeRenderer.dispose();
        world.dispose();
        blur_shader.dispose();
        color_shader.dispose();
        effectsMaster.free();
        pills.clear();
        backgroundClouds.clear();
        platforms.clear();
        platforms_textures.clear();
        clouds.clear();
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Builds the parts that outlive a single run: the batch, a camera centered on the start view,
     * a shape renderer set to that camera's matrix, and the UI.
     */
    private void initGame() {
        load_started = false;
        spriteBatch = new SpriteBatch();

        guiCam = new OrthographicCamera(DuckHighGame.CAMERA_WIDTH, DuckHighGame.CAMERA_HEIGHT);
        guiCam.position.set(DuckHighGame.CENTER_X, DuckHighGame.CENTER_Y, 0);
        guiCam.update();

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setProjectionMatrix(guiCam.combined);

        uiDrawer = new UIDrawer(game, this, DuckHighGame.CAMERA_WIDTH, DuckHighGame.CAMERA_HEIGHT, false, spriteBatch);
    }

    /**
     * Starts a fresh run: resets counters and flags, builds a new physics world with the contact
     * listener, new object lists and effects, cuts texture regions, creates the player, then sets
     * STATE_RENDER. pill_spawn starts at 1, so the first pill comes pill_interval minus one second
     * after the start.
     */
    private void startGame() {
        prev_id = 0;
        curr_id = 0;
        game_over = false;
        isHigh = false;
        pill_spawn = 1;
        high_counter = 0;
        pill_interval = MathUtils.random(MIN_INTERVAL, MAX_INTERVAL);
        canJump = true;
        jumped = true;
        isContacted = true;
        isShadersEnabled = false; // Чтобы в первый кадр не пошел эффект от старой игры
        isShapesEnabled = false;
        INFLUENCE = NO_INFLUENCE;
        circle_spawn_counter = 0;
        // The score lives in the shared preferences object, so it is zeroed at the start of every
        // run.
        DuckHighGame.gamePreferences.score = 0;

        // Lets render handle the system back key as pause instead of leaving the app.
        Gdx.input.setCatchBackKey(true);

        if (MathUtils.randomBoolean()) {
            highColor = Color.valueOf(Utils.COLOR_LSD_PINK);
        }
        else {
            highColor = Color.valueOf(Utils.COLOR_LSD_YELLOW);
        }

        circles = new ArrayList<>();

        pills_textures = new ArrayList<>();
        platforms_textures = new ArrayList<>();
        backgroundClouds = new ArrayList<>();
        clouds = new ArrayList<>();
        platforms = new ArrayList<>();
        pills = new ArrayList<>(1);
        world = new World(new Vector2(0,GRAVITY),true);
        world.setContactListener(new WorldContactListener());
        background_lerp = Interpolation.linear;

        w = (int) DuckHighGame.CAMERA_WIDTH;
        h = (int) DuckHighGame.CAMERA_HEIGHT;
        effectsMaster = new EffectsMaster(w, h);
        blur_shader = effectsMaster.setupBlurShader(true);
        color_shader = effectsMaster.setupColorShader();

        int texture_offset = 0;
        // The atlases are horizontal strips of equal cells: region i starts at x = i times the
        // cell width, so pill 2 begins at 2 * PILL_TEXTURE_SIZE.
        for (int i = 0; i < Utils.PILLS; i++) {
            pills_textures.add(new TextureRegion(DuckHighGame.asset.get(Utils.PILLS_ATLAS, Texture.class), texture_offset, 0, Utils.PILL_TEXTURE_SIZE, Utils.PILL_TEXTURE_SIZE));
            texture_offset += Utils.PILL_TEXTURE_SIZE;
        }

        texture_offset = 0;
        for (int i = 0; i < Utils.PLATFORMS; i++) {
            platforms_textures.add(new TextureRegion(DuckHighGame.asset.get(Utils.PLATFORMS_ATLAS, Texture.class), texture_offset, 0, Utils.PLATFORM_TEXTURE_W, Utils.PLATFORM_TEXTURE_H));
            texture_offset += Utils.PLATFORM_TEXTURE_W;
        }


        // The player starts 1 m in, at a third of the screen height, just above the starting
        // strip, whose centers sit 0.3 m lower.
        player = new Player(world, DuckHighGame.asset.get(Utils.DUCKS_ATLAS, Texture.class), toBox(1), toBox(DuckHighGame.CAMERA_HEIGHT / 3));
        player.setHigh(isHigh);
        DuckHighGame.GAME_STATE = DuckHighGame.STATE_RENDER;
    }

    /**
     * Appends MAX_RENDER_BACKGROUND tiles on each call, whatever the current size, each placed at
     * the right edge and the height of the last one; the first tile of an empty list starts at
     * minus the camera x.
     */
    private void spawnBgClouds() {
        for (int i = 0; i < MAX_RENDER_BACKGROUND; i++) {
            if (backgroundClouds.size() == 0) {
                backgroundClouds.add(new BackgroundClouds(DuckHighGame.asset.get(Utils.CLOUDS_BG, Texture.class), -guiCam.position.x, 0));
            }
            else {
                int prev = backgroundClouds.size() - 1;
                backgroundClouds.add(new BackgroundClouds(DuckHighGame.asset.get(Utils.CLOUDS_BG, Texture.class), backgroundClouds.get(prev).getRealX() + backgroundClouds.get(prev).getWidth(), backgroundClouds.get(prev).getRealY()));
            }
        }
    }

    /**
     * Appends six foreground clouds per call. Each later cloud sits 80 to 160 pixels past the
     * previous cloud's right edge and 360 to 420 pixels above a third of the screen height.
     */
    private void spawnClouds() {
        for (int i = 0; i < MAX_RENDER_OBJECTS; i++) {
            if (clouds.size() == 0) {
                clouds.add(new Cloud(DuckHighGame.asset.get(Utils.CLOUDS_ATLAS, Texture.class), DuckHighGame.CAMERA_HEIGHT / 3, DuckHighGame.CAMERA_HEIGHT / 3 + GameScreen.toWorld(3.6f)));
            }
            else {
                int prev = clouds.size() - 1;
                float minCloudY = DuckHighGame.CAMERA_HEIGHT / 3 + GameScreen.toWorld(3.6f);
                float maxCloudY = DuckHighGame.CAMERA_HEIGHT / 3 + GameScreen.toWorld(4.2f);
                float minCloudX = clouds.get(prev).getRealX() + clouds.get(prev).getWidth() + GameScreen.toWorld(0.8f);
                float maxCloudX = clouds.get(prev).getRealX() + clouds.get(prev).getWidth() + GameScreen.toWorld(1.6f);
                clouds.add(new Cloud(DuckHighGame.asset.get(Utils.CLOUDS_ATLAS, Texture.class), MathUtils.random(minCloudX, maxCloudX), MathUtils.random(minCloudY, maxCloudY)));
            }
        }
    }

    /**
     * Fills the list up to MAX_RENDER_OBJECTS. An empty list gets a flat starting strip of ten
     * standard platforms; otherwise each new platform is placed relative to the last one.
     */
    private void spawnPlatforms() {
        while(platforms.size() < MAX_RENDER_OBJECTS) {

            if (platforms.size() == 0) {
                // The strip starts at 1 m, 0.3 m below the player's start height, with platforms
                // PLATFORM_SIZE_W apart. MIN_X_START takes the tenth one's x, so scoring starts
                // only past the strip.
                for (int i = 0; i < 10; i++) {
                    float x;
                    float y = GameScreen.toBox(DuckHighGame.CAMERA_HEIGHT / 3) - 0.3f;
                    if (i == 0) {
                        x = GameScreen.toBox(1) ;
                    }
                    else {
                        int pr = platforms.size() - 1;
                        x = platforms.get(pr).getBlock().getPosition().x + Utils.PLATFORM_SIZE_W;
                    }
                    platforms.add(new Platform(world, platforms_textures.get(3), x, y, Platform.TYPE_STD, curr_id++));
                }
                MIN_X_START = platforms.get(platforms.size() - 1).getBlock().getPosition().x;
            }
            else {
                int pr = platforms.size() - 1;
                float y = DuckHighGame.CAMERA_HEIGHT / 3;
                float y_t = 0.75f;  // Y coeff
                float x;
                // prev_y is in pixels and is converted to meters with toBox below.
                float prev_y = platforms.get(pr).getRealY();

                // Both branches use the same odds: 1 in 7 keeps the height, 6/35 raise it by 0.75
                // m, and 24/35 lower it by 0.75 m.
                if (prev_y < y) {
                    if (MathUtils.random(0, 6) == 4) {
                        y = GameScreen.toBox(prev_y);
                    } else if (MathUtils.random(0, 4) == 2) {
                        y = GameScreen.toBox(prev_y) + y_t;
                    } else {
                        y = GameScreen.toBox(prev_y) - y_t;
                    }
                }
                else {
                    if (MathUtils.random(0, 6) == 4) {
                        y = GameScreen.toBox(prev_y);
                    } else if (MathUtils.random(0, 4) == 2) {
                        y = GameScreen.toBox(prev_y) + y_t;
                    } else {
                        y = GameScreen.toBox(prev_y) - y_t;
                    }
                }

                // Если блок вышел за лимит по высоте, возвращаем его на стартовую высоту.
                if (isOverYLimit(y)) {
                    y = GameScreen.toBox(DuckHighGame.CAMERA_HEIGHT / 3);
                }

                // Gap after the previous platform's x plus PLATFORM_SIZE_W: 0.9 m half the time,
                // and 1.2 m or 2.25 m a quarter of the time each.
                if (MathUtils.random(0, 1) == 0) {
                    if (MathUtils.random(0, 1) == 1) {
                        x = platforms.get(pr).getBlock().getPosition().x + Utils.PLATFORM_SIZE_W + 1.2f;
                    }
                    else {
                        x = platforms.get(pr).getBlock().getPosition().x + Utils.PLATFORM_SIZE_W + 2.25f;
                    }
                }
                else {
                    x = platforms.get(pr).getBlock().getPosition().x + Utils.PLATFORM_SIZE_W + 0.9f;
                }

                // The influence picks the platform type. INFLUENCE is LSD or MUSHROOM only while
                // isHigh is true, because setHigh sets both and NO_INFLUENCE resets them, so those
                // cases always add at least one platform and the while loop advances.
                switch(INFLUENCE) {
                    case LSD: {
                        if (isHigh) {
                            int color = 7;
                            // LSD: one platform in four is of type JOINT and the rest are ROTATED,
                            // all with texture 7.
                            int type = MathUtils.random(0, 3);
                            if (type == 2) platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_JOINT, curr_id++));
                            else platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_ROTATED, curr_id++));
                        }
                        break;
                    }
                    case MUSHROOM: {
                        if (isHigh) {
                            int color = MathUtils.random(4, platforms_textures.size() - 1);
                            if (MathUtils.randomBoolean()) platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_STD, curr_id++));
                            else platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_ROTATED, curr_id++));
                            // MUSHROOM may stack a second standard platform at the same spot, but
                            // only when the first one is not ROTATED.
                            if (MathUtils.randomBoolean() && platforms.get(platforms.size() - 1).getType() != Platform.TYPE_ROTATED)  {
                                color = MathUtils.random(3, 6);
                                platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_STD, curr_id++));
                            }
                        }
                        break;
                    }
                    // Covers NO_INFLUENCE, ACID, WEED, ADRENALIN and ACID_80. The odds are 1/2 STD
                    // with textures 3 to 6, 1/14 NO_LIMIT, 3/707 (about 1 in 236) JUMP, from 1/2 *
                    // 6/7 * 1/101, and the rest JOINT.
                    default: {
                        if (MathUtils.randomBoolean()) {
                            int color = MathUtils.random(3, 6);
                            platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_STD, curr_id++));
                        }
                        else {
                            if (MathUtils.random(0, 6) == 6) {
                                int color = 2;
                                platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_NO_LIMIT, curr_id++));
                            }
                            else {
                                if (MathUtils.random(0, 100) == 100) {
                                    int color = 1;
                                    platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_JUMP, curr_id++));
                                }
                                else {
                                    int color = 0;
                                    platforms.add(new Platform(world, platforms_textures.get(color), x, y, Platform.TYPE_JOINT, curr_id++));
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private void pauseGame() {
        if (DuckHighGame.GAME_STATE == DuckHighGame.STATE_RENDER) {
            DuckHighGame.GAME_STATE = DuckHighGame.STATE_STOP_RENDER;
            player.getBody().setActive(false);
            for (Platform platform : platforms) {
                platform.getBlock().setActive(false);
            }
            game.setScreen(new PauseScreen(game, this));
        }
    }

    /**
     * Applies influence type and sets the flags that render relies on: ACID and ACID_80 turn on
     * shape overlays, WEED, LSD, ADRENALIN and MUSHROOM turn on the framebuffer pass, and
     * NO_INFLUENCE turns off the framebuffer pass and restores the buffer size and speed. Each
     * call ends by passing isHigh to the player.
     */
    private void setHigh(int type) {
        INFLUENCE = type;
        switch(INFLUENCE) {
            case NO_INFLUENCE: {
                isHigh = false;
                isShadersEnabled = false;
                w = (int) DuckHighGame.CAMERA_WIDTH;
                h = (int) DuckHighGame.CAMERA_HEIGHT;
                player.setSpeed(Player.STD_SPEED);
                break;
            }
            case ACID: {
                isHigh = true;
                isShapesEnabled = true;
                break;
            }
            case WEED: {
                isHigh = true;
                isShadersEnabled = true;
                scale_x = false;
                scale = MathUtils.randomBoolean();
                break;
            }
            case LSD: {
                isHigh = true;
                isShadersEnabled = true;
                effectsMaster.resizeFrameBuffer((int) DuckHighGame.CAMERA_WIDTH, (int) DuckHighGame.CAMERA_HEIGHT, false);
                break;
            }
            case ADRENALIN: {
                isHigh = true;
                isShadersEnabled = true;
                player.setSpeed(Player.MAX_SPEED);
                effectsMaster.resizeFrameBuffer((int) DuckHighGame.CAMERA_WIDTH, (int) DuckHighGame.CAMERA_HEIGHT, false);
                break;
            }
            case MUSHROOM: {
                isHigh = true;
                isShadersEnabled = true;
                effectsMaster.resizeFrameBuffer((int) DuckHighGame.CAMERA_WIDTH, (int) DuckHighGame.CAMERA_HEIGHT, true);
                break;
            }
            case ACID_80: {
                // Each of the four corners gets a random palette color at half alpha; the same
                // color may repeat.
                int max = acid_colors.length - 1;
                acid_80_bg[0] = Color.valueOf(acid_colors[MathUtils.random(0, max)]);
                acid_80_bg[0].a = 0.5f;
                acid_80_bg[1] = Color.valueOf(acid_colors[MathUtils.random(0, max)]);
                acid_80_bg[1].a = 0.5f;
                acid_80_bg[2] = Color.valueOf(acid_colors[MathUtils.random(0, max)]);
                acid_80_bg[2].a = 0.5f;
                acid_80_bg[3] = Color.valueOf(acid_colors[MathUtils.random(0, max)]);
                acid_80_bg[3].a = 0.5f;
                isHigh = true;
                isShapesEnabled = true;
                break;
            }
        }

        player.setHigh(isHigh);
    }

    /**
     * Moves each RGB channel by lerp_delta of the remaining gap per frame: with r at 1.0 and a
     * target of 0.0, one frame gives 0.992 and the next 0.984064. Alpha is left untouched.
     */
    private void changeBackground(boolean toHigh) {
        if (toHigh) {
            if (!currentColor.equals(highColor)) {
                currentColor.r = background_lerp.apply(currentColor.r, highColor.r, lerp_delta);
                currentColor.g = background_lerp.apply(currentColor.g, highColor.g, lerp_delta);
                currentColor.b = background_lerp.apply(currentColor.b, highColor.b, lerp_delta);
            }
        }
        else {
            if (!currentColor.equals(bgColor)) {
                currentColor.r = background_lerp.apply(currentColor.r, bgColor.r, lerp_delta);
                currentColor.g = background_lerp.apply(currentColor.g, bgColor.g, lerp_delta);
                currentColor.b = background_lerp.apply(currentColor.b, bgColor.b, lerp_delta);
            }
        }
    }

    /**
     * Mirror of pauseGame: acts only from STATE_STOP_RENDER, returning to STATE_RENDER with the
     * player and platform bodies active again.
     */
    private void resumeGame() {
        if (DuckHighGame.GAME_STATE == DuckHighGame.STATE_STOP_RENDER) {
            DuckHighGame.GAME_STATE = DuckHighGame.STATE_RENDER;
            player.getBody().setActive(true);
            for (Platform platform : platforms) {
                platform.getBlock().setActive(true);
            }
        }
    }

    /**
     * MIN_X_START and the body's x are both in meters, so landings in the starting strip never
     * score.
     */
    private void addScore() {
        if (player.getBody().getPosition().x > MIN_X_START) DuckHighGame.gamePreferences.score += 1;
    }

    // World Coll. Listener class
    public class WorldContactListener implements ContactListener {

        @Override
        public void endContact(Contact contact) {
            // Each callback handles only contacts where both fixtures carry user data, reads that
            // data as UserData and checks both A/B orders, since Box2D gives no fixed order. Any
            // player-platform separation clears isContacted, even if another platform is still
            // touching.
            if (contact.getFixtureA().getUserData() != null && contact.getFixtureB().getUserData() != null) {
                UserData objectA = (UserData) contact.getFixtureA().getUserData();
                UserData objectB = (UserData) contact.getFixtureB().getUserData();

                if (objectA.data.equals(Player.USER_DATA) && objectB.data.equals(Platform.USER_DATA)) {
                    isContacted = false;
                }
                if (objectA.data.equals(Platform.USER_DATA) && objectB.data.equals(Player.USER_DATA)) {
                    isContacted = false;
                }
            }
        }

        @Override
        public void beginContact(Contact contact) {
            if (contact.getFixtureA().getUserData() != null && contact.getFixtureB().getUserData() != null) {
                UserData objectA = (UserData) contact.getFixtureA().getUserData();
                UserData objectB = (UserData) contact.getFixtureB().getUserData();

                if (objectA.data.equals(Player.USER_DATA) && objectB.data.equals(Platform.USER_DATA)) {
                    // Scores when the player's body center is at or above the platform's and the
                    // platform differs from the last one scored. Landing twice on platform 7
                    // scores once, while going 7, 8, 7 scores three times. Platform 0 shares the
                    // initial prev_id, but it lies in the starting strip anyway.
                    if (contact.getFixtureA().getBody().getPosition().y >= contact.getFixtureB().getBody().getPosition().y && objectB.id != prev_id) {
                        prev_id = objectB.id;
                        addScore();
                    }
                }
                if (objectA.data.equals(Platform.USER_DATA) && objectB.data.equals(Player.USER_DATA)) {
                    if (contact.getFixtureB().getBody().getPosition().y >= contact.getFixtureA().getBody().getPosition().y && objectA.id != prev_id) {
                        prev_id = objectA.id;
                        addScore();
                    }
                }
            }
        }

        // preSolve disables the pill contact and applies its influence
        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {
            if (contact.getFixtureA().getUserData() != null && contact.getFixtureB().getUserData() != null) {
                UserData objectA = (UserData) contact.getFixtureA().getUserData();
                UserData objectB = (UserData) contact.getFixtureB().getUserData();

                if (objectA.data.equals(Pill.USER_DATA) && objectB.data.equals(Player.USER_DATA)) {
                    // Disabling the contact lets the player pass through the pill. The type comes
                    // from the first pill in the list, which is also flagged for removal by
                    // drawObjects.
                    contact.setEnabled(false);
                    setHigh(pills.get(0).getType());
                    pills.get(0).setRemove(true);
					if (DuckHighGame.gamePreferences.sounds) DuckHighGame.asset.get(Utils.SOUND_PICKUP, Sound.class).play();
                }
                if (objectA.data.equals(Player.USER_DATA) && objectB.data.equals(Pill.USER_DATA)) {
                    contact.setEnabled(false);
                    setHigh(pills.get(0).getType());
                    pills.get(0).setRemove(true);
					if (DuckHighGame.gamePreferences.sounds) DuckHighGame.asset.get(Utils.SOUND_PICKUP, Sound.class).play();
                }
            }
        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
            if (contact.getFixtureA().getUserData() != null && contact.getFixtureB().getUserData() != null) {
                UserData objectA = (UserData) contact.getFixtureA().getUserData();
                UserData objectB = (UserData) contact.getFixtureB().getUserData();

                if (objectA.data.equals(Player.USER_DATA) && objectB.data.equals(Platform.USER_DATA)) {
                    // The player counts as grounded only when its center is at or above the
                    // platform's, so touching a platform from the side or from below does not
                    // restore jumping or ground speed.
                    if (contact.getFixtureA().getBody().getPosition().y >= contact.getFixtureB().getBody().getPosition().y) {
                        isContacted = true;
                    }
                    contact.setEnabled(false);
                }
                if (objectA.data.equals(Platform.USER_DATA) && objectB.data.equals(Player.USER_DATA)) {
                    if (contact.getFixtureB().getBody().getPosition().y >= contact.getFixtureA().getBody().getPosition().y) {
                        isContacted = true;
                    }
                    contact.setEnabled(false);
                }
            }
        }
    }
}
