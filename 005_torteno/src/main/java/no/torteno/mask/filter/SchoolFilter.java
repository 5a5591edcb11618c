package no.torteno.mask.filter;

import no.torteno.sonar.model.ping.Ping;
import no.torteno.sonar.model.ping.PingId;

public interface SchoolFilter {

    boolean acceptSeed(PingId id);

    boolean acceptPing(Ping ping, int beam, int sample);
}
