package no.torteno.promus.beamgrid;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The panel that shows a grid: it sizes the renderer's image to itself and draws it.
 */
final class GridPanel extends JPanel {
	private final GridRenderer renderer;
	private final Grid grid;

	GridPanel(GridRenderer renderer, LayoutManager layout, Grid grid) {
		super(layout);
		this.renderer = renderer;
		this.grid = grid;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g;
		// Clamped to 1 so the image is never zero-sized, since a BufferedImage needs a positive
		// width and height.
		final int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		// The image is reallocated and re-rendered only when the panel size changes. Otherwise the
		// cached image is drawn as it is.
		if (renderer.width != w || renderer.height != h) {
			renderer.width = w;
			renderer.height = h;
			renderer.paint(g2);
			renderer.setGrid(grid);
		}
		renderer.drawImage(g2);
	}
}
