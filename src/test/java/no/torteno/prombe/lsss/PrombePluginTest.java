package no.torteno.prombe.lsss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.korona.Korona;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.TestSurvey;
import no.torteno.lsss.framework.export.ExportSettings;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.prombe.config.ModuleConfiguration;
import no.torteno.prombe.config.TransducerConfigService;
import no.torteno.prombe.config.TransducerSettings;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.grow.SchoolGrower;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.gui.SchoolGrowingDialog;
import no.torteno.prombe.lsss.gui.alpha.AlphaFunctionModule;
import no.torteno.prombe.lsss.gui.echogram.SchoolOverlay;
import no.torteno.prombe.lsss.pinginfo.PingInfoModule;
import no.torteno.prombe.lsss.pingview.LayerContext;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.LoggingManager;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tools.jackson.databind.json.JsonMapper;

/** The jobs of PROMBE in LSSS, through the plugin as LSSS joins it, on synthetic ME70 data. */
class PrombePluginTest {

	@TempDir
	Path survey;

	/** A korona with PROMBE's configuration files and modules, constructed here behind the licence check. */
	static Korona prombeKorona() throws ReflectiveOperationException {
		Korona korona = new Korona();
		korona.getConfigFileServices().addAll(List.of(new ModuleConfiguration(), new TransducerConfigService()));
		// The no-argument constructor is looked up by name and made accessible, so the test can
		// construct the module plugin directly.
		var constructor = Class.forName("no.torteno.prombe.module.PrombePlugin").getDeclaredConstructor();
		constructor.setAccessible(true);
		korona.getModulePlugins().add((ModulePlugin) constructor.newInstance());
		return korona;
	}

	/**
	 * Grows a school, interprets it as category 1 and stores the shown pings in 50-ping intervals with the
	 * interpretation module's Store, waiting until the rows are in the database.
	 */
	private static School storeSchool(PrombeFixture f) {
		School school = f.growSchool();
		// The assignment is set before Store so the stored cells carry category 1.
		school.getFirstChannelInterpretation().setAssignment(1, 1f);
		// Ping-number grid units with an averaging interval of 50 give the 50-ping intervals that
		// the counts rest on.
		f.lsss.getConfigurationManager().getGridConf().horizontalGridUnit.setValue(PingMapping.NUMBER);
		f.engine.getSettingsDataSource().averagingInterval.setValue(50d);
		assertTrue(f.lsss.getModuleManager().getModule(InterpretationModule.class).store());
		// The database counts that follow need the stored rows to be written.
		f.lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();
		return school;
	}

	@Test
	void dataConfigurationOpensTheMe70Fan() throws Exception {
		var f = new PrombeFixture(survey);
		assertEquals(400, f.engine.getPingData().getDataFileSet().getTotalRange().getPingCount());
		assertEquals(32, f.engine.getPingData().getConfiguration().getBeamCount());
		// Without processed files, choosing them leaves no PROMBE data
		f.engine.getTransducerSettings().useProcessedData.setBooleanValue(true);
		f.engine.getTransducerSettings().apply();
		assertTrue(f.engine.getPingData().getDataFileSet().isEmpty());
	}

	@Test
	void preprocessingActionRunsTheModuleSetupIntoTheProcessedFolder() throws Exception {
		var f = new PrombeFixture(survey, prombeKorona());
		// The action runs with no event.
		f.engine.getPackageRegistrar().startAction.execute(null);
		Path out = survey.resolve("PrombeProcessed/fan.raw");
		// waitFor does not fail on timeout, so a missing processed file makes the reader below
		// fail instead.
		PrombeFixture.waitFor(() -> f.engine.getTransducerSettings().getSelectedSegmentHandles(DataType.PROCESSED, true).size() == 1);
		try (var reader = f.lsss.getKorona().getDataFormatManager().getSegmentHandle(out).createPingReader()) {
			// The example setup ends with the phantom generator: three phantom beams, their average and their maximum
			assertEquals(5, reader.getPingConfiguration().getRawFileConfiguration().getTransducerCount());
			// The bottom lies beyond the 48 m range: the school centred at 24 m in ping 100 stays in the maximum beam
			Ping ping;
			// Pings before number 100 are read and dropped.
			while ((ping = reader.readPing(new AsyncHandle())).getPingIndex().getPingNumber() < 100) {
			}
			// Channel 5, the last of the five, is the maximum beam.
			PowerData max = ping.getPowerData(5);
			// The value must be within 1 dB of −32 dB at the school centre.
			assertEquals(-32f, max.getLogSv()[max.rangeToSampleIndex(24f)], 1f);
		}
	}

	@Test
	void growsOneSchoolAndAllSchools() throws Exception {
		var f = new PrombeFixture(survey);
		School school = f.growSchool();
		// The default growth spans pings 35 to 166, which is 132 pings.
		assertEquals(35, school.getPingRange().begin().getPingNumber());
		assertEquals(166, school.getPingRange().end().getPingNumber());
		assertTrue(school.getSettings().parameterValues.volume > 0);
		SchoolGrowingDialog.showGrowingSchools(new JPanel(), f.engine);
		// The second school of the synthetic data; the first is not grown again
		assertEquals(2, f.engine.getTransducerRegistry().getSchools().size());
	}

	@Test
	void growingFailsInsteadOfHangingWhenAPingCannotBeRead() throws Exception {
		var f = new PrombeFixture(survey);
		// The end of the data, just after the last ping, which the data files cannot give
		var pastTheData = f.engine.getPingData().getDataFileSet().getTotalRange().end();
		// Runs preemptively in another thread, so a hang fails after 10 s instead of stalling the
		// run.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IllegalStateException.class,
				() -> new SchoolGrower(f.engine).grow(List.of(pastTheData), ProgressHandler.ignore(), new AsyncHandle())));
	}

	@Test
	void growParametersAndTheTransducerFileSteerTheGrowth() throws Exception {
		var f = new PrombeFixture(survey, prombeKorona());
		// 200 pings is more than the 132 of the grown school, so nothing is returned.
		f.engine.getResultFactory().minPingCount.setIntValue(200);
		assertNull(f.growSchool());
		// Set back to 3 so that the next null comes from the blind zone alone.
		f.engine.getResultFactory().minPingCount.setIntValue(3);
		// A transducer file with a 30 m blind zone, named by the survey's configuration file settings
		var transducer = new TransducerSettings();
		transducer.blindZone.setFloatValue(30f);
		// The blind zone reaches the engine through a chain: a transducer file, named in a
		// configuration file settings file, named in the main setup.
		XmlUtils.writeDocument(transducer.toXml(), survey.resolve("transducer.xml"));
		ConfigFileSettings settings = f.engine.getPreprocessing().getMainSetup().createConfigFileSettings();
		settings.getFileParameter(TransducerConfigService.NAME).setValue(Optional.of(survey.resolve("transducer.xml")));
		XmlUtils.writeDocument(new ParameterCollection(settings).toXml(), survey.resolve("prombe.cfs"));
		f.engine.getPreprocessing().getMainSetup().cfsFile.setValue(Optional.of(survey.resolve("prombe.cfs")));
		assertEquals(30f, f.engine.getTransferConfig().blindZone.getFloatValue());
		// The seed at sample 250 is 24 m down the beam, inside the 30 m blind zone.
		assertNull(f.growSchool());
	}

	@Test
	void workFilesKeepTheSchoolsTheirGrowParametersAndInterpretation() throws Exception {
		var f = new PrombeFixture(survey);
		// The value 4 is checked after reopening.
		f.engine.getResultFactory().minPingCount.setIntValue(4);
		School school = f.growSchool();
		school.getFirstChannelInterpretation().setAssignment(1, 1f);
		f.engine.getPingData().getPingExclusion().excludeRange(PingRange.of(f.ping(300), f.ping(310)));
		// Saving writes the work files that the second fixture reads.
		f.lsss.getSurveyManager().save();

		// The reopened fixture has a database of its own, so everything it shows comes from the
		// saved survey folder.
		var reopened = new PrombeFixture(survey);
		School loaded = reopened.engine.getTransducerRegistry().getSchools().iterator().next();
		assertEquals(school.getId(), loaded.getId());
		assertEquals(school.getPingRange().toString(), loaded.getPingRange().toString());
		assertEquals(4, loaded.getParameters().minPingCount.getIntValue());
		assertEquals(Map.of(1, 1f), loaded.getFirstChannelInterpretation().getAssignments());
		assertEquals(school.getSettings().parameterValues.volume, loaded.getSettings().parameterValues.volume);
		assertTrue(reopened.engine.getPingData().getPingExclusion().isExcluded(reopened.ping(305)));
		// The next id follows the saved school's, so a new school does not reuse it.
		assertEquals(school.getId() + 1, reopened.engine.getWorkFileManager().getWorkData().nextId());
	}

	@Test
	void storesAndDeletesTheScatterOfTheShownPings() throws Exception {
		var f = new PrombeFixture(survey);
		storeSchool(f);
		// Seven whole 50-ping intervals of the 400 pings, with the cells of the school and their means
		assertEquals(1, f.count(ScatterObject2D.class));
		// There is one Scatter2D and one Observation per interval.
		assertEquals(7, f.count(Scatter2D.class));
		assertEquals(7, f.count(Observation.class));
		assertTrue(f.count(ScatterData2D.class) > 0);
		// 010's WeightingChain gives a sample only to the categories of a school that holds it: no rows of category 0
		assertEquals(List.of(1), f.lsss.getDatabaseManager().getDatabaseConnection().executeStatelessValuedQuery(session -> session
				.createSelectionQuery("select distinct d.compId.acousticCategory from ScatterData2D d", Integer.class).getResultList()));
		// After the store, the shown range is no longer marked unstored.
		assertFalse(f.engine.getDatabaseTable().getStore().isUnstored(f.lsss.getInterpretationSettings().getPingRange()));
		// Deleting takes the rows out of all four tables.
		f.lsss.getModuleManager().getModule(InterpretationModule.class).delete();
		for (var table : List.of(ScatterObject2D.class, Scatter2D.class, ScatterData2D.class, Observation.class))
			assertEquals(0, f.count(table), table.getSimpleName());
	}

	@Test
	void writesReportsOneAndTwenty() throws Exception {
		var f = new PrombeFixture(survey);
		storeSchool(f);
		// Both reports ticked in the report panel that the Export menu shows
		TestSurvey.writeReports(f.lsss, "PROMBE reports", PrombePluginTest::tick);
		Path reports = survey.resolve("REPORTS");
		Path text = reports.resolve("prombe/Prombe01__L0.0_0.0.txt");
		assertTrue(Files.readString(text).startsWith("% LSSS"));
		try (var files = Files.list(reports.resolve("prombe"))) {
			Path xml = files.filter(p -> p.toString().endsWith(".xml")).findFirst().orElseThrow();
			Element root = XmlUtils.readDocument(xml).getRootElement();
			assertEquals("ME70_Phantom__echosounder_dataset", root.getName());
			List<Element> distances = root.element("distance_list").elements("distance");
			// There is one distance element per stored interval.
			assertEquals(7, distances.size());
			// The sa of category 1 in the four intervals that the school spans
			assertEquals(List.of("1", "1", "1", "1"), distances.stream().map(d -> d.element("frequency").element("ch_type").element("sa_by_acocat"))
					.filter(java.util.Objects::nonNull).map(e -> e.attributeValue("acocat")).toList());
		}
		f.plugin.createDatabaseReportManager(new ReportEngine(f.lsss, 0, 0)).deleteReports(reports);
		assertFalse(Files.exists(text));
	}

	@Test
	void writesReportTwentyOfPingsStoredWithoutScatter() throws Exception {
		var f = new PrombeFixture(survey);
		// The shown pings stored with no school: the intervals without scatter data
		f.lsss.getConfigurationManager().getGridConf().horizontalGridUnit.setValue(PingMapping.NUMBER);
		f.engine.getSettingsDataSource().averagingInterval.setValue(50d);
		assertTrue(f.lsss.getModuleManager().getModule(InterpretationModule.class).store());
		f.lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();
		// Every interval is stored even when it has no scatter cells.
		assertEquals(7, f.count(Scatter2D.class));
		assertEquals(0, f.count(ScatterData2D.class));
		TestSurvey.writeReports(f.lsss, "PROMBE reports", PrombePluginTest::tick);
		try (var files = Files.list(survey.resolve("REPORTS/prombe"))) {
			Path xml = files.filter(p -> p.toString().endsWith(".xml")).findFirst().orElseThrow();
			assertEquals(7, XmlUtils.readDocument(xml).getRootElement().element("distance_list").elements("distance").size());
		}
	}

	/**
	 * doClick toggles each box, so a box that was already ticked would end up unticked.
	 */
	private static void tick(java.awt.Container c) {
		for (var child : c.getComponents()) {
			if (child instanceof JCheckBox box)
				box.doClick();
			else if (child instanceof java.awt.Container container)
				tick(container);
		}
	}

	@Test
	void exportsTheSchoolsAsJson() throws Exception {
		var f = new PrombeFixture(survey);
		School school = f.growSchool();
		Files.createDirectories(survey.resolve("EXPORT"));
		// Every exporter writes into EXPORT; only the PROMBE school export is read.
		f.lsss.getExporters().forEach(e -> e.export(survey.resolve("EXPORT"), new ExportSettings(), new AsyncHandle(), ProgressHandler.ignore()));
		var json = JsonMapper.builder().build().readTree(survey.resolve("EXPORT/PrombeSchoolExport.json").toFile());
		assertEquals(1, json.get("schools").size());
		var allPings = json.get("schools").get(0).get("parameters").get("allPings");
		assertEquals(school.getSettings().parameterValues.volume, allPings.get("volume").asDouble(), 0.01);
		assertEquals(131, json.get("schools").get(0).get("parameters").get("perPing").size());
		assertEquals("m^3", json.get("info").get("units").get("volume").asString());
	}

	@Test
	void phantomEchogramShowsThePhantomFilesOfTheRawFiles() throws Exception {
		var korona = prombeKorona();
		// The raw fan file is written before the fixture, which then keeps it, so the phantom
		// files and the fan come from the same data.
		Path raw = survey.resolve("PrombeRaw/fan.synthetic");
		Files.createDirectories(raw.getParent());
		Files.writeString(raw, PrombeFixture.FAN);
		// The phantom files, made by the korona module runner with the installed module setup
		var settings = new ConfigFileSettings(korona.getConfigFileServices());
		new ModuleRunner(ModuleInfoCollector.of(korona.getModulePlugins()), settings, korona.getDataFormatManager())
				.run(settings.getFile(ModuleConfiguration.MODULE_NAME), List.of(raw), survey.resolve("PrombePhantom"));
		var f = new PrombeFixture(survey, korona);
		f.engine.getTransducerSettings().selectNTDateRange(new DefaultRange<>(0L, Long.MAX_VALUE / 2));
		f.lsss.getConfigurationManager().getSurveyConfiguration().apply();
		var phantom = f.engine.getTransducerSettings().getPhantomAdministrator().getDataFileSet();
		assertEquals(400, phantom.getTotalRange().getPingCount());
		// Five channels come from the module setup: three phantom beams, their average and their
		// maximum.
		assertEquals(5, phantom.getTransducerCount());
		var module = f.lsss.getModuleManager().getModule(no.torteno.prombe.lsss.phantom.PhantomModule.class);
		f.lsss.getModuleManager().setEnabled(module, true);
		assertEquals(5, module.getPhantomEchogramSettings().getChannelCount());
		assertEquals("Phantom channel 1 of 5", module.getPhantomEchogramSettings().getChannelDescription());
	}

	@Test
	void overlaysDrawTheSchoolsOnTheEchogram() throws Exception {
		var f = new PrombeFixture(survey);
		f.growSchool();
		var echogram = f.lsss.getModuleManager().getModule(EchogramModule.class);
		JComponent canvas = echogram.getViewHolder().getComponent();
		// The canvas is sized on the event thread before it is painted into the image.
		SwingUtilities.invokeAndWait(() -> canvas.setSize(800, 400));
		var overlay = f.lsss.getModuleManager().getOverlays(echogram).stream().filter(SchoolOverlay.class::isInstance).findFirst().orElseThrow();
		// Overlay data come in apart from the test thread; painting before they exist would draw
		// no school.
		PrombeFixture.waitFor(() -> overlay.getDisplayData() != null);
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> canvas.paint(image.createGraphics()));
		boolean drawn = false;
		for (int x = 0; x < 800 && !drawn; x++)
			for (int y = 0; y < 400 && !drawn; y++)
				drawn = image.getRGB(x, y) == (PrombeColors.color.getRGB() | 0xFF000000);
		assertTrue(drawn, "the school outline and the PROMBE markers in the PROMBE colour");
	}

	@Test
	void numericalViewDescribesTheSelectedBeam() throws Exception {
		var f = new PrombeFixture(survey);
		f.engine.getIndexTracker().setCurrentPingIndex(f.ping(150));
		// setBeamCount(16) selects channel 16, which the JSON checks confirm.
		f.engine.getPingRegistry().setBeamCount(16);
		String json = f.lsss.getModuleManager().getModule(PingInfoModule.class).getPojoData().toJson();
		assertTrue(json.contains("\"channel\" : 16"), json);
		assertTrue(json.contains("channelAngle"), json);
		assertTrue(json.contains("\"sampleCount\""), json);
	}

	@Test
	void colourBarKeepsItsAlphaFunctionAndShowsTheHistogramOfThePing() throws Exception {
		var f = new PrombeFixture(survey);
		var module = f.lsss.getModuleManager().getModule(AlphaFunctionModule.class);
		Element saved = module.toXml();
		// Only the first child is changed, and fromXml must read it back for getAlpha to give 0.5.
		saved.elements().getFirst().addAttribute("alpha", "0.5");
		module.fromXml(saved);
		assertEquals(0.5f, f.engine.getTransferFunction().getAlphaFunction().getAlpha(-100f));
		f.engine.getIndexTracker().setCurrentPingIndex(f.ping(150));
		int samples = Arrays.stream(f.engine.getIndexTracker().getHistogram()).sum();
		// The histogram counts every sample of the current ping: 32 beams × 500 samples = 16000.
		assertEquals(32 * 500, samples);
		// The bar has a window of its own until the 3D view, which shows it, is turned on
		f.lsss.getModuleManager().setEnabled(module, true);
		SwingUtilities.invokeAndWait(() -> f.lsss.show(new LoggingManager(new ApplicationInfo("LSSS", "LSSS", "PROMBE", "1.0",
				new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), List.of(), "korona", "lsss"))));
		assertTrue(SwingUtilities.getWindowAncestor(module.getComponent()).isVisible());
		var view = f.lsss.getModuleManager().getModule(LayerContext.class);
		f.lsss.getModuleManager().setEnabled(view, true);
		// The empty invokeAndWait waits out the event-thread work that moves the bar.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(SwingUtilities.isDescendingFrom(module.getComponent(), view.getComponent()));
		assertTrue(Arrays.stream(Window.getWindows())
				.noneMatch(w -> w.isVisible() && w instanceof JFrame j && j.getTitle().equals(module.getDisplayName())));
		// With the 3D view closed, the bar is back in its own window
		f.lsss.getModuleManager().setEnabled(view, false);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(SwingUtilities.getWindowAncestor(module.getComponent()) instanceof JFrame j && j.isVisible()
				&& j.getTitle().equals(module.getDisplayName()));
		// The frame is hidden so it does not stay open after the test.
		SwingUtilities.invokeAndWait(() -> f.lsss.getFrame().setVisible(false));
	}
}
