package no.torteno.tools.upgrade;

import java.util.function.UnaryOperator;

import org.jspecify.annotations.Nullable;

/**
 * Gives the upgrade steps of one kind of data, such as work files or a database.
 */
@FunctionalInterface
public interface UpgraderFactory<T> {

	/**
	 * @return the step that upgrades data of version {@code fromVersion} to the next version (and sets
	 *         that version in the data), or {@code null} if there is none
	 */
	@Nullable UnaryOperator<T> createUpgrader(String fromVersion);
}
