/*
 * Holds a centred click offset and turns it into an eye-space point on the camera's near plane,
 * using the owner's view perspective settings.
 */
package no.torteno.promus.lsss.beammask;

import no.torteno.tools.math.linalg.Vec3;

final class RayBuilder {
    private float ndcX;
    private float ndcY;
    final PickingMouseListener owner;

    RayBuilder(PickingMouseListener owner) {
        this.owner = owner;
    }

    final void setNdc(float ndcX, float ndcY) {
        this.ndcX = ndcX;
        this.ndcY = ndcY;
    }

    // Point on the near plane, in eye coordinates, for the stored normalized screen position.
    final Vec3 toRayDirection() {
        float nearPlane = this.owner.view.getPerspectiveModule().getNear();
        float fovY = owner.view.getPerspectiveModule().getFovy();
        float aspectRatio = (float)this.owner.view.getPerspectiveModule().getWidth() / (float)this.owner.view.getPerspectiveModule().getHeight();
        // Half the near-plane height: fovy 90 and near 1 give 1, so ndcY 0.5 doubled yields top 1,
        // and ndcX 0.5 at aspect 4/3 yields right about 1.33.
        float planeHeight = (float)Math.tan(Math.toRadians(fovY / 2.0f)) * nearPlane;
        float topPos = planeHeight * 2.0f * this.ndcY;
        float rightPos = planeHeight * 2.0f * this.ndcX * aspectRatio;
        return new Vec3(rightPos, topPos, -nearPlane);
    }
}
