package no.torteno.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.DisplayList;

/**
 * The sector of a ping on the unit circle, from one angle to another (degrees) in a number of spans, with texture
 * coordinates s running out across the rings (0 at the centre, 1 at the rim) and t across the spans.
 */
public final class ColormapSurface extends DisplayList
{
	// Arcs are drawn with at least this many chords over the sector.
	private static final int MIN_SEGMENTS = 128;

	private int spans = 1;
	private double startAngle;
	private double endAngle;

	public synchronized void update(final int spans, final double startAngle, final double endAngle)
	{
		// Unchanged parameters keep the compiled list, so it is not rebuilt on every frame.
		if (spans != this.spans || startAngle != this.startAngle || endAngle != this.endAngle)
		{
			// At least one span is kept, so render never divides by zero.
			this.spans = Math.max(1, spans);
			this.startAngle = startAngle;
			this.endAngle = endAngle;
			this.invalidate();
		}
	}

	@Override
	protected void render(final GL2 gl)
	{
		// This is the ceiling of 128 / spans, and never below 1. For example, 10 spans give 13
		// steps each, which is 130 triangles. 200 spans give 1 step each.
		final int steps = Math.max(1, (MIN_SEGMENTS + this.spans - 1) / this.spans);
		gl.glBegin(GL2.GL_TRIANGLES);
		for (int span = 0; span < this.spans; span++)
		{
			for (int step = 0; step < steps; step++)
			{
				// Each triangle stays inside its span so that t never crosses to the next beam
				final double t0 = (span + (double) step / steps) / this.spans;
				final double t1 = (span + (double) (step + 1) / steps) / this.spans;
				final double tm = (t0 + t1) / 2;
				// The centre vertex has s = 0, and its t is the triangle's midpoint.
				gl.glTexCoord2d(0, tm);
				gl.glVertex2d(0, 0);
				this.vertex(gl, t0);
				this.vertex(gl, t1);
			}
		}
		gl.glEnd();
	}

	private void vertex(final GL2 gl, final double t)
	{
		// The angle moves linearly in degrees, from startAngle at t = 0 to endAngle at t = 1.
		final double a = Math.toRadians(this.startAngle + (this.endAngle - this.startAngle) * t);
		gl.glTexCoord2d(1, t);
		gl.glVertex2d(Math.cos(a), Math.sin(a));
	}
}
