package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.profos.lsss.echogram.EchogramSampleOverlay;
import no.torteno.profos.lsss.echogram.PingMarkerOverlay;
import no.torteno.profos.lsss.echogram.PingRangeOverlay;
import no.torteno.profos.lsss.echogram.SchoolOverlay;
import no.torteno.profos.lsss.echogram.TrackOverlay;
import no.torteno.profos.lsss.map.DashedMapAreaOverlay;
import no.torteno.profos.lsss.map.MapPositionOverlay;
import no.torteno.profos.lsss.map.PingPointOverlay;
import no.torteno.profos.lsss.map.PositionMarkerOverlay;
import no.torteno.profos.lsss.map.SolidMapAreaOverlay;
import no.torteno.profos.lsss.map.SurveyLineOverlay;
import no.torteno.profos.lsss.map.SurveyLineOverlay2;
import no.torteno.profos.lsss.map.TransectOverlay;
import no.torteno.lsss.framework.export.ExportSettings;
import no.torteno.lsss.modules.BaseOverlay;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.pinginfo.PingInfoModule;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.export.ProfosSampleExporter;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos.schools.view.SchoolVisualizer;
import no.torteno.profos.trend.ProfosTrendModule;
import no.torteno.profos2.ProfosModule;
import no.torteno.school.ui.SchoolSampleExporter;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * PROFOS in LSSS, what it shows and writes, on the survey of {@link ProfosSurvey}: the omni
 * patches (beams 10-15 and 40-45, samples 330-389, pings 2-9) made schools through the school model.
 */
class ProfosOutputsTest {

	/** Opens the survey with its index files and waits until the first ping is shown. */
	static ProfosSurvey opened(Path dir) throws Exception {
		// The second open reads the survey again once its index files exist, so the tests see it
		// as opened with them.
		var survey = new ProfosSurvey(dir);
		survey.open();
		survey.createIndexFiles();
		survey.open();
		// Open returns before the first ping is selected, so the tests wait for it.
		waitFor(() -> survey.profos.getSettings().getSelectedPing() != null);
		return survey;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// The loop polls for at most about 5 s (500 × 10 ms). The empty invokeAndWait lets pending
		// Swing events run before each check.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			SwingUtilities.invokeAndWait(() -> {
			});
			Thread.sleep(10);
		}
		// On timeout this assertion fails the test, so waitFor never returns with the condition
		// false.
		assertTrue(condition.getAsBoolean());
	}

	/** An omni school over beams {@code b0} to {@code b0 + 5}, samples 330-389 of pings 2-9, computed and selected. */
	static School school(ProfosSurvey survey, int b0) throws Exception {
		// Samples are [330, 390), which is 60 samples per beam.
		return school(survey, b0, 2, 9, new int[] {330, 390});
	}

	/** An omni school over beams {@code b0} to {@code b0 + 5} of pings {@code first} to {@code last}, samples in [begin, end) pairs. */
	static School school(ProfosSurvey survey, int b0, int first, int last, int[] samples) throws Exception {
		return school(survey.profos.getOmniProcessor(), survey, b0, first, last, samples);
	}

	/** A school of {@code manager} (omni or vertical), computed and selected. */
	static School school(SchoolManager manager, ProfosSurvey survey, int b0, int first, int last, int[] samples) throws Exception {
		List<SonarFile> pings = survey.profos.getSettings().getMapData().getPings();
		var mask = new MaskRegistry();
		for (int n = first; n <= last; n++) {
			// Each ping mask has 64 beams of ProfosSurvey.SAMPLES samples.
			var set = new BeamMaskSet(64, ProfosSurvey.SAMPLES);
			for (int b = b0; b < b0 + 6; b++) {
				// samples holds [begin, end) pairs, so an odd length would read past the end of
				// the array.
				for (int i = 0; i < samples.length; i += 2) {
					set.maskAt(b).add(samples[i], samples[i + 1]);
				}
			}
			// List index n is the file pingNNN.dat: the first ping of a school over pings 2-9 is
			// exported as D1/ping002.dat.
			mask.putMask(pings.get(n), set);
		}
		School school = manager.createSchool(mask);
		// The school is only complete once persistence has no active work and its handle has
		// finished. Selecting or exporting earlier could see it half computed.
		waitFor(() -> manager.getPersistence().getActiveCount() == 0 && manager.getPersistence().getHandle().isFinished());
		// The exporters and views work on the selected schools.
		manager.getSelection().addSchools(List.of(school));
		return school;
	}

	static void export(no.torteno.lsss.framework.export.Exporter exporter, Path dir) {
		exporter.export(dir, new ExportSettings(), new AsyncHandle(), ProgressHandler.ignore());
	}

	static ProfosSampleExporter sampleJson(ProfosSurvey survey) {
		return survey.lsss.getExporters().stream().filter(ProfosSampleExporter.class::isInstance)
				.map(ProfosSampleExporter.class::cast).findFirst().orElseThrow();
	}

	static JsonNode readJson(Path file) throws Exception {
		return JsonMapper.builder().build().readTree(Files.readString(file));
	}

	@Test
	void numericalViewShowsTheCurrentPing(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var module = survey.lsss.getModuleManager().getModule(PingInfoModule.class);
		survey.lsss.getModuleManager().setEnabled(module, true);
		JsonNode ping = JsonMapper.builder().build().readTree(module.getPojoData().toJson())
				.get("ProfosNumericalViewModule").get("ping");
		assertEquals("2020-01-01T00:00:00Z", ping.get("time").asString());
		// The values come in the order the view lists them
		assertEquals(List.of("time", "speedOverGround", "heading", "longitude", "latitude", "sectorType", "sectorHeading", "tilt",
				"soundSpeed", "frequency"), List.copyOf(ping.propertyNames()));
		assertEquals(60.0, ping.get("latitude").get("value").asDouble(), 1e-9);
		assertEquals(5.0, ping.get("longitude").get("value").asDouble(), 1e-9);
		assertEquals(1500.0, ping.get("soundSpeed").get("value").asDouble(), 1e-9);
		var view = new JComponent[1];
		SwingUtilities.invokeAndWait(() -> view[0] = module.getComponent());
		var text = find(view[0], javax.swing.JTextArea.class);
		// The text area is filled after the module is enabled, so the test waits for its contents.
		waitFor(() -> text.getText().startsWith("File: D1") && text.getText().contains("\nLatitude [deg]\t\t60.000000\n"));
	}

	@Test
	void eachOverlayRegistrationDrawsOnTheEchogramAndTheMap(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		school(survey, 10);
		// This vertical school gives the vertical school box overlay something to draw.
		school(survey.profos.getVerticalProcessor(), survey, 40, 2, 9, new int[] {330, 390});
		var modules = survey.lsss.getModuleManager();
		var echogram = modules.getModule(EchogramModule.class);
		var map = modules.getModule(MapModule.class);
		SwingUtilities.invokeAndWait(() -> {
			echogram.getComponent().setSize(800, 400);
			map.getComponent().setSize(600, 600);
		});
		Map<String, Class<?>> expected = new LinkedHashMap<>();
		expected.put("ProfosDataMarkerEchogramOverlay", PingRangeOverlay.class);
		expected.put("ProfosOmniSliceEchogramOverlay", TrackOverlay.class);
		expected.put("ProfosPingMarkerEchogramOverlay", PingMarkerOverlay.class);
		expected.put("ProfosTargetTrackEchogramOverlay", EchogramSampleOverlay.class);
		expected.put("ProfosSchoolTrackEchogramOverlay", SchoolOverlay.class);
		expected.put("ProfosSurveyLineMapOverlay", SurveyLineOverlay2.class);
		expected.put("ProfosSamplingRangeMapOverlay", SurveyLineOverlay.class);
		expected.put("ProfosTargetTrackMapOverlay", PositionMarkerOverlay.class);
		expected.put("ProfosSchoolBoxMapOverlay", SolidMapAreaOverlay.class);
		expected.put("ProfosSchoolDirectionMapOverlay", TransectOverlay.class);
		expected.put("ProfosSchoolTrackMapOverlay", PingPointOverlay.class);
		expected.put("ProfosVerticalSchoolBoxMapOverlay", DashedMapAreaOverlay.class);
		expected.put("ProfosPingMarkerMapOverlay", MapPositionOverlay.class);
		Map<String, BaseOverlay<?>> overlays = new LinkedHashMap<>();
		for (var host : List.of(echogram, map)) {
			// Overlays of other plugins on the same hosts are left out.
			modules.getOverlays(host).stream().filter(o -> o.getPlugin() == survey.plugin)
					.forEach(o -> overlays.put(o.getPersistentName(), o));
		}
		assertEquals(expected.keySet(), overlays.keySet());
		expected.forEach((name, type) -> assertEquals(type, overlays.get(name).getClass(), name));
		// Overlays compute their display data asynchronously, so the test waits until every one is
		// enabled and has some.
		waitFor(() -> overlays.values().stream().allMatch(o -> o.isEnabled() && o.getDisplayData() != null));
	}

	@Test
	void schoolTablesHaveALinePerSchoolAndPerPing(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		school(survey, 10);
		school(survey, 40);
		Map<String, List<String>> files = schoolTables(survey, dir);
		List<String> perSchool = files.get("ps");
		// The table has a header line and one line per school.
		assertEquals(3, perSchool.size());
		assertTrue(perSchool.get(0).startsWith("Id "));
		assertTrue(perSchool.get(1).startsWith("1 "));
		// Pings 2-9, the speed of the vessel, 0.00002 degrees north and east a second: 2.49 m/s towards 26.6 degrees
		assertTrue(perSchool.get(2).matches("2 .* 2020-01-01 00:00:02.00 2020-01-01 00:00:09.00 .* 8 +2.49 +26.6 .*"),
				perSchool.get(2));
		// The table has a header line and 8 pings for each of the two schools.
		assertEquals(1 + 16, files.get("pp").size());
		assertTrue(files.get("pp").get(1).matches("1 +2020-01-01 00:00:02.00 D1 .*"), files.get("pp").get(1));
	}

	/** The three tables of the school export, as its dialog writes them once confirmed: ps, pp and ppe. */
	static Map<String, List<String>> schoolTables(ProfosSurvey survey, Path dir) throws Exception {
		SchoolManager omni = survey.profos.getOmniProcessor();
		// The dialog class, its constructor and its writers are private and found by name, so
		// renaming any of them only fails here, at run time.
		Class<?> type = Class.forName("no.torteno.school.ui.SchoolExportDialog");
		var constructor = type.getDeclaredConstructor(JComponent.class, ProfosModule.class, SchoolManager.class, Collection.class);
		constructor.setAccessible(true);
		Object dialog = constructor.newInstance(new JPanel(), survey.profos, omni, omni.getSchools());
		Map<String, List<String>> result = new LinkedHashMap<>();
		for (String name : List.of("ps", "pp", "ppe")) {
			Path file = dir.resolve(name + ".txt");
			// Only the ppe writer takes a progress handler.
			Method write = name.equals("ppe")
					? type.getDeclaredMethod("writeEmptyPingFile", Path.class, AsyncHandle.class, ProgressHandler.class)
					: type.getDeclaredMethod(name.equals("ps") ? "writeSchoolFile" : "writePingFile", Path.class, AsyncHandle.class);
			write.setAccessible(true);
			if (name.equals("ppe")) {
				write.invoke(dialog, file, new AsyncHandle(), ProgressHandler.ignore());
			} else {
				write.invoke(dialog, file, new AsyncHandle());
			}
			result.put(name, Files.readAllLines(file));
		}
		return result;
	}

	@Test
	void sampleJsonHoldsTheSamplesOfTheSelectedSchools(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		school(survey, 10);
		export(sampleJson(survey), dir);
		JsonNode json = readJson(dir.resolve("ProfosSampleData.json"));
		assertEquals("OMNI", json.get("info").get("parameters").get("Type").asString());
		assertEquals("dB", json.get("info").get("units").get("sv").asString());
		JsonNode pings = json.get("schools").get(0).get("pings");
		assertEquals(8, pings.size());
		assertEquals("D1/ping002.dat", pings.get(0).get("ping").asString());
		// The sample distance is 0.15 m, so sample 330 lies at 330 × 0.15 = 49.5 m.
		assertEquals(0.15, pings.get(0).get("sampleDistance").asDouble(), 1e-6);
		JsonNode beam = pings.get(0).get("beams").get(0);
		assertEquals(10, beam.get("beam").asInt());
		assertEquals(330, beam.get("startSample").asInt());
		assertEquals(60, beam.get("sv").size());
		// 30 dB over the background at 49.5 m
		assertEquals(30.23, beam.get("sv").get(0).asDouble(), 0.01);
	}

	@Test
	void sampleTextHasAFilePerSchoolAndPing(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		School school = school(survey, 10);
		var omni = survey.profos.getOmniProcessor();
		var exporter = new SchoolSampleExporter(survey.profos, omni, List.of(school), omni.loadSnapshot().getPing(
				survey.profos.getSettings().getMapData().getPings().get(5)), EchoType.Sv);
		export(exporter, dir);
		// The file name holds the school number and the ping's file name, with the folder
		// separator written as "_".
		List<String> lines = Files.readAllLines(dir.resolve("Samples_School_1_Ping_D1_ping005.dat.txt"));
		assertTrue(lines.contains("# Ping: D1/ping005.dat"));
		assertTrue(lines.contains("# The sample values are Sv"));
		// The column header follows the line that holds only "#".
		int header = lines.indexOf("#") + 1;
		assertEquals("Range[m]\tBeam10[dB re m2]\tBeam11[dB re m2]\tBeam12[dB re m2]\tBeam13[dB re m2]\tBeam14[dB re m2]\tBeam15[dB re m2]",
				lines.get(header));
		// There is one row per sample, 330 to 389.
		assertEquals(60, lines.size() - header - 1);
		assertEquals("49.50\t30.23\t30.23\t30.23\t30.23\t30.23\t30.23", lines.get(header + 1));
		// With allPings on, one file is written for each of the school's 8 pings.
		exporter.allPings.setBooleanValue(true);
		export(exporter, dir);
		try (var files = Files.list(dir)) {
			assertEquals(8, files.filter(f -> f.getFileName().toString().startsWith("Samples_School_1_")).count());
		}
	}

	@Test
	void schoolVisualizerPlotsTheSchools(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the visualizer is a dialog: CI runs under Xvfb");
		var survey = opened(dir);
		school(survey, 10);
		School second = school(survey, 40);
		var omni = survey.profos.getOmniProcessor();
		// The second school is selected and the first is not, so each series holds one school.
		omni.getSelection().setSchools(List.of(second));
		SwingUtilities.invokeAndWait(() -> new SchoolVisualizer(omni, new JPanel()));
		// The visualizer is only reachable as a showing window with this title.
		JDialog dialog = (JDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog d && d.isShowing() && "PROFOS schools".equals(d.getTitle())).findFirst().orElseThrow();
		ChartPanel chart = find(dialog.getContentPane(), ChartPanel.class);
		waitFor(() -> {
			var data = chart.getChart().getXYPlot().getDataset();
			return data != null && data.getSeriesCount() == 2 && data.getItemCount(0) + data.getItemCount(1) == 2;
		});
		// One school in each series: the unselected and the selected
		var data = chart.getChart().getXYPlot().getDataset();
		assertEquals(1, data.getItemCount(0));
		assertEquals(1, data.getItemCount(1));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	/**
	 * This is a depth-first search. A nested search that finds nothing throws, so the catch lets
	 * the search go on with the next component.
	 */
	static <T> T find(java.awt.Container parent, Class<T> type) {
		for (var c : parent.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof java.awt.Container inner) {
				try {
					return find(inner, type);
				} catch (IllegalArgumentException ex) {
					// not in this one
				}
			}
		}
		throw new IllegalArgumentException(type.getSimpleName());
	}

	@Test
	void trendPlotsTheMedianOfTheCurrentPingAndTheGrowThreshold(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var modules = survey.lsss.getModuleManager();
		var module = modules.getModule(ProfosTrendModule.class);
		var chart = new ChartPanel[1];
		// The component is created on the Swing thread before the module is enabled.
		SwingUtilities.invokeAndWait(() -> chart[0] = (ChartPanel) module.getComponent());
		XYPlot plot = chart[0].getChart().getXYPlot();
		modules.setEnabled(module, true);
		var threshold = survey.profos.getOmniGrowParameters().adaptiveThreshold;
		// Dataset 2 must sit exactly the grow threshold above dataset 0 at the first item.
		waitFor(() -> plot.getDataset(2) != null && plot.getDataset(2).getItemCount(0) > 0
				&& Math.abs(plot.getDataset(2).getYValue(0, 0) - plot.getDataset(0).getYValue(0, 0) - threshold.getFloatValue()) < 1e-3);
		assertEquals(plot.getDataset(0).getItemCount(0), plot.getDataset(1).getItemCount(0));
		// The user raises the threshold: the plot follows
		threshold.setFloatValue(threshold.getFloatValue() + 4f);
		waitFor(() -> Math.abs(plot.getDataset(2).getYValue(0, 0) - plot.getDataset(0).getYValue(0, 0) - threshold.getFloatValue()) < 1e-3);
	}

	// --- Edge cases of the export formats ---

	@Test
	void sampleJsonFillsGapsWithNaNAndLeavesOutUnselectedSchools(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		// The mask covers ping 3 at samples 330-339 and 350-359. The 30 values run from 330 to
		// 359, so indices 10 to 19 are the gap.
		school(survey, 10, 3, 3, new int[] {330, 340, 350, 360});
		School other = school(survey, 40);
		// Toggling a selected school removes it from the selection.
		survey.profos.getOmniProcessor().getSelection().toggleSchools(List.of(other));
		export(sampleJson(survey), dir);
		JsonNode schools = readJson(dir.resolve("ProfosSampleData.json")).get("schools");
		assertEquals(1, schools.size());
		JsonNode sv = schools.get(0).get("pings").get(0).get("beams").get(0).get("sv");
		assertEquals(30, sv.size());
		// JSON has no NaN: Jackson writes it as the string "NaN"
		assertTrue(sv.get(9).isNumber());
		assertEquals("NaN", sv.get(10).asString());
		assertEquals("NaN", sv.get(19).asString());
		assertTrue(sv.get(20).isNumber());
	}

	@Test
	void sampleJsonOfNoSelectedSchoolHasNoSchoolAndTsIsWrittenAsTs(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		school(survey, 10);
		// With TS chosen as the sample type, beams carry "ts" and no "sv".
		survey.profos.getSettings().getDisplaySettings().getSampleType().setValue(EchoType.TS);
		export(sampleJson(survey), dir);
		JsonNode json = readJson(dir.resolve("ProfosSampleData.json"));
		assertEquals("dB re 1 m^2", json.get("info").get("units").get("ts").asString());
		JsonNode beam = json.get("schools").get(0).get("pings").get(0).get("beams").get(0);
		assertNull(beam.get("sv"));
		assertEquals(60, beam.get("ts").size());
		survey.profos.getOmniProcessor().getSelection().clearAll();
		export(sampleJson(survey), dir);
		// With no school selected, "schools" is still written, as an empty array.
		assertEquals(0, readJson(dir.resolve("ProfosSampleData.json")).get("schools").size());
	}

	@Test
	void sampleTextLeavesSamplesOutsideTheSchoolEmptyAndSkipsPingsWithoutIt(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		// The mask covers ping 4 at samples 330-331 and 334. Rows run from 330 to 334 (5 rows),
		// and rows 332-333 are empty.
		School school = school(survey, 10, 4, 4, new int[] {330, 332, 334, 335});
		var omni = survey.profos.getOmniProcessor();
		var pings = survey.profos.getSettings().getMapData().getPings();
		// Ping 0 has no sample of the school, so no file is written for it.
		export(new SchoolSampleExporter(survey.profos, omni, List.of(school), omni.loadSnapshot().getPing(pings.get(0)), EchoType.Sv), dir);
		try (var files = Files.list(dir)) {
			assertEquals(0, files.filter(f -> f.getFileName().toString().startsWith("Samples")).count());
		}
		export(new SchoolSampleExporter(survey.profos, omni, List.of(school), omni.loadSnapshot().getPing(pings.get(4)), EchoType.Sv), dir);
		List<String> lines = Files.readAllLines(dir.resolve("Samples_School_1_Ping_D1_ping004.dat.txt"));
		List<String> rows = lines.subList(lines.indexOf("#") + 2, lines.size());
		assertEquals(5, rows.size());
		// There is a range column and six beam columns, 10 to 15.
		assertEquals(7, lines.get(lines.indexOf("#") + 1).split("\t").length);
		// Sample 332 is at 332 × 0.15 = 49.80 m.
		assertTrue(rows.get(2).matches("49.80\t\t\t\t\t\t"), rows.get(2));
		assertTrue(rows.get(4).matches("50.10(\t30.44){6}"), rows.get(4));
	}

	@Test
	void schoolTableWithEmptyPingsHasNotApplicableRowsForPingsWithoutSchools(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		school(survey, 10);
		List<String> rows = schoolTables(survey, dir).get("ppe");
		// The table has a header line, 8 school pings and 4 pings without a school. The survey has
		// pings 0-11, and those without a school come after.
		assertEquals(1 + 8 + 4, rows.size());
		assertTrue(rows.get(9).matches("N/A +2020-01-01 00:00:00.00 D1 +N/A .* 60.000000 5.000000 .*"), rows.get(9));
		assertTrue(rows.get(12).startsWith("N/A   2020-01-01 00:00:11.00"), rows.get(12));
	}
}
