package no.torteno.lsss.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import no.torteno.tools.database.ColumnOrder;

/**
 * An observation of a survey at a time: where the vessel was (log distance, position) and the bottom depth there.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "compId")
@ColumnOrder({"nation", "platform", "survey", "observationDate", "observationTime", "observationType",
	"distance", "latitude", "longitude", "bottomDepth"})
public class Observation implements BaseSurveyObject<ObservationPK> {

	@EmbeddedId
	private ObservationPK compId;
	/** The log distance [nmi]. */
	private float distance;
	private float latitude;
	private float longitude;
	/** The bottom depth [m]. */
	private float bottomDepth;

	/**
	 * @param compId the key; the other values are zero
	 */
	public Observation(ObservationPK compId) {
		this.compId = compId;
	}
}
