/*
 * Hosts a 3D volume view of beam-grid pings and keeps its colours in sync with the playbox colour
 * settings. The textures and scene are package fields that BottomComputation writes each ping;
 * this class only sets up the fixed tilt and model transforms and lets other code hang display
 * nodes onto the scene. init swaps in the playbox colour container and subscribes to both its
 * converter changes and its single-value settings changes, rebuilding the colour map each time;
 * exit drops those subscriptions. Each playbox computation created here reads
 * colorConverterContainer for its range limit, so init must run before pings are processed for the
 * playbox settings to apply.
 */
package no.torteno.promus.beamgrid;

import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.promus.display.VolumeView;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture3DByte;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.observing.Subscription;

public final class BottomVisualizer extends VisualizerModule {

  public final BooleanParameter showBottomAsSurface = new BooleanParameter(
          new Name("ShowBottomAsSurface", "Show bottom as surface"),
          true,
          "Show detected bottom as surface");
  /**
   * Colour map buffer of 1024 entries, refilled by refreshColors and handed to the scene.
   */
  private final int[] pixelColors = new int[1024];
  final Texture3DFloat floatTexture = new Texture3DFloat();
  final Texture3DByte byteTexture = new Texture3DByte();
  /**
   * The scene draws from the two textures above, so writing them in BottomComputation changes what
   * the view shows.
   */
  final VolumeView scene = new VolumeView(floatTexture, byteTexture, null);
  /**
   * Starts as an empty container and is replaced in init; BottomComputation reads its single-value
   * settings for the maximum range.
   */
  ColorConverterContainer colorConverterContainer = new ColorConverterContainer();
  private final Listener colorChangeListener = this::refreshColors;
  /**
   * Empty until init; replaced as a whole so unsubscribeAll can cancel exactly the last set.
   */
  private List<Subscription> subscriptions = List.of();

  public BottomVisualizer() {
    // Rotate 180 degrees around X
    final Matrix3 rot = Matrix3.createRotation(180d, new Vec3(1f, 0f, 0f));
    final TRS trs = new TRS(Vec3.ZERO, rot);

    scene.getTiltNode().setTRS(trs);

    // Map X to -Y, Y to -X and Z to -Z
    final Matrix3 rot2 = Matrix3.ofColumns(new Vec3(0, -1, 0),
            new Vec3(-1, 0, 0),
            new Vec3(0, 0, -1));
    // Besides the axis swap, the model node is shifted 5 units along Z.
    final TRS trs2 = new TRS(new Vec3(0f, 0f, 5f), rot2);
    scene.getModelNode().setTRS(trs2);
    scene.setInteractive(true);
    // Initial view centre only; BottomComputation recomputes it on every ping from the nominal
    // range.
    Vec3 center = new Vec3(200, 0, -100);
    scene.updateCenter(center);
  }

  @Override
  public List<? extends BaseParameter<?>> getParameters() {
    return List.of(this.active, this.comment, this.showBottomAsSurface);
  }

  private void refreshColors() {
    // Only a single-value converter can fill the colour map; with any other converter the scene
    // keeps its previous colours.
    if (this.colorConverterContainer.getColorConverter() instanceof SingleValueColorConverter cc) {
      cc.makeColors(pixelColors, false);
      this.scene.setColormapData(pixelColors);
    }
  }

  /**
   * Primary nodes go under the model node and so share its axis swap and translation.
   */
  public void addPrimaryNode(JoglDisplayNode n) {
    this.scene.getModelNode().addChild(n);
  }

  public void removePrimaryNode(JoglDisplayNode n) {
    this.scene.getModelNode().removeChild(n);
  }

  /**
   * Secondary nodes go under the centre node instead, so they follow the per-ping centre rather
   * than the model transform.
   */
  public void addSecondaryNode(JoglDisplayNode n) {
    this.scene.getCenterNode().addChild(n);
  }

  public void removeSecondaryNode(JoglDisplayNode n) {
    this.scene.getCenterNode().removeChild(n);
  }

  public JComponent getComponent() {
    return this.scene.getComponent();
  }

  @Override
  protected void init(KoronaPlaybox playbox) {

    // Cancels any subscriptions from an earlier init first, so repeated init calls never leave
    // duplicate listeners on an old container.
    unsubscribeAll();
    this.colorConverterContainer = playbox.getColorConverterContainer();
    this.subscriptions = List.of(
            this.colorConverterContainer.getSV().getSettings().getChangeManager().subscribe(this.colorChangeListener),
            this.colorConverterContainer.getChangeManager().subscribe(this.colorChangeListener)
    );
    // Builds the colour map once immediately, since the subscriptions only react to later changes.
    refreshColors();
  }

  private void unsubscribeAll() {
    this.subscriptions.forEach(Subscription::unsubscribe);
    this.subscriptions = List.of();
  }

  @Override
  protected void exit() {
    unsubscribeAll();
  }

  @Override
  protected SimplePingModuleComputation createPlayboxComputation(ComputationContext context, PingSource source) {
    return new BottomComputation(this, context, source);
  }
}
