/*
 * Marks the shared mouseover geo position with a red point in this view. addListeners wires a
 * coalescing listener to the mouseover position, the frozen flag and the view's data changes. Each
 * time it fires, updatePosition converts the position to local coordinates and repaints. The point
 * is kept only when this view reports no cursor position of its own, or when the mouseover is
 * frozen; otherwise position is null and draw returns at once.
 */
package no.torteno.profos.lsss.omni.tooltip;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.app.view.overlay.scene.PointNode;
import no.torteno.lsss.LSSS;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

final class MousePositionNode extends PointNode {
   private final LSSS lsss;
   private final OmniViewModule module;
   /**
    * Null means nothing is drawn; only updatePosition sets it.
    */
   private @Nullable Point2D position;

   MousePositionNode(OmniViewModule module, Name name) {
      super(module.getScene(), name);
      lsss = module.getLSSS();
      this.module = module;
   }

   void addListeners(ListenerRegistry registry) {
      // Must be called for the point to move at all, because the constructor registers no
      // listeners.
      var listener = module.newCoalescingExecListener(this::updatePosition);
      registry.add(
              listener,
              List.of(lsss.getInterpretationSettings().mouseover().geoPos(),
                      lsss.getInterpretationSettings().mouseover().frozen(),
                      getView().getDataChanges())
      );
   }

   private void updatePosition() {
      var pos = lsss.getInterpretationSettings().mouseover().getGeoPos();
      var coordinator = getView().getCoordinator();
      if (coordinator != null && pos != null) {
         var cursorPos = getView().getCursorPosition().getValue();
         // While the cursor is inside this view the point is hidden, unless the mouseover is
         // frozen.
         if (cursorPos.isEmpty() || lsss.getInterpretationSettings().mouseover().isFrozen()) {
            position = coordinator.toLocal(pos);
         } else {
            position = null;
         }
      } else {
         position = null;
      }
      repaint();
   }

   @Override
   protected void draw(GL2 gl) {
      if (position == null)
         return;

      gl.glPointSize(5);
      gl.glColor3f(1, 0, 0);
      gl.glBegin(GL2.GL_POINTS);
      gl.glVertex2d(position.getX(), position.getY());
      gl.glEnd();
   }
}
