/*
 * Echogram overlay that outlines each school from the engine's school store. A school is drawn as
 * a shape spanning its ping range and depth range. Listeners registered in onEnable trigger
 * recomputeDisplayData, which turns the current schools into a SchoolMarkerDisplayData. A change
 * to the line-thickness parameter only repaints, because thickness is applied when the markers are
 * drawn.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Shape;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.promus.lsss.overlays.OutlineShape;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

public final class SchoolMarkerOverlay extends BasePhantomOverlay {

   final IntParameter lineThickness;
   final GrowthContext markers;

   public SchoolMarkerOverlay(ModuleInfo<PromusPlugin> pluginInfo, BasePhantomEchogramModule module) {
      super(pluginInfo, module);
      // The default thickness is 1; zero is allowed by the gte(0) constraint.
      this.lineThickness = new IntParameter(new Name("LineThickness", "Line thickness"), 1, Unit.COUNT, ValueConstraints.gte(0), "Thickness of PROMUS school markers");
      this.markers = pluginInfo.plugin().getEngine().getSchoolStore();
      // Repaint without recompute is enough, because the computed shapes do not depend on
      // thickness.
      this.lineThickness.subscribe((newValue) -> this.repaint());
   }

   @Override
   public List<? extends BaseParameter<?>> getParameters() {
      return List.of(this.lineThickness);
   }

   @Override
   public boolean isConfigurable() {
      return true;
   }

   @Override
   protected void onEnable(ListenerRegistry control) {
      // Shapes are rebuilt when the visible echogram area changes or when the store's schools,
      // selection, highlight or style change.
      control.add(this.createRecomputeListener(), List.of(this.getPhantomEchogramModule().getEchogramAreaChangeManager(),
              this.markers.getSchoolsChangeManager(), this.markers.getSelectionChangeManager(), this.markers.highlightChangeManager(), this.markers.styleChangeManager()));
      control.add(this.markers.getSchoolChanges(), this.newExecListener((event) -> {
         // Only school-change events with update status 100 cause a recompute; all other statuses
         // are ignored.
         if (event.updateStatus() == 100) {
            this.recompute();
         }

      }));
   }

   @Override
   protected @Nullable OverlayDisplayData recomputeDisplayData() {

      // With no data files loaded there is no ping or depth mapping, so nothing is drawn.
      if (this.getInterpretationSettings().getDataFileSet().isEmpty()) {

         return null;
      }

      var markerList = this.markers.getSchools().stream().map((school) -> {
         var pingRange = school.getPingRange();
         final var floatRange = school.getDepthRange();
         Shape shape = OutlineShape.createShape(this.getPingSettings(), pingRange, this.getZSettings(), floatRange);
         // A school whose shape cannot be created in the current view is dropped by the nonNull
         // filter that follows.
         if (shape == null) {
            return null;
         } else {
            return new OutlineShape(school, shape);
         }
      }).filter(Objects::nonNull).toList();

      // Returning null instead of an empty display object means nothing is drawn.
      return markerList.isEmpty() ? null : new SchoolMarkerDisplayData(this, markerList);
   }

}
