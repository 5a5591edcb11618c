package no.torteno.prombe.common.config;

import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingDefinition;
import no.torteno.prombe.config.PrombeConfigService;

/**
 * The preprocessing of PROMBE data in LSSS: the korona configuration files of the PROMBE context, with no
 * settings file of its own, so that each file is the one its service installs.
 */
public final class PreprocessingDefaults {

	public static final PreprocessingDefinition DEFAULT = new PreprocessingDefinition(PrombeConfigService.CONTEXT, null);

	private PreprocessingDefaults() {
	}
}
