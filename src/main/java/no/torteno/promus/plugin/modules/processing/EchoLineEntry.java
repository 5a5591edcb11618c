/*
 * Pairs one echo line with the beam index it came from.
 */
package no.torteno.promus.plugin.modules.processing;

import no.torteno.korona.data.datagrams.subdatagrams.echoline.EchoLineData;

record EchoLineEntry(EchoLineData.EchoLine line, int beam) {}
