package no.torteno.tools.parameter.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.function.BooleanSupplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.VerticalScrollablePanel;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A modal OK/Cancel dialog around an editor of a configurable. Cancel (or closing the window) gives the
 * configurable back the values it had when the dialog opened.
 */
public final class ConfigurableGUIDialog {

	private final @Nullable Component parent;
	private final String title;
	private final Configurable configurable;
	private JComponent gui = new JLabel();
	private BooleanSupplier closeOnOk = () -> true;

	public ConfigurableGUIDialog(@Nullable Component parent, String title, Configurable configurable) {
		this.parent = parent;
		this.title = title;
		this.configurable = configurable;
	}

	/** Sets the editor that the dialog shows. */
	public ConfigurableGUIDialog setGUI(JComponent gui) {
		this.gui = gui;
		return this;
	}

	/** Sets what OK runs first; the dialog closes only if it returns true, e.g. when all edits were accepted. */
	public ConfigurableGUIDialog setCloseOnOk(BooleanSupplier closeOnOk) {
		this.closeOnOk = closeOnOk;
		return this;
	}

	/**
	 * Shows the dialog until OK or Cancel.
	 *
	 * @return true if closed with OK
	 */
	public boolean show() {
		Element saved = configurable.toXml();
		JDialog dialog = new JDialog(GuiUtils.windowForComponent(parent), title, Dialog.ModalityType.APPLICATION_MODAL);
		boolean[] ok = {false};
		JButton okButton = new JButton("OK");
		okButton.addActionListener(_ -> {
			if (closeOnOk.getAsBoolean()) {
				ok[0] = true;
				dialog.dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(_ -> dialog.dispose());
		GuiUtils.setAccelerator(cancelButton, javax.swing.KeyStroke.getKeyStroke("ESCAPE"));
		JPanel buttons = GuiUtils.add(new JPanel(new FlowLayout(FlowLayout.RIGHT)), okButton, cancelButton);
		JScrollPane scroller = new JScrollPane(VerticalScrollablePanel.wrap(gui));
		scroller.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(scroller, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		GuiUtils.clampToScreen(dialog);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		if (!ok[0]) {
			configurable.fromXml(saved);
		}
		return ok[0];
	}
}
