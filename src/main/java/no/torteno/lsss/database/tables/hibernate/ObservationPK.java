package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The key of an observation: the survey, the time and the observation type.
 */
@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ObservationPK implements BaseSurveyPK, BaseObservationTimeContainer {

	private short nation;
	private short platform;
	private int survey;
	private int observationDate;
	private int observationTime;
	private short observationType;
}
