/*
 * Shows the result text of every active ping analysis module in the display view. The module list
 * is fixed when the computation is built, and the view gets one tab per module at that point.
 * During processing the texts are refreshed at most about once a second by wall-clock time, and
 * once more at end of input so the final results appear.
 */
package no.privenix.remote.analysis.display;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.privenix.remote.analysis.PingAnalysisModule;

/** Displays the result text of each active analysis module. */
final class DisplayComputation extends SimplePingModuleComputation
{
  private final DisplayModule module;
  private final List<PingAnalysisModule> modules;

  /**
   * Starts at zero, so the first ping always triggers a refresh.
   */
  private long lastUpdateMillis;

  DisplayComputation(DisplayModule module, ComputationContext context, PingSource pingSource)
  {
    super(module, context, pingSource);
    this.module = module;
    modules = context.getModuleContainer()
                     .getModules(PingAnalysisModule.class)
                     .filter(m -> m.active.getBooleanValue())
                     .toList();
    module.viewHolder.withView(view -> view.updateTabs(modules));
  }

  @Override
  protected void processPing(Ping ping)
  {
    long currentTime = System.currentTimeMillis();
    // Uses wall-clock time, not ping time. For example, with pings every 500 ms a refresh happens
    // only when more than 1000 ms have passed, which is every third ping.
    if (currentTime > this.lastUpdateMillis + 1000L)
    {
      refreshView();
      this.lastUpdateMillis = currentTime;
    }
  }

  @Override
  protected void endOfInput()
  {
    refreshView();
  }

  private void refreshView()
  {
    // Texts are built in module order, which matches the tab order set in the constructor, so text
    // i goes to tab i.
    List<String> texts = modules.stream()
                                .map(PingAnalysisModule::getResultText)
                                .toList();
    module.viewHolder.withView(view -> view.updateTexts(texts));
  }
}
