package no.torteno.promus.beamgrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JFrame;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.promus.modules.PromusJobsTest;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.promus.synthetic.ConfigurableSyntheticData;
import no.torteno.tools.jogl.Jogl3DInputListener;
import no.torteno.tools.swing.GuiUtils;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3D display and the grid displays fed by a module setup in a playbox. */
class PromusDisplaysTest {

	@TempDir
	Path dir;

	@Test
	void the3dDisplayInTheRunnersPlayboxDrawsThePingsAndTurnsWithTheMouse() throws Exception {
		var runner = PromusJobsTest.runner(dir, 0f);
		runner.setPlaybox(new KoronaPlaybox());
		runner.run(DocumentHelper.parseText("<moduleSetup><module name=\"Display3DModule\"/></moduleSetup>").getRootElement(),
				List.of(PromusJobsTest.synthetic(dir, "pattern", 1, "PatternFunction")), dir.resolve("out"));
		Frame frame = Stream.of(Frame.getFrames()).filter(f -> f.isVisible() && f.getTitle().equals("Korona playbox")).findFirst().orElseThrow();
		try {
			List<GLJPanel> panels = GuiUtils.getNowOrWait(() -> find(frame, GLJPanel.class));
			assertEquals(1, panels.size());
			GLJPanel panel = panels.getFirst();
			// the panel shown is the one that the view's mouse listener turns and that it repaints
			assertTrue(Stream.of(panel.getMouseMotionListeners()).anyMatch(Jogl3DInputListener.class::isInstance));
			BufferedImage before = draw(panel);
			assertTrue(colouredPixels(before) > 500, "the -40 dB echoes are drawn");
			GuiUtils.invokeNowOrWait(() -> {
				long when = System.currentTimeMillis();
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false,
						MouseEvent.BUTTON1));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, when, InputEvent.BUTTON1_DOWN_MASK, 200, 130, 1, false,
						MouseEvent.BUTTON1));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, when + 1000, 0, 200, 130, 1, false, MouseEvent.BUTTON1));
			});
			BufferedImage after = draw(panel);
			int changed = 0;
			for (int y = 0; y < before.getHeight(); y++) {
				for (int x = 0; x < before.getWidth(); x++) {
					changed += before.getRGB(x, y) != after.getRGB(x, y) ? 1 : 0;
				}
			}
			assertTrue(changed > 500, "the view turned");
		} finally {
			GuiUtils.invokeNowOrWait(frame::dispose);
		}
	}

	private static <T> List<T> find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return List.of(type.cast(c));
		}
		return c instanceof Container k ? Stream.of(k.getComponents()).flatMap(child -> find(child, type).stream()).toList() : List.of();
	}

	/** What the panel draws, read from its frame buffer as it draws once more. */
	private static BufferedImage draw(GLJPanel panel) {
		var image = new AtomicReference<BufferedImage>();
		panel.invoke(true, d -> {
			image.set(new AWTGLReadBufferUtil(d.getGLProfile(), false).readPixelsToBufferedImage(d.getGL(), true));
			return true;
		});
		return image.get();
	}

	@Test
	void theGridDisplaysShowTheEchoes() throws Exception {
		Path pattern = PromusJobsTest.synthetic(dir, "pattern", 1, "PatternFunction");
		for (String name : new String[] {"TopDownGridFillerModule", "VerticalSectionGridFillerModule"}) {
			BufferedImage all = paintGrid(name, "", pattern);
			assertTrue(colouredPixels(all) > 500, name);
			// the echoes beyond 30 m, kept by a data reduction, are drawn where they are drawn without it
			BufferedImage reduced = paintGrid(name, "<module name=\"DataReductionPromus\"><parameters>"
					+ "<parameter name=\"MinRange\">30</parameter></parameters></module>", pattern);
			int kept = 0, elsewhere = 0;
			for (int y = 0; y < reduced.getHeight(); y++) {
				for (int x = 0; x < reduced.getWidth(); x++) {
					kept += coloured(reduced.getRGB(x, y)) ? 1 : 0;
					elsewhere += coloured(reduced.getRGB(x, y)) && !coloured(all.getRGB(x, y)) ? 1 : 0;
				}
			}
			assertTrue(kept > 500 && elsewhere < kept / 20, name + " after the reduction: " + kept + " pixels, " + elsewhere + " elsewhere");
		}
	}

	private BufferedImage paintGrid(String name, String before, Path input) throws Exception {
		var module = (AbstractGridVisualizer) PromusJobsTest.process(dir,
				"<moduleSetup>" + before + "<module name=\"" + name + "\"/></moduleSetup>", input, new KoronaPlaybox()).getModules().getLast();
		return paint((JComponent) ((JComponent) (module instanceof BeamGridModule b ? b.getComponent()
				: ((SectionGridModule) module).getComponent())).getComponent(0));
	}

	@Test
	void theSectionsDepthAxisMatchesItsImage() throws Exception {
		var module = (SectionGridModule) PromusJobsTest.process(dir,
				"<moduleSetup><module name=\"VerticalSectionGridFillerModule\"/></moduleSetup>",
				PromusJobsTest.synthetic(dir, "seabed", 1, PromusJobsTest.Seabed.class.getName()), new KoronaPlaybox()).getModules().getFirst();
		JComponent view = module.getComponent();
		view.setPreferredSize(new Dimension(450, 400));
		var frame = new JFrame();
		frame.add(view);
		frame.pack();
		try {
			// the rows of the image that the seabed colours, and the middle of them
			BufferedImage image = paint((JComponent) view.getComponent(0));
			int first = -1, last = -1;
			for (int y = 0; y < image.getHeight(); y++) {
				if (colouredPixels(image.getSubimage(0, y, image.getWidth(), 1)) > 10) {
					first = first < 0 ? y : first;
					last = y;
				}
			}
			int seabed = (first + last) / 2;
			// a drag on the axis at that row moves the nearer adjuster to the depth there: the seabed's, 60 m
			var range = find(view, OwnerGridPaintComponent.class).getFirst();
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED}) {
				range.dispatchEvent(new MouseEvent(range, id, 0, InputEvent.BUTTON1_DOWN_MASK, 10, seabed, 1, false, MouseEvent.BUTTON1));
			}
			DepthRangeAxis axis = range.owner;
			assertEquals(60f, Math.abs(axis.getLower() - 60) < Math.abs(axis.getUpper() - 60) ? axis.getLower() : axis.getUpper(), 3f);
		} finally {
			frame.dispose();
		}
	}

	/** MS70 pings of -99 dB with the bottom 50 m out in every beam (DEP1). */
	public static final class BottomInEveryBeam extends ConfigurableSyntheticData {
		@Override
		protected void addOtherDatagrams(PingIndex index, PingData ping) {
			for (int channel = 1; channel <= 500; channel++) {
				var depth = new ChannelDepthDatagram(index.getNTDate(), channel);
				depth.setDepth(50f);
				ping.add(depth);
			}
		}
	}

	@Test
	void theTopDownViewCrossesTheBottomOfEveryBeamOfAFan() throws Exception {
		Path bottom = Files.writeString(dir.resolve("bottom.synthetic"), "class=" + BottomInEveryBeam.class.getName() + "\npings=1\nspeed=0\nlogsv=-99\n");
		var module = (BeamGridModule) PromusJobsTest.process(dir, """
				<moduleSetup><module name="TopDownGridFillerModule"><parameters>
				<parameter name="UseSingleFan">true</parameter><parameter name="FanNumber">20</parameter></parameters></module></moduleSetup>""",
				bottom, new KoronaPlaybox()).getModules().getFirst();
		int crossings = 0;
		for (int row = 0; row < module.grid.getRows(); row++) {
			crossings += module.grid.crossingsAt((row + 0.5f) / module.grid.getRows()).size();
		}
		// the 25 beams of the last fan, channels 476 to 500
		assertEquals(25, crossings);
	}

	@Test
	void theTopDownViewGridsTheSamplesAboveABottomOutOfItsDepthRangeAsTheMeanOfTheirPings() throws Exception {
		// one beam of the lowest fan, 45 degrees down, its bottom 50 m out below the view's 30 m: -99 dB, -99 dB, -40 dB
		Path bottom = Files.writeString(dir.resolve("bottom.synthetic"), "class=" + BottomInEveryBeam.class.getName()
				+ "\npings=3\nspeed=0\nlogsv=" + PromusJobsTest.LoudThirdPing.class.getName() + "\n");
		var module = topDownGridOfOneBeam(bottom);
		// the samples down to 30 m deep, 30 m out, are gridded: 12 cells of 2.5 m, each the mean Sv of the three pings
		float mean = PowerData.svToLogSv((2 * PowerData.logSvToSv(-99) + PowerData.logSvToSv(-40)) / 3);
		int cells = 0;
		for (int row = 0; row < module.grid.getRows(); row++) {
			for (int col = 0; col < module.grid.getColumns(); col++) {
				float logSv = module.grid.sampleAt((col + 0.5f) / module.grid.getColumns(), (row + 0.5f) / module.grid.getRows(), false, false);
				if (logSv > -200) {
					cells++;
					assertEquals(mean, logSv, 0.01f, "row " + row + ", column " + col);
				}
			}
		}
		assertEquals(12, cells);
	}

	@Test
	void theTopDownViewScrollsByTheDistanceSailedWhenEachPingMovesLessThanACell() throws Exception {
		// ten pings a second apart at 1 knot: 0.51 m a ping, 4.6 m in all, three rows of 1.5 m
		Path bottom = Files.writeString(dir.resolve("bottom.synthetic"), "class=" + BottomInEveryBeam.class.getName()
				+ "\npings=10\nspeed=1\nlogsv=-40\n");
		var module = topDownGridOfOneBeam(bottom);
		int cells = 0;
		for (int row = 0; row < module.grid.getRows(); row++) {
			for (int col = 0; col < module.grid.getColumns(); col++) {
				cells += module.grid.sampleAt((col + 0.5f) / module.grid.getColumns(), (row + 0.5f) / module.grid.getRows(), false, false) > -200 ? 1 : 0;
			}
		}
		// the 12 cells of the beam in the row of the vessel and in the three rows it has scrolled by
		assertEquals(4 * 12, cells);
	}

	/** The top-down view down to 30 m of one beam of the lowest fan, 45 degrees down, over the input. */
	private BeamGridModule topDownGridOfOneBeam(Path input) throws Exception {
		return (BeamGridModule) PromusJobsTest.process(dir, """
				<moduleSetup><module name="DataReductionPromus"><parameters><parameter name="MaxFan">1</parameter>
				<parameter name="MinVertFan">13</parameter><parameter name="MaxVertFan">13</parameter></parameters></module>
				<module name="TopDownGridFillerModule"><parameters><parameter name="MaxDepth">30</parameter></parameters></module>
				</moduleSetup>""", input, new KoronaPlaybox()).getModules().getLast();
	}

	/** Paints a component of 400 by 400 pixels. */
	private static BufferedImage paint(JComponent c) {
		c.setSize(400, 400);
		var image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		var g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}

	/** Counts the pixels in colour (the -40 dB echoes), not grey or white. */
	private static int colouredPixels(BufferedImage image) {
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				count += coloured(image.getRGB(x, y)) ? 1 : 0;
			}
		}
		return count;
	}

	private static boolean coloured(int rgb) {
		int r = rgb >> 16 & 0xff, gr = rgb >> 8 & 0xff, b = rgb & 0xff;
		return Math.max(r, Math.max(gr, b)) - Math.min(r, Math.min(gr, b)) > 60;
	}
}
