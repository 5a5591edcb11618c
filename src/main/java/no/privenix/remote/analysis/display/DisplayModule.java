/*
 * Visualizer module whose component comes from a ViewHolder that builds DisplayView instances. Its
 * playbox computations push analysis result texts into that same view.
 */
package no.privenix.remote.analysis.display;

import javax.swing.JComponent;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.swing.ViewHolder;

public final class DisplayModule extends VisualizerModule
{
  /**
   * Package-visible so that DisplayComputation can update this view.
   */
  final ViewHolder<DisplayView> viewHolder = new ViewHolder<>(DisplayView::new);

  @Override
  public JComponent getComponent()
  {
    return viewHolder.getComponent();
  }

  @Override
  protected SimplePingModuleComputation createPlayboxComputation(ComputationContext context, PingSource pingSource)
  {
    return new DisplayComputation(this, context, pingSource);
  }
}
