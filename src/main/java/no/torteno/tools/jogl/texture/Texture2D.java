package no.torteno.tools.jogl.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

/**
 * A two-dimensional single-channel texture. Its data holds {@code rows} rows of {@code columns} values, a row
 * after the other: texture coordinate s runs along a row, t across the rows.
 *
 * @param <T> the array type of the data
 */
public abstract class Texture2D<T> extends Texture {

	private T data;
	private int rows = 1;
	private int columns = 1;

	Texture2D(T empty) {
		super(GL.GL_TEXTURE_2D);
		this.data = empty;
	}

	public void setData(T data, int rows, int columns) {
		synchronized (this) {
			this.data = data;
			this.rows = rows;
			this.columns = columns;
		}
		changed();
	}

	public synchronized int getRows() {
		return rows;
	}

	public synchronized int getColumns() {
		return columns;
	}

	@Override
	final void upload(GL2 gl) {
		upload(gl, data, columns, rows);
	}

	abstract void upload(GL2 gl, T data, int width, int height);
}
