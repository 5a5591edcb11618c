package no.torteno.prombe.lsss.interpretation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JPanel;
import javax.swing.JTable;

import no.torteno.prombe.lsss.PrombeFixture;
import no.torteno.prombe.lsss.gui.SchoolGrowingDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** E7: the interpretation tables, merging and deleting schools. */
class InterpretationModule2Test {

	@TempDir
	Path survey;

	@Test
	void tableListsTheSchoolsAsTheyAreMergedAndDeleted() throws Exception {
		var f = new PrombeFixture(survey);
		f.growSchool();
		SchoolGrowingDialog.showGrowingSchools(new JPanel(), f.engine);
		var module = f.lsss.getModuleManager().getModule(InterpretationModule2.class);
		f.lsss.getModuleManager().setEnabled(module, true);
		FeatureTableModel table = schools(module.getViewHolder().getComponent());
		assertEquals(2, table.getRowCount());
		var schools = f.engine.getTransducerRegistry();
		schools.mergeSchools(schools.getSchools());
		PrombeFixture.waitFor(() -> table.getRowCount() == 1);
		assertEquals(1, table.getRowCount());
		schools.removeSchools(schools.getSchools());
		PrombeFixture.waitFor(() -> table.getRowCount() == 0);
		assertEquals(0, table.getRowCount());
	}

	private static FeatureTableModel schools(Container c) {
		for (var child : c.getComponents()) {
			if (child instanceof JTable t && t.getModel() instanceof FeatureTableModel model)
				return model;
			if (child instanceof Container container && schools(container) != null)
				return schools(container);
		}
		return null;
	}
}
