package no.torteno.promus.lsss.beammask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.promus.lsss.PromusFixture;
import no.torteno.promus.lsss.PromusSurvey;
import no.torteno.promus.lsss.engine.volume.VolumeTextureManager;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.misc.SelectionAction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** U4 the 3D ping display and U21 its volume rendering, on the models behind the view. */
class PromusPingDisplayTest {

	@TempDir
	Path dir;

	@Test
	void u4PlaybackStepsWithinThePromusPingsOfItsRange() throws Exception {
		var survey = new PromusSurvey(dir);
		var module = survey.lsss.getModuleManager().getModule(PromusPingDisplayModule.class);
		survey.select(0);
		module.cursor.step(5);
		assertEquals(5, module.cursor.getCurrentIndex().getPingNumber());
		module.cursor.step(-100);
		assertEquals(0, module.cursor.getCurrentIndex().getPingNumber());
		module.rangeMode.setValue(RangeMode.PROMUS_RANGE);
		assertEquals(PromusSurvey.PINGS, module.getPingRange().getPingCount());
		module.rangeMode.setValue(RangeMode.SCHOOL_RANGE);
		assertTrue(module.getPingRange().isEmpty(), "no school is selected");
	}

	@Test
	void u4TheGrownSchoolRangeIsThePingsOfTheSelectedSchool() throws Exception {
		var f = new PromusFixture(dir);
		f.growSchool();
		var module = f.lsss.getModuleManager().getModule(PromusPingDisplayModule.class);
		module.rangeMode.setValue(RangeMode.SCHOOL_RANGE);
		// The school is in pings 10 to 19
		assertEquals(10, module.getPingRange().begin().getPingNumber());
		assertEquals(10, module.getPingRange().getPingCount());
	}

	/** Shows ping 8 with the selected school in the 3D view; returns where the view puts the corner of the boxes of its aspects. */
	private static Vec3 showAspects(PromusSurvey survey) throws Exception {
		var module = survey.lsss.getModuleManager().getModule(PromusPingDisplayModule.class);
		survey.select(8);
		Vec3[] shown = new Vec3[1];
		SwingUtilities.invokeAndWait(() -> {
			module.getViewHolder().getComponent();
			module.getViewHolder().ifView(view -> {
				var viewer = (BeamMaskViewer) view;
				viewer.showPing();
				shown[0] = viewer.volume.getModelNode().getChildren().stream()
						.filter(JoglGroupNode.class::isInstance).flatMap(n -> ((JoglGroupNode) n).getChildren().stream())
						.filter(JoglTransformNode.class::isInstance).map(n -> ((JoglTransformNode) n).getTRS().transformPoint(new Vec3(1, 1, 1)))
						.findFirst().orElseThrow();
			});
		});
		return shown[0];
	}

	@Test
	void u4ASchoolLoadedFromTheWorkFilesShowsAsTheGrownOne() throws Exception {
		var survey = new PromusSurvey(dir);
		var ping = survey.select(5);
		School grown = survey.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class).growSchoolAt(ping,
				PromusSurvey.schoolCentre(ping));
		PromusSurvey.waitFor(grown::isValid);
		Vec3 grownBoxes = showAspects(survey);
		survey.lsss.getSurveyManager().save();

		var reopened = new PromusSurvey(dir);
		School loaded = reopened.engine.getSchoolStore().getSchools().iterator().next();
		reopened.engine.getSchoolStore().select(SelectionAction.REPLACE, List.of(loaded));
		assertEquals(grownBoxes, showAspects(reopened));
	}

	@Test
	void u21TheVolumeTexturesHoldTheSamplesOfTheCurrentPingInTheColoursOfTheTransferFunction() throws Exception {
		var survey = new PromusSurvey(dir);
		VolumeTextureManager textures = survey.engine.getAnalysisController();
		var ping = survey.select(3);
		PromusSurvey.waitFor(() -> textures.getFloatTexture().getActualZDim() > 1);
		assertEquals(ping.getNonNullPowerData().getCount(), textures.getFloatTexture().getActualZDim(), 1);

		TransferFunction transfer = survey.engine.getTransferFunction();
		var converter = (SingleValueColorConverter) transfer.getColorConverter();
		int[] colors = new int[256];
		PromusPingDisplayModule.fillColorMap(converter, transfer.getAlphaFunction(), colors);
		assertEquals(0, colors[0] >>> 24, "the weakest Sv is transparent");
		var settings = converter.getContinuousVariable().getSettings();
		float min = settings.getMaxRange().min(), delta = converter.getDeltaValue(colors.length);
		int top = (int) ((settings.getEffectiveRange().max() - min) / delta) - 1;
		assertEquals(Math.round(255 * transfer.getAlphaFunction().getAlpha(min + top * delta)), colors[top] >>> 24,
				"the strongest Sv shown is as opaque as the alpha function says");
		assertEquals(0, colors[255] >>> 24, "Sv above the shown range is hidden, as in PROMBE's 3D view");
	}
}
