/*
 * Builds the fixed tree of six sub units of the survey configuration and hands them out through
 * getters. Setup, prepareApply and apply in ConfigurationUnit walk the sub units in the order they
 * are added, so the order of the calls to addSubConfigurationUnit decides which unit sees the
 * results of another. The two ConfigurationGroup units hold no parameters and exist only for
 * plugins to add their units to.
 */
package no.torteno.lsss.framework.config.survey;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.ConfigurationGroup;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.tools.parameter.Name;

/**
 * The configuration of a survey, saved in its folder: the survey of the database, the data files, the
 * preprocessing, the storage grid, the acoustic categories and other settings; plugins add their units to
 * these parts.
 */
public final class SurveyConfiguration extends ConfigurationUnit {

	private final SurveyConf surveyConf;
	private final DataConfLSSS dataConf;
	private final ConfigurationGroup preprocessingConf;
	private final GridConf gridConf;
	private final AcousticCategoryConf acousticCategoryConf;
	private final ConfigurationGroup surveyMiscConf;

	public SurveyConfiguration(LSSS lsss) {
		super(lsss, new Name("SurveyConfiguration", "Survey"), "The configuration of the survey");
		surveyConf = new SurveyConf(lsss);
		dataConf = new DataConfLSSS(lsss);
		// Empty until a plugin adds its preprocessing units through getPreprocessingConf.
		preprocessingConf = new ConfigurationGroup(lsss, new Name("PreprocessingConf", "Preprocessing"),
				"Preprocessing of the data files");
		gridConf = new GridConf(lsss);
		acousticCategoryConf = new AcousticCategoryConf(lsss);
		surveyMiscConf = new ConfigurationGroup(lsss, new Name("SurveyMiscConf", "Miscellaneous"),
				"Other settings of the survey");
		// SurveyConf must come before AcousticCategoryConf: its apply looks up the survey whose
		// platform the categories are read for; added after, the categories would follow the
		// survey found on the previous apply, or none.
		addSubConfigurationUnit(surveyConf);
		addSubConfigurationUnit(acousticCategoryConf);
		addSubConfigurationUnit(dataConf);
		addSubConfigurationUnit(preprocessingConf);
		addSubConfigurationUnit(gridConf);
		addSubConfigurationUnit(surveyMiscConf);
	}

	public SurveyConf getSurveyConf() {
		return surveyConf;
	}

	public DataConfLSSS getDataConf() {
		return dataConf;
	}

	/**
	 * Typed as ConfigurationUnit so that callers can add sub units without depending on the group
	 * class.
	 */
	public ConfigurationUnit getPreprocessingConf() {
		return preprocessingConf;
	}

	public GridConf getGridConf() {
		return gridConf;
	}

	public AcousticCategoryConf getAcousticCategoryConf() {
		return acousticCategoryConf;
	}

	public ConfigurationUnit getSurveyMiscConf() {
		return surveyMiscConf;
	}
}
