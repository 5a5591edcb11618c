package no.torteno.tools.jogl.node;

import no.torteno.tools.range.FloatRange;

/**
 * An orthographic module for flat scenes: no depth test, so nodes are drawn over each other in order.
 */
public final class Jogl2dModule extends JoglOrthographicModule {

	public Jogl2dModule() {
		super(null, FloatRange.of(-1f, 1f), false);
	}
}
