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
 * A named parameter of the database, such as the version of a content.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ColumnOrder({"parName", "parValue"})
public class DBParameter implements BaseDatabaseObject {

	@Id
	private String parName;
	private String parValue;
}
