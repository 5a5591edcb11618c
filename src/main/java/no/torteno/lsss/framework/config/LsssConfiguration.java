package no.torteno.lsss.framework.config;

import no.torteno.lsss.framework.config.application.ApplicationConfiguration;
import no.torteno.lsss.framework.config.survey.SurveyConfiguration;

/**
 * The whole configuration of LSSS: the application settings and the configuration of the open survey, to
 * which plugins add their units.
 */
public final class LsssConfiguration {

	private final ApplicationConfiguration applicationConfiguration;
	private final SurveyConfiguration surveyConfiguration;

	public LsssConfiguration(ApplicationConfiguration applicationConfiguration, SurveyConfiguration surveyConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
		this.surveyConfiguration = surveyConfiguration;
	}

	public ApplicationConfiguration getApplicationConfiguration() {
		return applicationConfiguration;
	}

	public SurveyConfiguration getSurveyConfiguration() {
		return surveyConfiguration;
	}
}
