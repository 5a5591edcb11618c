package no.torteno.lsss.framework.config.application;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.ConfigurationGroup;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;

import org.jspecify.annotations.Nullable;

/**
 * The settings of LSSS that hold for every survey: the user profile, where each sub directory is kept, and
 * the application-wide preprocessing settings of each plugin. Saved in the user's LSSS folder.
 */
public final class ApplicationConfiguration extends ConfigurationUnit {

	public final ObjectParameter<UserProfile> userProfile = new ObjectParameter<>(new Name("UserProfile", "User profile"),
			UserProfile.SURVEY_SETUP, UserProfile.values());
	private final Map<SubDir, FileParameter> mainDirs = new LinkedHashMap<>();
	private final ConfigurationGroup appPreprocessingConf;

	public ApplicationConfiguration(LSSS lsss) {
		super(lsss, new Name("ApplicationConfiguration", "Application"), "Settings of LSSS for all surveys");
		appPreprocessingConf = new ConfigurationGroup(lsss, new Name("AppPreprocessingConf", "Preprocessing"),
				"Preprocessing settings for all surveys");
		addSubConfigurationUnit(appPreprocessingConf);
	}

	public ConfigurationUnit getAppPreprocessingConf() {
		return appPreprocessingConf;
	}

	/** Adds the application setting of a sub directory; empty keeps it in the survey folder. */
	public void addSubDir(SubDir subDir) {
		mainDirs.computeIfAbsent(subDir, d -> new FileParameter(d.mainName(), null, FileParameter.Mode.DIRECTORY,
				"Common folder for " + d.dirName() + " of all surveys; empty uses the survey folder"));
	}

	/** The common folder set for {@code subDir}, or null to use the survey folder. */
	public @Nullable Path getMainDir(SubDir subDir) {
		FileParameter parameter = mainDirs.get(subDir);
		return parameter == null ? null : parameter.getFile();
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		List<BaseParameter<?>> parameters = new ArrayList<>();
		parameters.add(userProfile);
		parameters.addAll(mainDirs.values());
		return parameters;
	}
}
