package no.torteno.raw1.channel;

import java.nio.file.Path;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;
import no.torteno.korona.data.ping.PingIndex;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * A single Raw1 ping.
 */
class Raw1PingSource extends SonarFile {

private final SegmentPingSource	surveyFile;
private final PingIndex			pingIndex;

/**
 * Constructor of an individual Raw1 ping.
 *
 * @param surveyFile Parent file
 * @param pingIndex Number in files
 */
Raw1PingSource(SegmentPingSource surveyFile, PingIndex pingIndex) {
	this.surveyFile = surveyFile;
	this.pingIndex = pingIndex;
	// Sets a default position on the given PingIndex itself, so every holder of that index sees a
	// non-null position from here on.
	if (pingIndex.getGeographicalPosition() == null) {
		pingIndex.setGeographicalPosition(new GeoPoint());				// avoid null-pointer exception
	}
}

@Override public Ping load(SonarCache cache, EchoType echoType) {
	return Raw1Utils.readPing(this, cache, echoType);
}

@Override public Path getPath() {
	return surveyFile.getSegmentHandle().getMainFile();
}

@Override public String getLabel() {
	// The label is the ping's index within its segment, not its raw ping number.
	return Integer.toString(surveyFile.getSegmentData().pingNumberToIndex(pingIndex.getPingNumber()));
}

@Override protected int compareLabel(SonarFile other) {
	// Assumes the other source is a Raw1PingSource; any other type throws ClassCastException.
	Raw1PingSource otherRaw1 = (Raw1PingSource)other;
	return pingIndex.compareTo(otherRaw1.pingIndex);
}

/**
 * Parent file (this method provides access to other pings in the file).
 *
 * @return surveyFile
 */
SegmentPingSource getSurveyFile() {
	return surveyFile;
}

@Override public PingIndex getPingIndex() {
	return pingIndex;
}

}
