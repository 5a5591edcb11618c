package no.torteno.tools.visualizer;

import java.util.Collection;
import java.util.Set;

/**
 * The items that an {@link ItemVisualizer} shows, and their selection.
 *
 * @param <T> the item type
 */
public interface ItemContainer<T> {

	Collection<T> getAllItems();

	Set<T> getSelectedItems();

	void setSelectedItems(Set<T> selected);
}
