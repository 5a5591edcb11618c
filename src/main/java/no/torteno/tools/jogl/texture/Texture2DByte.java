package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.ByteBuffer;

/**
 * A two-dimensional texture of unsigned bytes; a shader reads byte b as b / 255.
 */
public final class Texture2DByte extends Texture2D<byte[]> {

	public Texture2DByte() {
		super(new byte[1]);
	}

	@Override
	void upload(GL2 gl, byte[] data, int width, int height) {
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_R8, width, height, 0, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
	}
}
