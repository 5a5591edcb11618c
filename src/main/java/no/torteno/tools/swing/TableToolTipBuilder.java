package no.torteno.tools.swing;

import org.jspecify.annotations.Nullable;

/**
 * Builds an HTML tool tip of lines and rows of a name and its values.
 */
public final class TableToolTipBuilder {

	private final StringBuilder rows = new StringBuilder();

	/** Adds a line across both columns. */
	public TableToolTipBuilder addLine(String text) {
		rows.append("<tr><td colspan=\"2\">").append(escape(text)).append("</td></tr>");
		return this;
	}

	/** Adds a row of a name and its values in the next columns; a null value shows as "-". */
	public TableToolTipBuilder addRow(String name, @Nullable String @Nullable... values) {
		rows.append("<tr><td>").append(escape(name)).append("</td>");
		for (String value : values != null ? values : new String[] {null}) {
			rows.append("<td align=\"right\">").append(value != null ? escape(value) : "-").append("</td>");
		}
		rows.append("</tr>");
		return this;
	}

	/** Adds HTML as it is, e.g. a nested table; cells of class "unavailable" show greyed. */
	public TableToolTipBuilder addHtml(String html) {
		rows.append(html);
		return this;
	}

	public TableToolTipBuilder addVerticalSpace() {
		rows.append("<tr><td colspan=\"2\" style=\"font-size:4px\">&nbsp;</td></tr>");
		return this;
	}

	public String build() {
		return "<html><head><style>td.unavailable { color: gray }</style></head>"
				+ "<table cellspacing=\"0\" cellpadding=\"1\">" + rows + "</table></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
