/*
 * Draws a red dot in the 3D scene at the shared geographic mouseover position. It is drawn only
 * when the mouse is outside this view or the mouseover is frozen. registerListeners ties
 * updatePosition to that position, its frozen flag and the ping source. updatePosition converts
 * the position into scene coordinates relative to the current ping and requests a repaint. draw
 * renders whatever updatePosition last stored, which stays null, so nothing is drawn, until the
 * first update.
 */
package no.torteno.promus.lsss.echoview;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.lsss.LSSS;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.engine.GridSettings;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * OpenGL node for rendering an indicator at the position under the mouse.
 */
final class MouseoverPointNode extends JoglDisplayNode {

  private final LSSS lsss;

  // Configuration

  private final GeometrySettings settings;
  private final PingSource pingSource;
  private final GridSettings sliceSource;
  private final EchogramContext view;

  // Data

  private @Nullable Vec3 position;

  MouseoverPointNode(GeometrySettings settings, PingSource pingSource, GridSettings sliceSource, EchogramContext view) {
    this.lsss = view.getLSSS();
    this.settings = settings;
    this.pingSource = pingSource;
    this.sliceSource = sliceSource;
    this.view = view;
  }

  void registerListeners(ListenerRegistry reg) {
    reg.add(view.newCoalescingExecListener(this::updatePosition),
        List.of(
            lsss.getInterpretationSettings().mouseover().geoPos(),
            lsss.getInterpretationSettings().mouseover().frozen(),
            pingSource.getChangeManager()
        ));
  }

  private void updatePosition() {
    GeoPoint mouseoverPos = lsss.getInterpretationSettings().mouseover().getGeoPos();
    Ping ping = pingSource.getCurrentPing();
    GeoPoint stbdPos = ping != null ? ping.getPingIndex().getGeographicalPosition() : null;
    // The position is computed only when the ping, the ping's position and the mouseover position
    // all exist; any other case clears it.
    if (ping != null && stbdPos != null && mouseoverPos != null && (view.getLocalMousePosition() == null || lsss.getInterpretationSettings().mouseover().isFrozen())) {
      // A 2D offset from the ping position to the mouseover position, which becomes the Vec3 that
      // untransformPoint maps.
      Point2D geoOffset = Earth.getApproximateOffset(stbdPos, mouseoverPos);

      PingTransformWithTangent transformer = new PingTransformWithTangent(settings.getDataFileSet(), ping);
      // The pose combines the ping transform with the grid geometry; untransformPoint of its world
      // transform yields the point that draw uses.
      position = new TransducerPose(transformer, sliceSource.getGeometry()).computeWorldTransform(ping).untransformPoint(new Vec3(geoOffset));
    } else {
      position = null;
    }
    repaint();
  }

  @Override
  protected void draw(GL2 gl) {
    if (position == null) {
      return;
    }

    // A fixed 5-pixel red point, drawn in immediate mode.
    gl.glPointSize(5f);
    gl.glColor3f(1f, 0f, 0f);
    gl.glBegin(GL2.GL_POINTS);
    gl.glVertex3f(position.x(), position.y(), position.z());
    gl.glEnd();
  }
}
