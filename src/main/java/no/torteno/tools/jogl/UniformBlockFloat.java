package no.torteno.tools.jogl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES3;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * A uniform buffer that feeds a float array to the uniform block of a shader, in std140 layout (one float per
 * 16 bytes), through a fixed binding point.
 */
public final class UniformBlockFloat implements JoglDisposable {

	private final String blockName;
	private final int bindingPoint;
	private float[] data = new float[0];
	private long version;
	private long uploaded = -1;
	private int bufferId;

	public UniformBlockFloat(String blockName, int bindingPoint) {
		this.blockName = blockName;
		this.bindingPoint = bindingPoint;
	}

	public synchronized void setData(float[] data) {
		this.data = data.clone();
		version++;
	}

	/** Makes the block a single float. */
	public void setData(float value) {
		setData(new float[] {value});
	}

	/** Returns the number of floats in the block. */
	public synchronized int getSize() {
		return data.length;
	}

	/** Creates the buffer and ties the shader's block of this name to the binding point. */
	public synchronized void init(GL2 gl, List<JoglDisposable> disposables, Shader shader) {
		int[] ids = new int[1];
		gl.glGenBuffers(1, ids, 0);
		bufferId = ids[0];
		uploaded = -1;
		int index = gl.glGetUniformBlockIndex(shader.getProgramID(), blockName);
		if (index != GL2ES3.GL_INVALID_INDEX) {
			gl.glUniformBlockBinding(shader.getProgramID(), index, bindingPoint);
		}
		disposables.add(this);
	}

	public synchronized void bindBuffer(GL2 gl) {
		gl.glBindBuffer(GL2ES3.GL_UNIFORM_BUFFER, bufferId);
		if (uploaded != version) {
			float[] padded = new float[Math.max(4, data.length * 4)];
			for (int i = 0; i < data.length; i++) {
				padded[i * 4] = data[i];
			}
			gl.glBufferData(GL2ES3.GL_UNIFORM_BUFFER, padded.length * 4L, FloatBuffer.wrap(padded), GL2ES3.GL_DYNAMIC_DRAW);
			uploaded = version;
		}
		gl.glBindBufferBase(GL2ES3.GL_UNIFORM_BUFFER, bindingPoint, bufferId);
	}

	public void releaseBuffer(GL2 gl) {
		gl.glBindBufferBase(GL2ES3.GL_UNIFORM_BUFFER, bindingPoint, 0);
		gl.glBindBuffer(GL2ES3.GL_UNIFORM_BUFFER, 0);
	}

	@Override
	public synchronized void dispose(GL2 gl) {
		if (bufferId != 0) {
			gl.glDeleteBuffers(1, new int[] {bufferId}, 0);
			bufferId = 0;
		}
	}
}
