package no.torteno.tools.database.upgrade;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

import javax.swing.JOptionPane;

import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.upgrade.UpgraderFactory;

import org.jspecify.annotations.Nullable;

/**
 * Upgrade steps of a database content: the SQL script {@code <fromVersion>.sql} of a resource folder upgrades the
 * tables from that version and stores the next version; its statements end with {@code ;} and run in one
 * transaction.
 */
public final class DatabaseUpgraderFactory implements UpgraderFactory<DatabaseConnection> {

	private final @Nullable Component parentForDialog;
	private final String resourceDir;

	/**
	 * @param parentForDialog the parent of the dialog telling that a step failed, or null for none
	 * @param resourceDir the resource folder of the scripts
	 */
	public DatabaseUpgraderFactory(@Nullable Component parentForDialog, String resourceDir) {
		this.parentForDialog = parentForDialog;
		this.resourceDir = resourceDir;
	}

	@Override
	public @Nullable UnaryOperator<DatabaseConnection> createUpgrader(String fromVersion) {
		String script;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourceDir + "/" + fromVersion + ".sql")) {
			if (in == null) {
				return null;
			}
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return connection -> {
			try {
				connection.executeStatelessQuery(session -> {
					for (String statement : script.split(";")) {
						if (!statement.isBlank()) {
							session.createNativeMutationQuery(statement).executeUpdate();
						}
					}
				});
			} catch (RuntimeException e) {
				if (parentForDialog != null) {
					JOptionPane.showMessageDialog(parentForDialog, "The database upgrade from version " + fromVersion
							+ " failed:\n" + e.getMessage(), "Database upgrade", JOptionPane.ERROR_MESSAGE);
				}
				throw e;
			}
			return connection;
		};
	}
}
