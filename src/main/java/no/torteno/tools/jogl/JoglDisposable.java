package no.torteno.tools.jogl;

import com.jogamp.opengl.GL2;

/**
 * An OpenGL resource that is released when the context that holds it goes away.
 */
public interface JoglDisposable {

	/** Releases the resource in the given context. */
	void dispose(GL2 gl);
}
