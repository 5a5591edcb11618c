/*
 * Holds one per-plugin setting, the default .cfs file, whose starting value comes from the
 * plugin's PreprocessingDefinition; the unit's name gives both the parameter's persistent name and
 * its description.
 */
package no.torteno.lsss.framework.config.application;

import java.util.List;

import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingDefinition;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

/**
 * The application-wide preprocessing settings of a plugin: the configuration file settings (.cfs) that new
 * surveys start from.
 */
public final class AppPreprocessingConf extends ConfigurationUnit {

	public final FileParameter defaultCfsFile;

	public AppPreprocessingConf(FeaturePlugin plugin, Name name, PreprocessingDefinition definition) {
		super(plugin, name, "Preprocessing settings of " + name.displayName() + " for all surveys");
		// The persistent name is prefixed with the unit's own, so units with different names save
		// their files under different keys.
		defaultCfsFile = new FileParameter(new Name(name.persistentName() + "DefaultCfsFile", "Default settings file"),
				definition.defaultCfsFile(), FileParameter.Mode.FILE,
				"The configuration file settings (.cfs) that new surveys use");
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(defaultCfsFile);
	}

	@Override
	protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> parameter) {
		// Holds for every parameter: with UserProfile.includes, SURVEY_SETUP and EXPERT may edit,
		// while for INTERPRETER the inherited createEditor filters the file out and shows an empty
		// editor.
		return UserProfile.SURVEY_SETUP;
	}
}
