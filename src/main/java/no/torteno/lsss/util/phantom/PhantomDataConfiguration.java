package no.torteno.lsss.util.phantom;

import no.torteno.korona.data.datamanager.DataConfiguration;

/**
 * The data configuration of phantom echogram files: echograms that preprocessing makes from sonar data, read
 * as they are written.
 */
public final class PhantomDataConfiguration extends DataConfiguration {
}
