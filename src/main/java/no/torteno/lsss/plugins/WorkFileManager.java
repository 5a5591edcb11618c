package no.torteno.lsss.plugins;

import java.nio.file.Path;
import java.util.List;

import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * Loads and saves a plugin's work files in the work folder of the open survey.
 */
public interface WorkFileManager {

	void load(ProgressHandler progressHandler);

	/** The work files whose content differs from what is in memory. */
	List<Path> getModifiedFiles(ProgressHandler progressHandler, AsyncHandle asyncHandle);

	void save(ProgressHandler progressHandler, AsyncHandle asyncHandle);

	/** The folder of the work files, or null when no survey is open. */
	@Nullable
	Path getWorkDir();

	/** The name of the file in the work folder that holds the labels of the data files. */
	String getDataFileLabelsFileName();
}
