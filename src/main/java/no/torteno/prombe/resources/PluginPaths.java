/*
 * Non-instantiable holder for the plugin icon and for directories resolved under the application's
 * installation directory.
 */
package no.torteno.prombe.resources;

import java.nio.file.Path;

import no.torteno.korona.Korona;
import no.torteno.tools.swing.svg.SvgIcon;

public final class PluginPaths {

    public static final SvgIcon icon = SvgIcon.of("no/torteno/prombe/korona/resources/images/icons/prombe.svg");

    private PluginPaths() {
    }

    public static Path pluginDir() {
        // Resolves plugins/prombe under the installation directory on each call, and configDir
        // appends config.
        return Korona.getInstallationDir().resolve("plugins").resolve("prombe");
    }

    public static Path configDir() {
        return pluginDir().resolve("config");
    }
}
