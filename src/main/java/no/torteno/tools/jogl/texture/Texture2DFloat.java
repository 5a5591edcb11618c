/*
 * Uploads a float array as a single-channel 32-bit float 2D texture, one red value per texel,
 * starting from a one-value placeholder.
 */
package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

/**
 * A two-dimensional texture of floats.
 */
public final class Texture2DFloat extends Texture2D<float[]> {

	public Texture2DFloat() {
		super(new float[1]);
	}

	@Override
	void upload(GL2 gl, float[] data, int width, int height) {
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_R32F, width, height, 0, GL2.GL_RED, GL.GL_FLOAT, FloatBuffer.wrap(data));
	}
}
