package no.torteno.promus.lsss.beammask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.lsss.TestSurvey;
import no.torteno.promus.lsss.PromusFixture;
import no.torteno.promus.lsss.PromusSurvey;
import no.torteno.promus.lsss.engine.volume.VolumeTextureManager;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.tools.jogl.node.JoglEmptyNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.misc.SelectionAction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3D ping display and its volume rendering, on the models behind the view. */
class PromusPingDisplayTest {

	@TempDir
	Path dir;

	@Test
	void playbackStepsWithinThePromusPingsOfItsRange() throws Exception {
		var survey = new PromusSurvey(dir);
		var module = survey.lsss.getModuleManager().getModule(PromusPingDisplayModule.class);
		survey.select(0);
		// The cursor starts at ping 0 after the selection, so five steps forward land on ping 5.
		module.cursor.step(5);
		assertEquals(5, module.cursor.getCurrentIndex().getPingNumber());
		// Stepping back past the first ping stops at ping 0 instead of going below it.
		module.cursor.step(-100);
		assertEquals(0, module.cursor.getCurrentIndex().getPingNumber());
		module.rangeMode.setValue(RangeMode.PROMUS_RANGE);
		// The PROMUS range spans every ping of the survey.
		assertEquals(PromusSurvey.PINGS, module.getPingRange().getPingCount());
		module.rangeMode.setValue(RangeMode.SCHOOL_RANGE);
		assertTrue(module.getPingRange().isEmpty(), "no school is selected");
	}

	@Test
	void theGrownSchoolRangeIsThePingsOfTheSelectedSchool() throws Exception {
		var f = new PromusFixture(dir);
		f.growSchool();
		var module = f.lsss.getModuleManager().getModule(PromusPingDisplayModule.class);
		module.rangeMode.setValue(RangeMode.SCHOOL_RANGE);
		// The school is in pings 10 to 19
		assertEquals(10, module.getPingRange().begin().getPingNumber());
		assertEquals(10, module.getPingRange().getPingCount());
	}

	/**
	 * Shows ping 8 with the selected school in the 3D view; returns where the view puts the corner of the boxes of its
	 * aspects, and the boxes it draws there.
	 */
	private static List<Object> showAspects(PromusSurvey survey) throws Exception {
		var module = survey.lsss.getModuleManager().getModule(PromusPingDisplayModule.class);
		survey.select(8);
		List<Object> shown = new ArrayList<>();
		// The view is built and drawn on the event dispatch thread; invokeAndWait keeps the
		// results in shown before the method returns.
		SwingUtilities.invokeAndWait(() -> {
			// The component is asked for first, so that the view holder has a view to pass to
			// ifView.
			module.getViewHolder().getComponent();
			module.getViewHolder().ifView(view -> {
				var viewer = (BeamMaskViewer) view;
				viewer.showPing();
				// The first transform node under a group node of the model maps box space to model
				// space, so the point (1, 1, 1) gives the corner of the boxes.
				var toModel = viewer.volume.getModelNode().getChildren().stream()
						.filter(JoglGroupNode.class::isInstance).flatMap(n -> ((JoglGroupNode) n).getChildren().stream())
						.filter(JoglTransformNode.class::isInstance).map(JoglTransformNode.class::cast).findFirst().orElseThrow();
				shown.add(toModel.getTRS().transformPoint(new Vec3(1, 1, 1)));
				// Empty nodes are skipped, and boxes are recorded by class name, so two views
				// compare equal when they draw the same kinds of box.
				toModel.getChildren().stream().flatMap(n -> ((JoglGroupNode) n).getChildren().stream())
						.filter(box -> !(box instanceof JoglEmptyNode)).map(box -> box.getClass().getSimpleName())
						.forEach(shown::add);
			});
		});
		// The first entry is the corner point and the rest are box class names; the test below
		// expects three entries, a corner and two boxes.
		return shown;
	}

	@Test
	void aSchoolLoadedFromTheWorkFilesShowsAsTheGrownOneAndKeyGGrowsItAgain() throws Exception {
		var survey = new PromusSurvey(dir);
		var ping = survey.select(5);
		School grown = survey.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class).growSchoolAt(ping,
				PromusSurvey.schoolCentre(ping));
		PromusSurvey.waitFor(grown::isValid);
		List<Object> grownAspects = showAspects(survey);
		// The save writes the work files that the second survey in the same directory reads back.
		survey.lsss.getSurveyManager().save();

		var reopened = new PromusSurvey(dir);
		var store = reopened.engine.getSchoolStore();
		// The reopened store holds only the school that was saved.
		School loaded = store.getSchools().iterator().next();
		store.select(SelectionAction.REPLACE, List.of(loaded));
		// Before key G only the corner is compared; the boxes are compared once the school is
		// grown again.
		assertEquals(grownAspects.getFirst(), showAspects(reopened).getFirst());
		// Key G of the analysis view grows every school not grown yet, the loaded one among them: it is not refused by
		// its own mask, it has the masks and volume it had, and its boxes are drawn as they were
		store.select(SelectionAction.REPLACE, List.of());
		var view = reopened.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class).getViewHolder();
		SwingUtilities.invokeAndWait(() -> {
			// The key goes to the component that has the focus, as the Grow button after a click on it
			var grow = TestSurvey.button(view.getComponent(), "Grow");
			// The listeners are called directly on the event dispatch thread, as the focused
			// button would call them.
			for (var listener : grow.getKeyListeners())
				listener.keyPressed(new KeyEvent(grow, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_G, 'g'));
		});
		// Growth runs in the background; an empty set of handles means every grow has ended.
		PromusSurvey.waitFor(() -> store.getGrowthManager().getHandles().isEmpty());
		// Growing the loaded school again leaves that same school in the store, not a second one.
		assertEquals(Set.of(loaded), store.getSchools());
		assertEquals(grown.getPingSet().getMasks().size(), loaded.getPingSet().getMasks().size());
		assertEquals(grown.getRawValue(), loaded.getRawValue());
		store.select(SelectionAction.REPLACE, List.of(loaded));
		assertEquals(3, grownAspects.size(), grownAspects.toString());
		assertEquals(grownAspects, showAspects(reopened));
	}

	@Test
	void theVolumeTexturesHoldTheSamplesOfTheCurrentPingInTheColoursOfTheTransferFunction() throws Exception {
		var survey = new PromusSurvey(dir);
		VolumeTextureManager textures = survey.engine.getAnalysisController();
		var ping = survey.select(3);
		// The textures fill in the background; a Z size above 1 shows that the current ping has
		// arrived.
		PromusSurvey.waitFor(() -> textures.getFloatTexture().getActualZDim() > 1);
		// One texture slice per beam with data, within a tolerance of one.
		assertEquals(ping.getNonNullPowerData().getCount(), textures.getFloatTexture().getActualZDim(), 1);

		TransferFunction transfer = survey.engine.getTransferFunction();
		var converter = (SingleValueColorConverter) transfer.getColorConverter();
		int[] colors = new int[256];
		PromusPingDisplayModule.fillColorMap(converter, transfer.getAlphaFunction(), colors);
		// The alpha of each colour is its top byte.
		assertEquals(0, colors[0] >>> 24, "the weakest Sv is transparent");
		var settings = converter.getContinuousVariable().getSettings();
		// Delta is the Sv width of one of the 256 entries, counted from the bottom of the maximum
		// range.
		float min = settings.getMaxRange().min(), delta = converter.getDeltaValue(colors.length);
		// The last entry that still lies below the top of the effective range.
		int top = (int) ((settings.getEffectiveRange().max() - min) / delta) - 1;
		assertEquals(Math.round(255 * transfer.getAlphaFunction().getAlpha(min + top * delta)), colors[top] >>> 24,
				"the strongest Sv shown is as opaque as the alpha function says");
		assertEquals(0, colors[255] >>> 24, "Sv above the shown range is hidden, as in PROMBE's 3D view");
	}
}
