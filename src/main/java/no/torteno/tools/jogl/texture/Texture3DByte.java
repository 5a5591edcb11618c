package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.ByteBuffer;

/**
 * A three-dimensional texture of unsigned bytes, e.g. school masks; a shader reads byte b as b / 255.
 */
public final class Texture3DByte extends Texture3D<byte[]> {

	public Texture3DByte() {
		super(new byte[1]);
	}

	@Override
	void upload(GL2 gl, byte[] data, int width, int height, int depth) {
		gl.glTexImage3D(GL2.GL_TEXTURE_3D, 0, GL.GL_R8, width, height, depth, 0, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
	}
}
