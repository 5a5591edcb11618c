package no.torteno.tools.jogl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

/**
 * A unit circle outline of a given number of segments, centred on the origin.
 */
public final class CircleDisplayList extends DisplayList {

	private final int segments;

	public CircleDisplayList(int segments) {
		this.segments = segments;
	}

	@Override
	protected void render(GL2 gl) {
		gl.glBegin(GL.GL_LINE_LOOP);
		for (int i = 0; i < segments; i++) {
			double a = 2 * Math.PI * i / segments;
			gl.glVertex2d(Math.cos(a), Math.sin(a));
		}
		gl.glEnd();
	}
}
