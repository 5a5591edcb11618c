/*
 * Turns the view's current ping state into three GPU resources for the ping image: a float texture
 * of normalized Sv values, a color lookup texture taken from the active color converter, and a
 * uniform block of normalized beam angles. While the layer is enabled, color-converter changes
 * rebuild the lookup and view-state changes rebuild the samples and angles, each followed by a
 * repaint. Enabling also runs both updates once, so the resources match the state before any
 * change arrives. Disabling shrinks both textures to one-element placeholders. The scene node is
 * the PingImageNode built with this layer.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DFloat;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

final class PingNode extends OverlayLayer {

    /**
     * Filled with channels as width and samples as height; the flat array keeps each channel's
     * samples contiguous, starting at (channel - 1) * sampleCount.
     */
    private final Texture2DFloat sampleTexture = new Texture2DFloat();
    private final Texture1DInt colorLookup = new Texture1DInt();
    private final ColorConverterContainer colorConverters;
    private final PingImageNode pingGeometry;

    /**
     * Last configuration whose angles were uploaded; setConfiguration compares against it by
     * reference to skip redundant uploads.
     */
    private SteeringPingItem angles;
    private final UniformBlockFloat angleBlock = new UniformBlockFloat("AngleBlock", 0);


    PingNode(PingViewModule view) {
        super(view, new Name("Ping"));
        colorConverters = view.getEngine().getTransferFunction().getColorConverterContainer();
        pingGeometry = new PingImageNode(this);
        // Seeds the angle block from the base layer's beam angles, so it holds valid data before
        // the first ping state is applied.
        angles = getBeamAngles();
        angleBlock.setData(VisualUtils.normalizeAngles(angles.getAngles()));
    }

    public PingImageNode getPingGeometry() {
        return pingGeometry;
    }


    @Override
    protected void onEnable(ListenerRegistry registry) {
        // Coalescing listeners merge bursts of change notifications into fewer rebuilds.
        registry.add(
                colorConverters.getChangeManager(),
                newCoalescingExecListener(this::updateColorLookup));
        registry.add(
                getContext().getStateChanges(),
                newCoalescingExecListener(this::updateFromPing));
        // Listeners only fire on later changes, so the current color converter and state are
        // applied once here.
        updateColorLookup();
        updateFromPing();
    }

    @Override
    protected void onDisable() {
        // A one-entry array rather than an empty one keeps the texture at a valid size.
        colorLookup.setData(new int[1]);
        clearSamples();
    }

    private void updateColorLookup() {
        VisualUtils.applyColorsToTexture(colorConverters.getColorConverter(), colorLookup);
        requestRepaint();
    }

    private void updateFromPing() {
        final PingState state = getContext().getState();
        // The ping is null when there is no current ping and also when the ping carries no
        // steering configuration.
        if (state.ping == null) {
            clearSamples();
        } else {
            uploadSamples(state.ping, state.metrics);
            setConfiguration(state.configuration);
        }
        requestRepaint();
    }

    private void clearSamples() {
        sampleTexture.setData(new float[1], 1, 1);
    }

    private void uploadSamples(Ping ping, PingMetrics metrics) {
        final int numChannels = metrics.channelCount();
        final int numSamples = metrics.sampleCount();
        final float[] flat = new float[numChannels * numSamples];
        // Sv values in this range map linearly onto 0..1; values above it clamp to 1.
        final FloatRange range = colorConverters.getSV().getSettings().getMaxRange();
        // Channels are numbered from 1, and a channel with no power data leaves its column at
        // zero.
        for (int i = 1; i <= numChannels; ++i) {
            final PowerData pd = ping.getPowerData(i);
            if (pd == null) {
                continue;
            }
            final int offset = ((i - 1) * numSamples);
            final float minSv = range.min();
            final float maxSv = range.max();
            final float rangeSv = range.getSize();
            final float[] data = pd.getLogSv();
            // The power data may start at a sample offset, so its values land firstSample rows
            // into the channel's column.
            final int firstSample = pd.getOffset();
            for (int s = 0; s < data.length; ++s) {
                final float sv = data[s];
                if (sv <= minSv) {
                    // let alpha=0 for these samples
                } else if (sv >= maxSv) {
                    flat[offset + s + firstSample] = 1.0f;
                } else {
                    // Example: min -70, max -30 and sv -50 give (-50 + 70) / 40 = 0.5.
                    flat[offset + s + firstSample] = (sv - minSv) / rangeSv;
                }
            }
        }
        sampleTexture.setData(flat, numChannels, numSamples);
    }

    /**
     * Identity comparison: an equal but distinct configuration object still triggers a re-upload.
     */
    private void setConfiguration(SteeringPingItem angles) {
        if (this.angles == angles) {
            return;
        }
        this.angles = angles;
        angleBlock.setData(VisualUtils.normalizeAngles(angles.getAngles()));
    }

    Texture2DFloat getSampleTexture() {
        return sampleTexture;
    }

    Texture1DInt getColorLookup() {
        return colorLookup;
    }

    UniformBlockFloat getAngleBlock() {
        return angleBlock;
    }

    @Override
    public JoglDisplayNode createNode() {
        return getPingGeometry();
    }
}
