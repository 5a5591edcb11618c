/*
 * Computes the range circles and angle spokes of the polar grid from the grid configuration and
 * the view state, and hands them to the GPU through two uniform blocks drawn by a GridDisplayNode.
 * The work has two steps. computeGrid fills the CPU-side lists and pendingBounds. updateBlocks
 * uploads those lists and makes pendingBounds active, or uploads empty blocks when the grid filter
 * has no selection. Configuration or view-state changes run both steps, while a grid filter change
 * runs only the upload and reuses the last computed lists.
 */
package no.torteno.prombe.lsss.view.polar;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.prombe.core.sonar.beams.BeamAngles;
import no.torteno.prombe.lsss.config.GridConfiguration;
import no.torteno.prombe.lsss.util.AngleConversion;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.Name;

final class GridDisplayLayer extends GridLayer {

    private final GridDisplayNode displayNode;

    // CPU holding values
    private List<Float> rangeValues = new ArrayList<>();
    private List<Float> angleValues = new ArrayList<>();

    // State of last computation
    private GridBounds pendingBounds =
            new GridBounds(0, 0, 0, 0);

    // Bounds currently applied to the display
    private GridBounds activeBounds =
            new GridBounds(0, 0, 0, 0);

    // GPU holding values
    private final UniformBlockFloat angleBlock = new UniformBlockFloat("AngleBlock", 2);
    private final UniformBlockFloat rangeBlock = new UniformBlockFloat("RangeBlock", 3);

    GridDisplayLayer(PolarViewContext context) {
        super(context, new Name("Grid", "Grid"));
        this.displayNode = new GridDisplayNode(this);
    }

    @Override
    JoglDisplayNode getDisplayNode() {
        return displayNode;
    }

    @Override
    protected void onEnable(ListenerRegistry r) {
        // One coalescing listener covers both the configuration's ChangeManager and the view
        // state, so a burst of edits causes one recomputation; computeGrid must run before
        // updateBlocks so the upload sees the new lists.
        r.add(newCoalescingExecListener(() -> {
                    computeGrid();
                    updateBlocks();
                }),
                List.of(getEngine().getGridConfiguration().getChangeManager(), getContext().getStateObservable()));
        r.add(getEngine().getDisplayState().getGridFilter().getChangeObservable(),
                newCoalescingExecListener(this::updateBlocks));
        // Initial pass, so the grid appears on enable without waiting for a change.
        computeGrid();
        updateBlocks();
    }

    private void updateBlocks() {
        if (getEngine().getDisplayState().getGridFilter().getSelection().isEmpty()) {
            // No grid: upload empty blocks and reset the active bounds
            angleBlock.setData(Utils.EMPTY_FLOAT_ARRAY);
            rangeBlock.setData(Utils.EMPTY_FLOAT_ARRAY);
            // Zero bounds mark that nothing is drawn.
            activeBounds = new GridBounds(0, 0, 0, 0);
        } else {
            angleBlock.setData(AngleConversion.convertAngles(angleValues));
            rangeBlock.setData(Utils.toFloats(rangeValues));
            // Bounds and blocks change together in both branches, so the active bounds match the
            // uploaded data.
            activeBounds = pendingBounds;
        }
        refresh();
    }

    private void computeGrid() {
        // Builds into fresh local lists that shadow the fields, and assigns them only at the end,
        // so the fields only ever hold finished lists.
        List<Float> rangeValues = new ArrayList<>();
        List<Float> angleValues = new ArrayList<>();

        // Config parameters
        GridConfiguration config = getEngine().getGridConfiguration();
        float deltaRange = config.deltaRange.getFloatValue();
        boolean useNativeRange = config.useNativeRange.getBooleanValue();
        float deltaTheta = config.deltaTheta.getFloatValue();
        boolean useNativeTheta = config.useNativeTheta.getBooleanValue();

        // State values
        PolarViewState state = getContext().getState();
        BeamAngles beamAngles = state.beamAngles;

        // Beam values
        int minConfigBeam = config.minBeam.getValue().orElse(1);
        // Without configured limits the beam span runs from 1 to the beam count; both ends are
        // then capped at the beam count, so maxBeam 40 with 32 beams becomes 32.
        int maxConfigBeam = config.maxBeam.getValue().orElse(beamAngles.getBeamCount());
        int minBeam = Math.min(minConfigBeam, beamAngles.getBeamCount());
        int maxBeam = Math.min(maxConfigBeam, beamAngles.getBeamCount());

        // Range values
        float minRange = config.minRange.getValue().orElse(0f);
        float maxRange = config.maxRange.getValue().orElse(state.rangeInfo.getMaxRange());

        // Update delta range if requested
        if (useNativeRange) {
            Ping rawPing = state.ping;
            if (rawPing != null) {
                ChannelData channelData = rawPing.getNonNullChannelData();
                if (channelData != null) {
                    // The ping's sample distance replaces the configured step; with no ping or no
                    // channel data, the configured step stays.
                    deltaRange = channelData.getSampleDistance();
                }
            }
        }

        // Get range values
        float rangeValue = (int) (minRange / deltaRange) * deltaRange;
        // The first circle is minRange rounded down to a multiple of the step: minRange 25 with
        // step 10 gives 20, and the loop then adds 30, 40 and 50 for maxRange 45, so the last
        // value may pass maxRange. With a step of 0 the loop guard stops after the first value.
        rangeValues.add(rangeValue);
        while (deltaRange > 0 && rangeValue < maxRange) {
            rangeValue += deltaRange;
            rangeValues.add(rangeValue);
        }
        rangeValues.sort(null);

        // Get angle values
        float minAngle = beamAngles.getStartAngle(minBeam);
        float maxAngle = beamAngles.getEndAngle(maxBeam);

        if (useNativeTheta) {
            // Native angles come straight from the beam geometry and are used as given, without
            // the sort or the beam limits applied in the other branch.
            angleValues = getEngine().getDataSource().getBeamGeometry().getNativeAngles();
        } else {
            float offset = 270;
            // Spokes are anchored at 270 degrees, so they fall on 270 + k·deltaTheta. The cast
            // truncates toward zero, so below 270 the index is stepped down once: minAngle 235
            // with step 20 gives −35/20 → −1, then −2, so the first spoke is 230, at or below
            // minAngle. Spokes then continue until one reaches maxAngle.
            int thetaIndex = (int) ((minAngle - offset) / deltaTheta);
            if (minAngle < offset) {
                thetaIndex--;
            }
            float thetaValue = offset + thetaIndex * deltaTheta;
            angleValues.add(thetaValue);
            while (deltaTheta > 0 && thetaValue < maxAngle) {
                thetaValue += deltaTheta;
                angleValues.add(thetaValue);
            }
            angleValues.sort(null);
        }

        // Store results for the next block update
        pendingBounds = new GridBounds(minRange, maxRange,
                AngleConversion.convertAngle(minAngle),
                AngleConversion.convertAngle(maxAngle));
        // The bounds use the unrounded range limits and the converted edges of the first and last
        // beams, not the grid values.
        this.rangeValues = rangeValues;
        this.angleValues = angleValues;
    }

    UniformBlockFloat getAngleBlock() {
        return angleBlock;
    }

    UniformBlockFloat getRangeBlock() {
        return rangeBlock;
    }

    GridBounds getActiveBounds() {
        return activeBounds;
    }

}
