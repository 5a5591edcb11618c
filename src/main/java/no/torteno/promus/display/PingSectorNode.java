/*
 * Renders a lit surface of triangles over one ping's beam grid, placing each channel at the depth
 * reported in its ChannelDepthDatagram. setPingData must run before anything is drawn: it stores
 * the grid configuration and a channel-to-depth map, then asks for a repaint. draw returns early
 * while either is missing. Each grid cell becomes two triangles, and the first and last cell of
 * every row also get a strip 5 units wide along the outer edge.
 */
package no.torteno.promus.display;

import com.jogamp.opengl.GL2;

import java.util.Map;
import java.util.stream.Collectors;

import no.torteno.korona.data.datagrams.BaseDepDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A 3D sector node.
 */
public final class PingSectorNode extends JoglDisplayNode {

    private static final float[] fillColor = {0.8f, 0.9f, 0.8f, 1.0f};
    private static final float[] edgeColor = {0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] backgroundColor = {0.9f, 0.9f, 0.9f, 1.0f};

    private @Nullable BeamGridPingItem configItem;
    /**
     * Empty until setPingData runs, and draw treats an empty map as nothing to show.
     */
    private Map<Integer, Float> channelDepths = Map.of();

    PingSectorNode() {
    }

    @Override
    public void draw(final GL2 gl) {
        if (configItem == null || channelDepths.isEmpty()) {
            return;
        }
        JoglUtils.enableLight(gl, fillColor, edgeColor, backgroundColor);
        for (int row = 0; row < configItem.getRowCount(); row++) {
            // Beam starts at 1 and stops before beamsPerRow, giving beamsPerRow - 1 cells per row.
            // With 25 beams per row, row 2 covers indexes 51..74.
            for (int beam = 1; beam < configItem.getBeamsPerRow(); beam++) {
                int index = beam + row * configItem.getBeamsPerRow();
                Vec3 cur = vertexAt(index);
                Vec3 down = vertexAt(configItem.nextRow(index));
                Vec3 right = vertexAt(configItem.nextInRow(index));
                // A triangle is skipped if any of its corner channels has no depth, which leaves a
                // gap in the surface.
                if (cur != null && down != null && right != null) {
                    JoglUtils.drawTriangle(gl, cur, down, right);
                }
                // The next-row neighbour of index + 1 is the fourth corner of the cell.
                Vec3 diag = vertexAt(configItem.nextRow(index + 1));
                if (down != null && diag != null && right != null) {
                    JoglUtils.drawTriangle(gl, down, diag, right);
                }
                if (beam == 1 || beam == configItem.getBeamsPerRow() - 1) {
                    if (cur != null && down != null && right != null && diag != null) {
                        Vec3 edge = cur.minus(down);
                        // The offset (5, -5 * slope) has a zero dot product with the edge (x, y),
                        // so it is perpendicular to the cell's side edge in the x-y plane.
                        final float slope = edge.x() / edge.y();
                        final float tickLength = 5.0f;
                        Vec3 tickOffset = new Vec3(tickLength, slope * -tickLength, 0.0f);
                        Vec3 tickA;
                        Vec3 tickB;
                        Vec3 baseA;
                        Vec3 baseB;
                        // In both branches the strip reaches from the outer edge in the direction
                        // of minus the offset. The first cell uses its cur-down edge and the last
                        // cell uses its right-diag edge.
                        if (beam == 1) {
                            tickA = cur;
                            tickB = down;
                            baseA = cur.minus(tickOffset);
                            baseB = down.minus(tickOffset);
                        } else {
                            baseA = right;
                            baseB = diag;
                            tickA = right.minus(tickOffset);
                            tickB = diag.minus(tickOffset);
                        }
                        JoglUtils.drawTriangle(gl, baseA, baseB, tickA);
                        JoglUtils.drawTriangle(gl, baseB, tickB, tickA);
                    }
                }
            }
        }
        JoglUtils.disableLight(gl);
    }

    private @Nullable Vec3 vertexAt(final int index) {
        // Channels without a depth, such as neighbours past the last row, give null, and callers
        // skip them.
        Float depth = channelDepths.get(index);
        if (depth != null) {
            assert (configItem != null);
            return configItem.vectorAt(depth, index);
        }
        return null;
    }

    void setPingData(final BeamGridPingItem configItem, final Ping ping) {
        this.configItem = configItem;
        // toUnmodifiableMap throws IllegalStateException if two datagrams report the same channel.
        this.channelDepths = ping.getPingItems(ChannelDepthDatagram.class)
                .collect(Collectors.toUnmodifiableMap(ChannelDepthDatagram::getChannel, BaseDepDatagram::getDepth));
        repaint();
    }
}
