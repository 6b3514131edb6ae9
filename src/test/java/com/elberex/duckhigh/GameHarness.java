package com.elberex.duckhigh;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.elberex.duckhigh.screens.GameOverScreen;
import com.elberex.duckhigh.screens.GameScreen;
import com.elberex.duckhigh.tools.GooglePlayInterface;
import com.elberex.duckhigh.tools.Utils;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Runs DuckHighGame in the headless backend: a GL20 mock whose shaders compile, programs link,
 * frame buffers are complete and textures get a handle, a 480x800 screen with a fixed 1/60 s
 * delta, mock audio and input, and preferences in a folder under target/ (the surefire run points
 * user.home there).
 */
public abstract class GameHarness {
    public static final float DELTA = 1 / 60f;
    public static final String HOME = System.getProperty("user.home");

    protected DuckHighGame game;
    protected GooglePlayInterface play;
    protected final Map<String, Object> audio = new HashMap<>();

    /** Seconds a frame takes; a long frame advances the timers but not the physics step. */
    protected float delta = DELTA;

    @BeforeEach
    void cleanStart() {
        new File(HOME, ".prefs/" + Utils.PREFERENCES).delete();
        new File(HOME, Utils.SCREEN_SHOT_NAME).delete();
        startBackend();
    }

    /** A new start of the program: a new backend, with the preferences left on disk. */
    protected void startBackend() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() { }, config);
        Gdx.app = spy(Gdx.app);
        Gdx.gl = Gdx.gl20 = mockGl();
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 480; }
            @Override public int getHeight() { return 800; }
            @Override public int getBackBufferWidth() { return 480; }
            @Override public int getBackBufferHeight() { return 800; }
            @Override public float getDeltaTime() { return delta; }
        };
        Gdx.input = mock(Input.class);
        Gdx.audio = mock(Audio.class);
        when(Gdx.audio.newSound(any())).thenAnswer(i -> audio.computeIfAbsent(
                ((FileHandle) i.getArgument(0)).path(), p -> mock(Sound.class)));
        when(Gdx.audio.newMusic(any())).thenAnswer(i -> audio.computeIfAbsent(
                ((FileHandle) i.getArgument(0)).path(), p -> mock(Music.class)));
        play = mock(GooglePlayInterface.class);
        DuckHighGame.GAME_STATE = DuckHighGame.STATE_RENDER;
    }

    @AfterEach
    void stopGame() {
        if (game != null) game.dispose();
    }

    private static GL20 mockGl() {
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1))
                .when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1))
                .when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        return gl;
    }

    protected static Preferences prefs() {
        return Gdx.app.getPreferences(Utils.PREFERENCES);
    }

    /** Builds the game, calls create() and finishes loading the queued assets; a game before it is disposed. */
    protected void launch() {
        if (game != null) game.dispose();
        game = new DuckHighGame(play);
        game.create();
        DuckHighGame.asset.finishLoading();
    }

    protected void render(int frames) {
        for (int i = 0; i < frames; i++) game.render();
    }

    protected void render(float seconds) {
        render(Math.round(seconds / delta));
    }

    /** Renders until another screen is current, at most two seconds. */
    protected void renderUntilNewScreen() {
        Screen shown = game.getScreen();
        for (int i = 0; i < 120 && game.getScreen() == shown; i++) render(1);
    }

    /** From the hint screen into a running GameScreen, as a key press does; returns that screen. */
    protected GameScreen startRun() {
        when(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)).thenReturn(true);
        render(1);
        when(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)).thenReturn(false);
        renderUntilNewScreen();
        render(1);
        return (GameScreen) game.getScreen();
    }

    /** Renders with no input until the run ends on the game-over screen. */
    protected GameOverScreen playUntilGameOver() {
        for (int i = 0; i < 1200 && !(game.getScreen() instanceof GameOverScreen); i++) render(1);
        return (GameOverScreen) game.getScreen();
    }

    /** Fails if one of the named asset textures has been deleted. */
    protected static void assertTexturesLoaded(String... paths) {
        for (String path : paths)
            assertNotEquals(0, DuckHighGame.asset.get(path, Texture.class).getTextureObjectHandle(), path);
    }

    protected Sound sound(String path) {
        return (Sound) audio.get(path);
    }

    protected Music music(String path) {
        return (Music) audio.get(path);
    }

    protected static InputProcessor inputProcessor() {
        ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
        verify(Gdx.input, atLeastOnce()).setInputProcessor(processor.capture());
        return processor.getValue();
    }

    /** Touches the actor's centre and lets go, as a tap on the screen does. */
    protected static void tap(Actor actor) {
        Stage stage = actor.getStage();
        Vector2 point = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
