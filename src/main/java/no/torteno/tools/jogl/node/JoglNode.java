package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A node of the scene graph that a {@link JoglModule} draws: it has a parent, can be hidden and maps points between
 * its model coordinates and the eye coordinates of the module.
 */
public abstract class JoglNode {

	private @Nullable JoglGroupNode parent;
	private volatile boolean visible = true;
	// The context that this node was last initialised in.
	private @Nullable GLContext initContext;

	public @Nullable JoglGroupNode getParent() {
		return parent;
	}

	void setParent(@Nullable JoglGroupNode parent) {
		this.parent = parent;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			repaint();
		}
	}

	/** Maps a point of this node's model coordinates to eye coordinates. */
	public Vec3 modelToEye(Vec3 modelPoint) {
		JoglGroupNode p = parent;
		return p != null ? p.modelToEye(modelPoint) : modelPoint;
	}

	/** Maps a point of eye coordinates to this node's model coordinates. */
	public Vec3 eyeToModel(Vec3 eyePoint) {
		JoglGroupNode p = parent;
		return p != null ? p.eyeToModel(eyePoint) : eyePoint;
	}

	/** Asks the module that shows this node to draw again. */
	public void repaint() {
		JoglModule module = getModule();
		if (module != null) {
			module.repaint();
		}
	}

	@Nullable JoglModule getModule() {
		JoglGroupNode p = parent;
		return p != null ? p.getModule() : null;
	}

	/** Initialises the node in a context that it has not been drawn in yet, then draws it if visible. */
	final void render(GL2 gl, JoglModule module) {
		if (!visible) {
			return;
		}
		GLContext context = gl.getContext();
		if (initContext != context) {
			initContext = context;
			initNode(gl, module);
		}
		renderNode(gl, module);
	}

	abstract void initNode(GL2 gl, JoglModule module);

	abstract void renderNode(GL2 gl, JoglModule module);
}
