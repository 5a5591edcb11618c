/*
 * Maps one acoustic category row; DatabaseData fetches a platform's rows by the key's nation and
 * platform.
 */
package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

/**
 * An acoustic category (a species or group) that a platform assigns echoes to.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "compId")
@ColumnOrder({"nation", "platform", "acousticCategory", "englishInitials"})
public class AcousticCategory implements BaseDatabaseObject {

	// Equality and hash code use only this key, so rows that differ only in initials are equal.
	@EmbeddedId
	private AcousticCategoryPK compId;
	private String englishInitials;
}
