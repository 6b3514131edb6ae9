package com.elberex.duckhigh.gameworld.objects;

import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.UserData;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;

/**
 * Player manipulator class. Most on the class are body movements and body events.
 * We need to sync the box2d physics with the game objects representation, and this
 * is why we have a real body (position and mass) and a sprite to represent the look of the player.
 * Box2D doesn't have a sprite drawing methods so we only memorize the graphics to handle how it looks;
 * then the rest is done by box2d.
 *
 * The body's fixture gets a user-data object tagged "player" so collisions can be handled.
 *
 * Fields:
 *     STD_SPEED: default player speed value.
 *     MAX_SPEED: player's max speed value.
 *     PLAYER_MASS: Body mass to be initialized when is instantiated.
 *     USER_DATA: default user data to be set on the fixture.
 */

public class Player {

    public static final String  USER_DATA   = "player";
    public static final float   STD_SPEED   = 3.75f;
    public static final float   MAX_SPEED   = 4.25f;
    public static final float   PLAYER_MASS = 80.0f;

    private final float IMPULSE_Y     = 10;
    private final float IMPULSE_STOP  = -5;

    private final float ANIMATION_RUN_LENGTH    = 0.075f;
    private final float ANIMATION_JUMP_LENGTH   = 0.05f;

    private float anim_delta;
    private float DELTA_MASS_DOWN = 2;

    private boolean isAlive  = true;
    private boolean isHigh   = false;
    private boolean inJump   = false;

    private final TextureRegion[] duck_run        = new TextureRegion[Utils.DUCKS_ANIM];
    private final TextureRegion[] duck_run_high   = new TextureRegion[Utils.DUCKS_ANIM];
    private final TextureRegion[] duck_jump_high  = new TextureRegion[Utils.DUCKS_JUMP_DIE_ANIM];
    private final TextureRegion[] duck_jump       = new TextureRegion[Utils.DUCKS_JUMP_DIE_ANIM];
    private final TextureRegion[] duck_die        = new TextureRegion[Utils.DUCKS_JUMP_DIE_ANIM];
    private final TextureRegion[] duck_die_high   = new TextureRegion[Utils.DUCKS_JUMP_DIE_ANIM];

    private Animation<TextureRegion> run_anim;
    private Animation<TextureRegion> run_high_anim;
    private Animation<TextureRegion> jump_anim;
    private Animation<TextureRegion> jump_high_anim;
    private Animation<TextureRegion> die_anim;
    private Animation<TextureRegion> die_high_anim;

    private Sprite player_sprite;

    private float body_mass;

    private Body body;  // body that represent the physic of the Player

    /**
     * Cuts every frame from one sheet of 68x68 cells, builds the animations and sprite, and
     * creates a dynamic circle body at (start_x, start_y) already running right at STD_SPEED.
     */
    public Player(World world, Texture texturePack, float start_x, float start_y) {

        //region ANIMATION_FRAMES

        int texture_offset = 0;

        // duck_run takes x = 0, 68 and 136 on row y = 0, and duck_run_high takes the same columns
        // on row y = 68.
        for (int i = 0; i < Utils.DUCKS_ANIM; i ++) {
            duck_run[i]         = new TextureRegion(texturePack, texture_offset, 0,   Utils.DUCK_TEXTURE_SIZE, Utils.DUCK_TEXTURE_SIZE);
            duck_run_high[i]    = new TextureRegion(texturePack, texture_offset, 68,  Utils.DUCK_TEXTURE_SIZE, Utils.DUCK_TEXTURE_SIZE);
            texture_offset += Utils.DUCK_TEXTURE_SIZE;
        }

        texture_offset = 0;

        // Rows y = 136 and y = 204 each hold two strips side by side: jump_high at x = 0, 68 then
        // jump at x = 136, 204; die_high at x = 0, 68 then die at x = 204, 272.
        for (int i = 0; i < Utils.DUCKS_JUMP_DIE_ANIM; i ++) {
            duck_jump_high[i]   = new TextureRegion(texturePack, texture_offset,       136, Utils.DUCK_TEXTURE_SIZE, Utils.DUCK_TEXTURE_SIZE);
            duck_jump[i]        = new TextureRegion(texturePack, texture_offset + 136, 136, Utils.DUCK_TEXTURE_SIZE, Utils.DUCK_TEXTURE_SIZE);
            duck_die_high[i]    = new TextureRegion(texturePack, texture_offset,       204, Utils.DUCK_TEXTURE_SIZE, Utils.DUCK_TEXTURE_SIZE);
            duck_die[i]         = new TextureRegion(texturePack, texture_offset + 204, 204, Utils.DUCK_TEXTURE_SIZE, Utils.DUCK_TEXTURE_SIZE);
            texture_offset += Utils.DUCK_TEXTURE_SIZE;
        }

        //endregion

        //region ANIMATIONS

        run_anim = new Animation<>(ANIMATION_RUN_LENGTH, duck_run);
        run_anim.setPlayMode(Animation.PlayMode.LOOP);

        run_high_anim = new Animation<>(ANIMATION_RUN_LENGTH, duck_run_high);
        run_high_anim.setPlayMode(Animation.PlayMode.LOOP);

        jump_anim = new Animation<>(ANIMATION_JUMP_LENGTH, duck_jump);
        jump_anim.setPlayMode(Animation.PlayMode.LOOP);

        jump_high_anim = new Animation<>(ANIMATION_JUMP_LENGTH, duck_jump_high);
        jump_high_anim.setPlayMode(Animation.PlayMode.LOOP);

        // Death frames reuse the jump frame length and also loop, so the death pose keeps cycling
        // for as long as it is drawn.
        die_anim = new Animation<>(ANIMATION_JUMP_LENGTH, duck_die);
        die_anim.setPlayMode(Animation.PlayMode.LOOP);

        die_high_anim = new Animation<>(ANIMATION_JUMP_LENGTH, duck_die_high);
        die_high_anim.setPlayMode(Animation.PlayMode.LOOP);

        //endregion

        //region PLAYER_SPRITE

        player_sprite = new Sprite(duck_run[0]);
        // A side of 0.6 body units equals the circle diameter (radius 0.3), so the image covers
        // the body.
        player_sprite.setSize(GameScreen.toWorld(Utils.BODY_SIZE), GameScreen.toWorld(Utils.BODY_SIZE));
        Vector2 origin = new Vector2(Utils.BODY_ORIGIN, Utils.BODY_ORIGIN).scl(player_sprite.getWidth (), player_sprite.getHeight ());
        player_sprite.setOrigin(origin.x, origin.y);

        //endregion

        //region BODY

        BodyDef def = new BodyDef ();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(start_x, start_y);

        CircleShape  circleShape = new CircleShape  ();
        // This radius is also subtracted in draw() to turn the body centre into the sprite's
        // lower-left corner.
        circleShape.setRadius (0.3f);

        MassData massData = new MassData ();
        massData.mass = PLAYER_MASS;

        body_mass = PLAYER_MASS;

        body = world.createBody (def);
        body.setMassData (massData);
        // Fixed rotation keeps the circle from rolling as it moves along the ground.
        body.setFixedRotation (true);
        body.setSleepingAllowed (true);
        // Bullet mode turns on continuous collision, so a fast body does not pass through thin
        // fixtures between steps.
        body.setBullet (true);

        Fixture fd = body.createFixture (circleShape, 2000f);
        // Zero friction keeps ground contact from slowing the run, and zero restitution stops
        // bouncing on landing.
        fd.setFriction (0.0f);
        fd.setRestitution (0f);

        // The fixture keeps its own copy of the shape, so the native shape can be freed right
        // after createFixture.
        circleShape.dispose ();

        // tag the fixture with a user data object
        // so the player can be recognized in collisions
        body.getFixtureList ().get(0).setUserData (new UserData(USER_DATA, 0L));

        // make the player run well.
        // the IMPULSES are necessary to handle the jump
        body.setLinearVelocity (STD_SPEED, 0f);

        //endregion

    }

    //region GETTERS

    public Body getBody     () { return body;                   }
    public float getWidth   () { return player_sprite.getWidth (); }
    public boolean isAlive  () { return isAlive;                }
    public boolean isHigh   () { return isHigh;                 }

    //endregion

    //region BODY_EVENTS

    public void setJumping(boolean jmp) {
        inJump = jmp;
        // Landing resets the growth step used by jump(true) to its starting value of 2.
        if (!inJump) DELTA_MASS_DOWN = 2;
    }

    public void setHigh (boolean hgh) { isHigh = hgh; }

    public void jump(boolean up) {
        if (up) {
            // Each jump(true) while already airborne grows the step by a factor of 1 + 1/5.75 and
            // lowers body_mass by it. From 2 and 80, the step becomes about 2.35 and the mass
            // 77.65, so the impulse is about (5.87, 776.5) instead of (5, 800). Repeated presses
            // lift less and push forward more.
            if (inJump && body_mass > 0) {
                DELTA_MASS_DOWN += DELTA_MASS_DOWN/5.75f;
                body_mass -= DELTA_MASS_DOWN;
            }
            body.applyLinearImpulse (
                    new Vector2(DELTA_MASS_DOWN * 2.5f, IMPULSE_Y * body_mass),
                    body.getPosition (),
                    true
            );
        } else {
            // Releasing restores the full mass and pushes down by 5 * 80 = 400.
            body_mass = PLAYER_MASS;
            body.applyLinearImpulse (
                    new Vector2(0, IMPULSE_STOP * body_mass),
                    body.getPosition (),
                    true
            );
        }
    }

    public void kill    () {

        isAlive = false;
        // Restarting the animation clock makes the death animation begin at its first frame.
        anim_delta = 0f;

    }

    public void setSpeed(float speed) {
        // Only the horizontal part changes; the vertical velocity is kept so a jump in progress is
        // not cut.
        body.setLinearVelocity (speed, body.getLinearVelocity ().y);
    }

    public Vector2 getLinearSpeed() { return body.getLinearVelocity (); }

    //endregion

    public float getRealX () { return GameScreen.toWorld(body.getPosition ().x)         ; }
    public float getRealY () { return GameScreen.toWorld(body.getPosition ().y)         ; }
    public float getCenterX() { return GameScreen.toWorld(body.getPosition ().x) - getWidth(); }

    public void draw(SpriteBatch spriteBatch, float delta) {

        player_sprite.setPosition (
                GameScreen.toWorld(body.getPosition ().x - 0.3f),
                GameScreen.toWorld(body.getPosition ().y - 0.3f)
        );
        // One clock drives every animation, so switching between run and jump continues mid-cycle
        // instead of restarting. Only kill() resets it.
        anim_delta += delta;

        // The dead state wins over jumping, and isHigh only picks the variant of the chosen
        // animation.
        if (isAlive) {
            if (inJump) {
                if (isHigh) player_sprite.setRegion (jump_high_anim.getKeyFrame(anim_delta));
                else player_sprite.setRegion (jump_anim.getKeyFrame(anim_delta));
            } else if (isHigh) player_sprite.setRegion (run_high_anim.getKeyFrame(anim_delta));
            else player_sprite.setRegion (run_anim.getKeyFrame(anim_delta));

        } else {
            if (isHigh) player_sprite.setRegion (die_high_anim.getKeyFrame(anim_delta));
            else player_sprite.setRegion (die_anim.getKeyFrame(anim_delta));
        }

        player_sprite.draw (spriteBatch);
    }
}
