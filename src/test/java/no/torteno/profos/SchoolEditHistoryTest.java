package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.mask.filter.MaskRegistry;
import no.torteno.profos.schools.model.EditHistory;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.sonar.data.mask.BeamMaskSet;

/** The undo history of PROFOS school edits: what one commit records, and what undo and redo give back. */
class SchoolEditHistoryTest {

	/**
	 * Static, so JUnit makes one directory for the whole class, and the one survey opened in
	 * open() is shared by every test.
	 */
	@TempDir
	static Path dir;
	static ProfosSurvey survey;
	SchoolManager manager;
	EditHistory history;

	@BeforeAll
	static void open() throws Exception {
		survey = ProfosPluginTest.opened(dir);
	}

	@BeforeEach
	void clear() {
		manager = survey.profos.getOmniProcessor();
		// Each test starts from no schools and an empty history.
		manager.reset();
		history = manager.getUndoHistory();
	}

	@Test
	void aCommitWithoutChangesRecordsNothing() {
		School school = create(3, 10);
		history.commit();
		// Recording a school that is then left unchanged must not make the commit an undoable
		// edit.
		history.recordBefore(school);
		history.commit();
		history.undo();
		// The single undo removed the creation, so the second commit recorded nothing.
		assertTrue(manager.getSchools().isEmpty());
		assertFalse(history.canUndo());
	}

	@Test
	void aSchoolCreatedAndRemovedBeforeTheCommitLeavesNoEdit() {
		School school = create(3, 10);
		manager.removeSchool(school);
		history.commit();
		assertFalse(history.canUndo());
	}

	@Test
	void undoOfADeleteBringsTheSchoolBackUnderItsNumberAndRedoDeletesItAgain() {
		School school = create(3, 10);
		history.commit();
		// Taken before the delete, so the restored mask can be compared with it.
		String mask = school.getMask().toElement().asXML();
		manager.removeSchool(school);
		history.commit();
		assertNull(manager.findSchool(school.getNumber()));
		history.undo();
		assertEquals(mask, manager.findSchool(school.getNumber()).getMask().toElement().asXML());
		history.redo();
		assertNull(manager.findSchool(school.getNumber()));
	}

	@Test
	void severalChangesInOneCommitAreUndoneTogether() {
		School a = create(3, 10);
		School b = create(4, 40);
		history.commit();
		manager.mergeSchools(List.of(a, b));
		history.commit();
		assertEquals(1, manager.getSchools().size());
		history.undo();
		assertEquals(2, manager.getSchools().size());
		// Each school was made on one ping, so the undo must split the merge back into one-ping
		// masks.
		assertEquals(1, manager.findSchool(a.getNumber()).getMask().getMasks().size());
		assertEquals(1, manager.findSchool(b.getNumber()).getMask().getMasks().size());
	}

	@Test
	void aNewEditAfterUndoDropsTheRedo() {
		create(3, 10);
		history.commit();
		create(4, 40);
		history.commit();
		history.undo();
		assertTrue(history.canRedo());
		create(5, 20);
		history.commit();
		assertFalse(history.canRedo());
	}

	@Test
	void onlyTheLastTenEditsCanBeUndone() {
		// Twelve single-school commits; only the last ten undo, which leaves the two oldest
		// schools.
		for (int i = 0; i < 12; i++) {
			create(i, 10);
			history.commit();
		}
		int undone = 0;
		while (history.canUndo()) {
			history.undo();
			undone++;
		}
		assertEquals(10, undone);
		assertEquals(2, manager.getSchools().size());
	}

	@Test
	void loadingTheWorkFilesClearsTheHistory() {
		create(3, 10);
		history.commit();
		manager.reset();
		assertFalse(history.canUndo());
	}

	/** A school of one sample at beam {@code beam}, sample 100 of ping {@code ping}. */
	private School create(int ping, int beam) {
		var id = survey.profos.getSettings().getMapData().getPings().get(ping);
		BeamMaskSet set = new BeamMaskSet(survey.profos.getSettings().getModel().getPing(id));
		// One sample: number 100 of the given beam.
		set.maskAt(beam).add(100);
		var mask = new MaskRegistry();
		mask.putMask(id, set);
		School school = manager.createSchool(mask);
		// its parameters are computed in the background and are part of its recorded state
		SchoolActions.waitForComputations(null, survey.profos);
		return school;
	}
}
