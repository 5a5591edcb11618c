/*
 * Exposes fixed icon and image constants loaded from SVG classpath paths, and derives plugin
 * folders from the Korona installation directory, with configDir building on pluginDir.
 */
package no.torteno.profos.resources;

import java.awt.Image;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.Korona;
import no.torteno.tools.swing.svg.SvgIcon;
import no.torteno.tools.swing.svg.SvgImage;

public final class ProfosResources {
    
    public static final SvgIcon icon = SvgIcon.of("no/torteno/profos/korona/resources/images/icons/profos.svg");
    public static final Image image32 = new SvgImage("no/torteno/profos/korona/resources/images/profos/profos.svg", 32);
    public static final Image image64 = new SvgImage("no/torteno/profos/korona/resources/images/profos/profos.svg", 64);
    /**
     * Both sizes of the same SVG, 32 then 64, in an unmodifiable list.
     */
    public static final List<Image> APP_ICONS = List.of(image32, image64);
    
    private ProfosResources() {
        super();
    }

    /**
     * Example: an installation at /opt/k gives /opt/k/plugins/profos, and configDir gives
     * /opt/k/plugins/profos/config.
     */
    public static Path pluginDir() {
        return Korona.getInstallationDir().resolve("plugins").resolve("profos");
    }
    
    public static Path configDir() {
        return pluginDir().resolve("config");
    }
    
}
