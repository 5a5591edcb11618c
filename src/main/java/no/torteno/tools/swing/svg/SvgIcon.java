package no.torteno.tools.swing.svg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.ViewBox;

/**
 * An icon drawn from an SVG resource of the class path, at any size, by the JSVG library.
 */
public final class SvgIcon implements Icon {

	private static final int DEFAULT_SIZE = 16;

	private final SVGDocument document;
	private final int size;

	private SvgIcon(SVGDocument document, int size) {
		this.document = document;
		this.size = size;
	}

	/**
	 * Loads an icon of the standard size.
	 *
	 * @param resourcePath the path of the SVG file in the class path, e.g. "no/torteno/x/icon.svg"
	 * @throws IllegalArgumentException if there is no such resource, or it is no SVG
	 */
	public static SvgIcon of(String resourcePath) {
		return new SvgIcon(load(resourcePath), DEFAULT_SIZE);
	}

	static SVGDocument load(String resourcePath) {
		URL url = SvgIcon.class.getClassLoader().getResource(resourcePath);
		if (url == null) {
			throw new IllegalArgumentException("No SVG resource " + resourcePath);
		}
		SVGDocument document = new SVGLoader().load(url);
		if (document == null) {
			throw new IllegalArgumentException("Not an SVG file: " + resourcePath);
		}
		return document;
	}

	/** Renders the document into a square of the given side at (x, y). */
	static void render(SVGDocument document, Graphics2D g, int x, int y, int size) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		document.render((Component) null, g, new ViewBox(x, y, size, size));
	}

	/** Sets this icon on the button and returns the button. */
	public <T extends AbstractButton> T on(T button) {
		button.setIcon(this);
		return button;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			render(document, g2, x, y, size);
		} finally {
			g2.dispose();
		}
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
