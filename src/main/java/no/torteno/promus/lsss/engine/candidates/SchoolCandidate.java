package no.torteno.promus.lsss.engine.candidates;

import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.ping.TransducerPoseDatagram;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

/**
 * A school candidate that the clustering of the preprocessing found: its cluster in each of the consecutive pings
 * where it is seen.
 */
public final class SchoolCandidate {
	private final NavigableMap<PingIndex, Cluster> pings = new TreeMap<>();

	/** A cluster in a ping: its centre and spread in the ping's frame, and the rotation of that frame. */
	public record Cluster(TransducerPoseDatagram datagram) {
		public Vec3 getPosition() {
			return datagram.getOffset();
		}

		public Vec3 getExtent() {
			return datagram.getDirection();
		}

		public Matrix4 getRotation() {
			return datagram.getTransform();
		}
	}

	public NavigableMap<PingIndex, Cluster> getPings() {
		return pings;
	}
}
