/*
 * Keeps an ordered list of child nodes, draws each in that order when the group renders, and acts
 * as a module's root when built with one. Adding a child first takes it from its old group. Each
 * change repaints the module found through the parent chain. The copy-on-write list lets a render
 * loop over a fixed snapshot while another thread edits the children.
 */
package no.torteno.tools.jogl.node;

import com.jogamp.opengl.GL2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jspecify.annotations.Nullable;

/**
 * A node that draws its children in the order they were added.
 */
public class JoglGroupNode extends JoglNode {

	private final List<JoglNode> children = new CopyOnWriteArrayList<>();
	// Set on the root node of a module.
	private @Nullable JoglModule module;

	public JoglGroupNode() {
	}

	JoglGroupNode(JoglModule module) {
		this.module = module;
	}

	public void addChild(JoglNode child) {
		JoglGroupNode old = child.getParent();
		if (old != null) {
			old.removeChild(child);
		}
		child.setParent(this);
		children.add(child);
		repaint();
	}

	public void removeChild(JoglNode child) {
		if (children.remove(child)) {
			child.setParent(null);
			repaint();
		}
	}

	/** Removes all children. */
	public void clear() {
		children.forEach(c -> c.setParent(null));
		children.clear();
		repaint();
	}

	public List<JoglNode> getChildren() {
		return List.copyOf(children);
	}

	@Override
	@Nullable JoglModule getModule() {
		// Only the root has a module set, so the upward search through parents stops here; a
		// detached group gets null from its parent chain.
		return module != null ? module : super.getModule();
	}

	@Override
	void initNode(GL2 gl, JoglModule module) {
	}

	@Override
	void renderNode(GL2 gl, JoglModule module) {
		for (JoglNode child : children) {
			child.render(gl, module);
		}
	}
}
