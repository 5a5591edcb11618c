/*
 * Resolves the plugin's directories below the Korona installation directory and holds the plugin's
 * SVG icon.
 */
package no.torteno.promus.korona.common;

import java.nio.file.Path;

import no.torteno.korona.Korona;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * Common paths / resources in this package.
 */
public final class PromusPaths {

    /**
     * The Promus icon.
     */
    public static final SvgIcon PROMUS_ICON = SvgIcon.of("no/torteno/promus/korona/resources/images/icons/promus.svg");

    private PromusPaths() {
    }

    public static Path getPluginDir() {
        // Gives the installation directory's plugins/promus path, and getConfigDir adds config
        // below it.
        return Korona.getInstallationDir().resolve("plugins").resolve("promus");
    }

    public static Path getConfigDir() {
        return getPluginDir().resolve("config");
    }

}
