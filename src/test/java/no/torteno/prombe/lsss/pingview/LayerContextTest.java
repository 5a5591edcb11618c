package no.torteno.prombe.lsss.pingview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.List;

import no.torteno.prombe.lsss.PrombeFixture;
import no.torteno.tools.math.linalg.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3D view of the pings around the selected one. */
class LayerContextTest {

	@TempDir
	Path survey;

	@Test
	void showsThePingsWithinTheRadiusAsAVolume() throws Exception {
		var f = new PrombeFixture(survey);
		f.growSchool();
		var model = new BottomModel(f.engine);
		// A radius of 10 pings on each side of ping 150 gives 2 × 10 + 1 = 21 pings, the first
		// being 140.
		model.update(10);
		// Pings 140 to 160 around the selected ping 150, 32 beams of 500 samples, with their bottom ranges
		assertEquals(21, model.getPingSeries().size());
		assertEquals(140, model.getPingSeries().getFirstPingNumber());
		assertEquals(500, model.getVolumeTexture().getActualZDim());
		assertEquals(32, model.getPingSeries().getEntry().values().length);
		// Each fan lies across the track: its x axis is square to the way from one ping to the next
		var entries = List.copyOf(model.getPingSeries().getEntries());
		Vec3 across = entries.getFirst().transform().rotation().multiply(new Vec3(1, 0, 0));
		Vec3 along = entries.get(1).transform().translation().minus(entries.getFirst().transform().translation());
		// A dot product of 0 with the unit step means the two are at right angles. The 1e-3 allows
		// for rounding.
		assertEquals(0, across.dot(along.unit()), 1e-3);

		var view = f.lsss.getModuleManager().getModule(LayerContext.class);
		f.lsss.getModuleManager().setEnabled(view, true);
		// The centre is zero until the view has its pings, so waiting for a non-zero centre waits
		// for them.
		PrombeFixture.waitFor(() -> !view.getCenter().equals(Vec3.ZERO));
		// The pings lie below the vessel's track: their middle is below the surface
		assertNotEquals(Vec3.ZERO, view.getCenter());
		assertEquals(-1, Math.signum(view.getCenter().z()));
	}
}
