package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.profos.lsss.omni.tooltip.OmniViewModule;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.school.ui.ToolMode;

/** The brush of the omni view in a window (run under a display, e.g. xvfb-run): a drag paints or erases, and does not pan. */
class OmniViewEditingTest {

	@Test
	void aBrushStrokeFromASchoolPaintsAlongTheDragAndOneFromOutsideErases(@TempDir Path dir) throws Exception {
		// The view needs a real frame; under a headless JVM the test is skipped rather than
		// failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		var survey = ProfosPluginTest.opened(dir);
		var modules = survey.lsss.getModuleManager();
		var omni = modules.getModule(OmniViewModule.class);
		modules.setEnabled(omni, true);
		ProfosPluginTest.settle();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(omni.getComponent());
			frame.setSize(600, 600);
			frame.setVisible(true);
		});
		try {
			var schools = ProfosPluginTest.grow(survey);
			var ping = ProfosPluginTest.show(survey, 6);
			omni.workingModeParameter.setValue(ToolMode.EDIT);
			// The change of working mode has to reach the view before any drag, or the drag is
			// taken as a pan.
			Thread.sleep(300);
			ProfosPluginTest.settle();
			var grid = new PolarGrid(ping);

			// The pixel of the start cell is kept, so a later lookup can show whether the drag
			// moved the view.
			var start = pixel(omni, grid, new Cell(12, 360));
			drag(omni, start, pixel(omni, grid, new Cell(20, 360)));
			var painted = schools.get(0).getMask().getMask(ping.getId());
			// The brush has a width: a cell 20 off the drag line in its second coordinate is
			// painted too, as well as the start cell.
			assertTrue(painted.contains(17, 340) && painted.contains(12, 360));
			// A panned view would map the same cell to another pixel.
			assertEquals(start, pixel(omni, grid, new Cell(12, 360)), "the view was panned");

			// This stroke starts at cell 38, outside the first school, so it erases from the
			// second school instead of painting.
			drag(omni, pixel(omni, grid, new Cell(38, 360)), pixel(omni, grid, new Cell(43, 360)));
			var erased = schools.get(1).getMask().getMask(ping.getId());
			// Only cells under the stroke are removed. Cells 20 to the side and cells past the end
			// of the drag stay in the mask.
			assertFalse(erased.contains(41, 360));
			assertTrue(erased.contains(41, 380) && erased.contains(45, 360));
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	private static Point pixel(OmniViewModule omni, PolarGrid grid, Cell cell) {
		var p = omni.getScene().worldToPixel(grid.cellCenter(cell));
		// Pixel coordinates are truncated, not rounded, so the same cell always gives the same
		// point.
		return new Point((int) p.getX(), (int) p.getY());
	}

	private static void drag(OmniViewModule omni, Point from, Point to) throws Exception {
		var c = omni.getScene().getComponent();
		// All four events are sent in one invokeAndWait, so the stroke is complete when drag
		// returns.
		SwingUtilities.invokeAndWait(() -> {
			// The pointer moves to the start first, the way a real mouse arrives before it
			// presses.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, from.x, from.y, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, from.x, from.y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, to.x, to.y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1));
		});
	}
}
