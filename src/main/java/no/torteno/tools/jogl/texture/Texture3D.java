package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL2;

/**
 * A three-dimensional single-channel texture of sample volumes. Its data is in the order [x][y][z], z fastest, so
 * the texture coordinates (s, t, r) address (z, y, x); the z slices start at sample {@code zOffset}.
 *
 * @param <T> the array type of the data
 */
public abstract class Texture3D<T> extends Texture {

	private T data;
	private int xDim = 1;
	private int yDim = 1;
	private int zDim = 1;
	private int zOffset;

	Texture3D(T empty) {
		super(GL2.GL_TEXTURE_3D);
		this.data = empty;
	}

	public void setData(T data, int xDim, int yDim, int zDim, int zOffset) {
		synchronized (this) {
			this.data = data;
			this.xDim = xDim;
			this.yDim = yDim;
			this.zDim = zDim;
			this.zOffset = zOffset;
		}
		changed();
	}

	/** Returns the number of z slices that the texture holds. */
	public synchronized int getActualZDim() {
		return zDim;
	}

	/** Returns the sample index of the first z slice. */
	public synchronized int getZOffset() {
		return zOffset;
	}

	@Override
	final void upload(GL2 gl) {
		upload(gl, data, zDim, yDim, xDim);
	}

	abstract void upload(GL2 gl, T data, int width, int height, int depth);
}
