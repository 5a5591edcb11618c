/*
 * Builds the hover tooltip text for the ping view. The mouse pixel is mapped into model space
 * through the view. Depth comes from the position in the ping frame, and Sv comes from the sample
 * under the cursor. The text also holds the ping time and, during a zoom drag, the size of the
 * selection rectangle. Values that cannot be derived stay null and are still passed as rows.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.Point;
import java.util.Date;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.core.PingGeometry;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.ZoomRectangle;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.swing.TableToolTipBuilder;

final class PingTooltipBuilder {

    private final PingViewModule view;

    PingTooltipBuilder(PingViewModule view) {
        this.view = view;
    }

    String buildTooltip(Point mousePos) {
        final Ping ping = view.getEngine().getIndexTracker().getCurrentPing();
        if (ping == null) {
            return "No ping selected";
        }
        // Null when the view has no state ping or the position hits no sample.
        final ChannelSample sampleInfo = view.findSample(mousePos);
        final Vec3 pos = view.pixelToModel(mousePos);
        String ch = null;
        String s = null;
        String depth = null;
        String sv = null;

        // The ping-frame position may be null, leaving depth empty; depth is the negated z, so
        // points below show positive.
        final Vec3 posVec = PingGeometry.toPingFrame(ping, pos);
        if (posVec != null) {
            depth = Utils.format("%.2f", -posVec.z());
        }
        // Sv is read from the engine's current ping, indexed by the channel and sample found
        // through the view state.
        if (sampleInfo != null) {
            ch = Integer.toString(sampleInfo.channel());
            s = Integer.toString(sampleInfo.sampleIndex());
            final PowerData pd = ping.getPowerData(sampleInfo.channel());
            if (pd != null) {
                sv = Utils.format("%.3f", pd.getLogSv()[sampleInfo.sampleIndex()]);
            }
        }
        final TableToolTipBuilder builder = new TableToolTipBuilder();
        builder.addLine(new Date(ping.getTimeInMillis()).toString());
        builder.addVerticalSpace();
        final ZoomRectangle.Drag drag = view.getZoomRect().getDrag();
        if (drag != null) {
            final Vec3 ali = view.pixelToModel(drag.startPixPos());
            final Vec3 ali2 = view.pixelToModel(drag.endPixPos());
            // Component-wise absolute difference of the two drag corners in model space.
            final Vec3 diff = ali.minus(ali2).abs();
            builder.addLine("Selection rectangle:");
            builder.addRow(" - Athwart [m]", Utils.format("%.2f", diff.x()));
            builder.addRow(" - Vertical [m]", Utils.format("%.2f", diff.y()));
            // The length of the difference vector; widths of 3 and 4 with no z difference give 5.
            builder.addRow(" - Diagonal [m]", Utils.format("%.2f", diff.length()));
            builder.addVerticalSpace();
        }

        return builder
                .addRow("Channel", ch)
                .addRow("Sample", s)
                .addRow("Range [m]", Utils.format("%.2f", pos.length()))
                .addRow("Depth [m]", depth)
                .addRow("Sv [dB]", sv)
                .build();
    }
}
