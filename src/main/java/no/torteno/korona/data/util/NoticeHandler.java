package no.torteno.korona.data.util;

/**
 * Receives notices about data that was read with problems, for the user to see.
 */
@FunctionalInterface
public interface NoticeHandler {

	void addNotice(String notice);

	/** A handler that drops the notices. */
	static NoticeHandler ignore() {
		return notice -> {
		};
	}
}
