/*
 * Restricts a Raw1 ping source to one beam type. Loading builds a slice through BeamGridBuilder
 * instead of the parent's full read, and the label adds a short beam-type name.
 */
package no.torteno.raw1.channel;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;
import no.torteno.korona.data.ping.PingIndex;

/**
 * This class points to portion of Raw1 data with a single sampling mode.
 */
final class Raw1ModePing extends Raw1PingSource {

private final BeamType beamType;

Raw1ModePing(SegmentPingSource surveyFile, PingIndex pingIndex, BeamType beamType) {
	super(surveyFile, pingIndex);
	this.beamType = beamType;
}

BeamType getBeamType() {
	return beamType;
}

@Override public Ping load(SonarCache cache, EchoType echoType) {
	return BeamGridBuilder.createBeamSlice(this, cache, echoType);
}

@Override public String getLabel() {
	return super.getLabel() + '/' + beamTypeLabel();
}

/**
 * The switch has no default, so a new BeamType constant stops compilation until it gets a label
 * here.
 */
private String beamTypeLabel() {
	return switch (beamType) {
		case PENCIL -> "pencil";
		case OMNI -> "omni";
		case VERTICAL -> "vert";
	};
}

}
