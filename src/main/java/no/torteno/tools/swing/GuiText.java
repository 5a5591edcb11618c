package no.torteno.tools.swing;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.jspecify.annotations.Nullable;

/**
 * A text placed at a point of a Java2D drawing, aligned to it, on an optional background box.
 */
public final class GuiText {

	public enum HorizontalAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum VerticalAlignment {
		TOP, CENTER, BOTTOM
	}

	private final String text;
	private final Color color;
	private final float x;
	private final float y;
	private final HorizontalAlignment horizontal;
	private final VerticalAlignment vertical;
	private final @Nullable Color background;

	public GuiText(String text, Color color, float x, float y, HorizontalAlignment horizontal,
			VerticalAlignment vertical, @Nullable Color background) {
		this.text = text;
		this.color = color;
		this.x = x;
		this.y = y;
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.background = background;
	}

	public void draw(Graphics2D g) {
		FontMetrics fm = g.getFontMetrics();
		float width = fm.stringWidth(text);
		float height = fm.getAscent() + fm.getDescent();
		float left = switch (horizontal) {
			case LEFT -> x;
			case CENTER -> x - width / 2;
			case RIGHT -> x - width;
		};
		float top = switch (vertical) {
			case TOP -> y;
			case CENTER -> y - height / 2;
			case BOTTOM -> y - height;
		};
		if (background != null) {
			g.setColor(background);
			g.fillRect(Math.round(left), Math.round(top), Math.round(width), Math.round(height));
		}
		g.setColor(color);
		g.drawString(text, left, top + fm.getAscent());
	}

	/** Draws a text with its baseline at (x, y), outlined in the background colour so it reads on any ground. */
	public static void draw(Graphics2D g, String text, float x, float y) {
		Color color = g.getColor();
		g.setColor(g.getBackground());
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					g.drawString(text, x + dx, y + dy);
				}
			}
		}
		g.setColor(color);
		g.drawString(text, x, y);
	}
}
