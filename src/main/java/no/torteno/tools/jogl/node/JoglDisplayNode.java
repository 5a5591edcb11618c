package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglDisposable;

/**
 * A leaf node that draws with OpenGL: {@link #init} creates its GL resources once per context, {@link #draw} draws it.
 */
public abstract class JoglDisplayNode extends JoglNode {

	private volatile boolean transparent;

	/** Blends the node over what lies behind it. */
	public void setTransparent() {
		this.transparent = true;
		repaint();
	}

	/**
	 * Creates the node's GL resources; those added to {@code disposables} are released with the context.
	 */
	public void init(GL2 gl, List<JoglDisposable> disposables) {
	}

	protected abstract void draw(GL2 gl);

	@Override
	final void initNode(GL2 gl, JoglModule module) {
		init(gl, module.getDisposables());
	}

	@Override
	final void renderNode(GL2 gl, JoglModule module) {
		if (transparent) {
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		}
		draw(gl);
		if (transparent) {
			gl.glDisable(GL.GL_BLEND);
		}
	}
}
