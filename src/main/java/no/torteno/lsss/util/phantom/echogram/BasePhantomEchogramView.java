package no.torteno.lsss.util.phantom.echogram;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import no.torteno.lsss.modules.OverlayHostModule;

/**
 * The view of a phantom echogram; its menu chooses the channel shown.
 */
public abstract class BasePhantomEchogramView extends OverlayHostModule.HostView {

	private final BasePhantomEchogramModule module;

	protected BasePhantomEchogramView(BasePhantomEchogramModule module) {
		super(module);
		this.module = module;
	}

	/** A menu of the channels of the phantom data; the one chosen is shown. */
	protected JMenu createChannelMenu() {
		PhantomEchogramSettings settings = module.getPhantomEchogramSettings();
		JMenu menu = new JMenu("Channel");
		ButtonGroup group = new ButtonGroup();
		for (int c = 1; c <= settings.getChannelCount(); c++) {
			int channel = c;
			JRadioButtonMenuItem item = new JRadioButtonMenuItem("Channel " + c, settings.channel.getIntValue() == c);
			item.addActionListener(e -> settings.channel.setIntValue(channel));
			group.add(item);
			menu.add(item);
		}
		menu.setEnabled(settings.getChannelCount() > 0);
		return menu;
	}
}
