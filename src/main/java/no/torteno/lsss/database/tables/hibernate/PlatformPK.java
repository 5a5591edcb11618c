package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The key of a platform: nation and platform code.
 */
@Embeddable
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlatformPK {

	private short nation;
	private short platform;
}
