/*
 * Describes the survey's echosounder data as raw files only. The constructor registers four survey
 * folders (echosounder files, work files, reports and exports) and keeps the raw one in a field so
 * getRawDir can return it. No processed folder is returned and the list of preprocessing targets
 * is empty, so the data set toggle button's tooltip says there are no processed files.
 */
package no.torteno.lsss.framework.config.survey.data;

import java.util.List;

import no.torteno.korona.data.datamanager.DefaultDataConfiguration;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.icons.MiscIcons;
import no.torteno.tools.swing.svg.SvgIcon;

import org.jspecify.annotations.Nullable;

/**
 * The echosounder data of the survey, which the echogram and the map show, and the survey's folders for work
 * files, reports and exports; the plugins' data configurations are its sub units.
 */
public final class DataConfLSSS extends DataConf {

	/**
	 * Each folder constant pairs a main name and a named parameter with the folder name string
	 * that is passed to SubDir.
	 */
	public static final SubDir RAW_SUB_DIR = new SubDir(new Name("MainEchosounderDir"),
			new Name("EchosounderDir", "Echosounder data"), "ACOUSTIC_DATA");
	public static final SubDir WORK_SUB_DIR = new SubDir(new Name("MainWorkDir"), new Name("WorkDir", "Work files"),
			"WORK");
	public static final SubDir REPORTS_DIR = new SubDir(new Name("MainReportsDir"),
			new Name("ReportsDir", "Reports"), "REPORTS");
	public static final SubDir EXPORT_SUB_DIR = new SubDir(new Name("MainExportDir"), new Name("ExportDir", "Exports"),
			"EXPORT");

	private final SurveyDirectoryParameter rawDir;

	public DataConfLSSS(LSSS lsss) {
		super(lsss, new Name("DataConf", "Data files"), new DataSetManager(new DefaultDataConfiguration()),
				new DefaultSegmentHandleFactory(lsss));
		// Only the raw folder uses RawDataDirParameter, which also receives this configuration.
		// The other three are plain SurveyDirectoryParameter objects.
		rawDir = new RawDataDirParameter(this, "Folder of the echosounder files", RAW_SUB_DIR, lsss);
		addDataFileDirectoryParameter(rawDir);
		addDataFileDirectoryParameter(new SurveyDirectoryParameter("Folder of the work files", WORK_SUB_DIR, lsss));
		addDataFileDirectoryParameter(new SurveyDirectoryParameter("Folder of the reports", REPORTS_DIR, lsss));
		addDataFileDirectoryParameter(new SurveyDirectoryParameter("Folder of the exported files", EXPORT_SUB_DIR, lsss));
	}

	@Override
	public SurveyDirectoryParameter getRawDir() {
		return rawDir;
	}

	@Override
	public @Nullable SurveyDirectoryParameter getProcessedDir() {
		// Null means there is no processed folder. PreprocessingSetup.start checks for this and
		// shows an error instead of running.
		return null;
	}

	@Override
	public List<SurveyDirectoryParameter> getAllPreprocessingTargetDirs() {
		// With no processed folder there is nothing for preprocessing to write to, so the list is
		// empty.
		return List.of();
	}

	@Override
	protected SvgIcon getDataSetToggleButtonIcon() {
		return MiscIcons.OPEN;
	}

	@Override
	protected String getDataSetToggleButtonTooltip() {
		return "The echosounder data has no processed files";
	}
}
