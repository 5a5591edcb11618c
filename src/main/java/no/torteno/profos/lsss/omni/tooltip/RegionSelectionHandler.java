/*
 * Performs rectangle selection for the omni view in geographic space. selectInside converts the
 * four pixel corners with pixelToGeo into a closed path. It then gathers schools whose bounding
 * box intersects that path, waypoints whose position lies inside it, and, per school, the sonar
 * files whose ping centre falls within the bounds. applySelection receives all three results
 * together with the add-to-selection flag. An empty pixel rectangle switches the ping search to a
 * fixed wide extent, limited to the schools already found.
 */
package no.torteno.profos.lsss.omni.tooltip;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.school.ui.EditContext;
import no.torteno.school.ui.RectangleSelectTool;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.school.depth.CenterOutput;
import no.torteno.overlay.AbstractView2D;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;
import no.privenix.lsss.api.util.LineStripBuilder;

final class RegionSelectionHandler extends RectangleSelectTool {

   RegionSelectionHandler(EditContext context) {
      super(context);
   }

   @Override
   protected void selectInside(SchoolManager model, AbstractView2D view, Ping ping, Rectangle2D pixelBounds, boolean addToSelection) {
      // A path built from the mapped corners keeps the true geo shape of the pixel rectangle,
      // which a geo-space rectangle of its corners might not. The corner order traces the
      // rectangle's edges, and closePath joins the last corner back to the first.
      final var searchBox = new Path2D.Double();
      LineStripBuilder builder = new PathLineStripBuilder(searchBox);
      builder.addPoint(view.pixelToGeo(new Point2D.Double(pixelBounds.getMinX(), pixelBounds.getMinY())));
      builder.addPoint(view.pixelToGeo(new Point2D.Double(pixelBounds.getMinX(), pixelBounds.getMaxY())));
      builder.addPoint(view.pixelToGeo(new Point2D.Double(pixelBounds.getMaxX(), pixelBounds.getMaxY())));
      builder.addPoint(view.pixelToGeo(new Point2D.Double(pixelBounds.getMaxX(), pixelBounds.getMinY())));
      builder.endLineStrip();
      searchBox.closePath();

      var schools = findIntersecting(model, searchBox);
      var locations = filterInside(view.getViewSettings().getLocations().values(), searchBox);
      Map<School, Set<SonarFile>> pings;
      // An empty pixel rectangle gives a path with no area, so ping centres are tested instead
      // against an extent spanning -1000 to 1000 on both axes, limited to the intersecting
      // schools.
      if (pixelBounds.isEmpty()) {
         var extents = new Rectangle2D.Double(-1000, -1000, 2000, 2000);
         pings = findContainedSets(schools, extents);
      } else {
         // For a real rectangle every school is searched, not only those whose box intersects the
         // path.
         pings = findContainedSets(model.getSchools(), searchBox);
      }

      applySelection(schools, locations, pings, addToSelection);
   }

   /**
    * Returns the schools, in model order, whose BoxOutput box intersects the search shape.
    */
   private static Collection<School> findIntersecting(SchoolManager model, Shape searchBox) {
      List<School> foundSchools = new ArrayList<>();
      for (var school : model.getSchools()) {
         var outerBox = school.getAspect(BoxOutput.class).getBox();
         if (searchBox.intersects(outerBox)) {
            foundSchools.add(school);
         }
      }
      return foundSchools;
   }

   /**
    * Returns the waypoints whose position lies inside the search shape.
    */
   private static Collection<Waypoint> filterInside(Collection<Waypoint> locations, Shape searchBox) {
      List<Waypoint> foundLocs = new ArrayList<>();
      for (var location : locations) {
         if (searchBox.contains(location.getPosition())) {
            foundLocs.add(location);
         }
      }
      return foundLocs;
   }

   /**
    * Maps each school to the sonar files whose per-ping CenterOutput lies within bounds. Example:
    * pings a, b and c, with only b inside, give {school: {b}}.
    */
   private static Map<School, Set<SonarFile>> findContainedSets(Collection<School> schools, Shape bounds) {
      Map<School, Set<SonarFile>> selection = new HashMap<>();
      for (var school : schools) {
         Set<SonarFile> found = null;
         for (var e : school.getAspects().getPerPingAspects().entrySet()) {
            var pt = e.getValue().getAspectOfType(CenterOutput.class).getPosition();
            if (bounds.contains(pt)) {
               if (found == null)
                  found = new HashSet<>();
               found.add(e.getKey());
            }
         }
         // A set is created only on the first hit, so schools without any hit are left out and the
         // map never holds an empty set.
         if (found != null)
            selection.put(school, found);
      }
      return selection;
   }
}
