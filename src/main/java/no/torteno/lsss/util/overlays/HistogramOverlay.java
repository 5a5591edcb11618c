package no.torteno.lsss.util.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import no.privenix.lsss.api.util.observing.Observable;
import no.torteno.korona.viewer.ColorPanelOverlay;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.LSSS;
import no.torteno.tools.range.FloatRange;

/**
 * Draws over a colour bar the histogram of the Sv values of the current data: counts per whole dB, from
 * {@value #MIN_DB} dB up, as the supplier gives them.
 */
public final class HistogramOverlay implements ColorPanelOverlay {

	/** The Sv [dB] of the first bin of a histogram. */
	public static final int MIN_DB = -150;

	private final Supplier<int[]> histogram;
	private volatile int[] counts = new int[0];

	/**
	 * @param changes tells when the data, and so the histogram, changes
	 * @param histogram the counts per whole dB, from {@link #MIN_DB}
	 */
	public HistogramOverlay(LSSS lsss, TransferFunction transferFunction, Observable<?> changes,
			Supplier<int[]> histogram) {
		this.histogram = histogram;
		changes.subscribe(() -> lsss.getInterpretationSettings().getObservingExecutor().execute(this::refresh));
		transferFunction.getChangeManager().addListener(this::repaintWindows);
		refresh();
	}

	private void refresh() {
		int[] h = histogram.get();
		counts = h == null ? new int[0] : h;
		repaintWindows();
	}

	private void repaintWindows() {
		SwingUtilities.invokeLater(() -> {
			for (Window window : Window.getWindows())
				window.repaint();
		});
	}

	/** The count of the bin of {@code logSv} [dB]; 0 outside the histogram. */
	public int logSvToCount(float logSv) {
		int[] c = counts;
		int bin = (int) Math.floor(logSv) - MIN_DB;
		return bin >= 0 && bin < c.length ? c[bin] : 0;
	}

	@Override
	public void paint(Graphics2D g, int width, int height, FloatRange values) {
		int[] c = counts;
		int max = 1;
		for (int count : c)
			max = Math.max(max, count);
		g.setColor(new Color(255, 255, 255, 160));
		for (int x = 0; x < width; x++) {
			float value = values.min() + (values.max() - values.min()) * x / Math.max(width, 1);
			int h = Math.round((float) logSvToCount(value) / max * height);
			if (h > 0)
				g.drawLine(x, height, x, height - h);
		}
	}
}
