package no.torteno.lsss;

import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.PlatformPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.framework.config.ConfigurationManager;

/**
 * The survey set-up that the plugins' tests share: the database rows of survey 58/1019/2024001 with acoustic
 * category 1 "HER", and opening a survey folder as the data dialogs do.
 */
public final class TestSurvey {

	private TestSurvey() {
	}

	/** Stores the nation, platform, survey and category rows, and points the survey configuration at them. */
	public static void addSurveyRows(LSSS lsss) {
		lsss.getDatabaseManager().getDatabaseConnection().executeStatelessQuery(s -> {
			s.insert(new Nation((short) 58, "Norway"));
			var platform = new Platform();
			platform.setCompId(new PlatformPK((short) 58, (short) 1019));
			s.insert(platform);
			var row = new Survey();
			row.setCompId(new SurveyPK((short) 58, (short) 1019, 2024001));
			s.insert(row);
			s.insert(new AcousticCategory(new AcousticCategoryPK((short) 58, (short) 1019, 1), "HER"));
		});
		var surveyConf = lsss.getConfigurationManager().getSurveyConf();
		surveyConf.nation.setIntValue(58);
		surveyConf.platform.setIntValue(1019);
		surveyConf.survey.setIntValue(2024001);
	}

	/**
	 * Opens the survey folder (saving its configuration first if it has none) with the files of its data folders,
	 * and selects all its pings for interpretation.
	 */
	public static void open(LSSS lsss, Path survey) throws Exception {
		if (!Files.exists(survey.resolve("survey.xml")))
			ConfigurationManager.save(lsss.getConfigurationManager().getSurveyConfiguration(), survey.resolve("survey.xml"));
		lsss.getSurveyManager().open(survey);
		lsss.getInterpretationSettings().setPingRange(lsss.getInterpretationSettings().getDataFileSet().getTotalRange());
	}
}
