/*
 * Outlines the mask of each registry on the ping the view currently shows, drawn in its
 * criterion's color with 2-pixel lines. The data-change listener stores the current ping and
 * clears the highlight map when the view loses its ping. setHighlights replaces the map and
 * repaints, and draw reads both fields.
 */
package no.torteno.school.ui;

import com.jogamp.opengl.GL2;

import java.util.Map;
import java.util.stream.Stream;

import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.schoolgrowth.ColorCriterion;
import no.torteno.overlay.ViewLayer;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/**
 * Outlines, for the current ping, the mask of each registry in the color of
 * its criterion.
 */
public final class HighlightLayer extends ViewLayer {

    private Map<ColorCriterion, MaskRegistry> highlights = Map.of();
    private @Nullable Ping current;

    public HighlightLayer(EditContext context, Name name) {
        super(context.getMapView(), name);
        getView().getDataChanges().addListener(c -> {
            current = c.orElse(null);
            if (current == null) {
                highlights = Map.of();
            }
        });
    }

    public Map<ColorCriterion, MaskRegistry> getHighlights() {
        return highlights;
    }

    public void setHighlights(Map<ColorCriterion, MaskRegistry> highlights) {
        this.highlights = highlights;
        repaint();
    }

    @Override
    protected void draw(GL2 gl) {
        // Read once into a local so the null check and the lambda below see the same ping even if
        // the listener replaces the field meanwhile.
        Ping ping = current;
        if (ping == null) {
            return;
        }
        gl.glLineWidth(2);
        highlights.forEach((criterion, registry) -> {
            BeamMaskSet beamMaskSet = registry.getMask(ping.getId());
            // A registry with no mask for this ping is skipped, so only criteria that cover the
            // ping are outlined.
            if (beamMaskSet == null) {
                return;
            }
            JoglUtils.glColor(gl, criterion.getColor());
            BeamDrawer.drawBeams(gl, ping, Stream.of(beamMaskSet));
        });
    }
}
