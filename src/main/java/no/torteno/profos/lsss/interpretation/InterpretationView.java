package no.torteno.profos.lsss.interpretation;

import javax.swing.JComponent;

import no.torteno.lsss.modules.BaseViewModule.BaseView;

final class InterpretationView extends BaseView {
	private final InterpretationPanelManager manager;

	/**
	 * The panel manager, and with it the panel, is built when the view is constructed.
	 */
	InterpretationView(InterpretationModule context) {
		super(context);
		manager = new InterpretationPanelManager(context.plugin);
	}

	@Override
	public JComponent getComponent() {
		return manager.getPanel();
	}
}
