package no.torteno.promus.synthetic;

import no.torteno.tools.ShouldNotHappenException;
import no.torteno.tools.Utils;

/**
 * Simple test function with balls, half balls and cubes
 * placed in a grid.
 * 
 */
public final class PatternFunction implements SampleFunction {
    @Override
    public float evaluate(final float x, final float y, final float z, final float tValue) {
        final int gridSize = 200;
        // Rounding picks the nearest grid center, so each cell spans ±100 m; x = 250 gives nx = 1
        // and rx = 50.
        final int nx = Math.round(x / gridSize);
        final int ny = Math.round(y / gridSize);

        // Translated coordinate, with the center point at a real
        // point in space, where a grid location is situated
        final float flm = 50; // radius / half side length
        final float rx = x - nx * gridSize;
        final float ry = y - ny * gridSize;
        // Shapes are centered at z = 60, so with flm = 50 they reach from z = 10 to z = 110.
        final float rz = z - (flm + 10);
        final boolean inside;
        // nx + ny is negative for negative x or y, and cases 0–2 rely on Utils.mod keeping it in
        // 0..2 there.
        switch (Utils.mod(nx + ny, 3)) {
            case 0:
                // A ball
                inside = rx*rx + ry*ry + rz*rz < flm*flm;
                break;
                
            case 1:
                // A ball cut in half
                inside = ry < 0 && rx*rx + ry*ry + rz*rz < flm*flm;
                break;

            case 2:
                // A cube
                inside = Math.abs(rx) < flm && Math.abs(ry) < flm && Math.abs(rz) < flm;
                break;

            default:
                throw new ShouldNotHappenException();
        }

        // tValue is not used, so the pattern is the same at every time.
        return inside ? -40 : -99;
    }
}
