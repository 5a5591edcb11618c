package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The key of a survey: nation, platform and survey number.
 */
@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SurveyPK implements BaseSurveyPK {

	private short nation;
	private short platform;
	private int survey;
}
