package no.torteno.promus.lsss.school.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import no.torteno.promus.lsss.PromusSurvey;
import no.torteno.promus.lsss.growth.School;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Growing a school from the point of the 2D view, and the selection and delete buttons. */
class PromusSchoolAnalysisTest {

	@TempDir
	Path dir;

	@Test
	void aSchoolGrowsFromTheStrongestSampleNearThePointAndIsSelected() throws Exception {
		var survey = new PromusSurvey(dir);
		var analysis = survey.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class);
		var ping = survey.select(5);
		var centre = PromusSurvey.schoolCentre(ping);
		// The seed is the strongest sample within 10 of the point whose Sv lies in the grow range;
		// it comes back as channel and sample.
		int[] seed = PromusSchoolAnalysisModule.findSeed(ping, centre, 10, analysis.getGrowParameters().svRange.getValue());
		assertEquals(-40, ping.getPowerData(seed[0]).getLogSv()[seed[1]], "a sample of the school");
		// Forty metres away from the school no sample is within reach, so there is no seed.
		assertNull(PromusSchoolAnalysisModule.findSeed(ping, centre.plus(0, 0, 40), 10, analysis.getGrowParameters().svRange.getValue()));

		School school = analysis.growSchoolAt(ping, centre);
		assertNotNull(school);
		// The new school replaces the selection.
		assertEquals(Set.of(school), survey.engine.getSchoolStore().getSelectedSchools());
		// Growth runs in the background, so the ping range is checked only once the school is
		// valid.
		PromusSurvey.waitFor(school::isValid);
		assertTrue(school.getPingRange().getPingCount() > 1, "the school spans pings");
	}

	@Test
	void deleteRemovesTheSelectedSchools() throws Exception {
		var survey = new PromusSurvey(dir);
		var analysis = survey.lsss.getModuleManager().getModule(PromusSchoolAnalysisModule.class);
		var ping = survey.select(5);
		School school = analysis.growSchoolAt(ping, PromusSurvey.schoolCentre(ping));
		PromusSurvey.waitFor(school::isValid);
		// Deleting takes the selected school out of both the store and the selection.
		analysis.deleteSchool();
		assertTrue(survey.engine.getSchoolStore().getSchools().isEmpty());
		assertTrue(survey.engine.getSchoolStore().getSelectedSchools().isEmpty());
	}
}
