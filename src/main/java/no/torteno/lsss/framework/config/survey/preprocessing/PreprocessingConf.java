package no.torteno.lsss.framework.config.survey.preprocessing;

import java.util.List;

import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.lsss.framework.config.survey.data.DataConf;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Name;

/**
 * The preprocessing of a plugin's data in the survey: which configuration file settings it uses, and the
 * action that runs it over the data files of {@code dataConf}.
 */
public final class PreprocessingConf extends ConfigurationUnit {

	private final PreprocessingSetup mainSetup;

	/**
	 * @param helpId the topic of the preprocessing in the plugin's help
	 */
	public PreprocessingConf(FeaturePlugin plugin, Name name, DataConf dataConf, PreprocessingDefinition definition,
			String helpId) {
		super(plugin, name, "Preprocessing of " + name.displayName() + " data");
		this.mainSetup = new PreprocessingSetup(plugin, name, dataConf, definition);
	}

	public PreprocessingSetup getMainSetup() {
		return mainSetup;
	}

	/** Edits this unit in the configuration dialog. */
	public void showInConfigurationDialog() {
		getConfigurationManager().showDialog(this);
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(mainSetup.cfsFile);
	}

	@Override
	protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> parameter) {
		return UserProfile.SURVEY_SETUP;
	}
}
