package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.profos.lsss.omni.tooltip.OmniViewModule;
import no.torteno.school.ui.HighlightLayer;
import no.torteno.tools.range.FloatRange;

/** The rules by which PROFOS grows schools, on the survey's two patches of pings 2 to 9. */
class SchoolGrowingRulesTest {

	@Test
	void aMissingPingIsBridgedOnlyUpToMaxMissingPings(@TempDir Path dir) throws Exception {
		var survey = withoutPatchesOnPing5(dir);
		var schools = ProfosPluginTest.grow(survey);
		assertEquals(2, schools.size());
		var pings = survey.profos.getSettings().getMapData().getPings();
		// The patches are missing on ping 5, yet the school still spans ping 2 to ping 9 with ping
		// 5 bridged.
		assertFalse(schools.get(0).getMask().getMasks().containsKey(pings.get(5)));
		assertEquals(pings.get(2), schools.get(0).getMask().getMasks().firstKey());
		assertEquals(pings.get(9), schools.get(0).getMask().getMasks().lastKey());

		// Without bridging, the pieces (3 and 4 pings) are shorter than the minimum ping count of 7
		var other = withoutPatchesOnPing5(dir.resolve("other"));
		// Set after opening and before growing, which is when the grow parameters take effect
		// here.
		other.profos.getOmniGrowParameters().maxMissingPings.setIntValue(0);
		assertEquals(List.of(), ProfosPluginTest.grow(other));
	}

	@Test
	void schoolsOnFewerPingsThanTheMinimumAreRejectedAndShownAsRejected(@TempDir Path dir) throws Exception {
		var survey = ProfosPluginTest.opened(dir);
		// One more than the eight pings the patches are on.
		survey.profos.getOmniGrowParameters().minPingCount.setIntValue(9);
		assertEquals(List.of(), ProfosPluginTest.grow(survey));
		var rejected = survey.lsss.getModuleManager().getModule(OmniViewModule.class).getScene()
				.getLayer(HighlightLayer.class).getHighlights();
		// The rejected region is still highlighted on all eight pings.
		assertTrue(rejected.values().stream().anyMatch(m -> m.getMasks().size() == 8), rejected.toString());
	}

	@Test
	void regionsOutsideTheAreaLimitsAreRejected(@TempDir Path dir) throws Exception {
		var survey = ProfosPluginTest.opened(dir);
		// 5000 is above the patches' area, and the range 1 to 2 below it, so both settings reject
		// every region.
		survey.profos.getOmniGrowParameters().minArea.setFloatValue(5000);
		assertEquals(List.of(), ProfosPluginTest.grow(survey));
		survey.profos.getOmniGrowParameters().minArea.setFloatValue(1);
		survey.profos.getOmniGrowParameters().maxArea.setFloatValue(2);
		assertEquals(List.of(), ProfosPluginTest.grow(survey));
	}

	@Test
	void aFixedThresholdGrowsOnlySamplesWithinTheValueRange(@TempDir Path dir) throws Exception {
		var survey = ProfosPluginTest.opened(dir);
		var parameters = survey.profos.getOmniGrowParameters();
		parameters.useAdaptiveThreshold.setValue(false);
		// The patches are about 30 dB: above the default maximum of -20 dB
		assertEquals(List.of(), ProfosPluginTest.grow(survey));
		// The range 20 to 40 brackets the patches' 30 dB.
		parameters.minValue.setFloatValue(20);
		parameters.maxValue.setFloatValue(40);
		var schools = ProfosPluginTest.grow(survey);
		assertEquals(2, schools.size());
		assertTrue(FloatRange.of(20, 40).contains(survey.profos.getSettings().getModel()
				.getPing(schools.get(0).getMask().getMasks().firstKey()).getGrid().getValues().valueAt(12, 360)));
	}

	@Test
	void growingAgainAddsNoSecondSchoolOverTheFirst(@TempDir Path dir) throws Exception {
		var survey = ProfosPluginTest.opened(dir);
		var first = ProfosPluginTest.grow(survey);
		var masks = first.stream().map(s -> s.getMask().toElement().asXML()).toList();
		var again = ProfosPluginTest.grow(survey);
		// The second grow must return the same schools with unchanged masks.
		assertEquals(first, again);
		assertEquals(masks, again.stream().map(s -> s.getMask().toElement().asXML()).toList());
		// and the second grow left nothing to undo
		survey.profos.getOmniProcessor().getUndoHistory().undo();
		assertEquals(List.of(), List.copyOf(survey.profos.getOmniProcessor().getSchools()));
	}

	/** The survey with ping 5 free of both patches. */
	static ProfosSurvey withoutPatchesOnPing5(Path dir) throws Exception {
		var survey = new ProfosSurvey(dir);
		float[][] levels = new float[ProfosSurvey.SAMPLES][64];
		for (float[] row : levels) {
			Arrays.fill(row, 1f);
		}
		// Overwrites ping 5 before the survey is opened and indexed. It keeps the same 0.00002 × 5
		// move, so only the levels differ.
		Files.write(dir.resolve("survey/Profos/D1/ping005.dat"), ProfosTestData.datPing(5, 0.00002 * 5, levels, List.of()));
		return ProfosPluginTest.open(survey);
	}
}
