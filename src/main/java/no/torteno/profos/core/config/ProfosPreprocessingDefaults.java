package no.torteno.profos.core.config;

import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingDefinition;
import no.torteno.profos.config.ProfosConfigFileService;

/**
 * The preprocessing of PROFOS data in LSSS: the korona configuration files of the PROFOS context (transducer and
 * module setup), with no settings file of its own, so that each file is the one its service installs.
 */
public final class ProfosPreprocessingDefaults {

	public static final PreprocessingDefinition DEFAULT = new PreprocessingDefinition(
			ProfosConfigFileService.SETTINGS_CONTEXT, null);

	private ProfosPreprocessingDefaults() {
	}
}
