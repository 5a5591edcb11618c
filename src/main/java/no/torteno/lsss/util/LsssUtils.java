package no.torteno.lsss.util;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.modules.BaseModule;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.plugins.FeaturePlugin;

import org.jspecify.annotations.Nullable;

/**
 * Helpers that plugins share.
 */
public final class LsssUtils {

	private LsssUtils() {
	}

	/** Enables the view modules of {@code plugin}, as once its data exists they have something to show. */
	public static void setViewModulesEnabled(FeaturePlugin plugin) {
		var manager = plugin.getLSSS().getModuleManager();
		for (BaseModule module : manager.getModules()) {
			if (module instanceof BaseViewModule && module.getPlugin() == plugin && !module.isEnabled())
				manager.setEnabled(module, true);
		}
	}

	/**
	 * The folder {@code name} in the survey's sub directory {@code subDir}, created if needed; null, after
	 * telling the user, when no survey is open or it cannot be created.
	 */
	public static @Nullable Path getExistingSubDir(LSSS lsss, @Nullable Component parent, SubDir subDir, String name) {
		Path dir = lsss.getConfigurationManager().getDataConf().getDir(subDir).getFile();
		if (dir == null) {
			JOptionPane.showMessageDialog(parent, "Open a survey first: it has no folder for " + subDir.dirName());
			return null;
		}
		Path sub = dir.resolve(name);
		try {
			return Files.createDirectories(sub);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(parent, "Cannot create the folder " + sub + ":\n" + ex.getMessage());
			return null;
		}
	}
}
