package no.torteno.tools.jogl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects text labels placed in world coordinates and draws them with a GLUT bitmap font.
 */
public final class JoglText {

	public enum HorizontalAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum VerticalAlignment {
		TOP, CENTER, BOTTOM
	}

	private record Label(String text, double x, HorizontalAlignment horizontal, double y, VerticalAlignment vertical,
			Color color) {
	}

	private final GLUT glut;
	private final float scale;
	private final int font;
	private final int fontHeight;
	private final List<Label> labels = new ArrayList<>();

	/**
	 * @param scale      world units per pixel
	 * @param font       a GLUT bitmap font, e.g. {@link GLUT#BITMAP_HELVETICA_12}
	 * @param fontHeight the font's height in pixels
	 */
	public JoglText(GLUT glut, float scale, int font, int fontHeight) {
		this.glut = glut;
		this.scale = scale;
		this.font = font;
		this.fontHeight = fontHeight;
	}

	/** Adds a label, aligned to the point (x, y). */
	public void add(String text, double x, HorizontalAlignment horizontal, double y, VerticalAlignment vertical,
			Color color) {
		labels.add(new Label(text, x, horizontal, y, vertical, color));
	}

	public void draw(GL2 gl) {
		for (Label label : labels) {
			double width = glut.glutBitmapLength(font, label.text()) * scale;
			double height = fontHeight * scale;
			double x = switch (label.horizontal()) {
				case LEFT -> label.x();
				case CENTER -> label.x() - width / 2;
				case RIGHT -> label.x() - width;
			};
			double y = switch (label.vertical()) {
				case TOP -> label.y() - height;
				case CENTER -> label.y() - height / 2;
				case BOTTOM -> label.y();
			};
			JoglUtils.glColor(gl, label.color());
			gl.glRasterPos2d(x, y);
			glut.glutBitmapString(font, label.text());
		}
	}
}
