package no.torteno.promus.common.preprocessing;

import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingDefinition;
import no.torteno.promus.config.PromusConfigService;

/**
 * The preprocessing of PROMUS data in LSSS: the korona configuration files of the PROMUS context (module setup and
 * transducer file), with no settings file of its own, so that each file is the one its service installs.
 */
public final class PreprocessingDefaults {

	public static final PreprocessingDefinition defaults = new PreprocessingDefinition(PromusConfigService.contextSettings, null);

	private PreprocessingDefaults() {
	}
}
