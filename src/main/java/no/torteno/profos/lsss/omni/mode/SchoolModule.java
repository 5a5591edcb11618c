/*
 * Wires the school view module from the plugin service's settings, school manager and inspector
 * chart. It registers overlay layers and the nodes of the edit tools on the chart. It exposes beam
 * data type, per-layer visibility and working mode as parameters. Working-mode changes go from the
 * parameter through a coalesced listener into applyWorkingMode, which deactivates the old tool
 * before activating the new one. The module also serves as the edit context for the tools it
 * creates, and its view is created through the view holder.
 */
package no.torteno.profos.lsss.omni.mode;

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
import no.torteno.vertical.nodes.VerticalChartNode;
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

/**
 * Module showing schools in the vertical chart, with pan, select and edit working modes.
 */
public final class SchoolModule extends BaseViewModule implements EditContext {

  /**
   * The supplier gives PanView this module. setRegion reaches the view only through ifView.
   */
  private final ViewHolder<PanView> viewHolder = new ViewHolder<>(() -> new PanView(this));

  final ProfosModule profosModule;
  final MapViewModel session;
  final SchoolManager sonar;
  final VerticalChartNode viewer;
  private final CrosshairTool panMode;
  private final RectangleSelectTool selectMode;
  private final BrushMaskTool editMode;
  /**
   * This field is package-private because ModeInputListener and PanView read it directly. It holds
   * one of the three tools below and starts as panMode.
   */
  AbstractEditTool activeMode;
  /**
   * Selection rectangle set through setRegion and read by the tooltip builder; while null, the
   * tooltip has no rectangle rows.
   */
  private @Nullable Rectangle2D bounds;

  private final ObjectParameter<EchoType> beamDataType = new ObjectParameter<>(
    new Name("BeamDataType", "Beam data"), EchoType.Sv, EchoType.values());

  private final List<BooleanParameter> overlayParameters = new ArrayList<>();

  public final ObjectParameter<ToolMode> workingMode = new ObjectParameter<>(
    new Name("WorkingMode", "Working mode"), ToolMode.PAN, ToolMode.values(),
    "Change by typing Tab or Shift + Tab");

  public SchoolModule(ModuleInfo<ProfosPlugin> moduleInfo) {
    super(moduleInfo);
    this.profosModule = moduleInfo.plugin().getService();
    this.session = profosModule.getSettings();
    this.sonar = profosModule.getVerticalProcessor();
    this.viewer = session.getInspectorPanel();

    // Links the layers' sample type to the beam data parameter; the tooltip labels its value row
    // with that sample type.
    GuiUtils.connect(session.getLayers().getSampleType(), beamDataType);

    panMode = new CrosshairTool(this);
    selectMode = new SelectTool(this);
    editMode = new BrushMaskTool(this);
    // Assigned without setActive(true); PanView activates it once the view is built.
    activeMode = panMode;

    viewer.addLayer(new SelectionOverlay(this, new Name("VerticalSchoolNode", "School outline")));
    viewer.addLayer(new HighlightLayer(this, new Name("VerticalSchoolRejectionsNode", "Rejected school detections")));
    viewer.addLayer(new SchoolBoxNode(this, new Name("VerticalSchoolBoxNode", "School bounding box")));
    viewer.addLayer(new SchoolTrackNode(this, new Name("VerticalSchoolTrackNode", "School track")));
    viewer.addNode(editMode.getDisplayNode());
    viewer.addNode(selectMode.getNode());

    // Only layers present at this point get a visibility parameter. Each parameter starts at the
    // layer's current visibility and pushes later changes to setVisible.
    viewer.getLayers().forEach(layer -> {
      final BooleanParameter parameter = new BooleanParameter(layer.getLayerName(), layer.isVisible());
      parameter.subscribe(layer::setVisible);
      overlayParameters.add(parameter);
    });
    // Sorted case-insensitively by display name, which fixes the order of the toggles under the
    // Overlays header.
    overlayParameters.sort(Utils.comparingIgnoringCase(BaseParameter::getDisplayName));

    // The default value is PAN, and this value is excluded from persisting.
    workingMode.setPersistable(false);
  }

  @Override
  public List<? extends BaseParameter<?>> getParameters() {
    // The order sets the settings layout: beam data first, then an Overlays header with the sorted
    // layer toggles, then a Working mode header and the mode selector. Each call builds a new list
    // and new header objects.
    final List<BaseParameter<?>> parameters = new ArrayList<>();
    parameters.add(beamDataType);
    parameters.add(new HeaderParameter("Overlays"));
    parameters.addAll(overlayParameters);
    parameters.add(new HeaderParameter("Working mode"));
    parameters.add(workingMode);
    return parameters;
  }

  @Override
  public boolean isConfigurable() {
    return true;
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    // Coalescing collapses bursts of cursor events into one update. That update writes the
    // geographic position and the value under the cursor into the mouseover settings.
    final var positionListener = newCoalescingExecListener(() -> {
      getInterpretationSettings()
        .mouseover().setPos(viewer.getGeoUnderCursor(), (float) viewer.getCursorValue());
    });
    registry.add(viewer.getGeoPositionChanges(), positionListener);
    // When the frozen flag changes while the cursor is on the chart, the position is pushed again
    // at once instead of waiting for the next move.
    registry.add(getInterpretationSettings().mouseover().frozen(), (Boolean frozen) -> {
      if (viewer.getCursorPosition().getValue().isPresent()) {
        positionListener.listen();
      }
    });
    // Force initial applying of selected mode
    final var workingModeListener = GuiListeners.coalescingLater(this::applyWorkingMode);
    // Each change to the parameter schedules applyWorkingMode, including the Tab steps from
    // ModeInputListener.
    registry.add(workingMode, workingModeListener);
    workingModeListener.listen();
  }

  @Override
  public ViewHolder<? extends BaseView> getViewHolder() {
    return viewHolder;
  }

  @Override
  public MapViewModel getData() {
    return session;
  }

  @Override
  public SchoolManager getModel() {
    return sonar;
  }

  public VerticalChartNode getViewer() {
    return viewer;
  }

  /**
   * Package-private accessor used by TooltipTextBuilder.
   */
  @Nullable Rectangle2D getBounds() {
    return bounds;
  }

  @Override
  public void setRegion(@Nullable Rectangle2D bounds) {
    this.bounds = bounds;

    // Refreshes the tooltip so its selection rectangle rows follow the new bounds, or disappear
    // when the bounds are null.
    viewHolder.ifView(view -> view.toolTip.update());
  }

  private void applyWorkingMode() {
    // Deactivation comes first, so the old and new tools are never active together. If the mode
    // did not change, the same tool is turned off and back on.
    activeMode.setActive(false);
    // This exhaustive switch over ToolMode has no default branch, so a new enum constant fails
    // compilation until it is mapped here.
    activeMode = switch (workingMode.getValue()) {
      case PAN -> panMode;
      case SELECT -> selectMode;
      case EDIT -> editMode;
    };
    activeMode.setActive(true);
  }

  @Override
  public AbstractView2D getMapView() {
    // The vertical chart itself serves as the map view for the edit tools.
    return getViewer();
  }

}
