package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The key of a purpose: the survey and the acoustic category.
 */
@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PurposePK implements BaseSurveyPK {

	private short nation;
	private short platform;
	private int survey;
	private int acousticCategory;
}
