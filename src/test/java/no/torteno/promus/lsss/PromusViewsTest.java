package no.torteno.promus.lsss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.BaseOverlay;
import no.torteno.lsss.modules.OverlayHostModule;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.promus.lsss.aspects.AspectsModule;
import no.torteno.promus.lsss.gui.phantom.PromusPhantomEchogramModule;
import no.torteno.promus.lsss.gui.phantom.overlays.PromusDepthLimitsPhantomOverlay;
import no.torteno.promus.lsss.gui.phantom.overlays.SelectedPingPhantomOverlay;
import no.torteno.promus.lsss.info.PingInfoModule;
import no.torteno.promus.lsss.engine.database.schoolstats.SchoolRangeProvider;
import no.torteno.promus.lsss.overlays.EchogramExclusionOverlay;
import no.torteno.promus.lsss.overlays.GridLineOverlay;
import no.torteno.promus.lsss.overlays.PingMarkerEchogramOverlay;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.ColorUtils;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The numerical view, the colour bar, the overlays and the phantom echogram, on the models behind them. */
class PromusViewsTest {

	@TempDir
	Path dir;

	/** Gives the host's view a size, as the window does, and enables the overlay; returns it once it has drawn. */
	static <T extends BaseOverlay<?>> T shown(PromusSurvey survey, OverlayHostModule host, Class<T> type) throws Exception {
		// The size is set on the Swing thread and reaches the host later, hence the wait for its
		// width.
		SwingUtilities.invokeAndWait(() -> host.getComponent().setSize(400, 200));
		PromusSurvey.waitFor(() -> host.getWidth() == 400);
		// Each host has its own overlay of the type; this picks the one of the given host.
		T overlay = survey.lsss.getModuleManager().getModules(type).stream().filter(o -> o.getHost() == host).findFirst().orElseThrow();
		survey.lsss.getModuleManager().setEnabled(overlay, true);
		// The display data are computed in the background after enabling.
		PromusSurvey.waitFor(() -> overlay.getDisplayData() != null);
		return overlay;
	}

	@Test
	void theNumericalViewDescribesTheSelectedBeamOfTheCurrentPing() throws Exception {
		var survey = new PromusSurvey(dir);
		survey.select(2);
		// Fans are set from zero and shown from one: 10 and 12 appear as 11 and 13.
		survey.engine.getGridState().setHorizontalFan(10);
		survey.engine.getGridState().setVerticalFan(12);
		// Whitespace is removed so the match does not depend on the JSON layout.
		String json = survey.lsss.getModuleManager().getModule(PingInfoModule.class).getPojoData().toJson().replaceAll("\\s", "");
		assertTrue(json.contains("\"horizontalFan\":11"), json);
		assertTrue(json.contains("\"verticalFan\":13"), json);
	}

	@Test
	void theColourBarKeepsTheAlphaFunctionWithItsSettings() throws Exception {
		var survey = new PromusSurvey(dir);
		var module = survey.lsss.getModuleManager().getModule(AspectsModule.class);
		Element saved = DocumentHelper.createElement("alphaFunction");
		saved.addElement("point").addAttribute("value", "-70").addAttribute("alpha", "0");
		saved.addElement("point").addAttribute("value", "-50").addAttribute("alpha", "1");
		module.fromXml(saved);
		// Halfway from -70 dB (alpha 0) to -50 dB (alpha 1), -60 dB gets 0.5.
		assertEquals(0.5f, survey.engine.getTransferFunction().getAlphaFunction().getAlpha(-60), 1e-6);
		assertEquals(2, module.toXml().elements("point").size());
	}

	@Test
	void theEchogramMarksTheCurrentPromusPingAndTheExcludedPings() throws Exception {
		var survey = new PromusSurvey(dir);
		var echogram = survey.lsss.getModuleManager().getModule(EchogramModule.class);
		survey.select(10);
		var overlay = shown(survey, echogram, PingMarkerEchogramOverlay.class);
		// The PROMUS ping's time is converted to LSSS time before it becomes an x position.
		float x = echogram.getPingSettings().ntDateToX(
				survey.engine.getWorkCache().getPingIndexConverter().otherNTDateToLsssNTDate(survey.engine.getEchogramInfo().getPingIndex().getNTDate()));
		PromusSurvey.waitFor(() -> overlay.getDisplayData().intersects(new Rectangle2D.Float(x, 0, 1, 1)));
		var marker = overlay.getDisplayData();
		assertTrue(marker.intersects(new Rectangle2D.Float(x, 0, 1, 1)));
		// The marker is narrow: 20 pixels to the side nothing is drawn.
		assertFalse(marker.intersects(new Rectangle2D.Float(x + 20, 0, 1, 1)));

		var files = survey.engine.getEchogramState().getDataFileSet();
		survey.engine.getPingExclusion().excludeRange(PingRange.of(files.getPingIndex(2), files.getPingIndex(5)));
		var excluded = shown(survey, echogram, EchogramExclusionOverlay.class);
		// the bar of the PROMUS pings along the bottom is blue, grey where they are excluded
		var image = new BufferedImage(400, echogram.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Two pixels above the bottom edge, inside the bar.
		int y = echogram.getHeight() - 2;
		// Redraws until the exclusion has reached the overlay.
		PromusSurvey.waitFor(() -> {
			excluded.getDisplayData().draw(image.createGraphics());
			// 20 pings over 400 pixels give 20 pixels a ping: x = 60 is ping 3, inside the
			// excluded pings 2 to 5, and x = 300 is ping 15.
			return image.getRGB(3 * 400 / 20, y) == Color.GRAY.getRGB();
		});
		assertEquals(Color.GRAY.getRGB(), image.getRGB(3 * 400 / 20, y));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(15 * 400 / 20, y));

		// the grid of the averaging intervals (0-6, 6-12 and 12-18 pings) shows the edge between two intervals
		survey.engine.getStateManager().averagingInterval.setValue(0.0015);
		var grid = survey.lsss.getModuleManager().getModules(GridLineOverlay.class).stream().filter(o -> o.getHost() == echogram)
				.findFirst().orElseThrow();
		survey.lsss.getModuleManager().setEnabled(grid, true);
		grid.setSelection(new SchoolRangeProvider(survey.lsss, files.getTotalRange()), null);
		PromusSurvey.waitFor(() -> grid.getDisplayData() != null);
		var lines = new BufferedImage(400, echogram.getHeight(), BufferedImage.TYPE_INT_RGB);
		grid.getDisplayData().draw(lines.createGraphics());
		// Ping 6 is mapped to its closest LSSS ping, then to a pixel column.
		int edge = echogram.getPingSettings().pingIndexToXIndex(
				survey.engine.getEchogramState().getPingMapping().otherToClosestLsss(files.getPingIndex(6)));
		// Sampled halfway down, away from the bar at the bottom.
		assertEquals(ColorUtils.MEDIUMORCHID.getRGB(), lines.getRGB(edge, y / 2));
	}

	@Test
	void thePhantomEchogramShowsThePhantomBeamsSelectsPingsAndDrawsTheDepthLimits() throws Exception {
		var survey = new PromusSurvey(dir);
		var phantom = survey.lsss.getModuleManager().getModule(PromusPhantomEchogramModule.class);
		assertEquals(1, phantom.getPhantomEchogramSettings().getChannelCount(), "the one phantom beam of the default setup");
		var ping = survey.engine.getEchogramState().getDataFileSet().getPingIndex(7);
		phantom.setSelectedPhantomNTDate(ping.getNTDate());
		// Choosing a phantom ping moves the engine's current ping in the background.
		PromusSurvey.waitFor(() -> ping.equals(survey.engine.getEchogramInfo().getPingIndex()));
		assertEquals(ping, survey.engine.getEchogramInfo().getPingIndex());
		assertNotNull(shown(survey, phantom, SelectedPingPhantomOverlay.class).getDisplayData());

		var grow = survey.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class).getGrowParameters();
		grow.depthRange.setValue(FloatRange.of(20, 150));
		grow.useMinDepthLimit.setBooleanValue(true);
		grow.useMaxDepthLimits.setBooleanValue(true);
		// Both limits are enabled before the overlay draws them.
		var overlay = shown(survey, phantom, PromusDepthLimitsPhantomOverlay.class);
		float y20 = phantom.getZSettings().zToY(20);
		// The upper limit at 20 m runs across the middle of the 400-pixel view.
		PromusSurvey.waitFor(() -> overlay.getDisplayData().intersects(new Rectangle2D.Float(200, y20 - 1, 2, 2)));
		var limits = overlay.getDisplayData();
		assertTrue(limits.intersects(new Rectangle2D.Float(200, y20 - 1, 2, 2)), "the upper limit");
		// 80 m lies between the limits, so no line is drawn there.
		assertFalse(limits.intersects(new Rectangle2D.Float(200, phantom.getZSettings().zToY(80), 2, 2)));
	}
}
