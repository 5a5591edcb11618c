package no.torteno.promus.lsss.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import no.torteno.promus.lsss.PromusSurvey;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The school parameter view: the aspects of the school selected, by group. */
class SchoolTreeViewTest {

	@TempDir
	Path dir;

	@Test
	void theParametersOfTheSelectedSchoolAreShownByGroup() throws Exception {
		var survey = new PromusSurvey(dir);
		var module = survey.lsss.getModuleManager().getModule(ViewModule.class);
		var view = new SchoolTreeView[1];
		// The view is built on the event dispatch thread; the one-element array carries it out of
		// the lambda.
		SwingUtilities.invokeAndWait(() -> view[0] = new SchoolTreeView(module));
		JSplitPane split = (JSplitPane) view[0].getComponent();
		// The tree sits in a scroll pane, in the panel at the top of the split.
		JTree tree = (JTree) ((javax.swing.JScrollPane) ((javax.swing.JPanel) split.getTopComponent()).getComponent(0)).getViewport().getView();
		List<String> groups = new ArrayList<>();
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			groups.add(root.getChildAt(i).toString());
		// The groups come in this order, so the indexes below pick Grow parameters and Per ping.
		assertEquals(List.of("All pings", "Per ping", "Grow parameters"), groups);
		var detail = (javax.swing.JPanel) split.getBottomComponent();
		// Until a school is selected, the detail pane shows only a label.
		assertEquals("No school selected.", ((JLabel) detail.getComponent(0)).getText());

		var ping = survey.select(5);
		var school = survey.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class)
				.growSchoolAt(ping, PromusSurvey.schoolCentre(ping));
		PromusSurvey.waitFor(school::isValid);
		SwingUtilities.invokeAndWait(() -> {
			// Selects the third group, Grow parameters.
			tree.setSelectionPath(new TreePath(new Object[] {root, root.getChildAt(2)}));
			// The detail is refreshed in the same task as the selection, before it is checked.
			view[0].updateDetail();
		});
		assertFalse(detail.getComponent(0) instanceof JLabel, "the grow parameters of the school");
		TreeNode perPing = root.getChildAt(1);
		SwingUtilities.invokeAndWait(() -> {
			// Selects the first ping under Per ping.
			tree.setSelectionPath(new TreePath(new Object[] {root, perPing, perPing.getChildAt(0)}));
			view[0].updateDetail();
		});
		assertTrue(detail.getComponent(0) instanceof JSplitPane, "the morphology of the ping: its surface-area plot above its table");
	}
}
