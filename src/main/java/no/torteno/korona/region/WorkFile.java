package no.torteno.korona.region;

import no.torteno.korona.data.datamanager.DataFile;

/** The work files of a survey: interpretation files kept beside the data files, one per data file. */
public final class WorkFile {
	private WorkFile() {
	}

	/** The name that a data file's work files start with: the name of its main file without the extension. */
	public static String getWorkFileBaseName(DataFile dataFile) {
		String name = dataFile.getSegmentHandle().getMainFile().getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
