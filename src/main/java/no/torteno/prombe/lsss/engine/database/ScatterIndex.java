package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;

/**
 * Stored scatter intervals ({@link Scatter2D} rows) by the habitat of their scatter type.
 */
public final class ScatterIndex {

	private final Map<Habitat2D, List<Scatter2D>> byHabitat = new EnumMap<>(Habitat2D.class);

	public ScatterIndex() {
		// Every habitat gets a list, so a lookup in the map never yields null.
		for (Habitat2D habitat : Habitat2D.values())
			byHabitat.put(habitat, new ArrayList<>());
	}

	void add(Scatter2D scatter) {
		Habitat2D habitat = Habitat2D.fromCode(scatter.getCompId().getScatterType2D());
		// Intervals with an unknown scatter type code are dropped.
		if (habitat != null)
			byHabitat.get(habitat).add(scatter);
	}

	/** The intervals of each habitat; every habitat has a list. */
	public Map<Habitat2D, List<Scatter2D>> getScattersByHabitat() {
		// This is the live map, so adding to its lists changes the index.
		return byHabitat;
	}

	public boolean isEmpty() {
		return byHabitat.values().stream().allMatch(List::isEmpty);
	}
}
