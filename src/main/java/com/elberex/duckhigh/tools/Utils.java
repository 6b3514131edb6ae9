/*
 * Collects shared constants (preference keys, asset paths, world and texture sizes, hex colors)
 * and static helpers for blank-string checks, MD5 hex digests and PNG screenshots of the current
 * frame. The screenshot path reads the GL framebuffer into a Pixmap, flips it to top-down rows,
 * writes it to disk and frees the Pixmap.
 */
package com.elberex.duckhigh.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	public static final String PREFERENCES = "DUCK_HIGH_PREFS";
	public static final String HIGH_SCORE = "h_score";
	public static final String SOUNDS = "sounds";
	public static final String DEF_PR = "def_pr";
	public static final String BLUR_SHADER = "shaders/blur.frag";
	public static final String COLOR_SHADER = "shaders/invert_color.frag";
	public static final String DEFAULT_VERTEX_SHADER = "shaders/default.vert";
	public static final float BODY_ORIGIN = 0.5f;
	public static final float BODY_SIZE = 0.6f;
	public static final float PILL_SIZE = 0.4f;
	public static final float PLATFORM_SIZE_W = 1.4f;
	public static final float PLATFORM_SIZE_H = 0.3f;
	public static final float CLOUD_SIZE = 0.8f;
	public static final float CLOUDS_BG_SIZE_W = 4.5f;
	public static final float CLOUDS_BG_SIZE_H = 1.2f;
	public static final int DUCK_TEXTURE_SIZE = 68;
	public static final int PILL_TEXTURE_SIZE = 32;
	public static final int PLATFORM_TEXTURE_W = 128;
	public static final int PLATFORM_TEXTURE_H = 32;
	public static final int SEGMENTS = 100;
	public static final int PLATFORMS = 8;
	public static final int PILLS = 13;
	public static final int DUCKS_ANIM = 3;
	public static final int DUCKS_JUMP_DIE_ANIM = 2;
	public static final String SOUND_JUMP = "sounds/jump.ogg";
	public static final String SOUND_PICKUP = "sounds/pickup.ogg";
	public static final String SOUND_CLICK = "sounds/click.ogg";
	public static final String MUSIC_WIN = "sounds/win.ogg";
	public static final String MUSIC_TALK = "sounds/talk.ogg";
	public static final String MUSIC_FAIL = "sounds/fail.ogg";
	public static final String HINT_IMAGE = "images/hint.png";
	public static final String SCREEN_SHOT_NAME = "DuckHighShot.png";
	public static final String FONT_FNT = "font/font.fnt";
	public static final String FONT_TTF = "font/font.ttf";
	public static final String FONT_COLOR = "364C7D";
	public static final String DUCKS_ATLAS = "images/duck_atlas.png";
	public static final String PILLS_ATLAS = "images/pills_atlas.png";
	public static final String PLATFORMS_ATLAS = "images/platforms_atlas.png";
	public static final String CLOUDS_BG = "images/clouds_background.png";
	public static final String CLOUDS_ATLAS = "images/clouds_atlas.png";

	public static final String MAIN_SPRITE = "ui/menu.png";
	public static final String MAIN_PRESSED_SPRITE = "ui/menu_pressed.png";
	public static final String PAUSE_SPRITE = "ui/pause.png";
	public static final String PAUSE_PRESSED_SPRITE = "ui/pause_pressed.png";
	public static final String PLAY_SPRITE = "ui/start.png";
	public static final String PLAY_PRESSED_SPRITE = "ui/start_pressed.png";
	public static final String SHARE_SPRITE = "ui/share.png";
	public static final String SHARE_PRESSED_SPRITE = "ui/share_pressed.png";
	public static final String RESTART_SPRITE = "ui/restart.png";
	public static final String RESTART_PRESSED_SPRITE = "ui/restart_pressed.png";

	public static final String COLOR_NORMAL = "7ABBE9";
	public static final String COLOR_LSD_PINK = "FF8C8C";
	public static final String COLOR_LSD_YELLOW = "FFE884";

	/**
	 * Only null, the empty string and exactly one space count as empty; two spaces or a tab return
	 * false.
	 */
	public static boolean isEmpty(String s) {
		if (s == null || s.equalsIgnoreCase("") || s.equalsIgnoreCase(" ")
				|| s.length() == 0)
			return true;
		return false;
	}

	public final static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF keeps negative bytes positive, so a byte of -1 becomes "ff"
				// rather than "ffffffff". The loop below pads the "a" of 0x0a to "0a", giving 32
				// characters for the 16-byte digest.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// When the algorithm is unavailable, the input string itself is returned, not a hash.
		return s;
	}

	/**
	 * Captures the whole screen with rows flipped, writes it as PNG to the handle, and frees the
	 * native Pixmap memory before returning the handle's java.io.File.
	 */
	public static File saveScreenShot(FileHandle file) {
		Pixmap pixmap = getScreenShot(0, 0, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight(), true);
		PixmapIO.writePNG(file, pixmap);
		pixmap.dispose();
		return file.file();
	}

	private static Pixmap getScreenShot(int x, int y, int w, int h, boolean flipY) {

		// Pack alignment 1 makes GL write rows with no padding, so each row is exactly w*4 bytes
		// and matches the stride used below.
		Gdx.gl20.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		// Pixels are read straight into the Pixmap's own buffer, bottom row first as GL returns
		// them.
		Gdx.gl20.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE,
				pixels);

		// Four bytes per RGBA pixel, so an 800 by 480 read is 1,536,000 bytes.
		final int numBytes = w * h * 4;
		byte[] lines = new byte[numBytes];
		if (flipY) {
			final int numBytesPerLine = w * 4;
			// Row i of the output comes from row h-i-1 of the read; with h = 3, rows 2, 1 and 0
			// land in slots 0, 1 and 2.
			for (int i = 0; i < h; i++) {
				((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			((Buffer) pixels).clear();
			// The clear just before this resets position to 0, so the flipped rows overwrite the
			// Pixmap's buffer from its start.
			pixels.put(lines);
		} else {
			((Buffer) pixels).clear();
			pixels.get(lines);
		}

		return pixmap;
	}
}
