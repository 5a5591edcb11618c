package no.torteno.promus.phantom;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Shows a phantom beam in the 3D display as a line from its origin along its direction.
 */
final class PhantomNode extends JoglDisplayNode {
	/**
	 * Volatile so that a segment set on another thread is visible to draw.
	 */
	private volatile Vec3 start = Vec3.ZERO;
	private volatile Vec3 end = Vec3.ZERO;

	void setSegment(Vec3 start, Vec3 end) {
		this.start = start;
		this.end = end;
		repaint();
	}

	@Override
	protected void draw(GL2 gl) {
		gl.glColor3f(1f, 0f, 1f);
		gl.glLineWidth(2);
		gl.glBegin(GL.GL_LINES);
		gl.glVertex3f(start.x(), start.y(), start.z());
		gl.glVertex3f(end.x(), end.y(), end.z());
		gl.glEnd();
	}
}
