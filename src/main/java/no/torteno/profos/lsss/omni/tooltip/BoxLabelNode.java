/*
 * Draws school bounding boxes as red or green outlines, each numbered by a label at its top-right
 * corner. draw empties the shared labels list, runs the base draw, then calls drawLabels.
 * drawOverlay fills that list with one label per school while it outlines the boxes. drawLabels
 * paints each label as a half-transparent dark box holding the school number, rotated by the
 * view's angle value, and then empties the list again. The node repaints whenever the school
 * manager reports updates.
 */
package no.torteno.profos.lsss.omni.tooltip;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.app.view.PlotColors;
import no.torteno.app.view.overlay.scene.GeoNode;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

final class BoxLabelNode extends GeoNode {
   private final GLUT glut = new GLUT();
   private final SchoolManager model;
   private final List<BoxLabel> labels = new ArrayList<>();

   BoxLabelNode(OmniViewModule module, Name name) {
      super(module.getScene(), name);
      model = module.getModel();
      // Any school update triggers a repaint, so boxes and labels follow model changes.
      model.getSchoolUpdates().addListener((Listener) this::repaint);
   }

   @Override
   protected void draw(GL2 gl) {
      // Each frame starts with an empty list, so labels from an earlier pass are never drawn
      // again.
      labels.clear();
      super.draw(gl);
      drawLabels(gl);
   }

   @Override
   protected void drawOverlay(GL2 gl, GeoPoint origo) {
      var selection = model.getSelection().getSelectedSchools();
      var selected = new ArrayList<Rectangle2D>();
      PlotColors.setRedColor(gl);
      gl.glLineWidth(2);
      // The pushed polygon state puts line mode in force only for these quads; glPopAttrib below
      // restores it.
      gl.glPushAttrib(GL2.GL_POLYGON_BIT);
      gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
      gl.glBegin(GL2.GL_QUADS);
      for (var school : model.getSchools()) {
         var box = school.getAspect(BoxOutput.class).getBox();
         boolean isSelected = selection.contains(school);
         // Selected boxes are held back and drawn afterwards in green, in a second batch, so they
         // sit on top of the red ones.
         if (isSelected) {
            selected.add(box);
         } else {
            JoglUtils.glVertexBox(gl, box, origo);
         }
         var coordinator = getView().getCoordinator();
         // Without a coordinator the boxes are still outlined, but no labels are collected.
         if (coordinator != null) {
            var pt = coordinator.toLocal(new GeoPoint(box.getMaxX(), box.getMaxY()));
            // Selected schools pass true here, which drawLabels renders in green text.
            labels.add(new BoxLabel(Integer.toString(school.getNumber()), pt, isSelected));
         }
      }
      gl.glEnd();
      PlotColors.setGreenColor(gl);
      gl.glBegin(GL2.GL_QUADS);
      selected.forEach(box -> JoglUtils.glVertexBox(gl, box, origo));
      gl.glEnd();

      gl.glPopAttrib();
   }

   private void drawLabels(GL2 gl) {
      var scale = getView().getWorldPerPixelScale();
      // size is 2 pixels expressed in world units; height is 12 pixels of font plus 4 pixels of
      // padding, for example 16 when the scale is 1.
      final double size = 2 * scale;
      var font = GLUT.BITMAP_HELVETICA_12;
      var height = 12 * scale + 2 * size;

      for (var label : labels) {
         var text = label.text();
         // The width is the text's pixel length plus 4 pixels of padding, all scaled to world
         // units.
         var width = glut.glutBitmapLength(font, text) * scale + 2 * size;
         var p = label.position();
         var x = p.getX() - 1 * scale;
         var y = p.getY() - 1 * scale;
         var angle = getView().getMapScale();
         // ax and ay choose which side of the anchor the box sits on as the view turns. At 0, both
         // are 0, so the box lies down-left of the anchor. At 90, ax is 1 and ay is 0. At 180,
         // both are 1. At 270, ax is 0 and ay is 1.
         var ax = Math.clamp(Math.min(angle, 270 - angle) / 90, 0, 1);
         var ay = Math.clamp(Math.min(angle - 90, 360 - angle) / 90, 0, 1);
         double tx = width * ax;
         double ty = height * ay;
         gl.glPushMatrix();
         gl.glTranslated(x, y, 0);
         gl.glRotated(-angle, 0, 0, 1);
         // This shift is made in the rotated frame, so the offsets chosen above apply along the
         // box's own axes.
         gl.glTranslated(tx - width, ty - height, 0);
         gl.glEnable(GL2.GL_BLEND);
         gl.glColor4f(0, 0, 0, 0.5f);
         gl.glBegin(GL2.GL_QUADS);
         JoglUtils.glVertexBox(gl, 0, 0, width, height);
         gl.glEnd();
         gl.glDisable(GL2.GL_BLEND);
         if (label.rejected()) {
            PlotColors.setGreenColor(gl);
         } else {
            PlotColors.setRedColor(gl);
         }
         // The text starts inside the box, inset by one padding unit horizontally and two
         // vertically.
         gl.glRasterPos2d(size, 2 * size);
         glut.glutBitmapString(font, text);
         gl.glPopMatrix();
      }
      labels.clear();
   }
}
