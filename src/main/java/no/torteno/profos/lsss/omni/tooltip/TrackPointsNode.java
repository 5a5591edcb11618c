/*
 * Draws school ping centres on the map. Each school's per-ping centres are drawn as points, green
 * where that ping is selected for the school and red otherwise. For the view's current ping, a
 * pink circle of about 5 pixels is drawn around each school's centre. init prepares the circle
 * display list, which drawTrackPoints then reuses for every circle. Any school update triggers a
 * repaint, and nothing is drawn while the view has no current frame.
 */
package no.torteno.profos.lsss.omni.tooltip;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.school.depth.CenterOutput;
import no.torteno.app.view.PlotColors;
import no.torteno.app.view.overlay.scene.GeoNode;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

final class TrackPointsNode extends GeoNode {
   private final CircleDisplayList circle = new CircleDisplayList(18);
   private final SchoolManager model;

   TrackPointsNode(OmniViewModule module, Name name) {
      super(module.getScene(), name);
      model = module.getModel();
      model.getSchoolUpdates().addListener((Listener) this::repaint);
   }

   @Override
   public void init(GL2 gl, List<JoglDisposable> disposables) {
      // The display list must be set up here before drawTrackPoints can draw it.
      circle.init(gl, disposables);
   }

   @Override
   protected void drawOverlay(GL2 gl, GeoPoint origo) {
      var ping = getView().getCurrentFrame();
      if (ping == null)
         return;

      var currentPingId = ping.getId();
      var pingCenters = new ArrayList<GeoPoint>();
      var selected = new ArrayList<GeoPoint>();
      var rejected = new ArrayList<GeoPoint>();
      for (var school : model.getSchools()) {
         var selection = model.getSelection().getSelectedPings(school);
         school.getAspects().getPerPingAspects().forEach((pingId, aspects) -> {
            var pingCenter = aspects.getAspectOfType(CenterOutput.class).getPosition();
            if (selection.contains(pingId)) {
               selected.add(pingCenter);
            } else {
               rejected.add(pingCenter);
            }
            // Per-ping keys are compared with the current frame's id by equals, so each school
            // contributes at most one circle for a given key.
            if (pingId.equals(currentPingId)) {
               pingCenters.add(pingCenter);
            }
         });
      }
      // Red points are drawn before green ones, so a selected centre covers a rejected one at the
      // same spot.
      gl.glPointSize(5);
      PlotColors.setRedColor(gl);
      JoglUtils.drawPoints(gl, rejected, origo);
      PlotColors.setGreenColor(gl);
      JoglUtils.drawPoints(gl, selected, origo);
      PlotColors.setPinkColor(gl);
      gl.glLineWidth(2);
      drawTrackPoints(gl, pingCenters, origo);
   }

   private void drawTrackPoints(GL2 gl, List<GeoPoint> points, GeoPoint origo) {
      var coordinator = getView().getCoordinator();
      // Without a coordinator no circles are drawn, but the points above are already on screen.
      if (coordinator == null)
         return;
      double sx, sy;
      {
         // sx and sy turn 5 pixels into world units and divide by each axis of getMetersPerDegree.
         // Example: a worldPerPixel of 10 and an x factor of 50000 give sx = 50 / 50000 = 0.001.
         final double pixelSize = 5;
         double worldPerPixel = getView().getWorldPerPixelScale();
         var pingPixels = coordinator.getMetersPerDegree();
         sx = pixelSize * worldPerPixel / pingPixels.getX();
         sy = pixelSize * worldPerPixel / pingPixels.getY();
      }
      for (var p : points) {
         var dx = p.getX() - origo.getX();
         var dy = p.getY() - origo.getY();
         // Push and pop confine each circle's translate and scale, so they do not build up across
         // points.
         gl.glPushMatrix();
         gl.glTranslated(dx, dy, 0);
         gl.glScaled(sx, sy, 1);
         circle.draw(gl);
         gl.glPopMatrix();
      }
   }
}
