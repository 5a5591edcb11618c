package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.JoglDisposable;

/**
 * A leaf node that draws with OpenGL: {@link #init} creates its GL resources once per context, {@link #draw} draws it.
 */
public abstract class JoglDisplayNode extends JoglNode {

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
		draw(gl);
	}
}
