package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;

/**
 * A node that draws nothing: a placeholder until a real node replaces it.
 */
public final class JoglEmptyNode extends JoglNode {

	@Override
	void initNode(GL2 gl, JoglModule module) {
	}

	@Override
	void renderNode(GL2 gl, JoglModule module) {
	}
}
