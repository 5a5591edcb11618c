package no.torteno.lsss.database.util;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;

/**
 * Labels of database rows in the report language; the database holds English labels.
 */
public final class LanguageUtils {

	/**
	 * @param category an acoustic category
	 * @return its initials
	 */
	public String getAcCatInitials(AcousticCategory category) {
		return category.getEnglishInitials();
	}
}
