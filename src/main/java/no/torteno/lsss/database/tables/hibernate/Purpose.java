/*
 * Maps one purpose row: a short code for an acoustic category in a survey. The two many-to-one
 * links reuse the key's columns to load the survey and the category.
 */
package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import no.torteno.tools.database.ColumnOrder;

/**
 * The purpose code of an acoustic category in a survey.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@ColumnOrder({"nation", "platform", "survey", "acousticCategory", "purpose"})
public class Purpose implements BaseSurveyObject<PurposePK> {

	@EmbeddedId
	private PurposePK compId;
	private short purpose;
	@ManyToOne
	@JoinColumns({
		// Not insertable or updatable because these columns belong to the embedded key; the key
		// writes them and this link only reads them.
		@JoinColumn(name = "nation", referencedColumnName = "nation", insertable = false, updatable = false),
		@JoinColumn(name = "platform", referencedColumnName = "platform", insertable = false, updatable = false),
		@JoinColumn(name = "survey", referencedColumnName = "survey", insertable = false, updatable = false)})
	private Survey survey;
	@ManyToOne
	@JoinColumns({
		// Nation and platform are shared with the survey link, so the category found is one of the
		// survey's own platform.
		@JoinColumn(name = "nation", referencedColumnName = "nation", insertable = false, updatable = false),
		@JoinColumn(name = "platform", referencedColumnName = "platform", insertable = false, updatable = false),
		@JoinColumn(name = "acousticCategory", referencedColumnName = "acousticCategory", insertable = false,
				updatable = false)})
	private AcousticCategory acousticCategory;
}
