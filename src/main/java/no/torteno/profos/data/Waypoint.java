/*
 * Named, indexed point with a geographic position and a depth.
 */
package no.torteno.profos.data;

import no.privenix.lsss.api.util.GeoPoint;

public interface Waypoint {

	int getIndex();

	String getName();

	GeoPoint getPosition();

	double getDepth();

}
