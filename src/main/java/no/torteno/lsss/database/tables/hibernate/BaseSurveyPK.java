package no.torteno.lsss.database.tables.hibernate;

/**
 * A composite key that starts with the survey: nation, platform and survey number.
 */
public interface BaseSurveyPK {

	/** @return the nation code */
	short getNation();

	/** @return the platform code */
	short getPlatform();

	/** @return the survey number */
	int getSurvey();
}
