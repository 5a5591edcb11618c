package no.torteno.tools.misc;

/**
 * How a newly picked set of items changes the current selection.
 */
public enum SelectionAction {
	/** The new items join the selection. */
	ADD,
	/** The new items become the selection. */
	REPLACE,
	/** Each new item leaves the selection if it was in it, else joins it. */
	TOGGLE
}
