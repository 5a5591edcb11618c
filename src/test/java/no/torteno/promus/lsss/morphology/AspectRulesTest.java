package no.torteno.promus.lsss.morphology;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import no.torteno.promus.lsss.engine.database.schoolstats.SectorIndexing;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.SphereSampler;
import no.torteno.tools.range.IntRange;
import no.privenix.lsss.api.util.GeoPoint;

import org.junit.jupiter.api.Test;

/** The rules of the school aspects: the exposed area of the gridded school and the range cells of the stored grid. */
class AspectRulesTest {

	@Test
	void theExposedAreaCountsTheFacesWithoutANeighbour() {
		// The cells are 2 by 3 by 5, the sizes the areas below are built from.
		SphereSampler grid = new SphereSampler(new GeoPoint(5, 60), 4, 4, 2, 3, 5, 1f, null);
		SphereSampler.getOrCreateBin(grid.getOrCreateCell(new CellKey(1, 1)), 1).addValue(1e-4f);
		// one cell: all six faces
		assertEquals(2 * (2 * 3 + 2 * 5 + 3 * 5), SchoolCache.computeExposedArea(grid), 1e-9);
		// a cell below it shares a face, which is no longer exposed
		SphereSampler.getOrCreateBin(grid.getOrCreateCell(new CellKey(1, 1)), 2).addValue(1e-4f);
		// The top and bottom faces stay exposed, while four of each side face remain: 12 + 4 × 25
		// = 112.
		assertEquals(2 * (2 * 3) + 4 * (2 * 5 + 3 * 5), SchoolCache.computeExposedArea(grid), 1e-9);
	}

	@Test
	void theRangeCellsStartAtTheMinimumRange() {
		// 10 cm samples, 10 m cells, from 5 m on
		Map<IntRange, Integer> cells = SectorIndexing.getRangeCells(10, false, 0.1f, 0, 250, 5);
		assertEquals(Map.of(new IntRange(50, 100), 1, new IntRange(100, 200), 2, new IntRange(200, 250), 3), cells);
	}
}
