/*
 * Keeps an unchangeable copy of a list of points and draws it as one orange connected line strip,
 * two pixels wide.
 */
package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A node that draws a line through a list of positions.
 */
public final class LineDisplayer extends JoglDisplayNode {

	private volatile List<Vec3> positions = List.of();

	public void setPositions(List<Vec3> positions) {
		// The copy keeps later changes to the caller's list from showing, and List.copyOf rejects
		// null elements.
		this.positions = List.copyOf(positions);
		repaint();
	}

	public void clear() {
		setPositions(List.of());
	}

	@Override
	protected void draw(GL2 gl) {
		gl.glColor3f(1f, 0.5f, 0f);
		gl.glLineWidth(2);
		gl.glBegin(GL.GL_LINE_STRIP);
		// With fewer than two positions the strip draws nothing.
		JoglUtils.renderVertexList(gl, positions);
		gl.glEnd();
	}
}
