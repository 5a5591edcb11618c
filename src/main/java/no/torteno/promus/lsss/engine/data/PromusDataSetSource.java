package no.torteno.promus.lsss.engine.data;

import no.torteno.korona.data.datamanager.DataConfiguration;

/**
 * The data configuration of the PROMUS data managers; MS70 data need no settings of their own.
 */
public final class PromusDataSetSource extends DataConfiguration {
}
