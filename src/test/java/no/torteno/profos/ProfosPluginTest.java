package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.profos.lsss.omni.mode.SchoolModule;
import no.torteno.profos.lsss.omni.tooltip.OmniViewModule;
import no.torteno.profos.lsss.interpretation.InterpretationModule;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.school.id.MatchingIdNode;
import no.torteno.school.pings.PingCountProcessor;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.lsss.TestSurvey;
import no.torteno.lsss.database.DatabaseManager;
import no.torteno.lsss.framework.config.ConfigurationManager;
import no.torteno.profos.data.Ping;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.school.meansv.MeanSvStep;
import no.torteno.school.ui.SchoolPopupMenu;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.viewer.selection.grow.GrowTool;

/** PROFOS in LSSS: the plugin as the LSSS start creates it once licensed, on a survey of PROFOS data. */
class ProfosPluginTest {

	@Test
	void dataConfigurationIndexesAndLoadsTheProfosFolder(@TempDir Path dir) throws Exception {
		// The first open lists the PROFOS folder so the data configuration can offer its missing
		// index; the second open after indexing is what loads the pings.
		var survey = new ProfosSurvey(dir);
		survey.open();
		survey.createIndexFiles();
		assertTrue(Files.exists(dir.resolve("survey/Profos/D1.idx")));
		// Only after this second open do the twelve pings come through the new D1.idx.
		survey.open();
		assertEquals(ProfosSurvey.PINGS, survey.profos.getSettings().getMapData().getPings().size());
	}

	@Test
	void omniDisplayShowsThePingAndMakesASchoolDiskAtAPoint(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var modules = survey.lsss.getModuleManager();
		var omni = modules.getModule(OmniViewModule.class);
		assertEquals("ProfosOmniDisplayModule", omni.getPersistentName());
		assertSame(survey.profos.getVerticalProcessor(), modules.getModule(SchoolModule.class).getModel());
		modules.setEnabled(omni, true);
		Ping ping = show(survey, 5);
		assertEquals(ping.getId(), omni.getScene().getCurrentFrame().getId());

		// "Create school disk" of the view's popup menu, at the centre of the first patch
		survey.profos.getOmniGrowParameters().diskRadius.setFloatValue(3);
		// Beam 12, sample 360 lies in the first patch (beams 10-15, samples 330-389), about 360 ×
		// 0.15 = 54 m out.
		var centre = new PolarGrid(ping).cellCenter(new Cell(12, 360));
		new GrowTool(survey.profos.getOmniGrowParameters(), survey.profos.getSettings(), omni.getScene(), omni.getModel())
				.growRegion(ping, centre);
		School disk = omni.getModel().getSchools().iterator().next();
		// Unlike a grow, a disk covers only the ping it was made on.
		assertEquals(Set.of(ping.getId()), disk.getMask().getMasks().keySet());
		assertTrue(disk.getMask().getMask(ping.getId()).contains(12, 360));
		assertFalse(disk.getMask().getMask(ping.getId()).contains(42, 360));
	}

	@Test
	void growingFromAPingFindsBothPatchesOnAllTheirPings(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var schools = grow(survey);
		assertEquals(2, schools.size());
		var pings = survey.profos.getSettings().getMapData().getPings();
		for (School school : schools) {
			// Both patches are on pings 2 to 9, and subList's end is exclusive, so this is eight
			// pings.
			assertEquals(pings.subList(2, 10), List.copyOf(school.getMask().getMasks().keySet()));
		}
		var ping5 = pings.get(5);
		assertTrue(schools.get(0).getMask().getMask(ping5).contains(12, 360));
		assertTrue(schools.get(1).getMask().getMask(ping5).contains(42, 360));
		// Sample 200 is background (level 1), well short of sample 330 where the patches start.
		assertFalse(schools.get(0).getMask().getMask(ping5).contains(12, 200));
	}

	@Test
	void mergeDeleteUndoAndRedoThroughThePopupMenu(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var schools = grow(survey);
		SchoolManager manager = survey.profos.getOmniProcessor();
		var ping5 = survey.profos.getSettings().getMapData().getPings().get(5);

		manager.getSelection().setSchools(schools);
		click(survey, "Merge selected schools");
		assertEquals(1, manager.getSchools().size());
		School merged = manager.getSchools().iterator().next();
		// The merge keeps the number of the lower-numbered school, since grow returns the schools
		// sorted by number.
		assertEquals(schools.get(0).getNumber(), merged.getNumber());
		assertTrue(merged.getMask().getMask(ping5).contains(42, 360));

		click(survey, "Undo");
		assertEquals(2, manager.getSchools().size());
		// The undo has to give back the first school's own mask, without the second patch.
		assertFalse(manager.findSchool(schools.get(0).getNumber()).getMask().getMask(ping5).contains(42, 360));
		click(survey, "Redo");
		assertEquals(1, manager.getSchools().size());

		// Selects the merged school on ping 5 alone.
		manager.getSelection().setSegments(Map.of(merged, Set.of(ping5)));
		click(survey, "Delete school on selected pings");
		// Eight pings (2 to 9) less ping 5 leaves 7.
		assertEquals(7, manager.getSchools().iterator().next().getMask().getMasks().size());
		click(survey, "Undo");
		assertEquals(8, manager.getSchools().iterator().next().getMask().getMasks().size());
	}

	@Test
	void schoolParametersAreComputedForEachGrownSchool(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var schools = grow(survey);
		// The parameters are computed in the background; the assertions below need them finished.
		assertTrue(SchoolActions.waitForComputations(null, survey.profos));
		for (School school : schools) {
			assertEquals(8, school.getAspect(PingCountProcessor.class).getPingCount());
			assertFalse(school.getAspect(BoxOutput.class).getBox().isEmpty());
			assertEquals(-1, school.getAspect(MatchingIdNode.class).getMatchingId());
			assertEquals(8, school.getAspects().getPerPingAspects().size());
			float meanSv = school.getAspect(MeanSvStep.class).getMeanSv();
			// The patches are 1000 against a background of 1, so 10·log10(1000) = 30 dB; the
			// bounds allow 5 dB either side.
			assertTrue(meanSv > 25 && meanSv < 35, "mean Sv " + meanSv);
		}
	}

	@Test
	void workFilesAreStoredAndLoadedBack(@TempDir Path dir) throws Exception {
		var survey = opened(dir);
		var schools = grow(survey);
		SchoolActions.waitForComputations(null, survey.profos);
		// Snapshot taken before saving, to compare with the school read back from the work files.
		var before = schools.get(1).toElement().asXML();
		survey.lsss.getSurveyManager().save();
		Path work = survey.plugin.getWorkFileManager().getWorkDir();
		assertTrue(Files.exists(work.resolve("schools.xml")));
		assertTrue(Files.exists(work.resolve("school-" + schools.get(1).getNumber() + ".work")));
		// A save just made must leave no file marked as modified.
		assertEquals(List.of(), survey.plugin.getWorkFileManager().getModifiedFiles(null, new AsyncHandle()));

		// Clears the schools in memory, so whatever is found afterwards came from the work files.
		survey.profos.getOmniProcessor().reset();
		survey.open();
		var loaded = survey.profos.getOmniProcessor().findSchool(schools.get(1).getNumber());
		assertEquals(before, loaded.toElement().asXML());
		assertEquals(2, survey.profos.getOmniProcessor().getSchools().size());
	}

	@Test
	void interpretationGivesTheSelectedSchoolACategory(@TempDir Path dir) throws Exception {
		// A fresh in-memory H2 database for each run; DB_CLOSE_DELAY=-1 keeps it alive while no
		// connection is open.
		System.setProperty(DatabaseManager.URL_PROPERTY, "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
		var survey = new ProfosSurvey(dir);
		TestSurvey.addSurveyRows(survey.lsss);
		// Written before the survey is opened, so the opened survey's configuration has the added
		// rows.
		ConfigurationManager.save(survey.lsss.getConfigurationManager().getSurveyConfiguration(), dir.resolve("survey/survey.xml"));
		open(survey);
		survey.lsss.getConfigurationManager().getSurveyConfiguration().apply();
		var school = grow(survey).getFirst();

		var module = survey.lsss.getModuleManager().getModule(InterpretationModule.class);
		survey.lsss.getModuleManager().setEnabled(module, true);
		var panel = module.getComponent();
		survey.profos.getOmniProcessor().getSelection().setSchools(List.of(school));
		// Lets the selection reach the panel before its button is pressed.
		settle();
		ProfosSurvey.button(panel, "HER").doClick();
		settle();
		JTable table = find(panel, JTable.class);
		assertEquals(1, table.getRowCount());
		// Entering 100 in column 1 of the only row must give assignment 1 on key 1.
		table.getModel().setValueAt(100f, 0, 1);
		assertEquals(Map.of(1, 1f), school.getInterpretation().getChannelInterpretation(1).getAssignments());
	}

	// --- helpers ---

	/** The survey with its PROFOS folder indexed and open. */
	static ProfosSurvey opened(Path dir) throws Exception {
		return open(new ProfosSurvey(dir));
	}

	/** Indexes and opens the survey's PROFOS folder, with the omni view's panel made. */
	static ProfosSurvey open(ProfosSurvey survey) throws Exception {
		// Open, index, open again: the same order as in
		// dataConfigurationIndexesAndLoadsTheProfosFolder, for the same reason.
		survey.open();
		survey.createIndexFiles();
		survey.open();
		var omni = survey.lsss.getModuleManager().getModule(OmniViewModule.class);
		try {
			omni.getScene().getComponent();
		} catch (RuntimeException ex) {
			// without a display (headless runs) JOGL fails its first set-up; the panel can be made after that
			omni.getScene().getComponent();
		}
		return survey;
	}

	/** Shows ping {@code index} as the user does with the playback slider, and waits until the views have it. */
	static Ping show(ProfosSurvey survey, int index) throws Exception {
		var settings = survey.profos.getSettings();
		var id = settings.getMapData().getPings().get(index);
		settings.selectSample(id);
		// Gives up after at most 200 rounds of about 20 ms. It then returns whatever ping is
		// selected, possibly null or another ping, and the caller's assertions fail.
		for (int i = 0; i < 200 && (settings.getSelectedPing() == null || !settings.getSelectedPing().getId().equals(id)); i++) {
			settle();
			Thread.sleep(20);
		}
		return settings.getSelectedPing();
	}

	/** "Automatically grow all schools" on ping 2 of the omni view; the schools by number. */
	static List<School> grow(ProfosSurvey survey) throws Exception {
		var omni = survey.lsss.getModuleManager().getModule(OmniViewModule.class);
		var settings = survey.profos.getSettings();
		new GrowTool(survey.profos.getOmniGrowParameters(), settings, omni.getScene(), omni.getModel())
				.growFrom(settings.getMapData().getPings().get(2));
		settle();
		// Sorted by number so callers can rely on the order of the list.
		return omni.getModel().getSchools().stream().sorted(Comparator.comparingInt(School::getNumber)).toList();
	}

	/** Clicks an item of the omni view's popup menu. */
	static void click(ProfosSurvey survey, String text) throws Exception {
		var omni = survey.lsss.getModuleManager().getModule(OmniViewModule.class);
		var menu = new SchoolPopupMenu(survey.profos, omni.getScene(), new Point(0, 0)).getPopupMenu();
		for (var c : menu.getComponents()) {
			if (c instanceof JMenuItem item && text.equals(item.getText())) {
				// doClick on a disabled item fires nothing, so without this check a disabled
				// action would pass silently.
				assertTrue(item.isEnabled(), text);
				item.doClick();
				settle();
				return;
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	/**
	 * Depth-first search in component order that returns the first match; IllegalArgumentException
	 * means "not found" and lets the search go on to the next sibling.
	 */
	static <T> T find(java.awt.Container parent, Class<T> type) {
		for (var c : parent.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof java.awt.Container k) {
				try {
					return find(k, type);
				} catch (IllegalArgumentException ex) {
					// not in this one
				}
			}
		}
		throw new IllegalArgumentException(type.getName());
	}

	/**
	 * The first invokeAndWait drains the events queued so far; the second drains the events those
	 * posted. Must not be called on the event dispatch thread, where invokeAndWait throws.
	 */
	static void settle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
