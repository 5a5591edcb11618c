package no.torteno.promus.beamgrid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jspecify.annotations.Nullable;

/**
 * The metre axis beside a grid display: the scale of the grid and, below it, the depth range with a lower and an upper
 * adjuster that the user drags.
 */
final class DepthRangeAxis {
	final boolean horizontal;
	// whether values grow along the screen's x or y: left to right, or top to bottom
	private final boolean alongScreen;
	Grid grid;
	float rangeStart;
	float rangeEnd;
	private EdgeAdjuster lower;
	private EdgeAdjuster upper;
	private @Nullable JComponent rangeComponent;
	private @Nullable JComponent panel;

	/**
	 * @param ascending  whether values grow left to right (bottom to top when vertical)
	 * @param horizontal whether the axis lies under the grid rather than beside it
	 */
	DepthRangeAxis(Grid grid, float start, float end, boolean ascending, boolean horizontal) {
		this.grid = grid;
		this.rangeStart = start;
		this.rangeEnd = end;
		// For a vertical axis, ascending means bottom to top, which runs against screen y. The
		// flag is therefore true for ascending horizontal and for descending vertical axes.
		this.alongScreen = ascending == horizontal;
		this.horizontal = horizontal;
		this.lower = new EdgeAdjuster(start, AdjusterType.MIN_ADJUSTER);
		this.upper = new EdgeAdjuster(end, AdjusterType.MAX_ADJUSTER);
	}

	JComponent createComponent() {
		if (panel == null) {
			final JComponent range = new OwnerGridPaintComponent(this);
			final MouseAdapter drag = new MouseAdapter() {
				private boolean movingLower;

				@Override
				public void mousePressed(MouseEvent e) {
					final float v = valueAt(e);
					// A press picks whichever adjuster is nearer to the press. A tie goes to the
					// lower one.
					movingLower = Math.abs(v - getLower()) <= Math.abs(v - getUpper());
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					final float v = valueAt(e);
					if (movingLower) {
						// Clamping against the other adjuster keeps lower ≤ upper while dragging.
						setLower(Math.min(v, getUpper()));
					} else {
						setUpper(Math.max(v, getLower()));
					}
				}
			};
			range.addMouseListener(drag);
			range.addMouseMotionListener(drag);
			rangeComponent = range;
			// A horizontal axis stacks the scale above the range strip; a vertical axis puts them
			// side by side.
			panel = new JPanel(horizontal ? new GridLayout(2, 1) : new GridLayout(1, 2));
			panel.add(new OwnerScalePaintComponent(this));
			panel.add(range);
		}
		return panel;
	}

	float getLower() {
		return lower.getValue();
	}

	void setLower(float value) {
		lower = new EdgeAdjuster(value, AdjusterType.MIN_ADJUSTER);
		repaint();
	}

	float getUpper() {
		return upper.getValue();
	}

	void setUpper(float value) {
		upper = new EdgeAdjuster(value, AdjusterType.MAX_ADJUSTER);
		repaint();
	}

	void setGrid(Grid grid) {
		this.grid = grid;
		repaint();
	}

	/** Sets the end of the range that the adjusters move in. */
	void setExtent(float extent) {
		// The adjusters are not clamped to the new extent and may lie outside it until dragged.
		rangeEnd = extent;
		repaint();
	}

	/** Draws a baseline with labelled ticks for the values start to end along the axis. */
	void paintScale(Graphics2D g, double start, double end) {
		final int length = length();
		// position divides by length - 1, and niceStep needs a positive rough step, so a length of
		// at most 1 pixel or an empty range draws nothing.
		if (length <= 1 || end <= start) {
			return;
		}
		g.setColor(Color.BLACK);
		drawLine(g, 0, 2, length, 2);
		// Aims at one tick about every 60 pixels. For example, 0 to 100 m over 600 px gives a
		// rough 10 and a step of 10; 0 to 37 m over 300 px gives 7.4, rounded up to 10.
		final double step = niceStep((end - start) * 60d / length);
		for (double v = Math.ceil(start / step) * step; v <= end; v += step) {
			final int p = position(v, start, end);
			drawLine(g, p, 2, p, 8);
			final String label = String.valueOf(Math.round(v));
			final int w = g.getFontMetrics().stringWidth(label);
			g.drawString(label, (horizontal ? p : -p) - w / 2, 20);
		}
	}

	/** Draws the lower and upper adjusters as triangles, their values placed on the scale of start to end. */
	void paintAdjusters(Graphics2D g, double start, double end) {
		if (end <= start) {
			return;
		}
		g.setColor(Color.BLUE);
		for (EdgeAdjuster a : new EdgeAdjuster[] {lower, upper}) {
			final int p = position(a.getValue(), start, end);
			final int x = horizontal ? p : -p;
			// Each adjuster is a 10 px wide triangle with its apex at 12, pointing towards the
			// scale.
			g.fillPolygon(new Polygon(new int[] {x - 5, x + 5, x}, new int[] {24, 24, 12}, 3));
		}
	}

	private float valueAt(MouseEvent e) {
		// Before layout the length is 0; the floor of 1 avoids a division by zero.
		final int length = Math.max(1, length());
		double f = (horizontal ? e.getX() : e.getY()) / (double) length;
		if (!alongScreen) {
			f = 1d - f;
		}
		return (float) Math.clamp(rangeStart + f * (rangeEnd - rangeStart), rangeStart, rangeEnd);
	}

	private int position(double v, double start, double end) {
		final int length = length();
		// Maps start to pixel 0 and end to pixel length - 1, mirrored when values run against the
		// screen.
		final int p = (int) Math.round((v - start) / (end - start) * (length - 1));
		return alongScreen ? p : length - 1 - p;
	}

	// The graphics of a vertical axis is rotated by -90 degrees: a point p down the axis is at x = -p.
	private void drawLine(Graphics2D g, int p0, int q0, int p1, int q1) {
		if (horizontal) {
			g.drawLine(p0, q0, p1, q1);
		} else {
			g.drawLine(-p0, q0, -p1, q1);
		}
	}

	private int length() {
		final JComponent c = rangeComponent;
		return c == null ? 0 : horizontal ? c.getWidth() : c.getHeight();
	}

	private static double niceStep(double rough) {
		// Rounds up to 1, 2 or 5 times a power of ten. For example, 7.4 gives a magnitude of 1 and
		// a factor of 7.4, hence 10; 0.13 gives 0.2.
		final double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
		final double f = rough / magnitude;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
	}

	private void repaint() {
		if (panel != null) {
			panel.repaint();
		}
	}
}
