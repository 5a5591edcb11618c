/*
 * Sets up a configurable two-dimensional grid display: user parameters set the grid's size in
 * metres, its cell counts and how samples in the same cell are combined, and the class turns them
 * into one Grid and one GridRenderer. A change to any size or resolution parameter runs
 * applyParameters, which reconfigures the grid. Reconfiguring rebuilds the grid, which fires its
 * change notification, which hands the grid to the renderer for a redraw. Subclasses only override
 * the flip and transpose hooks, whose values reach the renderer only when applyParameters runs.
 * The renderer's colour subscriptions live between init and exit.
 */
package no.torteno.promus.beamgrid;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public abstract class AbstractGridVisualizer extends VisualizerModule {

  public final FloatParameter xDimension = new FloatParameter(
          new Name("XDimension", "X-dimension"),
          500f,
          Unit.METER,
          ValueConstraints.gt(0f),
          "X-dimension of grid");
  public final FloatParameter yDimension = new FloatParameter(
          new Name("YDimension", "Y-dimension"),
          300f,
          Unit.METER,
          ValueConstraints.gt(0f),
          "Y-dimension of grid");
  public final IntParameter xResolution = new IntParameter(
          new Name("XResolution", "X-resolution"),
          200,
          Unit.COUNT,
          ValueConstraints.gt(0),
          "The resolution in x-direction");
  public final IntParameter yResolution = new IntParameter(
          new Name("YResolution", "Y-resolution"),
          200,
          Unit.COUNT,
          ValueConstraints.gt(0),
          "The resolution in y-direction");
  public final ObjectParameter<GriddingType> griddingType = new ObjectParameter<>(
          new Name("GriddingType", "Gridding type"),
          GriddingType.AVERAGE,
          GriddingType.values(),
          "What logic to use if multiple samples are gridded to the same cell");

  /**
   * Shared with GridComputation, which fills it per ping, and read by the renderer through the
   * change subscription set up in the constructor.
   */
  final Grid grid;
  final GridRenderer renderer;

  AbstractGridVisualizer() {
    // Built from the parameter defaults; the origin sits at three quarters of the height, e.g. 225
    // m for the default 300 m, so rowIndexOf maps y from -225 m to 75 m onto the grid rows.
    this.grid = new Grid(this.xDimension.getFloatValue(),
            this.yDimension.getFloatValue(),
            this.xResolution.getIntValue(),
            this.yResolution.getIntValue(),
            new Point2D.Float(0f, 3f * this.yDimension.getFloatValue() / 4f));
    this.renderer = new GridRenderer();
    Listener.of(this::applyParameters).addTo(
            this.xDimension,
            this.yDimension,
            this.xResolution,
            this.yResolution);
    // Forwards later gridding type changes straight to the grid without a rebuild, so samples
    // already pooled keep their values.
    this.griddingType.subscribe(this.grid::setGriddingType);
    // Every rebuild of the grid, and every notifyChanged call, passes the grid to the renderer,
    // which stores it and redraws.
    this.grid.observeChanges().subscribe(this.renderer::setGrid);
  }

  @Override
  public List<? extends BaseParameter<?>> getParameters() {
    // The active and comment parameters come from the base module; the rest are this class's grid
    // settings.
    return List.of(this.active, this.comment, this.xDimension, this.yDimension, this.xResolution, this.yResolution, this.griddingType);
  }

  protected static float[] downsample(float[] v, int step) {
    // The target length is rounded up, e.g. 10 values with step 3 give ceil(3.33) = 4.
    int n = (int) Math.ceil(v.length / (double) step);

    return ArrayMath.resample(v, n);
  }

  protected boolean isFlipX() {
    return false;
  }

  protected boolean isFlipY() {
    return false;
  }

  protected boolean isTransposed() {
    return false;
  }

  @Override
  protected void init(KoronaPlaybox playbox) {
    // Gives the renderer the playbox colour settings; the renderer subscribes to them, so colour
    // changes trigger a redraw.
    this.renderer.setColorConverterContainer(playbox.getColorConverterContainer());
  }

  @Override
  protected void exit() {
    // Drops the renderer's colour subscriptions so a stopped module is no longer redrawn on colour
    // changes.
    this.renderer.unsubscribeAll();
  }

  protected void applyParameters() {
    // Uses the same origin rule as the constructor, and calls rebuild, so all pooled samples and
    // crossings are discarded.
    this.grid.configure(this.xDimension.getFloatValue(),
            this.yDimension.getFloatValue(),
            this.xResolution.getIntValue(),
            this.yResolution.getIntValue(),
            new Point2D.Float(0f, 3f * this.yDimension.getFloatValue() / 4f));
    this.grid.setGriddingType(GriddingType.valueOf(this.griddingType.getStringValue()));
    // The flip and transpose hooks reach the renderer only here, so a subclass override takes
    // effect after the first parameter change.
    this.renderer.setFlipX(isFlipX());
    this.renderer.setFlipY(isFlipY());
    this.renderer.setTransposed(isTransposed());
  }
}
