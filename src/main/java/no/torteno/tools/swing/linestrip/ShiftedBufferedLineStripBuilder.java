package no.torteno.tools.swing.linestrip;

import java.util.ArrayList;
import java.util.List;

import no.privenix.lsss.api.util.LineStripBuilder;

/**
 * Passes on each line strip moved sideways by a distance: each point is moved along the left normal of the
 * strip's direction there, taken over a window of points before and after it, which smooths the result.
 */
public final class ShiftedBufferedLineStripBuilder implements LineStripBuilder {

	private final LineStripBuilder target;
	private final double shift;
	private final int window;
	private final List<double[]> strip = new ArrayList<>();

	/**
	 * @param shift  the distance to the left of the direction of travel; negative moves to the right
	 * @param window the number of points before and after a point that give its direction
	 */
	public ShiftedBufferedLineStripBuilder(LineStripBuilder target, double shift, int window) {
		this.target = target;
		this.shift = shift;
		this.window = Math.max(1, window);
	}

	@Override
	public void addPoint(double x, double y) {
		strip.add(new double[] {x, y});
	}

	@Override
	public void endLineStrip() {
		int n = strip.size();
		for (int i = 0; i < n; i++) {
			double[] a = strip.get(Math.max(0, i - window));
			double[] b = strip.get(Math.min(n - 1, i + window));
			double dx = b[0] - a[0];
			double dy = b[1] - a[1];
			double length = Math.hypot(dx, dy);
			double[] p = strip.get(i);
			if (length == 0) {
				target.addPoint(p[0], p[1]);
			} else {
				target.addPoint(p[0] - dy / length * shift, p[1] + dx / length * shift);
			}
		}
		strip.clear();
		target.endLineStrip();
	}
}
