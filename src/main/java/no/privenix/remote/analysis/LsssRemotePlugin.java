/*
 * Registers the remote analysis modules with the host's module collector: three analysis entries
 * at top level and one display entry in a group named Display.
 */
package no.privenix.remote.analysis;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.parameter.Name;
import no.privenix.remote.analysis.display.DisplayModule;
import no.privenix.remote.analysis.eggs.EggsAndLarvaeModule;
import no.privenix.depthreport.DepthRangeReportParameters;
import no.privenix.svreport.SvReportParameters;

final class LsssRemotePlugin extends ModulePlugin
{
  LsssRemotePlugin()
  {
    super(new Name("LsssRemote"));
  }

  @Override
  public void addModuleInfos(ModuleInfoCollector collector)
  {
    // Each entry pairs a class with an internal name and a shown name, marks it NO_MODIFICATION
    // and gives a short description. The school and statistics entries register the
    // SvReportParameters and DepthRangeReportParameters classes from other packages.
    collector.top()
             .add(EggsAndLarvaeModule.class, new Name("EggsAndLarvaeAnalysisModule", "Eggs and larvae analysis"), EnumSet.of(ModuleCategory.NO_MODIFICATION), "Detection of eggs and larvae")
             .add(SvReportParameters.class, new Name("SchoolAnalysisModule", "School analysis"), EnumSet.of(ModuleCategory.NO_MODIFICATION), "Properties of detected schools")
             .add(DepthRangeReportParameters.class, new Name("StatisticsAnalysisModule", "Statistics analysis"), EnumSet.of(ModuleCategory.NO_MODIFICATION), "Statistics of sv in depth layers");

    collector.group("Display")
             .add(DisplayModule.class, new Name("AnalysisDisplayModule", "Analysis display"), EnumSet.of(ModuleCategory.NO_MODIFICATION), "Displays analysis results");
  }
}
