package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

/**
 * A platform (vessel) of a nation.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@ColumnOrder({"nation", "platform", "platformName"})
public class Platform implements BaseDatabaseObject {

	@EmbeddedId
	private PlatformPK compId;
	private String platformName;
	@ManyToOne
	@JoinColumn(name = "nation", insertable = false, updatable = false)
	private Nation nation;

	/**
	 * @param survey a survey of this platform
	 * @return the name of the platform during the survey; this database holds one name per platform
	 */
	public String findPlatformName(Survey survey) {
		return platformName;
	}
}
