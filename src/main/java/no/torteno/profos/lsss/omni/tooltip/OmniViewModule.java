/*
 * Assembles the omni view module: plugin services, scene layers and nodes, settings parameters,
 * and three interaction tools, of which one at a time receives input. The constructor builds the
 * beam data and working mode parameters, adds the overlay layers and nodes to the scene, and then
 * creates one visibility parameter for each scene layer. onEnable registers listeners. Scene
 * position changes publish the cursor's geo position and value to the mouseover settings, and a
 * change of the frozen flag republishes them while a cursor is present. Working mode changes swap
 * the tool through updateWorkingMode, and the mouse node adds its own listeners. activeHandler is
 * package state that OmniInputAdapter reads on every event.
 */
package no.torteno.profos.lsss.omni.tooltip;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos2.ProfosModule;
import no.torteno.school.ui.AbstractEditTool;
import no.torteno.school.ui.BrushMaskTool;
import no.torteno.school.ui.CrosshairTool;
import no.torteno.school.ui.EditContext;
import no.torteno.school.ui.HighlightLayer;
import no.torteno.school.ui.RectangleSelectTool;
import no.torteno.school.ui.SelectionOverlay;
import no.torteno.school.ui.ToolMode;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.app.view.display.viewer.ViewerSettings;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ViewHolder;

import org.jspecify.annotations.Nullable;

public final class OmniViewModule extends BaseViewModule implements EditContext {
   /**
    * Holds the OverlayView, which the supplied factory builds with this module.
    */
   private final ViewHolder<OverlayView> viewHolder;
   final ProfosModule plugin;
   final MapViewModel dataModel;
   final SchoolManager model;
   final ViewerSettings scene;
   private final MousePositionNode mouseNode;
   private final CrosshairTool panHandler;
   private final RectangleSelectTool selectHandler;
   private final BrushMaskTool editHandler;
   /**
    * Starts as panHandler; after construction, only updateWorkingMode reassigns it.
    */
   AbstractEditTool activeHandler;
   /**
    * Stays null until setRegion is called.
    */
   private @Nullable Rectangle2D viewBounds;
   private final ObjectParameter<EchoType> beamDataParameter;
   private final List<BooleanParameter> overlayParameters;
   /**
    * Public and shifted by the Tab key. It is marked non-persistable at the end of the
    * constructor.
    */
   public final ObjectParameter<ToolMode> workingModeParameter;

   public OmniViewModule(ModuleInfo<ProfosPlugin> parentInfo) {
      super(parentInfo);
      viewHolder = new ViewHolder<>(() -> new OverlayView(this));
      // Defaults to Sv, with all EchoType values offered as choices.
      beamDataParameter = new ObjectParameter<>(new Name("BeamDataType", "Beam data"), EchoType.Sv, EchoType.values());
      overlayParameters = new ArrayList<>();
      workingModeParameter = new ObjectParameter<>(
              new Name("WorkingMode", "Working mode"),
              ToolMode.PAN,
              ToolMode.values(),
              "Change by typing Tab or Shift + Tab");

      this.plugin = parentInfo.plugin().getService();
      dataModel = this.plugin.getSettings();
      model = this.plugin.getOmniProcessor();
      scene = dataModel.getSettingsPanel();
      GuiUtils.connect(dataModel.getLayers().getSampleType(), beamDataParameter);

      panHandler = new CrosshairTool(this);
      // Rectangle selection goes through this package's geo-based RegionSelectionHandler.
      selectHandler = new RegionSelectionHandler(this);
      editHandler = new BrushMaskTool(this);
      // Matches PAN, the default of workingModeParameter, until onEnable applies the parameter's
      // current value.
      activeHandler = panHandler;

      mouseNode = new MousePositionNode(this, new Name("OmniMousePositionNode", "Mouse position"));
      // Only entries returned by getLayers receive visibility toggles below, so the layers must
      // all be added before that loop runs.
      scene.addNode(mouseNode);
      scene.addLayer(new SelectionOverlay(this, new Name("OmniSchoolNode", "School outline")));
      scene.addLayer(new HighlightLayer(this, new Name("OmniSchoolRejectionsNode", "Rejected school detections")));
      scene.addLayer(new BoxLabelNode(this, new Name("OmniSchoolBoxNode", "School bounding box")));
      scene.addLayer(new TrackPointsNode(this, new Name("OmniSchoolTrackNode", "School track")));
      scene.addNode(editHandler.getDisplayNode());
      scene.addNode(selectHandler.getNode());

      scene.getLayers().forEach(l -> {
         // Each toggle starts from the layer's current visibility, and its subscription pushes
         // later changes back to the layer.
         var p = new BooleanParameter(l.getLayerName(), l.isVisible());
         p.subscribe(l::setVisible);
         overlayParameters.add(p);
      });
      // The toggles are sorted by display name, ignoring case, so their order in the settings list
      // does not depend on the order the layers were added.
      overlayParameters.sort(Utils.comparingIgnoringCase(BaseParameter::getDisplayName));

      workingModeParameter.setPersistable(false);
   }

   @Override
   public List<? extends BaseParameter<?>> getParameters() {
      // A new list is built on each call: beam data, an overlays header, the sorted toggles, a
      // working-mode header, then the working mode.
      var parameters = new ArrayList<BaseParameter<?>>();
      parameters.add(beamDataParameter);
      parameters.add(new HeaderParameter("Overlays"));
      parameters.addAll(overlayParameters);
      parameters.add(new HeaderParameter("Working mode"));
      parameters.add(workingModeParameter);
      return parameters;
   }

   @Override
   public boolean isConfigurable() {
      return true;
   }

   @Override
   protected void onEnable(ListenerRegistry listeners) {
      var eventListener = newCoalescingExecListener(() -> {
         // Publishes the scene's geo position under the cursor, together with the cursor value
         // narrowed to float.
         getInterpretationSettings().mouseover().setPos(scene.getGeoUnderCursor(), (float) scene.getCursorValue());
      });
      listeners.add(
              scene.getGeoPositionChanges(),
              eventListener
      );
      listeners.add(
              getInterpretationSettings().mouseover().frozen(),
              frozen -> {
                 // Republishes only when the scene has a cursor position, so changing the frozen
                 // flag with the cursor in this view refreshes the shared position at once.
                 var value = scene.getCursorPosition().getValue();
                 if (value.isPresent())
                    eventListener.listen();
              }
      );
         var workingModeListener = GuiListeners.coalescingLater((Runnable) this::updateWorkingMode);
         listeners.add(workingModeParameter, workingModeListener);

         mouseNode.addListeners(listeners);

         // Called once on enable so activeHandler matches the parameter's current value rather
         // than the constructor's PAN default.
         workingModeListener.listen();
   }

   @Override
   public ViewHolder<? extends BaseViewModule.BaseView> getViewHolder() {
      return viewHolder;
   }

   @Override
   public MapViewModel getData() {
      return dataModel;
   }

   @Override
   public SchoolManager getModel() {
      return model;
   }

   public ViewerSettings getScene() {
      return scene;
   }

   @Nullable Rectangle2D getViewBounds() {
      return viewBounds;
   }

   @Override
   public void setRegion(@Nullable Rectangle2D bounds) {
      this.viewBounds = bounds;
      // A change of bounds refreshes the tooltip of the view.
      this.viewHolder.ifView(v -> v.toolTip.update());
   }

   private void updateWorkingMode() {
      // The old tool is deactivated before the swap and the new one activated after it; picking
      // the same mode deactivates and then reactivates that tool.
      activeHandler.setActive(false);
      // With no default branch, this switch expression must cover every ToolMode constant, so a
      // new constant will not compile here until it gets a case.
      activeHandler = switch (workingModeParameter.getValue()) {
         case PAN -> panHandler;
         case SELECT -> selectHandler;
         case EDIT -> editHandler;
      };
      activeHandler.setActive(true);
   }

   public void refresh() {
      viewHolder.ifView(v -> v.canvas.refresh());
   }

   @Override
   public AbstractView2D getMapView() {
      return getScene();
   }
}
