package no.torteno.promus.beamgrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.JComponent;

import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.promus.modules.PromusJobsTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3D display (M5) and the grid displays (M6) fed by a module setup in a playbox. */
class PromusDisplaysTest {

	@TempDir
	Path dir;

	@Test
	void m5The3dDisplayGetsTheSampleVolumeOfEachPing() throws Exception {
		var modules = PromusJobsTest.process(dir, "<moduleSetup><module name=\"Display3DModule\"/></moduleSetup>",
				PromusJobsTest.synthetic(dir, "pattern", 1, "PatternFunction"), new KoronaPlaybox());
		var display = modules.getModule(BottomVisualizer.class);
		// 20 beams by 25 fans by 2000 samples, sized by the largest range: 2000 samples of 9.6 cm
		assertEquals(2000, display.floatTexture.getActualZDim());
		assertEquals(192f, display.scene.getDisplayer().getScaleFactor(), 0.1f);
	}

	@Test
	void m6TheGridDisplaysShowTheEchoes() throws Exception {
		Path pattern = PromusJobsTest.synthetic(dir, "pattern", 1, "PatternFunction");
		for (String name : new String[] {"TopDownGridFillerModule", "VerticalSectionGridFillerModule"}) {
			var module = (AbstractGridVisualizer) PromusJobsTest.process(dir,
					"<moduleSetup><module name=\"" + name + "\"/></moduleSetup>", pattern, new KoronaPlaybox()).getModules().getFirst();
			JComponent panel = (JComponent) ((JComponent) (name.startsWith("Top") ? ((BeamGridModule) module).getComponent()
					: ((SectionGridModule) module).getComponent())).getComponent(0);
			assertTrue(colouredPixels(panel) > 500, name);
		}
	}

	/** Paints the component and counts the pixels in colour (the -40 dB echoes), not grey or white. */
	private static int colouredPixels(Component c) {
		c.setSize(400, 400);
		var image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		var g = image.createGraphics();
		c.paint(g);
		g.dispose();
		int count = 0;
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 0xff, gr = rgb >> 8 & 0xff, b = rgb & 0xff;
				count += Math.max(r, Math.max(gr, b)) - Math.min(r, Math.min(gr, b)) > 60 ? 1 : 0;
			}
		}
		return count;
	}
}
