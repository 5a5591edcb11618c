package no.torteno.mask.filter;

import no.torteno.sonar.data.ping.PingId;

record BeamSample(PingId school, int beam, int sample) {
}
