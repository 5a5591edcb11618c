package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PROFOS in LSSS: the plugin as the LSSS start creates it once licensed, on a survey of PROFOS data. */
class ProfosPluginTest {

	@Test
	void p1DataConfigurationIndexesAndLoadsTheProfosFolder(@TempDir Path dir) throws Exception {
		var survey = new ProfosSurvey(dir);
		survey.open();
		survey.createIndexFiles();
		assertTrue(Files.exists(dir.resolve("survey/Profos/D1.idx")));
		survey.open();
		assertEquals(ProfosSurvey.PINGS, survey.profos.getSettings().getMapData().getPings().size());
	}
}
