package no.torteno.prombe.lsss.pingview;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.viewer.AlphaFunction;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.prombe.lsss.gui.VisualUtils;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.tools.jogl.UniformBlockFloat;
import no.torteno.tools.jogl.VertexBufferFloat;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

/**
 * Displays the pings of the current ping series. Individual rendering elements:
 * <ul>
 * <li>4 vertex buffers holding the scene and texture coordinates of the left
 * and right edges of the pings.</li>
 * <li>A uniform block holding a single float value.</li>
 * </ul>
 */
final class PingModule extends SceneItem {

    /**
     * Display node rendering this item.
     */
    private final Prombe3DDisplayNode displayNode;
    /**
     * Maximum track depth.
     */
    private float maxValue = 0;
    /**
     * Maximum track width.
     */
    private float maxWidth = 0;
    /**
     * Maximum track depth, used as the height of the ping quads.
     */
    private float maxHeight = 0;
    /**
     * The source of the ping series we display.
     */
    private final BottomModel pingSource;
    /**
     * The ping data we currently display.
     */
    private PingSeries pingData;
    /**
     * Bounding box fitted to the displayed vertices.
     */
    private final BoundingBox2 sink;
    /**
     * Uniform block holding the value derived from the configuration.
     */
    private final UniformBlockFloat angleBlock = new UniformBlockFloat("AngleBlock", 0);
    /**
     * Ping scene coordinates for the left edge of the ping.
     */
    private final VertexBufferFloat leftBuffer = new VertexBufferFloat();
    /**
     * Ping scene coordinates for the right edge of the ping.
     */
    private final VertexBufferFloat rightBuffer = new VertexBufferFloat();
    /**
     * Texture coordinates matching the left buffer.
     */
    private final VertexBufferFloat topBuffer = new VertexBufferFloat();
    /**
     * Texture coordinates matching the right buffer.
     */
    private final VertexBufferFloat bottomBuffer = new VertexBufferFloat();
    /**
     * Color and alpha lookup texture.
     */
    private final Texture1DInt colorTexture = new Texture1DInt();
    /**
     * Value derived from the color converter's continuous variable.
     */
    private float continuousValue;

    /**
     * Constructor.
     *
     * @param context the scene for which we're building.
     * @param pingSource the source of the ping series to display.
     * @param transferFunction the engine context providing the configuration.
     * @param sink the bounding box we update with the overall position of our
     * display.
     */
    PingModule(LayerContext context, BottomModel pingSource, EngineContext transferFunction, BoundingBox2 sink) {
        super(context, new Name("Ping"));
        this.sink = sink;
        this.pingSource = pingSource;
        this.pingData = pingSource.getPingSeries();
        // Sets the initial value. The listener below refreshes it whenever the configuration
        // changes.
        angleBlock.setData(VisualUtils.minRangeFraction(transferFunction.getConfiguration().getRangeVariable()));
        this.displayNode = new Prombe3DDisplayNode(this);
        transferFunction.getChangeManager().addListener(() -> {
            angleBlock.setData(VisualUtils.minRangeFraction(transferFunction.getConfiguration().getRangeVariable()));
        });
        // Fills the color texture once so that the first draw has a table.
        updateVisibility();
    }

    @Override
    JoglDisplayNode createDisplayNode() {
        return displayNode;
    }

    /**
     * Rebuild the color texture from the current transfer function.
     */
    void updateVisibility() {
        TransferFunction transferFunction = getEngine().getTransferFunction();
        // Only a single-value converter rebuilds the table. With any other converter the texture
        // and continuousValue keep their previous contents.
        if (transferFunction.getColorConverter() instanceof SingleValueColorConverter converter) {
            this.continuousValue = VisualUtils.minRangeFraction(converter.getContinuousVariable());
            AlphaFunction alphaFunction = transferFunction.getAlphaFunction();
            // The table has 1024 entries, and each maps one value step of the converter to an ARGB
            // color.
            int[] map = new int[1024];
            fillColorTable(converter, alphaFunction, map);
            colorTexture.setData(map);
        }
    }

    /**
     * Compute the row in the color and alpha map that can represent texture.
     *
     * @param converter the current converter for the texture.
     * @param alphaFunction our texture alpha function.
     * @param map the table to fill with the ARGB components of the current
     * map.
     */
    private static void fillColorTable(SingleValueColorConverter converter, AlphaFunction alphaFunction, int[] map) {
        converter.makeColors(map, false);
        // Entry i stands for min + i * step. The walk starts at the lower bound of the maximum
        // range.
        float step = converter.getDeltaValue(map.length);
        float current = converter.getContinuousVariable().getSettings().getMaxRange().min();
        FloatRange range = converter.getContinuousVariable().getSettings().getEffectiveRange();
        for (int i = 0; i < map.length; ++i, current += step) {
            // The alpha byte is cleared first, so values outside the effective range stay fully
            // transparent.
            int value = map[i] & 0xffffff;
            if (range.contains(current)) {
                // The alpha goes into the top byte. For example, an alpha of 0.5 gives
                // round(127.5) = 128, which is 0x80.
                value |= (Math.round(alphaFunction.getAlpha(current) * 255) << 24);
            }
            map[i] = value;

        }
    }

    /**
     * Update the extents of the bounds.
     */
    void updateExtents() {
        // Ensure the most recent ping set is the one we see.
        this.pingData = pingSource.getPingSeries();
        // Compute the maximum size.
        float thisMaxValue = 0;
        // An empty series leaves all three maxima at 0.
        float thisMaxWidth = 0;
        float thisMaxHeight = 0;
        for (PingEntry entry : pingData.getEntries()) {
            thisMaxValue = Math.max(thisMaxValue, entry.track().maxRange());
            // The width is range times scale. For example, range 100 with scale 0.5 gives 50.
            thisMaxWidth = Math.max(thisMaxWidth, entry.track().maxRange() * entry.track().scale());
            thisMaxHeight = Math.max(thisMaxHeight, entry.track().maxRange());
        }
        // These fields must be set before buildVertices runs, because addSegment reads maxWidth
        // and maxHeight.
        this.maxValue = thisMaxValue;
        this.maxWidth = thisMaxWidth;
        this.maxHeight = thisMaxHeight;
        // Fit the bounding box to the new vertices.
        sink.fitToPoints(buildVertices(), pingData.getEntry().transform());
    }

    /**
     * Build the vertices in a single pass to ensure we have only one iteration
     * through the data.
     *
     * @return a modifiable list of the vertex displacement for the bounding
     * box.
     */
    private List<Vec3> buildVertices() {
        // n entries give n - 1 segments. Each segment adds three scene points and three texture
        // points to each side, and eight points to the bounding list. Fewer than two entries leave
        // every buffer empty.
        List<Vec3> boundingVertices = new ArrayList<>();
        List<Vec3> leftVertices = new ArrayList<>();
        List<Vec3> rightVertices = new ArrayList<>();
        List<Vec3> topVertices = new ArrayList<>();
        List<Vec3> bottomVertices = new ArrayList<>();
        PingEntry previousEntry = null;
        int ipos = 0;
        for (PingEntry thisEntry : pingData.getEntries()) {
            // The first entry only becomes the previous one. The x texture coordinate is the index
            // over the size. For example, with 4 entries the pair (1, 2) gives left 2/4 = 0.5 and
            // right 1/4 = 0.25.
            if (previousEntry != null) {
                // Left is defined by the current entry
                addSegment(leftVertices, topVertices, (float) ipos / pingData.size(), thisEntry, boundingVertices);
                // Right is defined by the previous entry
                addSegment(rightVertices, bottomVertices, (ipos - 1F) / pingData.size(), previousEntry, boundingVertices);
            }
            previousEntry = thisEntry;
            ipos++;
        }
        leftBuffer.setDataFromPoints(leftVertices);
        rightBuffer.setDataFromPoints(rightVertices);
        topBuffer.setDataFromPoints(topVertices);
        bottomBuffer.setDataFromPoints(bottomVertices);
        return boundingVertices;
    }

    /**
     * Add a side segment.
     *
     * @param scenes the list of points defining the scene.
     * @param textures the list of texture coordinates corresponding.
     * @param thisX The x texture coordinate to use.
     * @param thisEntry the current entry
     * @param bbox the bounding box we want to also compute.
     */
    private void addSegment(List<Vec3> scenes, List<Vec3> textures, float thisX, PingEntry thisEntry, List<Vec3> bbox) {
        // The quad has the shared maxWidth and maxHeight, so a track smaller than the maximum gets
        // texture coordinates outside [0, 1]. For example, maxWidth 100 with track width 50 gives
        // x texture coordinates from -0.5 to 1.5.
        float thisTrackWidth = thisEntry.track().maxRange() * thisEntry.track().scale();
        float thisTrackHeight = thisEntry.track().maxRange();
        // Three corners per entry form one triangle per segment, which is what the geometry shader
        // takes as input.
        Vec3 scene = thisEntry.transform().transformPoint(new Vec3(-maxWidth * 0.5F, -maxHeight, 0));
        bbox.add(scene);
        scenes.add(scene);
        textures.add(new Vec3(thisX, 0.5F * (1 - maxWidth / thisTrackWidth), 1 - maxHeight / thisTrackHeight));
        scene = thisEntry.transform().transformPoint(new Vec3(maxWidth * 0.5F, -maxHeight, 0));
        bbox.add(scene);
        scenes.add(scene);
        textures.add(new Vec3(thisX, 0.5F * (1 + maxWidth / thisTrackWidth), 1 - maxHeight / thisTrackHeight));
        scene = thisEntry.transform().transformPoint(new Vec3(maxWidth * 0.5F, 0F, 0));
        bbox.add(scene);
        scenes.add(scene);
        textures.add(new Vec3(thisX, 0.5F * (1 + maxWidth / thisTrackWidth), 1));
        // The fourth corner only extends the bounding box.
        scene = thisEntry.transform().transformPoint(new Vec3(-maxWidth * 0.5F, 0F, 0));
        bbox.add(scene);
    }

    int getCount() {
        return pingData.size();
    }

    BoundingBox2 getSink() {
        return sink;
    }

    float getMaxValue() {
        return maxValue;
    }

    float getMaxWidth() {
        return maxWidth;
    }

    float getMaxHeight() {
        return maxHeight;
    }

    BottomModel getPingSource() {
        return pingSource;
    }

    UniformBlockFloat getAngleBlock() {
        return angleBlock;
    }

    VertexBufferFloat getLeftBuffer() {
        return leftBuffer;
    }

    VertexBufferFloat getRightBuffer() {
        return rightBuffer;
    }

    VertexBufferFloat getTopBuffer() {
        return topBuffer;
    }

    VertexBufferFloat getBottomBuffer() {
        return bottomBuffer;
    }

    Texture1DInt getColorTexture() {
        return colorTexture;
    }

    float getContinuousValue() {
        return continuousValue;
    }
}
