/*
 * Draws a rectangle and a number label for each school that has a mask in the displayed ping,
 * green for selected schools and red for the rest. Unselected boxes are emitted as outline quads
 * while the bounds of selected schools are collected. The selected boxes are then drawn in a
 * second pass, so green outlines lie over red ones, and all labels are drawn last. The node
 * repaints whenever the school manager reports school updates.
 */
package no.torteno.profos.lsss.omni.mode;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.app.view.BeamGeometry;
import no.torteno.app.view.PlotColors;
import no.torteno.vertical.nodes.AbstractVerticalNode;
import no.torteno.tools.jogl.JoglText;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;

/**
 * Draw bounding boxes for schools.
 */
public final class SchoolBoxNode extends AbstractVerticalNode {

  private final SchoolManager sonar;
  private final GLUT glut = new GLUT();

  SchoolBoxNode(final SchoolModule module, final Name name) {
    super(module.getViewer(), name);
    this.sonar = module.getModel();
    sonar.getSchoolUpdates().addListener((Listener) this::repaint);
  }

  @Override
  protected void draw(GL2 gl) {
    final Ping ping = getView().getCurrentFrame();
    if (ping == null) {
      return;
    }

    final Set<School> selected = sonar.getSelection().getSelectedSchools();
    final List<Rectangle2D> selectedBoxes = new ArrayList<>();

    final float scale = getView().getWorldPerPixelScale();
    final JoglText labels = new JoglText(glut, scale, 7, 12);

    // This sets the colour for the first pass only; each label carries its own colour.
    PlotColors.setRedColor(gl);

    // Outline.
    {
      gl.glLineWidth(2);
      // Polygon state is pushed here and popped only after the second pass, so quads in both
      // passes are drawn as outlines.
      gl.glPushAttrib(GL2.GL_POLYGON_BIT);
      gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);

      gl.glBegin(GL2.GL_QUADS);
      final SonarFile pingId = ping.getId();
      for (final School school : sonar.getSchools()) {
        final var mask = school.getMask().getMask(pingId);
        // A school with no mask for this ping gets neither a box nor a label.
        if (mask == null) {
          continue;
        }

        final var bounds = BeamGeometry.boundsOf(mask, ping);

        final Color color;
        if (selected.contains(school)) {
          color = PlotColors.green;
          selectedBoxes.add(bounds);
        } else {
          color = PlotColors.red;
          JoglUtils.glVertexBox(gl, bounds);
        }

        // The label is anchored one pixel inside the box's max corner, since scale is world units
        // per pixel. For example, with scale 0.5 and a bounds max X of 20, the label's right edge
        // sits at 19.5.
        labels.add(Integer.toString(school.getNumber()),
          bounds.getMaxX() - scale, JoglText.HorizontalAlignment.RIGHT,
          bounds.getMaxY() - scale, JoglText.VerticalAlignment.TOP,
          color);
      }
      gl.glEnd();
    }

    // Draw selected boxes.
    {
      PlotColors.setGreenColor(gl);
      gl.glBegin(GL2.GL_QUADS);
      selectedBoxes.forEach(box -> JoglUtils.glVertexBox(gl, box));
      gl.glEnd();
      gl.glPopAttrib();
    }

    labels.draw(gl);
  }

}
