package no.torteno.lsss.util.phantom;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import no.torteno.korona.data.track.SegmentHandle;

/**
 * Shows in bold, in a table of data files, the files that have a phantom echogram file.
 */
public final class PhantomCellRenderer extends DefaultTableCellRenderer {

	private final PhantomDataAdministrator administrator;

	/** Renders the names of {@code table}'s files. */
	public PhantomCellRenderer(JTable table, PhantomDataAdministrator administrator) {
		this.administrator = administrator;
		table.setDefaultRenderer(String.class, this);
		administrator.getChangedManager().addListener(() -> table.repaint());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean phantom = column == 0 && administrator.getRawToPhantom().keySet().stream()
				.map(SegmentHandle::getDisplayName).anyMatch(n -> n.equals(value));
		c.setFont(c.getFont().deriveFont(phantom ? Font.BOLD : Font.PLAIN));
		return c;
	}
}
