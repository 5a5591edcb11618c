/*
 * Pairs a ping range with its storage config and whether it was stored.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.promus.lsss.engine.storage.DataConfig;

record RangeEntry(PingRange range, DataConfig config, boolean stored) {
}
