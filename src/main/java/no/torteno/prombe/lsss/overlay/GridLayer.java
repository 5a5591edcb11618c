/*
 * Computes grid tick positions and hands them to GridNode through two uniform blocks and a bounds
 * record. computeTicks runs on enable and whenever the grid settings or the view state change. It
 * derives the range and angle ticks and the bounds, then calls updateBlocks. updateBlocks also
 * runs when the database table model changes. It uploads the ticks only while that model has ping
 * ranges; otherwise it uploads empty arrays and zero bounds. The node reads the blocks and
 * activeBounds on every draw.
 */
package no.torteno.prombe.lsss.overlay;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.prombe.lsss.config.PrombeGridConf;
import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Name;

/**
 * Grid of range and angle lines over the ping image. Range lines use the configured spacing or the sample distance of the ping; angle lines use
 * the configured spacing counted from 270 degrees or the beam angles of the ping data. Both are limited to the configured fan and range limits.
 */
final class GridLayer extends OverlayLayer {

    private final GridNode node;

    private List<Float> rangeTicks = new ArrayList<>();

    private List<Float> angleTicks = new ArrayList<>();

    /**
     * Bounds from the last computeTicks. activeBounds is what the node draws with: either these
     * bounds or all zeros while no ping ranges exist.
     */
    private RangeAngleBounds rangeBounds = new RangeAngleBounds(0f, 0f, 0f, 0f);

    private RangeAngleBounds activeBounds = new RangeAngleBounds(0f, 0f, 0f, 0f);

    private final UniformBlockFloat angleBlock = new UniformBlockFloat("AngleBlock", 2);

    private final UniformBlockFloat rangeBlock = new UniformBlockFloat("RangeBlock", 3);

    GridLayer(PingViewModule context) {
        super(context, new Name("Grid", "Grid"));
        this.node = new GridNode(this);
    }

    @Override
    JoglDisplayNode createNode() {
        return this.node;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // One coalescing listener covers both the grid settings and the view-state changes, so
        // several changes in a burst lead to fewer recomputations.
        registry.add(
                this.newCoalescingExecListener(this::computeTicks),
                List.of(this.getEngine().getSettingsDataSource().getGridChangeManager(), this.getContext().getStateChanges()));
        registry.add(
                this.getEngine().getDatabaseTable().getModel().getChanges(),
                this.newCoalescingExecListener(this::updateBlocks));
        this.computeTicks();
        this.updateBlocks();
    }

    private void updateBlocks() {
        // With no ping ranges the node receives zero-size blocks, so numRanges and numAngles both
        // become 0.
        if (this.getEngine().getDatabaseTable().getModel().getPingRanges().isEmpty()) {
            this.angleBlock.setData(Utils.EMPTY_FLOAT_ARRAY);
            this.rangeBlock.setData(Utils.EMPTY_FLOAT_ARRAY);
            this.activeBounds = new RangeAngleBounds(0f, 0f, 0f, 0f);
        } else {
            // Angle ticks are normalised only here; the ranges go up unchanged.
            this.angleBlock.setData(VisualUtils.normalizeAngles(this.angleTicks));
            this.rangeBlock.setData(Utils.toFloats(this.rangeTicks));
            this.activeBounds = this.rangeBounds;
        }
        this.requestRepaint();
    }

    private void computeTicks() {
        List<Float> d = new ArrayList<>();
        List<Float> theta = new ArrayList<>();
        PrombeGridConf settings = this.getEngine().getSettingsDataSource();
        float deltaR = settings.deltaRange.getFloatValue();
        boolean nativeR = settings.useNativeRange.getBooleanValue();
        float deltaTheta = settings.deltaTheta.getFloatValue();
        boolean nativeTheta = settings.useNativeTheta.getBooleanValue();
        PingState state = this.getContext().getState();
        SteeringPingItem currentAngles = state.configuration;
        // Beam indices are clamped to 1..beamCount. For example, fan limits 0..200 with 64 beams
        // give 1..64. Range limits below are clamped to 0..maxRange in the same way.
        int minC = (int) Math.clamp(settings.fanLimits.getValue().min(), 1, currentAngles.getBeamCount());
        int maxC = (int) Math.clamp(settings.fanLimits.getValue().max(), 1, currentAngles.getBeamCount());
        float minR = Math.clamp(settings.rangeLimits.getValue().min(), 0f, state.metrics.maxRange());
        float maxR = Math.clamp(settings.rangeLimits.getValue().max(), 0, state.metrics.maxRange());
        // Native spacing replaces the configured range spacing with the ping's sample distance.
        // This happens only when there is a ping with channel data; otherwise the configured
        // spacing stays.
        if (nativeR) {
            Ping ping = state.ping;
            if (ping != null) {
                ChannelData cd = ping.getNonNullChannelData();
                if (cd != null) {
                    deltaR = cd.getSampleDistance();
                }
            }
        }
        // The start is floored to a multiple of deltaR at or below minR, and steps are added until
        // a tick reaches or passes maxR. For example, minR 7, maxR 20 and deltaR 5 give 5, 10, 15,
        // 20.
        float rStart = (int) (minR / deltaR) * deltaR;
        d.add(rStart);
        while (rStart < maxR) {
            rStart = rStart + deltaR;
            d.add(rStart);
        }
        d.sort(null);
        // The angle span runs from the lower edge of the first visible beam to the upper edge of
        // the last visible beam.
        float minA = currentAngles.lowerEdgeOf(minC);
        float maxA = currentAngles.upperEdgeOf(maxC);
        if (nativeTheta) {
            // Native mode takes the configuration's angle list as it is; the fan limits then only
            // enter through the bounds.
            theta = this.getEngine().getPingData().getConfiguration().getAngles();
        } else {
            // Ticks are counted in deltaTheta steps from 270 degrees, starting at a step at or
            // below minA. The int cast truncates toward zero, so one step is subtracted when minA
            // is below 270. For example, minA 250 and deltaTheta 15: (250 - 270) / 15 = -1.33,
            // which truncates to -1 and then becomes -2, so the ticks start at 240 and continue
            // 255, 270, and so on until one reaches maxA.
            float angStart = 270.0f;
            int minA2 = (int) ((minA - angStart) / deltaTheta);
            if (minA < angStart) {
                minA2 = minA2 - 1;
            }
            angStart = angStart + minA2 * deltaTheta;
            theta.add(angStart);
            while (angStart < maxA) {
                angStart = angStart + deltaTheta;
                theta.add(angStart);
            }
            theta.sort(null);
        }
        // The bounds hold normalised angles, while the tick lists keep raw degrees until
        // updateBlocks.
        this.rangeBounds = new RangeAngleBounds(
                minR,
                maxR,
                VisualUtils.normalizeAngle(minA),
                VisualUtils.normalizeAngle(maxA));
        // Fresh lists replace the fields instead of mutating the old ones, and updateBlocks then
        // pushes them to the blocks.
        this.rangeTicks = d;
        this.angleTicks = theta;
        this.updateBlocks();
    }

    UniformBlockFloat getAngleBlock() {
        return this.angleBlock;
    }

    UniformBlockFloat getRangeBlock() {
        return this.rangeBlock;
    }

    RangeAngleBounds getActiveBounds() {
        return this.activeBounds;
    }

}
