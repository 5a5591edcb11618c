/*
 * Uploads a float array as a single-channel 32-bit float 3D texture; Texture3D passes its z, y and
 * x sizes as width, height and depth.
 */
package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

/**
 * A three-dimensional texture of floats.
 */
public final class Texture3DFloat extends Texture3D<float[]> {

	public Texture3DFloat() {
		super(new float[1]);
	}

	@Override
	void upload(GL2 gl, float[] data, int width, int height, int depth) {
		gl.glTexImage3D(GL2.GL_TEXTURE_3D, 0, GL.GL_R32F, width, height, depth, 0, GL2.GL_RED, GL.GL_FLOAT, FloatBuffer.wrap(data));
	}
}
