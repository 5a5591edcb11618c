package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.IntBuffer;

/**
 * A one-dimensional RGBA texture of colours given as ARGB ints ({@link java.awt.Color#getRGB()}), e.g. a colour map.
 */
public final class Texture1DInt extends Texture {

	private int[] data = {0};

	public Texture1DInt() {
		super(GL2.GL_TEXTURE_1D);
	}

	public void setData(int[] argbColors) {
		synchronized (this) {
			data = argbColors.clone();
		}
		changed();
	}

	/** Returns the number of colours. */
	public synchronized int getSize() {
		return data.length;
	}

	@Override
	void upload(GL2 gl) {
		gl.glTexImage1D(GL2.GL_TEXTURE_1D, 0, GL.GL_RGBA8, data.length, 0,
				GL.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, IntBuffer.wrap(data));
	}
}
