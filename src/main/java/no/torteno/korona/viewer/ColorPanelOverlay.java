package no.torteno.korona.viewer;

import java.awt.Graphics2D;

import no.torteno.tools.range.FloatRange;

/** Something drawn over the colour bar of an {@link SvColorPanel}, such as a histogram or an alpha curve. */
public interface ColorPanelOverlay {

	/**
	 * Draws over a bar of the given size whose x axis spans the values of the range, from its minimum at x = 0
	 * to its maximum at x = width.
	 */
	void paint(Graphics2D g, int width, int height, FloatRange values);
}
