package no.torteno.lsss;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.swing.SwingUtilities;

import no.torteno.korona.Korona;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LoggingManager;

/**
 * Starts LSSS: finds the services of the features and of korona, creates the plugins of the features that the
 * licence grants, sets them up, shows the window, and tells which services the licence refused.
 */
public final class LsssMain {

	private LsssMain() {
	}

	public static void main(String[] args) {
		BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = icon.createGraphics();
		g.setColor(new Color(0x1F4E79));
		g.fillRect(0, 0, 32, 32);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString("L", 9, 25);
		g.dispose();
		LoggingManager logging = new LoggingManager(new ApplicationInfo("LSSS", "Large Scale Survey System", "LSSS",
				Korona.VERSION, icon, List.of(icon), "korona", "lsss"));
		logging.startLogging();

		List<String> refused = new ArrayList<>();
		load(ModuleService.class).stream().filter(s -> !s.canBeUsed()).forEach(s -> refused.add(s.getName().displayName()));
		load(DatagramService.class).stream().filter(s -> !s.canBeUsed()).forEach(s -> refused.add(s.getName().displayName()));
		load(ConfigFileService.class).stream().filter(s -> !s.canBeUsed())
				.forEach(s -> refused.add(s.getName().displayName()));
		LSSS lsss = new LSSS(new Korona(), Path.of(System.getProperty("user.home"), ".lsss"));
		for (FeaturePlugin plugin : createPlugins(lsss, load(FeatureService.class), refused))
			lsss.addPlugin(plugin);
		lsss.setup();
		SwingUtilities.invokeLater(() -> lsss.show(logging));
		String message = refused.isEmpty() ? "The licence grants every service."
				: "The licence refused: " + String.join(", ", refused);
		System.out.println(message);
		Log.global.info(message);
	}

	/**
	 * Creates the plugins of the services that may be used; a plugin that extends another is only created
	 * with it. The names of the services that may not are added to {@code refused}.
	 */
	static List<FeaturePlugin> createPlugins(LSSS lsss, List<FeatureService> services, List<String> refused) {
		List<FeatureService> usable = new ArrayList<>();
		for (FeatureService service : services) {
			if (service.canBeUsed())
				usable.add(service);
			else
				refused.add(service.getName().displayName());
		}
		List<FeaturePlugin> plugins = new ArrayList<>();
		for (FeatureService service : usable)
			plugins.add(service.createPlugin(lsss));
		List<String> ids = plugins.stream().map(FeaturePlugin::getPluginId).toList();
		return plugins.stream().filter(p -> p.getMainPluginId() == null || ids.contains(p.getMainPluginId()))
				.sorted(Comparator.comparing(p -> p.getMainPluginId() != null)).toList();
	}

	/** The services of {@code type} that the service files name; those that cannot be loaded are logged. */
	static <S> List<S> load(Class<S> type) {
		List<S> services = new ArrayList<>();
		Iterator<S> it = ServiceLoader.load(type).iterator();
		while (true) {
			try {
				if (!it.hasNext())
					return services;
				services.add(it.next());
			} catch (ServiceConfigurationError ex) {
				Log.global.warning("Cannot load a " + type.getSimpleName() + ": " + ex.getMessage());
			}
		}
	}
}
