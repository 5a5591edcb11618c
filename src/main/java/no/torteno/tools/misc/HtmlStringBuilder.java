package no.torteno.tools.misc;

import java.util.function.Consumer;

/**
 * Builds an HTML string for Swing labels and dialogs: text is escaped, html is appended as it is.
 */
public final class HtmlStringBuilder {

	private final StringBuilder sb;

	/** A builder whose string starts with {@code <html>}. */
	public HtmlStringBuilder() {
		this("<html>");
	}

	private HtmlStringBuilder(String start) {
		sb = new StringBuilder(start);
	}

	/** A builder for a fragment to put inside other HTML. */
	public static HtmlStringBuilder withoutInitialHtmlTag() {
		return new HtmlStringBuilder("");
	}

	/** Appends text, escaping the characters that HTML reserves and turning line breaks into {@code <br>}. */
	public HtmlStringBuilder text(String text) {
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '&' -> sb.append("&amp;");
				case '"' -> sb.append("&quot;");
				case '\n' -> sb.append("<br>");
				default -> sb.append(c);
			}
		}
		return this;
	}

	/** Appends HTML markup as it is. */
	public HtmlStringBuilder html(String html) {
		sb.append(html);
		return this;
	}

	/** Lets the consumer append to this builder, as within a chain of calls. */
	public HtmlStringBuilder withBuilder(Consumer<HtmlStringBuilder> consumer) {
		consumer.accept(this);
		return this;
	}

	public String build() {
		return sb.toString();
	}
}
