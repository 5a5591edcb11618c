package no.torteno.lsss.database;

import java.nio.file.Path;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.ViewHolder;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * A plugin's database reports: its settings view, and the report files it writes from the stored data.
 */
public interface DatabaseReportManager {

	/** @return the title of the reports */
	String getTitle();

	/** @return the icon of the reports */
	SvgIcon getIcon();

	/** @return the holder of the settings view */
	ViewHolder<?> getViewHolder();

	/**
	 * Writes the selected reports of a survey.
	 *
	 * @param survey the survey
	 * @param dir the reports folder
	 * @param view shows the progress
	 * @param handle tells if the user cancels
	 */
	void writeReports(Survey survey, Path dir, ProgressView view, AsyncHandle handle);

	/**
	 * Deletes the report files that this manager wrote.
	 *
	 * @param dir the reports folder
	 */
	void deleteReports(Path dir);
}
