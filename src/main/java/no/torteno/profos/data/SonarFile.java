/*
 * Base class for a loadable sonar data source, identified by a sort key and a channel that are set
 * only from within this package. Equality, hashing and natural ordering all use only the sort key.
 * Two files with the same key are therefore the same entry in sets and maps, whatever their paths
 * or labels. Subclasses supply the path, the label and the loading.
 */
package no.torteno.profos.data;

import java.io.IOException;
import java.nio.file.Path;

import no.torteno.korona.data.ping.PingIndex;

import org.jspecify.annotations.Nullable;

public abstract class SonarFile implements Comparable<SonarFile> {

	public static final String SEPARATOR = "/";

	private int sortKey;
	/**
	 * -1 means unset and 0 is the omni channel.
	 */
	private int channel = -1;

	protected SonarFile() {

	}

	public int compareByKey(SonarFile other) {
		return Integer.compare(sortKey, other.sortKey);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		return o instanceof SonarFile other && sortKey == other.sortKey;
	}

	@Override
	public int hashCode() {
		return sortKey;
	}

	@Override
	public String toString() {
		// Prints the sort key, then the file name and label joined by the slash separator.
		return sortKey + ": " + getQualifiedName();
	}

	public abstract Ping load(SonarCache cache, EchoType echoType)
			throws IOException;

	public abstract Path getPath();

	public String getName() {
		return getPath().getFileName().toString();
	}

	public abstract String getLabel();

	public String getQualifiedName() {
		return getName() + SEPARATOR + getLabel();
	}

	protected int compareLabel(SonarFile other) {
		return getLabel().compareTo(other.getLabel());
	}

	public int getNumber() {
		return sortKey;
	}
	void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Any channel other than 0, including the unset -1, maps to VERTICAL.
	 */
	public BeamMode getMode() {
		return isOmni() ? BeamMode.OMNI : BeamMode.VERTICAL;
	}

	public boolean isOmni() {
		return channel == 0;
	}
	public boolean isUnset() {
		return channel == -1;
	}

	void setChannel(int channel) {
		this.channel = channel;
	}

	public @Nullable PingIndex getPingIndex() {
		return null;
	}

	@Override
	public int compareTo(SonarFile o) {
		return compareByKey(o);
	}
}
