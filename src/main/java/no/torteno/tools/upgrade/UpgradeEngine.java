package no.torteno.tools.upgrade;

import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Upgrades data step by step from the version it has to the version this program writes.
 */
public final class UpgradeEngine<T> {

	private final String name;
	private final String targetVersion;
	private final Function<? super T, String> versionOf;
	private final UpgraderFactory<T> factory;

	/**
	 * @param name what the data is, for messages
	 * @param versionOf reads the version of the data
	 */
	public UpgradeEngine(String name, String targetVersion, Function<? super T, String> versionOf,
			UpgraderFactory<T> factory) {
		this.name = name;
		this.targetVersion = targetVersion;
		this.versionOf = versionOf;
		this.factory = factory;
	}

	/**
	 * @return the data at the target version (the same object if the steps upgrade in place)
	 * @throws IllegalStateException if a step is missing, as for data newer than this program
	 */
	public T upgrade(T data) {
		String version = versionOf.apply(data);
		while (!version.equals(targetVersion)) {
			UnaryOperator<T> step = factory.createUpgrader(version);
			if (step == null)
				throw new IllegalStateException("Cannot upgrade " + name + " from version " + version + " to " + targetVersion);
			data = step.apply(data);
			String next = versionOf.apply(data);
			if (next.equals(version))
				throw new IllegalStateException("Upgrading " + name + " left it at version " + version);
			version = next;
		}
		return data;
	}
}
