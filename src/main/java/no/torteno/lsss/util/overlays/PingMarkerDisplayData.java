/*
 * Draws one ping marker: a one-pixel line at x from the top down to height, and a filled triangle
 * pointing down whose base, 2·size wide, lies on the top edge.
 */
package no.torteno.lsss.util.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;

/**
 * Marks a ping in an echogram: a thin line down through it, with a triangle at the top.
 */
public final class PingMarkerDisplayData extends OverlayDisplayData {

	private final float x;
	private final float size;
	private final float height;
	private final Color color;

	public PingMarkerDisplayData(float x, float size, float height, Color color) {
		this.x = x;
		this.size = size;
		this.height = height;
		this.color = color;
	}

	@Override
	public void draw(Graphics2D g) {
		g.setColor(color);
		g.setStroke(new BasicStroke(1));
		g.draw(new java.awt.geom.Line2D.Float(x, 0, x, height));
		Path2D.Float triangle = new Path2D.Float();
		triangle.moveTo(x - size, 0);
		triangle.lineTo(x + size, 0);
		triangle.lineTo(x, size);
		triangle.closePath();
		g.fill(triangle);
	}

	@Override
	public boolean intersects(Rectangle2D region) {
		// Only the horizontal extent counts: with x 100 and size 5, any region reaching into 95 to
		// 105 intersects.
		return region.getMinX() <= x + size && x - size <= region.getMaxX();
	}
}
