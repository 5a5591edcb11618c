package no.torteno.tools.adm;

import java.awt.Image;
import java.util.List;

/**
 * What an application is: its names, edition and version, icons, and the names of its folders in the
 * user's home folder.
 *
 * @param vendorFolder the vendor's folder, under which each application has its {@code applicationFolder}
 */
public record ApplicationInfo(String shortName, String longName, String edition, String version, Image icon,
		List<? extends Image> icons, String vendorFolder, String applicationFolder) {
}
