package no.torteno.lsss.framework.config.survey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.tools.parameter.FileParameter;

import org.jspecify.annotations.Nullable;

/**
 * A sub directory of the survey: the folder set for it, else the common folder of the application settings,
 * else its default folder inside the survey folder.
 */
public class SurveyDirectoryParameter extends FileParameter {

	private final SubDir subDir;
	private final LSSS lsss;

	public SurveyDirectoryParameter(String description, SubDir subDir, LSSS lsss) {
		super(subDir.name(), null, Mode.DIRECTORY, description);
		this.subDir = subDir;
		this.lsss = lsss;
	}

	public SubDir getSubDir() {
		return subDir;
	}

	public LSSS getLSSS() {
		return lsss;
	}

	/** The folder in use: as set, else derived; null when no survey is open and nothing is set. */
	@Override
	public @Nullable Path getFile() {
		Path set = super.getFile();
		if (set != null)
			return set;
		Path main = lsss.getConfigurationManager().getApplicationConfiguration().getMainDir(subDir);
		if (main != null)
			return main;
		Path survey = lsss.getSurveyManager().getSurveyDir();
		return survey == null ? null : survey.resolve(subDir.dirName());
	}

	public boolean exists() {
		Path dir = getFile();
		return dir != null && Files.isDirectory(dir);
	}

	/** The filters of the files that the folder holds, for file choosers. */
	public List<FileFilter> getFileFilters() {
		return List.of();
	}
}
