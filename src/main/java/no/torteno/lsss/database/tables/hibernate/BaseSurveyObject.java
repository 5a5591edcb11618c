package no.torteno.lsss.database.tables.hibernate;

import no.torteno.tools.database.hibernate.BaseDatabaseObject;

/**
 * An entity of one survey, keyed by a composite key ({@code compId}) that starts with the survey.
 *
 * @param <PK> the key
 */
public interface BaseSurveyObject<PK extends BaseSurveyPK> extends BaseDatabaseObject {

	/** @return the key */
	PK getCompId();

	/** @param compId the key */
	void setCompId(PK compId);
}
