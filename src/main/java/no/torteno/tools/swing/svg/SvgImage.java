package no.torteno.tools.swing.svg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A square image drawn once from an SVG resource of the class path, e.g. for window icons.
 */
public final class SvgImage extends BufferedImage {

	/**
	 * @param resourcePath the path of the SVG file in the class path
	 * @param size         the image's width and height in pixels
	 */
	public SvgImage(String resourcePath, int size) {
		super(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = createGraphics();
		try {
			SvgIcon.render(SvgIcon.load(resourcePath), g, 0, 0, size);
		} finally {
			g.dispose();
		}
	}
}
