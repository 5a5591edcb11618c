/*
 * Maps one survey row of a platform, keyed by nation, platform and survey number, the same three
 * values that LsssQuery.forSurvey filters other tables by; equality uses only the key.
 */
package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;

/**
 * A survey of a platform.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "compId")
@ColumnOrder({"nation", "platform", "survey", "surveyTitle", "surveyDescription"})
public class Survey implements BaseSurveyObject<SurveyPK> {

	@EmbeddedId
	private SurveyPK compId;
	private String surveyTitle;
	private String surveyDescription;
	@ManyToOne
	@JoinColumns({
		// Read-only link: the key writes these columns, so the platform loaded always follows the
		// key's nation and platform.
		@JoinColumn(name = "nation", referencedColumnName = "nation", insertable = false, updatable = false),
		@JoinColumn(name = "platform", referencedColumnName = "platform", insertable = false, updatable = false)})
	private Platform platform;

	/** @return the title, empty if none */
	public String getSurveyTitle() {
		// A stored null becomes empty, so callers can use the title and description without a null
		// check.
		return DatabaseUtils.nullToEmpty(surveyTitle);
	}

	/** @return the description, empty if none */
	public String getSurveyDescription() {
		return DatabaseUtils.nullToEmpty(surveyDescription);
	}
}
