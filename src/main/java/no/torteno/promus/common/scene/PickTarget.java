package no.torteno.promus.common.scene;

import no.torteno.tools.math.linalg.Vec3;

/**
 * Where a pick in a 3D view goes: it is given the picked point [m, model coordinates], then told that the pick is
 * complete.
 */
public interface PickTarget {

	void pick(Vec3 point);

	void notifyPicked();
}
