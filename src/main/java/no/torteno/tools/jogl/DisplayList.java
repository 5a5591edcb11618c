package no.torteno.tools.jogl;

import com.jogamp.opengl.GL2;

import java.util.List;

/**
 * Geometry compiled into an OpenGL display list, compiled again after {@link #invalidate()}.
 */
public abstract class DisplayList implements JoglDisposable {

	private int listId;
	private boolean valid;

	public void init(GL2 gl, List<JoglDisposable> disposables) {
		listId = gl.glGenLists(1);
		valid = false;
		disposables.add(this);
	}

	/** Emits the geometry; called while the list is compiled. */
	protected abstract void render(GL2 gl);

	protected final synchronized void invalidate() {
		valid = false;
	}

	public synchronized void draw(GL2 gl) {
		if (listId == 0) {
			render(gl);
			return;
		}
		if (!valid) {
			gl.glNewList(listId, GL2.GL_COMPILE);
			render(gl);
			gl.glEndList();
			valid = true;
		}
		gl.glCallList(listId);
	}

	@Override
	public synchronized void dispose(GL2 gl) {
		if (listId != 0) {
			gl.glDeleteLists(listId, 1);
			listId = 0;
		}
	}
}
