package no.torteno.lsss.modules.interpretation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import no.torteno.korona.region.InterpretationContainer;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;

/**
 * The interpretation of what a manager edits, a row per acoustic category that has a share or is toggled
 * on: its share [%], editable, and its part of the region's backscatter.
 */
public final class InterpretationTableModel extends AbstractTableModel {

	/** What the value column shows. */
	public enum ValueType {
		/** The category's share of the region's volume backscattering [dB]. */
		SV("Sv [dB]"),
		/** The category's share of the area backscattering coefficient [m²/nmi²]. */
		SA("sA [m²/nmi²]");

		private final String label;

		ValueType(String label) {
			this.label = label;
		}
	}

	private final LSSS lsss;
	private final InterpretationManager manager;
	private final AcousticCategoryButtons buttons;
	private final ValueType valueType;
	private List<Integer> rows = List.of();

	public InterpretationTableModel(LSSS lsss, InterpretationManager manager, AcousticCategoryButtons buttons,
			ValueType valueType) {
		this.lsss = lsss;
		this.manager = manager;
		this.buttons = buttons;
		this.valueType = valueType;
		buttons.getChangeManager().addListener(() -> SwingUtilities.invokeLater(this::reselectRows));
		manager.getInterpretationChangeManager().addListener(() -> SwingUtilities.invokeLater(this::reselectRows));
	}

	/** Finds the rows again from the containers and the buttons; the table has none before the first call. */
	public void reselectRows() {
		TreeSet<Integer> ids = new TreeSet<>();
		for (InterpretationContainer c : manager.getInterpretationContainers())
			ids.addAll(c.getInterpretation().getChannelInterpretation(manager.getChannel()).getAssignments().keySet());
		buttons.getSelectedCategories().forEach(c -> ids.add(c.getCompId().getAcousticCategory()));
		rows = new ArrayList<>(ids);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		return switch (column) {
			case 0 -> "Category";
			case 1 -> "Share [%]";
			default -> valueType.label;
		};
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? String.class : Float.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 && !manager.getInterpretationContainers().isEmpty();
	}

	@Override
	public Object getValueAt(int row, int column) {
		int id = rows.get(row);
		float share = manager.getAssignment(id);
		return switch (column) {
			case 0 -> label(id);
			case 1 -> 100 * share;
			default -> {
				float sa = share * manager.getRegionSa(false);
				yield valueType == ValueType.SA ? sa : (float) (10 * Math.log10(Math.max(sa, 1e-20f)));
			}
		};
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		float percent = ((Number) value).floatValue();
		manager.setAssignment(rows.get(row), Math.clamp(percent, 0f, 100f) / 100);
		reselectRows();
	}

	private String label(int id) {
		Map<Integer, AcousticCategory> categories = lsss.getConfigurationManager().getSurveyConfiguration()
				.getAcousticCategoryConf().getAcousticCategoryMap();
		AcousticCategory category = categories.get(id);
		return category == null ? Integer.toString(id)
				: lsss.getConfigurationManager().getLanguageUtils().getAcCatInitials(category);
	}
}
