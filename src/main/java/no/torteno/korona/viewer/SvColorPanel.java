/*
 * Shows a Sv colour bar with a chooser of colour scales on its left. Choosing a scale puts a new
 * single-value converter into the shared container. The bar repaints whenever the converter or the
 * Sv ranges change. Pressing and dragging on the bar writes a new shown range into the Sv
 * settings, which in turn triggers that repaint.
 */
package no.torteno.korona.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.Colormaps;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.tools.range.FloatRange;

/**
 * The Sv colour bar of a display: a choice of colour scale, and the scale over the whole Sv range with the
 * values outside the shown range dimmed; dragging across the bar sets the shown range. Overlays draw over it.
 */
public final class SvColorPanel {
	private final ColorConverterContainer container;
	private final JPanel panel = new JPanel(new BorderLayout());
	/**
	 * Model behind the chooser; the constructor's first setColormaps call runs before the chooser
	 * and its listener exist.
	 */
	private final DefaultComboBoxModel<Colormap> colormaps = new DefaultComboBoxModel<>();
	private final List<ColorPanelOverlay> overlays = new ArrayList<>();
	private final Bar bar = new Bar();

	public SvColorPanel(ColorConverterContainer container) {
		this.container = container;
		setColormaps(Colormaps.getDefaults());
		var chooser = new JComboBox<>(colormaps);
		chooser.addActionListener(e -> {
			// An empty model gives a null selection, which the pattern skips, so the converter is
			// only replaced for a real scale.
			if (chooser.getSelectedItem() instanceof Colormap colormap) {
				container.setColorConverter(new SingleValueColorConverter(container.getSV(), colormap));
			}
		});
		panel.add(chooser, BorderLayout.WEST);
		panel.add(bar, BorderLayout.CENTER);
		// Both listeners are needed: the first fires when the converter is replaced, the second
		// when the Sv ranges change, including during a drag.
		container.getChangeManager().addListener(() -> bar.repaint());
		container.getSV().getSettings().getChangeManager().addListener(() -> bar.repaint());
	}

	public JComponent getComponent() {
		return panel;
	}

	public List<Colormap> getColormaps() {
		List<Colormap> list = new ArrayList<>();
		for (int i = 0; i < colormaps.getSize(); i++) {
			list.add(colormaps.getElementAt(i));
		}
		return list;
	}

	/** Offers these colour scales; the first is chosen if the current one is not among them. */
	public void setColormaps(List<Colormap> list) {
		// Only a single-value converter has a scale to keep; any other converter leaves this null,
		// so the first scale is selected.
		Object selected = container.getColorConverter() instanceof SingleValueColorConverter c ? c.getColormap() : null;
		colormaps.removeAllElements();
		colormaps.addAll(list);
		colormaps.setSelectedItem(list.contains(selected) ? selected : list.isEmpty() ? null : list.getFirst());
	}

	public void addOverlay(ColorPanelOverlay overlay) {
		overlays.add(overlay);
		bar.repaint();
	}

	private final class Bar extends JComponent {
		/**
		 * NaN means no press is in progress; the press sets it and the release clears it.
		 */
		private float dragStart = Float.NaN;

		Bar() {
			setPreferredSize(new Dimension(300, 24));
			var mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					dragStart = xToValue(e.getX());
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (!Float.isNaN(dragStart)) {
						// The drag may run either way from the press, so the two ends go in
						// unsorted.
						settings().setRange(FloatRange.ofUnsorted(dragStart, xToValue(e.getX())));
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					dragStart = Float.NaN;
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private ContinuousVariableSettings settings() {
			return container.getSV().getSettings();
		}

		private float xToValue(int x) {
			FloatRange all = settings().getMaxRange();
			// Linear map from pixel column to value over the whole range: with the default range
			// -100 to 0 and a width of 300, x = 150 gives -100 + 100 · 150 / 300 = -50. Math.max
			// keeps a zero width from dividing by zero.
			return all.min() + (all.max() - all.min()) * x / Math.max(getWidth(), 1);
		}

		@Override
		protected void paintComponent(Graphics g) {
			FloatRange shown = settings().getEffectiveRange();
			for (int x = 0; x < getWidth(); x++) {
				float value = xToValue(x);
				var color = new Color(container.getColorConverter().getRGB(value));
				// Values outside the effective range, which is the shown range clipped to the
				// whole one, are darkened twice.
				g.setColor(shown.contains(value) ? color : color.darker().darker());
				g.drawLine(x, 0, x, getHeight());
			}
			// Overlays draw after the colour columns, so they sit on top.
			for (ColorPanelOverlay overlay : overlays) {
				overlay.paint((Graphics2D) g, getWidth(), getHeight(), settings().getMaxRange());
			}
		}
	}
}
