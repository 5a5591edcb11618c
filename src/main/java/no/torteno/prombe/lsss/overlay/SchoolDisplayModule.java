/*
 * Overlay layer that draws grown schools over the current ping as a mask. While enabled, it
 * listens for ping-state and transducer-registry changes. On each change it rebuilds a byte
 * texture with one row of samples per channel, setting a byte wherever any school's beam mask
 * covers that sample. It also keeps a uniform block of normalized beam angles in step with the
 * ping configuration. SchoolShaderNode initializes and draws the mask texture, colormap texture
 * and angle block.
 */
package no.torteno.prombe.lsss.overlay;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.tools.Min;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DByte;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

final class SchoolDisplayModule extends OverlayLayer {
    private final Texture2DByte maskTexture = new Texture2DByte();
    private final Texture1DInt colormapTexture = new Texture1DInt();
    private final SchoolShaderNode displayNode;
    private SteeringPingItem selection;
    private final UniformBlockFloat angleBlock = new UniformBlockFloat("AngleBlock", 1);

    SchoolDisplayModule(PingViewModule host) {
        super(host, new Name("Schools"));

        int[] colormap = {0x00000000, 0x60FFFFFF};
        colormapTexture.setData(colormap);

        displayNode = new SchoolShaderNode(this);
        // Seeds the selection and angle data so the angle block holds values before the first
        // updateMasks call.
        selection = getBeamAngles();
        angleBlock.setData(VisualUtils.normalizeAngles(selection.getAngles()));
    }

    @Override
    public JoglDisplayNode createNode() {
        return displayNode;
    }

    protected void onEnable(ListenerRegistry registry) {
        registry.add(newCoalescingExecListener(this::updateMasks),
                List.of(getContext().getStateChanges(), getEngine().getTransducerRegistry().getChangeManager()));
        // The direct call syncs the mask when the layer is enabled, instead of waiting for the
        // first change.
        updateMasks();
    }

    protected void onDisable() {
        clearMask();
    }

    private void updateMasks() {
        PingState pingState = getContext().getState();
        if (pingState.ping == null) {
            clearMask();
        } else {
            fillMask(pingState.ping, pingState.metrics);
            setSelection(pingState.configuration);
        }
        requestRepaint();
    }

    private void clearMask() {
        // Replaces the mask with a 1x1 texture holding one zero byte, so the texture keeps a
        // nonzero size with every byte off.
        maskTexture.setData(new byte[1], 1, 1);
    }

    private void fillMask(Ping ping, PingMetrics metrics) {
        int xLength = metrics.channelCount();
        int yLength = metrics.sampleCount();
        // Channel-major layout: channel b owns indexes b*yLength up to (b+1)*yLength. New bytes
        // start at zero, meaning unmasked.
        byte[] data = new byte[xLength * yLength];
        getEngine().getTransducerRegistry().getSchools().forEach(school -> {
            // Schools with no mask at this ping index return null and are skipped. Overlapping
            // schools just write 0xFF to the same bytes.
            BeamMaskSet masks = school.getMask().getMasks().get(ping.getPingIndex());
            if (masks != null) {
                paintBeams(data, yLength, masks);
            }
        });
        maskTexture.setData(data, xLength, yLength);
    }

    private static void paintBeams(byte[] data, int yLength, BeamMaskSet masks) {
        @Nullable BeamMask[] beamMasks = masks.getMasks();
        for (int b = 0; b < beamMasks.length; b++) {
            var mask = beamMasks[b];
            if (mask == null) {
                continue;
            }
            // Example: with yLength 100, beam 2 and the pair (10, 20), indexes 210 to 219 are
            // filled, because Arrays.fill excludes its end index.
            int index = b * yLength;
            // Indexes come in pairs giving the start and end of each masked sample range
            int[] ranges = mask.getCompactBeamMask().getIndexes();
            for (int k = 0; k < ranges.length; ) {
                int rangeLow = ranges[k++];
                int rangeHigh = ranges[k++];
                Arrays.fill(
                        data,
                        index + Min.of(yLength, rangeLow),
                        index + Min.of(yLength, rangeHigh),
                        (byte) 0xFF); // Mask on
            }
        }
    }

    private void setSelection(SteeringPingItem newSelection) {
        // Compares by reference, so the angles are only recomputed and uploaded when a different
        // configuration object arrives.
        if (selection == newSelection) {
            return;
        }

        selection = newSelection;
        angleBlock.setData(VisualUtils.normalizeAngles(selection.getAngles()));
    }

    /**
     * Returns the mask texture that SchoolShaderNode initializes and binds on texture unit 0.
     */
    Texture2DByte updateVisibility() {
        return maskTexture;
    }

    Texture1DInt getColormapTexture() {
        return colormapTexture;
    }

    UniformBlockFloat getAngleBlock() {
        return angleBlock;
    }

}
