/*
 * Decides which pings a school may enter and which samples belong.
 */
package no.torteno.mask.filter;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;

public interface SchoolFilter {

    boolean acceptSeed(SonarFile id);

    boolean acceptPing(Ping ping, int beam, int sample);
}
