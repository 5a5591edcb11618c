package no.torteno.promus.lsss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.korona.Korona;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.data.datagrams.Cds0Datagram;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.lsss.TestSurvey;
import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.framework.export.ExportSettings;
import no.torteno.lsss.modules.interpretation.InterpretationModule;
import no.torteno.promus.config.PromusModuleConfig;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.promus.lsss.engine.database.schoolstats.SchoolRangeProvider;
import no.torteno.promus.lsss.engine.database.tables.PromusDatabaseContent;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.morphology.SchoolCache;
import no.torteno.promus.lsss.position.DistanceParameters;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.database.queries.QueryBuilder;
import no.torteno.tools.misc.SelectionAction;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.xml.XmlUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine jobs of PROMUS in LSSS, through the plugin as LSSS joins it, on synthetic MS70
 * data with one fish school.
 */
class PromusPluginTest {

	@TempDir
	Path survey;

	/** A korona with PROMUS's datagrams, configuration files and modules, constructed here behind the licence check. */
	static Korona promusKorona() throws ReflectiveOperationException {
		Korona korona = new Korona();
		korona.getConfigFileServices().addAll(List.<ConfigFileService>of(new PromusModuleConfig(), new PromusTransducerFileConfig()));
		var modules = Class.forName("no.torteno.promus.modules.PromusModulePlugin").getDeclaredConstructor();
		modules.setAccessible(true);
		korona.getModulePlugins().add((ModulePlugin) modules.newInstance());
		var datagrams = Class.forName("no.torteno.promus.ping.PromusDatagramPlugin").getDeclaredConstructor(Name.class);
		datagrams.setAccessible(true);
		korona.getDatagramTypeManager().addPlugin((DatagramPlugin) datagrams.newInstance(new Name("Promus", "PROMUS")));
		return korona;
	}

	/** Grows the school, interprets it as category 1 and stores the shown pings in 10-ping intervals. */
	private static School storeSchool(PromusFixture f) throws Exception {
		School school = f.growSchool();
		school.getFirstChannel().setAssignment(1, 1f);
		storePings(f);
		return school;
	}

	/** Stores the shown pings in 10-ping intervals. */
	private static void storePings(PromusFixture f) {
		f.lsss.getConfigurationManager().getGridConf().horizontalGridUnit.setValue(PingMapping.NUMBER);
		f.engine.getStateManager().averagingInterval.setValue(10d);
		assertTrue(f.lsss.getModuleManager().getModule(InterpretationModule.class).store());
	}

	@Test
	void dataConfigurationOpensTheMs70FilesAndItsTimeOffsetMapsThePings() throws Exception {
		var f = new PromusFixture(survey);
		var files = f.engine.getEchogramState().getDataFileSet();
		assertEquals(30, files.getTotalRange().getPingCount());
		assertNotNull(files.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class));
		var lsssPing = f.lsss.getInterpretationSettings().getDataFileSet().getPingIndex(12);
		assertEquals(12, f.engine.getEchogramState().getPingMapping().lsssToClosestOther(lsssPing).getPingNumber());
		// Echosounder time minus MS70 time: the MS70 ping of an echosounder ping is two seconds earlier
		f.engine.getWorkCache().ms70TimeOffset.setFloatValue(2f);
		assertEquals(10, f.engine.getEchogramState().getPingMapping().lsssToClosestOther(lsssPing).getPingNumber());
	}

	@Test
	void gridAndMiscConfigurationSetTheStorageGridAndTheTransducerMount() throws Exception {
		var f = new PromusFixture(survey);
		f.lsss.getConfigurationManager().getGridConf().horizontalGridUnit.setValue(PingMapping.NUMBER);
		f.engine.getStateManager().averagingInterval.setValue(10d);
		var range = f.engine.getEchogramState().getDataFileSet().getTotalRange();
		assertEquals(3, new SchoolRangeProvider(f.lsss, range).getRanges().size());
		int[] changes = {0};
		f.engine.getGridSettings().getChangeManager().addListener(() -> changes[0]++);
		f.engine.getDataManager().alongShipOffset.setFloatValue(3f);
		assertEquals(1, changes[0]);
		assertEquals(3f, f.engine.getGridSettings().getGeometry().computeTransform(null).translation().x(), 1e-6);
	}

	@Test
	void preprocessingRunsThePromusModuleSetupIntoTheProcessedFolder() throws Exception {
		var f = new PromusFixture(survey, promusKorona());
		f.engine.getActions().startPreprocessingAction.execute(null);
		PromusFixture.waitFor(() -> f.engine.getWorkCache().getSelectedSegmentHandles(DataType.PROCESSED, true).size() == 1);
		Path out = f.engine.getWorkCache().getSelectedSegmentHandles(DataType.PROCESSED, true).getFirst().getMainFile();
		try (var reader = f.lsss.getKorona().getDataFormatManager().getSegmentHandle(out).createPingReader()) {
			var setup = reader.getPingConfiguration().getConfigurationItem(Cds0Datagram.class);
			assertTrue(setup.getDocument().getRootElement().asXML().contains("SchoolClusterModule"));
			int pings = 0;
			while (reader.readPing(new AsyncHandle()) != null)
				pings++;
			assertEquals(30, pings);
		}
	}

	@Test
	void growsTheSchoolFromItsSeedAndU9ComputesItsAspects() throws Exception {
		var f = new PromusFixture(survey);
		School school = f.growSchool();
		assertTrue(school.isValid(), school.getStatus().toText());
		// The sphere of 8 m radius at 60 m in pings 10 to 19, 22 m deep
		assertEquals(10, school.getPingRange().begin().getPingNumber());
		assertEquals(10, school.getPingRange().getPingCount());
		SchoolCache cache = school.getDataSet().getFirst(SchoolCache.class);
		assertEquals(4 / 3.0 * Math.PI * 8 * 8 * 8, cache.getGridVolume(), 600);
		assertEquals(-40, school.getLogSv(), 0.5);
		assertTrue(school.getDepthRange().contains(21.8f), school.getDepthRange().toString());
		assertTrue(school.getDepthRange().getSize() < 25, school.getDepthRange().toString());
		// The sphere reaches from 18.8 m to 34.8 m deep, the transducer is 5 m deep, and no bottom is detected
		DistanceParameters position = school.getItemsOfType(DistanceParameters.class).getFirst();
		assertEquals(18.8, position.getDistanceToSurface().z(), 0.6);
		assertEquals(34.8 - 5, -position.getDeepestPoint().z(), 0.8);
		assertEquals("N/A", position.getDistanceToBottomParameter().getDisplayValue());
	}

	@Test
	void workFilesKeepTheSchoolsTheirMasksAndInterpretation() throws Exception {
		var f = new PromusFixture(survey);
		School school = f.growSchool();
		school.getFirstChannel().setAssignment(1, 1f);
		f.lsss.getSurveyManager().save();
		assertTrue(Files.list(survey.resolve("WORK/promus")).anyMatch(p -> p.toString().endsWith(".promus.work")));

		var reopened = new PromusFixture(survey);
		School loaded = reopened.engine.getSchoolStore().getSchools().iterator().next();
		assertEquals(school.getSchoolId(), loaded.getSchoolId());
		assertEquals(school.getPingRange().toString(), loaded.getPingRange().toString());
		assertEquals(Map.of(1, 1f), loaded.getFirstChannel().getAssignments());
		assertTrue(loaded.isValid());
	}

	@Test
	void workFilesGiveADuplicateSchoolIdAnIdThatNoOtherSchoolHas() throws Exception {
		var f = new PromusFixture(survey);
		long id = f.growSchool().getSchoolId();
		f.lsss.getSurveyManager().save();
		// two more copies of the school in its work file: one with its id, one with the next, which the counter holds
		Path workFile = Files.list(survey.resolve("WORK/promus")).filter(p -> p.toString().endsWith(".promus.work")).findFirst().orElseThrow();
		var document = XmlUtils.readDocument(workFile);
		var schools = document.getRootElement().element("schools");
		var school = schools.elements().getFirst();
		schools.add(school.createCopy());
		schools.add(school.createCopy().addAttribute("SchoolIdNumber", Long.toString(id + 1)));
		Files.writeString(workFile, document.asXML());

		var reopened = new PromusFixture(survey);
		List<Long> ids = reopened.engine.getSchoolStore().getSchools().stream().map(School::getSchoolId).distinct().toList();
		assertEquals(3, ids.size(), ids.toString());
	}

	@Test
	void andU16ExportTheRangeAndTheSchools() throws Exception {
		var f = new PromusFixture(survey);
		f.growSchool();
		Path export = survey.resolve("EXPORT");
		f.lsss.getExporters().stream().filter(e -> e.getPlugin() == f.plugin)
				.forEach(e -> e.export(export, new ExportSettings(), new AsyncHandle(), ProgressHandler.ignore()));
		// The range export: a line per ping of the data; the school export: a line for the school and one per ping of it
		assertEquals(1 + 30, lines(export, "PromusData_").stream().filter(l -> !l.startsWith("#")).count());
		assertTrue(lines(export, "allPingParameters_").get(1).startsWith("1 "));
		List<String> perPing = lines(export, "perPingParameters_");
		assertEquals(1 + 10, perPing.size());
		assertTrue(perPing.get(10).matches("1 +10 .*"), perPing.get(10));
	}

	private static List<String> lines(Path folder, String prefix) throws java.io.IOException {
		try (var files = Files.list(folder)) {
			return Files.readAllLines(files.filter(p -> p.getFileName().toString().startsWith(prefix)).findFirst().orElseThrow());
		}
	}

	@Test
	void storesTheSchoolAndTheScatterOfTheShownPingsAndDeletesThem() throws Exception {
		var f = new PromusFixture(survey);
		storeSchool(f);
		// Three 10-ping intervals with their observations; the school and its morphology of each of its pings
		assertEquals(4, f.count(ScatterObject3D.class));
		assertEquals(3, f.count(Scatter3D.class));
		assertEquals(1, f.count(SchoolDetect3D.class));
		assertEquals(11, f.count(SchoolMorphology3D.class));
		List<ScatterData3D> cells = f.lsss.getDatabaseManager().getDatabaseConnection()
				.executeFetchQuery(QueryBuilder.fetch(ScatterData3D.class).build());
		ScatterData3D strongest = cells.stream().max((a, b) -> Float.compare(a.getSv(), b.getSv())).orElseThrow();
		// In the interval of pings 10 to 19, in category 1, 50-70 m out in fan 11 at 111 degrees from up, athwart
		assertEquals(1, strongest.getCompId().getAcousticCategory());
		assertTrue(strongest.getCompId().getPhiIndex() == 8 || strongest.getCompId().getPhiIndex() == 9);
		assertEquals(6, strongest.getCompId().getThetaIndex());
		assertTrue(strongest.getCompId().getRangeIndex() == 6 || strongest.getCompId().getRangeIndex() == 7);

		f.lsss.getModuleManager().getModule(InterpretationModule.class).delete();
		for (var table : List.of(ScatterObject3D.class, Scatter3D.class, ScatterData3D.class, SchoolMorphology3D.class, SchoolDetect3D.class))
			assertEquals(0, f.count(table), table.getSimpleName());
	}

	@Test
	void writesTheNumberedReports() throws Exception {
		var f = new PromusFixture(survey);
		storeSchool(f);
		// All reports, as the settings view that the Export menu shows has them ticked
		TestSurvey.writeReports(f.lsss, "PROMUS reports", _ -> { });
		Path reports = survey.resolve("REPORTS");
		for (int number : new int[] {1, 6}) {
			assertTrue(Files.readString(reports.resolve("promus/Promus" + number + "_L0.0_0.0.txt")).startsWith("% LSSS"));
		}
		for (int number : new int[] {2, 3, 4, 5, 10, 11, 21, 22, 23}) {
			assertTrue(Files.exists(reports.resolve("promus/Promus" + number + "_L0.0_0.0_HER.txt")), "report " + number);
		}
		// Report 02: a line per interval, the sV of the school's range channels in the second
		List<String> lines = Files.readAllLines(reports.resolve("promus/Promus2_L0.0_0.0_HER.txt")).stream()
				.filter(l -> !l.startsWith("%")).toList();
		assertEquals(3, lines.size());
		String[] school = lines.get(1).split(",");
		assertEquals("6", school[14]);
		assertEquals("7", school[15]);
		assertTrue(Double.parseDouble(school[16]) > 0, lines.get(1));
		// Report 10: the line of the survey sums the durations of the intervals from the first with the school's scatter
		String survey10 = Files.readAllLines(reports.resolve("promus/Promus10_L0.0_0.0_HER.txt")).stream()
				.filter(l -> l.startsWith("1,")).findFirst().orElseThrow();
		assertEquals("1900", survey10.split(",")[4]);
		// Report 01: the rows of the intervals, with the one category HER and the TOTAL last
		List<String[]> rows = Files.readAllLines(reports.resolve("promus/Promus1_L0.0_0.0.txt")).stream()
				.filter(l -> l.matches(" *\\d.*")).map(l -> l.trim().split(" +")).toList();
		assertEquals(3, rows.size());
		assertTrue(Double.parseDouble(rows.get(1)[15]) > 0, String.join(" ", rows.get(1)));
		rows.forEach(row -> assertEquals(row[15], row[16]));
		// Reports 10 (by phi sector), 11 (by theta sector) and 22 (by both): the stored cells behind each sV value
		long cells = f.lsss.getDatabaseManager().getDatabaseConnection().<ScatterData3D>executeFetchQuery(
				QueryBuilder.fetch(ScatterData3D.class).build()).stream().filter(c -> c.getCompId().getAcousticCategory() == 1).count();
		assertEquals(cells, countLines(reports.resolve("promus/Promus10_L0.0_0.0_HER.txt"), 10));
		assertEquals(cells, countLines(reports.resolve("promus/Promus11_L0.0_0.0_HER.txt"), 6));
		assertEquals(cells, countLines(reports.resolve("promus/Promus22_L0.0_0.0_HER.txt"), 9));
		f.plugin.createDatabaseReportManager(new ReportEngine(f.lsss, 0, 0)).deleteReports(reports);
		assertFalse(Files.exists(reports.resolve("promus/Promus1_L0.0_0.0.txt")));
	}

	@Test
	void writesTheReportsOfIntervalsStoredWithoutASchool() throws Exception {
		var f = new PromusFixture(survey);
		storePings(f);
		// The intervals with their observations and scatter, but no scatter cells
		assertEquals(3, f.count(Scatter3D.class));
		assertEquals(0, f.count(ScatterData3D.class));
		TestSurvey.writeReports(f.lsss, "PROMUS reports", _ -> { });
		// Report 01: a row per interval
		long rows = Files.readAllLines(survey.resolve("REPORTS/promus/Promus1_L0.0_0.0.txt")).stream()
				.filter(l -> l.matches(" *\\d.*")).count();
		assertEquals(3, rows);
	}

	/**
	 * The count lines ("3,") of a report: each line's first count, from the column, is the sum of the range channels'
	 * counts after it; returns the sum of the first counts.
	 */
	private static int countLines(Path report, int column) throws Exception {
		int counted = 0;
		for (String line : Files.readAllLines(report)) {
			if (line.startsWith("3,")) {
				int[] counts = Arrays.stream(line.split(",")).skip(column).mapToInt(Integer::parseInt).toArray();
				assertEquals(counts[0], Arrays.stream(counts).skip(1).sum(), report.getFileName() + ": " + line);
				counted += counts[0];
			}
		}
		return counted;
	}

	@Test
	void theDatabaseHoldsThePromusTablesWithTheirDefaultRows() throws Exception {
		var f = new PromusFixture(survey);
		assertEquals(1, f.count(ScatterType3D.class));
		assertEquals(4, f.count(SchoolCategorySystem3D.class));
		var content = (PromusDatabaseContent) f.plugin.getDatabaseContent();
		assertEquals(PromusDatabaseContent.TARGET_VERSION, content.getVersionOf(f.lsss.getDatabaseManager().getDatabaseConnection()));
	}

	@Test
	void deletesTheSelectedSchools() throws Exception {
		var f = new PromusFixture(survey);
		School school = f.growSchool();
		var action = f.engine.getActions().deleteSchoolsAction;
		assertTrue(action.isEnabled());
		// The action deletes in the background; it is disabled once the deleted schools leave the selection
		action.execute(null);
		PromusFixture.waitFor(() -> f.engine.getSchoolStore().getSchools().isEmpty() && !action.isEnabled());
		assertTrue(f.engine.getSchoolStore().getSchools().isEmpty());
		assertFalse(action.isEnabled());
		f.engine.getSchoolStore().select(SelectionAction.REPLACE, List.of(school));
		assertNotEquals(List.of(school), List.copyOf(f.engine.getSchoolStore().getSelectedSchools()));
	}

	@Test
	void theAnalysisViewKeepsAStoredSchool() throws Exception {
		var f = new PromusFixture(survey);
		School school = storeSchool(f);
		var store = f.engine.getSchoolStore();
		var view = f.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class).getViewHolder();
		SwingUtilities.invokeAndWait(view::getComponent);
		store.select(SelectionAction.REPLACE, List.of());
		store.select(SelectionAction.REPLACE, List.of(school));
		assertFalse(f.engine.getActions().deleteSchoolsAction.isEnabled());
		// The Delete key of the view deletes as its Delete button does, when that is enabled
		SwingUtilities.invokeAndWait(() -> {
			var panel = view.getComponent();
			for (var listener : panel.getKeyListeners())
				listener.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals(Set.of(school), store.getSchools());
	}
}
