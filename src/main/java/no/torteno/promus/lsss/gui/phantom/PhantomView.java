package no.torteno.promus.lsss.gui.phantom;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.lsss.modules.echogram.EchogramModuleUtils;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramView;

/**
 * The view of the PROMUS phantom echogram; its menu has the channels, the depth zoom and the preprocessing of
 * the ping under the mouse.
 */
final class PhantomView extends BasePhantomEchogramView {

	private final PromusPhantomEchogramModule module;

	PhantomView(PromusPhantomEchogramModule module) {
		super(module);
		this.module = module;
	}

	@Override
	protected JPopupMenu getDefaultPopupMenu(Point p) {
		JPopupMenu menu = super.getDefaultPopupMenu(p);
		menu.add(createChannelMenu());
		menu.addSeparator();
		EchogramModuleUtils.addZoomItems(menu, module.getLSSS(), module.getZSettings());
		menu.addSeparator();
		EchogramModuleUtils.addViewPreprocessingMenuItem(menu,
				module.getPhantomEchogramSettings().xToAvailablePing(p.getX()), module.engine.getPreprocessingConf());
		return menu;
	}
}
