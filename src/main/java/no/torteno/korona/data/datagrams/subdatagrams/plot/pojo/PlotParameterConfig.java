package no.torteno.korona.data.datagrams.subdatagrams.plot.pojo;

import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/**
 * A value that modules store per ping for plotting: its name, unit and whether it has a value per channel.
 */
public record PlotParameterConfig(Name name, Unit unit, boolean perChannel) {
}
