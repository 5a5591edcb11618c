/*
 * Maps one nation row, keyed by its code; Platform joins to it through its own nation column.
 */
package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

/**
 * A nation, by its code.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ColumnOrder({"nation", "nationName"})
public class Nation implements BaseDatabaseObject {

	// A primitive short, so the code is never null; a row made by the no-argument constructor has
	// zero.
	@Id
	private short nation;
	private String nationName;
}
