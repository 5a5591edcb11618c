package no.torteno.lsss.modules.echogram;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;

import org.jspecify.annotations.Nullable;

/**
 * Menu items that the echograms of LSSS and of the plugins share.
 */
public final class EchogramModuleUtils {

	private EchogramModuleUtils() {
	}

	/** Adds depth zoom items for the echogram whose depths {@code zSettings} place. */
	public static void addZoomItems(JPopupMenu menu, LSSS lsss, EchogramZSettings zSettings) {
		EchogramHostModule echogram = lsss.getModuleManager().getModules(EchogramHostModule.class).stream()
				.filter(e -> sameDepths(e.getZSettings(), zSettings)).findFirst().orElse(null);
		menu.add("Zoom in depth").addActionListener(e -> echogram.zoomDepth(0.5f));
		menu.add("Zoom out depth").addActionListener(e -> echogram.zoomDepth(2f));
		menu.add("Reset depth zoom").addActionListener(e -> echogram.resetDepthZoom());
		if (echogram == null) {
			for (int i = menu.getComponentCount() - 3; i < menu.getComponentCount(); i++)
				menu.getComponent(i).setEnabled(false);
		}
	}

	private static boolean sameDepths(EchogramZSettings a, EchogramZSettings b) {
		return a.minZ.getFloatValue() == b.minZ.getFloatValue() && a.maxZ.getFloatValue() == b.maxZ.getFloatValue();
	}

	/** Adds an item that runs the survey's preprocessing on {@code ping} and shows what each module computed. */
	public static void addViewPreprocessingMenuItem(JPopupMenu menu, @Nullable Ping ping, PreprocessingConf preprocessing) {
		menu.add("View preprocessing of this ping...").addActionListener(e -> preprocessing.getMainSetup().showPing(ping));
		menu.getComponent(menu.getComponentCount() - 1).setEnabled(ping != null);
	}
}
