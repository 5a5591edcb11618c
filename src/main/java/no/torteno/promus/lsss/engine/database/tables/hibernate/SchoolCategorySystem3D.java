package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

/**
 * A category system that the categories of a PROMUS school belong to (acoustic, korona, PROMUS, MOVIES).
 */
@Entity
@ColumnOrder({"categorySystem", "categorySystemName"})
public class SchoolCategorySystem3D implements BaseDatabaseObject {

	// The short code is the primary key, as the @Id on its getter makes it.
	private short categorySystem;
	private String categorySystemName;

	public SchoolCategorySystem3D() {
	}

	public SchoolCategorySystem3D(short categorySystem, String categorySystemName) {
		this.categorySystem = categorySystem;
		this.categorySystemName = categorySystemName;
	}

	@Id
	public short getCategorySystem() {
		return categorySystem;
	}

	public void setCategorySystem(short categorySystem) {
		this.categorySystem = categorySystem;
	}

	// The name column holds at most 40 characters.
	@Column(length = 40)
	public String getCategorySystemName() {
		return categorySystemName;
	}

	public void setCategorySystemName(String categorySystemName) {
		// Unlike the constructor, this passes the name through DatabaseUtils.nullToEmpty, so a
		// null set here does not stay null.
		this.categorySystemName = DatabaseUtils.nullToEmpty(categorySystemName);
	}
}
