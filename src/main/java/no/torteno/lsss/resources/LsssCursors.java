/*
 * Makes each cursor once, when the class loads, by drawing a black one-pixel figure on a
 * transparent 32x32 image with the hot spot at its centre. EMPTY draws nothing, so it shows no
 * cursor.
 */
package no.torteno.lsss.resources;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

/**
 * The mouse cursors of the editing tools: a pen cross for drawing, a square for erasing, and none.
 */
public final class LsssCursors {

	private static final int SIZE = 32;

	/**
	 * A cross through the centre, stopping 2 pixels from each edge.
	 */
	public static final Cursor EDIT = create("Edit", g -> {
		g.drawLine(SIZE / 2, 2, SIZE / 2, SIZE - 2);
		g.drawLine(2, SIZE / 2, SIZE - 2, SIZE / 2);
	});
	/**
	 * A 12-pixel square centred on the hot spot.
	 */
	public static final Cursor ERASE = create("Erase", g -> g.drawRect(SIZE / 2 - 6, SIZE / 2 - 6, 12, 12));
	public static final Cursor EMPTY = create("Empty", g -> {
	});

	private LsssCursors() {
	}

	private static Cursor create(String name, Consumer<Graphics2D> drawing) {
		// Without a display the toolkit can make no custom cursor, so each of the three is the
		// default cursor.
		if (GraphicsEnvironment.isHeadless())
			return Cursor.getDefaultCursor();
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1));
		drawing.accept(g);
		g.dispose();
		return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(SIZE / 2, SIZE / 2), name);
	}
}
