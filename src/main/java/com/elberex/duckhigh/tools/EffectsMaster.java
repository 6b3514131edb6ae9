/*
 * Renders a scene into an offscreen RGBA frame buffer and draws it back through a SpriteBatch,
 * with blur and color shaders built from sources read once at construction. Drawing into the
 * buffer goes between begin and end. The region and the shader fields start null, so
 * resizeFrameBuffer must run before draw, and a setup method must run before free. Each setup call
 * replaces the stored shader.
 */
package com.elberex.duckhigh.tools;

import com.elberex.duckhigh.gameworld.DuckHighGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class EffectsMaster {
	private final float BLUR_RAD = -15f;
	private final String fragment_color;
	private final String fragment_blur;
	private final String default_vertex;

	private TextureRegion fboRegion;
	private FrameBuffer frameBuffer;
	private ShaderProgram shader;

	public EffectsMaster(int w, int h) {
		// With pedantic off, setting a uniform the compiled shader does not declare is ignored
		// instead of throwing.
		ShaderProgram.pedantic = false;		
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);
		fragment_color = Gdx.files.internal(Utils.COLOR_SHADER).readString();
		fragment_blur = Gdx.files.internal(Utils.BLUR_SHADER).readString();
		default_vertex = Gdx.files.internal(Utils.DEFAULT_VERTEX_SHADER).readString();
	}
	
	/**
	 * A failed compile is only logged, and the uncompiled program is still stored for the setup
	 * methods to return.
	 */
	public void initShader(String vertex, String frag) {
		shader = new ShaderProgram(vertex, frag);
		if (!shader.isCompiled()) {
			Gdx.app.log("ShaderMaster", "Error: " + 
					shader.getLog());
			if (shader.getLog().length() != 0)
				System.out.println(shader.getLog());
		}
	}

	public ShaderProgram setupBlurShader(boolean with_radius) {
		initShader(default_vertex, fragment_blur);
		float blur_radius = 0f;

		if (with_radius)
			blur_radius = BLUR_RAD;

		// The program must be bound between begin and end for setUniformf to apply. With the
		// radius on, -15/480/2 gives -0.015625; otherwise the uniform is 0.
		shader.begin();
		//Set shader variable here.
		shader.setUniformf("radius", blur_radius/480f/2f);
		shader.end();
		
		return shader;
	}

	public ShaderProgram setupColorShader() {
		initShader(default_vertex, fragment_color);
		return shader;
	}

	public void resizeFrameBuffer(int w, int h, boolean flip_x) {
		// The region starts at the texture's origin and spans w by h. It is always flipped
		// vertically because GL stores frame buffer textures bottom-up.
		fboRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), w, h);
		fboRegion.flip(flip_x, true);
	}

	public void draw(SpriteBatch spriteBatch, float x, float y, boolean scale) {
		// Both branches offset by the center constants. With scale the region is stretched to the
		// camera size; otherwise it is drawn at its own w by h.
		if (scale)
			spriteBatch.draw(fboRegion, x - DuckHighGame.CENTER_X,
					y - DuckHighGame.CENTER_Y, DuckHighGame.CAMERA_WIDTH,
					DuckHighGame.CAMERA_HEIGHT);
		else
			spriteBatch.draw(fboRegion, x - DuckHighGame.CENTER_X, y - DuckHighGame.CENTER_Y);
	}

	public void begin() {
		frameBuffer.begin();
	}
	
	public void end() {
		frameBuffer.end();
	}
	
	public void free() {
		frameBuffer.dispose();
		shader.dispose();
	}
}
