package no.torteno.tools.swing.linestrip;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.privenix.lsss.api.util.LineStripBuilder;

import org.jspecify.annotations.Nullable;

/**
 * Line strip builders that keep paths small.
 */
public final class LineStripBuilders {

	private LineStripBuilders() {
	}

	/**
	 * Returns a builder into the path that leaves out points closer than one unit (a pixel) to the last point kept;
	 * the last point of each strip is always kept.
	 */
	public static LineStripBuilder coalescing(Path2D path) {
		return new Coalescing(new PathLineStripBuilder(path), null);
	}

	/** Like {@link #coalescing(Path2D)}, and also leaves out the lines that lie wholly outside the bounds. */
	public static LineStripBuilder coalescing(Path2D path, Rectangle2D bounds) {
		return new Coalescing(new PathLineStripBuilder(path), bounds);
	}

	private static final class Coalescing implements LineStripBuilder {
		private final LineStripBuilder target;
		private final @Nullable Rectangle2D bounds;
		private boolean hasLast;
		private boolean lastEmitted;
		private double lastX;
		private double lastY;
		// The last point received but not passed on.
		private boolean pending;
		private double pendingX;
		private double pendingY;

		Coalescing(LineStripBuilder target, @Nullable Rectangle2D bounds) {
			this.target = target;
			this.bounds = bounds;
		}

		@Override
		public void addPoint(double x, double y) {
			if (hasLast && Math.abs(x - lastX) < 1 && Math.abs(y - lastY) < 1) {
				pending = true;
				pendingX = x;
				pendingY = y;
				return;
			}
			emit(x, y);
		}

		private void emit(double x, double y) {
			pending = false;
			if (!hasLast) {
				if (bounds == null || bounds.contains(x, y)) {
					target.addPoint(x, y);
					lastEmitted = true;
				}
			} else if (bounds == null || bounds.intersectsLine(new Line2D.Double(lastX, lastY, x, y))) {
				if (!lastEmitted) {
					target.addPoint(lastX, lastY);
				}
				target.addPoint(x, y);
				lastEmitted = true;
			} else {
				if (lastEmitted) {
					target.endLineStrip();
				}
				lastEmitted = false;
			}
			hasLast = true;
			lastX = x;
			lastY = y;
		}

		@Override
		public void endLineStrip() {
			if (pending) {
				emit(pendingX, pendingY);
			}
			target.endLineStrip();
			hasLast = false;
			lastEmitted = false;
		}
	}
}
