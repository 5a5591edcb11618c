package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

/**
 * An arc of the unit circle between two angles in degrees, counter-clockwise from the x axis.
 */
public final class CircleSegmentDisplayList extends DisplayList {

	private int segments = 1;
	private double startAngle;
	private double endAngle;

	/** Sets the arc, drawn with the given number of segments; the list is compiled again only if it changed. */
	public synchronized void update(int segments, double startAngle, double endAngle) {
		if (segments != this.segments || startAngle != this.startAngle || endAngle != this.endAngle) {
			this.segments = Math.max(1, segments);
			this.startAngle = startAngle;
			this.endAngle = endAngle;
			invalidate();
		}
	}

	@Override
	protected void render(GL2 gl) {
		gl.glBegin(GL.GL_LINE_STRIP);
		for (int i = 0; i <= segments; i++) {
			double a = Math.toRadians(startAngle + (endAngle - startAngle) * i / segments);
			gl.glVertex2d(Math.cos(a), Math.sin(a));
		}
		gl.glEnd();
	}
}
