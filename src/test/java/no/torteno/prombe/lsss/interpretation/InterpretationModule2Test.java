package no.torteno.prombe.lsss.interpretation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import no.torteno.prombe.lsss.PrombeFixture;
import no.torteno.prombe.lsss.gui.SchoolGrowingDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The interpretation tables, merging and deleting schools. */
class InterpretationModule2Test {

	@TempDir
	Path survey;

	@Test
	void tableListsTheSchoolsAsTheyAreMergedAndDeleted() throws Exception {
		var f = new PrombeFixture(survey);
		var school = f.growSchool();
		SchoolGrowingDialog.showGrowingSchools(new JPanel(), f.engine);
		var module = f.lsss.getModuleManager().getModule(InterpretationModule2.class);
		f.lsss.getModuleManager().setEnabled(module, true);
		FeatureTableModel table = table(module.getViewHolder().getComponent(), FeatureTableModel.class);
		assertEquals(2, table.getRowCount());
		// The summary of a selected school: its mean sV of 1.376e-5 with its significant digits
		f.engine.getSelectionHandler().replaceSelection(List.of(school));
		var summary = table(module.getViewHolder().getComponent(), SummaryTableModel.class);
		// The tables follow the selection on the event thread
		PrombeFixture.waitFor(() -> "0.0000138".equals(summary.getValueAt(5, 1)));
		assertEquals("0.0000138", summary.getValueAt(5, 1));
		var schools = f.engine.getTransducerRegistry();
		// Merging every school into one leaves a single row, and removing them all leaves none.
		// Each check waits first so that the table can catch up.
		schools.mergeSchools(schools.getSchools());
		PrombeFixture.waitFor(() -> table.getRowCount() == 1);
		assertEquals(1, table.getRowCount());
		schools.removeSchools(schools.getSchools());
		PrombeFixture.waitFor(() -> table.getRowCount() == 0);
		assertEquals(0, table.getRowCount());
	}

	/**
	 * Depth first, the first JTable whose model is of the given type, or null if no table in the
	 * tree has one. A subtree holding a match is searched twice: once to find it and once to
	 * return it.
	 */
	private static <T extends TableModel> T table(Container c, Class<T> type) {
		for (var child : c.getComponents()) {
			if (child instanceof JTable t && type.isInstance(t.getModel()))
				return type.cast(t.getModel());
			if (child instanceof Container container && table(container, type) != null)
				return table(container, type);
		}
		return null;
	}
}
