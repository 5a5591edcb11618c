package no.privenix.remote.analysis;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

import lombok.SneakyThrows;

final class PingAnalysisComputation extends SimplePingModuleComputation
{
  private final PingAnalysisModule module;
  private final AnalysisAccumulator accumulator;

  PingAnalysisComputation(final PingAnalysisModule module, ComputationContext context, PingSource pingSource, AnalysisAccumulator accumulator)
  {
    super(module, context, pingSource);
    this.module = module;
    this.accumulator = accumulator;
  }

  @Override
  protected void processPing(Ping ping)
  {
    accumulator.addPing(ping);
  }

  @Override
  protected void endOfInput()
  {
    if (module.isConfigStale())
    {
      accumulator.finish();
      writeResultFile();
    }
  }

  /** Writes the results to the output folder as {@code <input file>-<analysis name>.csv}. */
  @SneakyThrows
  private void writeResultFile()
  {
    Path dir = getComputationContext().getAssociatedKoronaDirectory();
    if (dir == null)
    {
      return;
    }
    String name = module.nameParameter.getValue().isBlank() ? module.getName().persistentName() : module.nameParameter.getValue();
    Path input = getComputationContext().getPingReader().getFile();
    try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(dir.resolve(input.getFileName() + "-" + name + module.getFileExtension()))))
    {
      accumulator.writeResults(out);
    }
  }
}
