package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLPointerFunc;

import java.nio.FloatBuffer;
import java.util.List;

import no.torteno.tools.math.linalg.Vec3;

/**
 * A buffer of 3D points, bound either as the vertex positions or as the texture coordinates of a texture unit, so
 * that a shader gets several values per vertex.
 */
public final class VertexBufferFloat implements JoglDisposable {

	private float[] data = new float[0];
	private long version;
	private long uploaded = -1;
	private int bufferId;

	/** Sets the coordinates, x, y and z of each point in turn. */
	public synchronized void setData(float[] data) {
		this.data = data.clone();
		version++;
	}

	public void setDataFromPoints(List<Vec3> points) {
		float[] values = new float[points.size() * 3];
		int i = 0;
		for (Vec3 p : points) {
			values[i++] = p.x();
			values[i++] = p.y();
			values[i++] = p.z();
		}
		setData(values);
	}

	public synchronized void init(GL2 gl, List<JoglDisposable> disposables) {
		int[] ids = new int[1];
		gl.glGenBuffers(1, ids, 0);
		bufferId = ids[0];
		uploaded = -1;
		disposables.add(this);
	}

	private void bindAndUpload(GL2 gl) {
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, bufferId);
		if (uploaded != version) {
			gl.glBufferData(GL.GL_ARRAY_BUFFER, data.length * 4L, FloatBuffer.wrap(data), GL.GL_STATIC_DRAW);
			uploaded = version;
		}
	}

	/** Binds the points as vertex positions. */
	public synchronized void bindBuffer(GL2 gl) {
		bindAndUpload(gl);
		gl.glEnableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL.GL_FLOAT, 0, 0);
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	}

	/** Binds the points as the texture coordinates of a texture unit (e.g. {@code GL.GL_TEXTURE1}). */
	public synchronized void bindBuffer(GL2 gl, int textureUnit) {
		bindAndUpload(gl);
		gl.glClientActiveTexture(textureUnit);
		gl.glEnableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(3, GL.GL_FLOAT, 0, 0);
		gl.glClientActiveTexture(GL.GL_TEXTURE0);
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
	}

	/** Draws the points bound as vertex positions as primitives of the given mode. */
	public synchronized void draw(GL2 gl, int mode) {
		gl.glDrawArrays(mode, 0, data.length / 3);
	}

	public void releaseBuffer(GL2 gl) {
		gl.glDisableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
	}

	public void releaseBuffer(GL2 gl, int textureUnit) {
		gl.glClientActiveTexture(textureUnit);
		gl.glDisableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
		gl.glClientActiveTexture(GL.GL_TEXTURE0);
	}

	@Override
	public synchronized void dispose(GL2 gl) {
		if (bufferId != 0) {
			gl.glDeleteBuffers(1, new int[] {bufferId}, 0);
			bufferId = 0;
		}
	}
}
