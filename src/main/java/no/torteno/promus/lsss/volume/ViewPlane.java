/*
 * Turns fractional screen offsets into a point on the camera's near plane, in camera coordinates.
 */
package no.torteno.promus.lsss.volume;

import java.util.Objects;

import no.torteno.tools.math.linalg.Vec3;

final class ViewPlane {

   private float fracX;
   private float fracY;
   final RenderContext context;

   ViewPlane(final RenderContext renderContext) {
      this.context = Objects.requireNonNull(renderContext);
   }

   final void setFractions(float x, float y) {
      this.fracX = x;
      this.fracY = y;
   }

   final Vec3 frustumCorner() {
      float distFromCam = this.context.view.camera().getNear();
      float vert_fovy = this.context.view.camera().getFovy();
      float aspect = (float) this.context.view.camera().getWidth() / this.context.view.camera().getHeight();
      // h is half the height of the near plane. For example, near 1 and fovy 90 give h = tan(45) =
      // 1.
      float h = distFromCam * (float) Math.tan(Math.toRadians(vert_fovy / 2.0F));
      // The fractions are scaled by the full plane height, and x also by the aspect ratio. For
      // example, fracY 0.5 gives u = h.
      float u = h * 2.0F * this.fracY;
      float r = h * 2.0F * this.fracX * aspect;
      return new Vec3(r, u, -distFromCam);
   }
}
