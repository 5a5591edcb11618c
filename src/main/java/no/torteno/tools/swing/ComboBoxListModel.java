/*
 * Serves a fixed list of items to a combo box and tracks the selection on its own, which may be
 * null or an object not in the list.
 */
package no.torteno.tools.swing;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.jspecify.annotations.Nullable;

/**
 * A combo box model of a fixed list of items.
 *
 * @param <T> the item type
 */
public final class ComboBoxListModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {

	private final List<T> items;
	private @Nullable Object selected;

	public ComboBoxListModel(@Nullable T selected, List<T> items) {
		// The copy keeps later changes to the caller's list out of the model.
		this.items = List.copyOf(items);
		this.selected = selected;
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public T getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public void setSelectedItem(@Nullable Object item) {
		// Compares with null in mind and fires only on a real change.
		if (selected == null ? item != null : !selected.equals(item)) {
			selected = item;
			// The -1 indexes mark the event as a change of selection, not of items.
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public @Nullable Object getSelectedItem() {
		return selected;
	}
}
