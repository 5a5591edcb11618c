package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The key of an acoustic category: nation, platform and category code.
 */
@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AcousticCategoryPK {

	private short nation;
	private short platform;
	private int acousticCategory;
}
