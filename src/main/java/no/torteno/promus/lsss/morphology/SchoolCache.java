/*
 * Turns a school's pings into a 3D cell grid and publishes box, elongation, volume, surface,
 * open-side and strongest-Sv parameters from it. apply builds a display node from each ping
 * group's surface mesh. On a rebuild it also refreshes the geographic reference and a provisional
 * uncorrected box. It then loads the grid and its two masks from the per-school cache file, or
 * computes them and queues a save job. Results feed the parameter setters, and the recorded school
 * and transform let getDrawable reload the grid; the save job, prepare and loadCachedGrid hold the
 * same .lck file.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.grid.GridMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.IntSchoolParameter;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.korona.util.schools.OrthogonalRectangularHull;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.SaveJobScheduler;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.ParallelMaskBuilder;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.distribution.DistributionAverages;
import no.torteno.promus.lsss.grid.Accumulator;
import no.torteno.promus.lsss.grid.Cell;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.GeoGrid;
import no.torteno.promus.lsss.grid.SphereSampler;
import no.torteno.promus.lsss.beammask.ConfigPair;
import no.torteno.promus.lsss.beammask.CubeGrid;
import no.torteno.tools.Max;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.io.LockedFile;
import no.torteno.tools.jogl.node.JoglEmptyNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.IntRangeSet;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Grids the pings of a school into cells and derives box, volume, surface and
 * open side parameters from the grid. The grid is cached on disk.
 *
 * If {@link #prepare(School)} is called before {@link #apply}, then the grid
 * is recomputed. Otherwise it is reloaded from disk, if it was saved
 * previously.
 */
public final class SchoolCache
    extends MaskProcessor
{

    /**
     * Name of the folder, below a promus folder in the survey cache directory, that holds the
     * per-school grid files; see getCacheFile.
     */
    public static final String CACHE_FOLDER = "schoolCache";
    /**
     * Box parameters are filled from OrthogonalRectangularHull results: corrected ones from the
     * corners of the primary mask's cuboids, uncorrected ones from the secondary mask's corners,
     * or from the morphology vertices while no grid is available.
     */
    private final VecSchoolParameter correctedBoxCenter
        = new VecSchoolParameter(new Name("CorrectedBoxCenter", "Center of corrected box"), "m", "%.1f");
    private final VecSchoolParameter correctedBoxExtent
        = new VecSchoolParameter(new Name("CorrectedBoxExtent", "Extent of corrected box"), "m", "%.1f");
    private final FloatSchoolParameter correctedBoxRotation
        = new FloatSchoolParameter(new Name("CorrectedBoxRotation", "Rotation of corrected box"), "rad", "%.1f");
    private final VecSchoolParameter uncorrectedBoxCenter
        = new VecSchoolParameter(new Name("UncorrectedBoxCenter", "Center of uncorrected box"), "m", "%.1f");
    private final VecSchoolParameter uncorrectedBoxExtent
        = new VecSchoolParameter(new Name("UncorrectedBoxExtent", "Extent of uncorrected box"), "m", "%.1f");
    private final FloatSchoolParameter uncorrectedBoxRotation
        = new FloatSchoolParameter(new Name("UncorrectedBoxRotation", "Rotation of uncorrected box"), "rad", "%.1f");
    /**
     * Elongations are the max and min of GridMath.ratioRange over the box extent; both are 0 when
     * the box had no vertices.
     */
    private final FloatSchoolParameter correctedMaxElongation
        = new FloatSchoolParameter(new Name("CorrectedMaxElongation", "Corrected maximum elongation"), "m", "%.3f");
    private final FloatSchoolParameter uncorrectedMaxElongation
        = new FloatSchoolParameter(new Name("UncorrectedMaxElongation", "Uncorrected maximum elongation"), "m", "%.3f");
    private final FloatSchoolParameter correctedMinElongation
        = new FloatSchoolParameter(new Name("CorrectedMinElongation", "Corrected minimum elongation"), "m", "%.3f");
    private final FloatSchoolParameter uncorrectedMinElongation
        = new FloatSchoolParameter(new Name("UncorrectedMinElongation", "Uncorrected minimum elongation"), "m", "%.3f");
    /**
     * Volumes come from GridMask.getVolume: gridVolume from the cache's secondary mask,
     * gridVolumeCorrected from its primary mask.
     */
    private final FloatSchoolParameter gridVolume
        = new FloatSchoolParameter(new Name("GridVolume", "Gridded volume"), "m^3", "%.1f");
    private final FloatSchoolParameter gridVolumeCorrected
        = new FloatSchoolParameter(new Name("GridVolumeCorrected", "Corrected gridded volume"), "m^3", "%.1f");
    /**
     * Sum of exposed cuboid face areas from computeExposedArea.
     */
    private final FloatSchoolParameter gridSurface
        = new FloatSchoolParameter(new Name("GridSurface", "Grid surface"), "m^2", "%.1f");
    /**
     * Highest log Sv over all grid accumulators; becomes -Float.MAX_VALUE when the grid has no
     * cells.
     */
    private final FloatSchoolParameter strongestCellSv
        = new FloatSchoolParameter(new Name("StrongestCellSv", "Strongest grid cell Sv"), Unit.DB.text(), "%.1f");
    /**
     * Holds the ping index position as a Vec3 and is updated only on a rebuild with a known
     * position; its x and y become the GeoPoint used as grid and transform reference, so a load
     * from cache reuses the previous value.
     */
    private final VecSchoolParameter geoReference
        = new VecSchoolParameter(new Name("GeoReference", "Geographical reference position"), "deg", "%.2f");
    /**
     * Refilled on every apply with six entries, OpenSides0 to OpenSides5; see updateOpenSides.
     */
    private final ListSchoolParameter<IntSchoolParameter> openSideHistogram
        = new IntParameterList(this, new Name("OpenSideHistogram", "Open side histogram"), "", "");
    /**
     * Fixed list set in the constructor and returned by getSchoolParameters.
     */
    private final List<BaseSchoolParameter> parameters;
    /**
     * Group of per-ping surface meshes built by apply and handed to the renderer; empty until the
     * first apply.
     */
    private JoglNode node = new JoglEmptyNode();
    /**
     * Colors handed to the renderer for the corrected and uncorrected boxes.
     */
    private static final Color CORRECTED_COLOR = new Color(0x336699);
    private static final Color UNCORRECTED_COLOR = new Color(0x339966);

    /**
     * School and transform of the last {@link #apply}, used to reload the
     * cached grid in {@link #loadCachedGrid()}.
     */
    private @Nullable ConfigPair cachedResult;
    /**
     * Created lazily by getDrawable; rendererDirty marks that it must be reconfigured, set after
     * each completed apply and when the renderer is first created.
     */
    private @Nullable GridLayer renderer;
    private boolean rendererDirty = false;

    public SchoolCache(MorphologyConfiguration config) {
        super(config);
        // List.of makes this list immutable; the histogram entries are replaced inside the list
        // parameter itself, so this list stays valid.
        parameters = List.of(
            openSideHistogram,
            correctedBoxCenter, correctedBoxExtent, correctedBoxRotation, correctedMaxElongation, correctedMinElongation,
            uncorrectedBoxCenter, uncorrectedBoxExtent, uncorrectedBoxRotation, uncorrectedMaxElongation, uncorrectedMinElongation,
            gridVolume, gridVolumeCorrected, gridSurface, strongestCellSv, geoReference);
    }

    /**
     * Lays out a SphereSampler over the oriented box of all morphology vertices: the box's min
     * corner becomes the grid origin and the cell counts cover the box span. cellWidth and
     * cellHeight arrive as degree steps from computeGrid and also set the StepScale of the box.
     */
    private static SphereSampler createGridLayout(
        School school, GeoPoint origin, double cellWidth, double cellHeight, double cellDepth, TransducerMount pingContext
    ) {
        SampleBounds corrected = computeCorrectedBox(school, origin, new StepScale(cellWidth, cellHeight));
        double minX = corrected.getCenter().getX() - 0.5 * corrected.getSize().getX();
        double minY = corrected.getCenter().getY() - 0.5 * corrected.getSize().getY();
        GeoPoint min = new GeoPoint(minX, minY);
        double maxX = corrected.getCenter().getX() + 0.5 * corrected.getSize().getX();
        double maxY = corrected.getCenter().getY() + 0.5 * corrected.getSize().getY();
        // Degrees per meter at the min corner turn the degree steps back into lengths; the width
        // step is divided by the longitude component and the height step by the latitude
        // component, mirroring how computeGrid multiplied them.
        GeoPoint degreesPerMeter = Earth.getGeoDegreesPerMeter(min);
        double latitude = cellWidth / degreesPerMeter.getLongitude();
        double longitude = cellHeight / degreesPerMeter.getLatitude();
        GeoPoint minMax = new GeoPoint(maxX, minY);
        GeoPoint maxMin = new GeoPoint(minX, maxY);
        // Box spans along each edge from the min corner; dividing by the step and rounding up
        // keeps the whole box covered, e.g. a span of 105 with a step of 10 gives 11 cells.
        double deltaX = Earth.getApproximateDistance(min, minMax);
        double deltaY = Earth.getApproximateDistance(min, maxMin);
        // Depth uses cellDepth unchanged, and the ping transform is anchored at the same min
        // corner as the grid.
        return new SphereSampler(
            min,
            (int)Math.ceil(deltaX / latitude),
            (int)Math.ceil(deltaY / longitude),
            latitude,
            longitude,
            cellDepth,
            1f,
            createPingTransform(school, corrected, pingContext)
        );
    }

    /**
     * Joins the requireState vertices of every SchoolMorphology item of the school into one list
     * and fits an oriented box to them; origin and rounding are only passed through to
     * SampleBounds.
     */
    private static SampleBounds computeCorrectedBox(School school, GeoPoint origin, AxisRounding identityScale) {
        List<Vec3> vertices = new ArrayList<>();
        for (SchoolMorphology morphology : school.getItemsOfType(SchoolMorphology.class)) {
            vertices.addAll(morphology.requireState());
        }
        OrthogonalRectangularHull pcaCompute = OrthogonalRectangularHull.create(vertices);
        return new SampleBounds(
            origin,
            pcaCompute.center(),
            pcaCompute.extent(),
            pcaCompute.rotation(),
            identityScale);
    }

    /**
     * Builds the ping-to-grid transform anchored at the box's min corner, center minus half the
     * size on each axis, using the school's data file set and the given mount.
     */
    private static TransducerPose createPingTransform(School school, SampleBounds bounds, TransducerMount pingContext) {
        double minX = bounds.getCenter().getX() - 0.5 * bounds.getSize().getX();
        double minY = bounds.getCenter().getY() - 0.5 * bounds.getSize().getY();
        GeoPoint min = new GeoPoint(minX, minY);
        return new TransducerPose(new PingTransformWithTangent(school.getDataFileSet(), min), pingContext);
    }

    /**
     * Order matters: geoReference must be refreshed before createTransform and loadOrComputeGrid
     * read it, and cachedResult and rendererDirty are set only once all grid parameters are done,
     * so a cancelled run leaves the previous cached result for getDrawable.
     */
    @Override
    public void apply(
        School school,
        TransducerMount pingContext,
        BeamGridPingItem config,
        AsyncHandle handle,
        boolean rebuild,
        SaveJobScheduler saveJobs
    ) {
        // Compute the ping box (for viewing)
        JoglGroupNode node = new JoglGroupNode();
        // Each ping group's mesh gets an intensity rising by 1/n from 0, e.g. 4 pings give 0,
        // 0.25, 0.5 and 0.75; with no pings the loop body never runs and the node stays empty.
        float delta = 1f / school.getPings().size();
        float intensity = 0;
        for (PingTimeGroup group : school.getPings().values()) {
            SchoolMorphology morphology = group.getFirst(SchoolMorphology.class);
            TRS transform = group.getTransform();
            assert transform != null;
            addLayerNode(node, transform, morphology, intensity);
            intensity += delta;
        }
        // The display node is replaced before any cancellation check, so it is refreshed even when
        // the rest of apply returns early.
        this.node = node;
        // Uncorrected box:
        if (rebuild) {
            // Reinit
            GeoPoint geographicalPosition = school.getPingIndex().getGeographicalPosition();
            // Without a known position the previous geoReference value is kept.
            if (geographicalPosition != null) {
                geoReference.setValue(new Vec3(geographicalPosition));
            }
            if (handle.isCancelled()) {
                return;
            }
            // These morphology-based box values are provisional: a successful grid step below
            // replaces them with the secondary mask's cuboid corners, so they remain only when the
            // grid step returns null.
            List<Vec3> pcaValues = new ArrayList<>();
            for (SchoolMorphology morphology : school.getItemsOfType(SchoolMorphology.class)) {
                pcaValues.addAll(morphology.requireState());
            }
            if (handle.isCancelled()) {
                return;
            }
            setUncorrectedBox(pcaValues);
        }
        // Built from the current geoReference with identity rounding; passed to GridCache.load and
        // stored in cachedResult, so reloading uses the same transform.
        final TransducerPose transform = createTransform(school, pingContext);
        // Either load or compute the grid.
        var cacheSet = loadOrComputeGrid(school, pingContext, rebuild, handle, config, saveJobs, transform);
        // Null means the grid or one of its masks could not be produced, e.g. after cancellation;
        // the parameters below then keep their earlier values.
        if (cacheSet == null) {
            return;
        }
        SphereSampler sampler = cacheSet.samples;
        var mask = cacheSet.secondaryMask;
        var correctedMask = cacheSet.primaryMask;
        // Process samples.
        updateOpenSides(sampler);
        // The uncorrected volume and box use the secondary mask, the corrected ones the primary
        // mask.
        gridVolume.setValue(mask.getVolume());
        gridVolumeCorrected.setValue(correctedMask.getVolume());

        // Update the grid box.
        setUncorrectedBox(collectGridVertices(sampler, mask, school));
        setCorrectedBox(collectGridVertices(sampler, correctedMask, school));
        double area = computeExposedArea(sampler);
        gridSurface.setValue(area);
        float maxSv = computeMaxSv(sampler);
        strongestCellSv.setValue(maxSv);
        // Recorded only on success, letting loadCachedGrid find this school's cache file and load
        // it with the same transform.
        cachedResult = new ConfigPair(school, transform);
        rendererDirty = true;
    }

    /**
     * Fits an oriented box to the vertices and stores center, extent, rotation and elongation
     * range; an empty list resets all five values to zero instead of calling the hull.
     */
    private void setUncorrectedBox(List<Vec3> pcaValues) {
        // Uncorrected box:
        if (!pcaValues.isEmpty()) {
            var orcompute = OrthogonalRectangularHull.create(pcaValues);
            uncorrectedBoxCenter.setValue(orcompute.center());
            uncorrectedBoxExtent.setValue(orcompute.extent());
            uncorrectedBoxRotation.setValue(orcompute.rotation());
            FloatRange extentRatios = GridMath.ratioRange(orcompute.extent());
            uncorrectedMaxElongation.setValue(extentRatios.max());
            uncorrectedMinElongation.setValue(extentRatios.min());
        } else {
            uncorrectedBoxCenter.setValue(Vec3.ZERO);
            uncorrectedBoxExtent.setValue(Vec3.ZERO);
            uncorrectedBoxRotation.setValue(0);
            uncorrectedMaxElongation.setValue(0);
            uncorrectedMinElongation.setValue(0);
        }
    }

    /**
     * Same steps as setUncorrectedBox, but for the corrected parameters.
     */
    private void setCorrectedBox(List<Vec3> pcaValues) {
        // Corrected box:
        if (!pcaValues.isEmpty()) {
            var orcompute = OrthogonalRectangularHull.create(pcaValues);
            correctedBoxCenter.setValue(orcompute.center());
            correctedBoxExtent.setValue(orcompute.extent());
            correctedBoxRotation.setValue(orcompute.rotation());
            FloatRange extentRatios = GridMath.ratioRange(orcompute.extent());
            correctedMaxElongation.setValue(extentRatios.max());
            correctedMinElongation.setValue(extentRatios.min());
        } else {
            correctedBoxCenter.setValue(Vec3.ZERO);
            correctedBoxExtent.setValue(Vec3.ZERO);
            correctedBoxRotation.setValue(0);
            correctedMaxElongation.setValue(0);
            correctedMinElongation.setValue(0);
        }
    }

    /**
     * Turns each bin interval of the mask into the eight corners of a cuboid, placed relative to
     * the school's geographic position, so the hull fits can use them.
     */
    private static List<Vec3> collectGridVertices(
        SphereSampler sampler, GridMask boolMask, School school
    ) {
        List<Vec3> gridVerts = new ArrayList<>();
        // Create 8 points for each couple (bin, (row, col)).
        GeoPoint geo = sampler.getOrigin();
        // Falls back to a default GeoPoint when the ping index has no position.
        GeoPoint geographicalPosition = school.getPingIndex().getGeographicalPosition();
        if (geographicalPosition == null) {
            geographicalPosition = new GeoPoint();
        }
        // Offset between the grid origin and the school position, subtracted from every cell's x
        // and y.
        Point2D geoOffset = Earth.getApproximateOffset(geo, geographicalPosition);
        double dx = boolMask.getDeltaX();
        double dy = boolMask.getDeltaY();
        double dz = boolMask.getDeltaZ();
        for (Map.Entry<Integer, Map<Integer, IntRangeSet>> rows : boolMask.getColumns().entrySet()) {
            // Column key i maps to x as i times the cell width minus the offset, e.g. i = 3, dx =
            // 2 and an offset x of 1 give x = 5.
            double x = rows.getKey() * dx - geoOffset.getX();
            Map<Integer, IntRangeSet> columnsForRows = boolMask.getColumnsForI(rows.getKey());
            for (Map.Entry<Integer, IntRangeSet> cols : rows.getValue().entrySet()) {
                double y = cols.getKey() * dy - geoOffset.getY();
                IntRangeSet bins = columnsForRows.get(cols.getKey());
                // getIndexes holds flat pairs of min and max bin index, so the loop takes two
                // values per interval.
                int[] binIntervals = bins.getIndexes();
                for (int i = 0; i < binIntervals.length;) {
                    int minIndex = binIntervals[i++];
                    int maxIndex = binIntervals[i++];
                    // The cuboid bottom lies at the grid origin depth plus minIndex cells;
                    // maxHeight is the negated height, so subtracting it adds (maxIndex -
                    // minIndex) cells. E.g. origin z 0, dz 1 and interval 3 to 7 give z from 3 to
                    // 7.
                    float minHeight = sampler.getGridOrigin().z() + minIndex * (float)dz;
                    float maxHeight = -(maxIndex - minIndex) * (float)dz;
                    // Generate 8 vertices:
                    Vec3 vertex = new Vec3((float)x, (float)y, minHeight);
                    // Corners are added in x-major order: four at x, then the same four at x + dx.
                    gridVerts.add(vertex);
                    gridVerts.add(vertex.plus(0, (float)dy, 0));
                    gridVerts.add(vertex.plus(0, 0, -maxHeight));
                    gridVerts.add(vertex.plus(0, (float)dy, -maxHeight));
                    gridVerts.add(vertex.plus((float)dx, 0, 0));
                    gridVerts.add(vertex.plus((float)dx, (float)dy, 0));
                    gridVerts.add(vertex.plus((float)dx, 0, -maxHeight));
                    gridVerts.add(vertex.plus((float)dx, (float)dy, -maxHeight));
                }
            }
        }
        return gridVerts;
    }

    /**
     * Reads the {@link GridCache} from the cache file on disk unless a rebuild
     * is requested, or else computes it and schedules saving it.
     */
    private @Nullable GridCache loadOrComputeGrid(
        School school,
        TransducerMount pingContext,
        boolean rebuild,
        AsyncHandle handle, BeamGridPingItem config, SaveJobScheduler saveJobs,
        TransducerPose transform) {
        // A null path means the survey has no cache directory: nothing is loaded or saved and the
        // grid is always computed.
        final Path cacheFile = getCacheFile(school);
        // A load returning null falls through to computing the grid.
        if (!rebuild && cacheFile != null) {
            GridCache loaded = GridCache.load(cacheFile, transform);
            if (loaded != null) {
                return loaded;
            }
        }
        // Each step returns null when it yields no result, such as after cancellation, and nothing
        // is cached then.
        SphereSampler sampler = this.computeGrid(school, pingContext, handle);
        if (sampler == null) {
            return null;
        }
        // Compute a basic and corrected mask for display.
        GridMask mask = this.computeCorrectedMask(school, sampler, handle, config);
        if (mask == null) {
            return null;
        }
        GridMask noncorrected = this.computeMask(school, sampler, handle, config);
        if (noncorrected == null) {
            return null;
        }
        // The corrected mask goes in as the second constructor argument and the uncorrected one as
        // the third.
        GridCache generated = new GridCache(sampler, mask, noncorrected);
        if (cacheFile != null) {
            // Saving is deferred to the scheduler, so the grid is returned before it is on disk;
            // the write holds the same .lck file as prepare and loadCachedGrid and creates missing
            // folders. Write failures are only logged.
            saveJobs.addSaveJob(() -> {
                try (LockedFile lck = LockedFile.getUnlocked(FileUtils.addSuffix(cacheFile, ".lck"))) {
                    lck.lockCreatingDirectories();
                    generated.save(cacheFile);
                } catch (IOException ex) {
                    Log.global.log(Level.WARNING, "Error writing to school cache file " + cacheFile, ex);
                }
            });
        }
        return generated;
    }

    /**
     * Uses identity rounding rather than the StepScale of createGridLayout, anchored at the
     * current geoReference.
     */
    private TransducerPose createTransform(School school, TransducerMount pingContext) {
        GeoPoint geo = new GeoPoint(geoReference.getValue().x(), geoReference.getValue().y());
        SampleBounds corrected = computeCorrectedBox(school, geo, SampleBounds.identityScale);
        return createPingTransform(school, corrected, pingContext);
    }

    /**
     * Builds cacheDir/promus/schoolCache/[p-]school-<id>-grid.bin, e.g. school 12 with processed
     * files gives p-school-12-grid.bin, which keeps processed and unprocessed grids apart; null
     * when the survey manager has no cache directory.
     */
    private static @Nullable Path getCacheFile(School school) {
        var cacheBasePath = school.getLsss().getSurveyManager().getCacheDir();
        if (cacheBasePath == null) {
            return null;
        }
        boolean prefixed = school.getConfig().useProcessedFiles.getBooleanValue();
        return cacheBasePath
            .resolve("promus")
            .resolve(CACHE_FOLDER)
            .resolve((prefixed ? "p-" : "") + "school-" + school.getSchoolId() + "-grid.bin");
    }

    /**
     * Deletes this school's cache file under its lock, so the next apply cannot load it and must
     * compute the grid; the lock file itself is deleted after the lock is released. Failures are
     * logged as warnings and not rethrown.
     */
    @Override
    public void prepare(School school) {
        Path cacheFile = getCacheFile(school);
        if (cacheFile == null) {
            // Not saved.
            return;
        }
        try {
            final Path lck = FileUtils.addSuffix(cacheFile, ".lck");
            try (LockedFile file = LockedFile.getUnlocked(lck)) {
                file.lockCreatingDirectories();
                Files.deleteIfExists(cacheFile);
            }
            Files.deleteIfExists(lck);
        } catch (IOException ex) {
            Log.global.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Converts the configured cell size from meters into degree steps at the geographic reference,
     * lays out the sampler and feeds it every ping; returns null if the handle was cancelled
     * during processing.
     */
    private @Nullable SphereSampler computeGrid(
        School school, TransducerMount target, AsyncHandle handle
    ) {
        GeoPoint geo = new GeoPoint(geoReference().x(), geoReference().y());
        float cellSize = school.getConfig().gridCellSize.getFloatValue();
        // The first step is multiplied by the longitude factor and the second by the latitude
        // factor; createGridLayout divides them back by the factors at the box's min corner.
        double latitude = cellSize * Earth.getGeoDegreesPerMeter(geo).getLongitude();
        double longitude = cellSize * Earth.getGeoDegreesPerMeter(geo).getLatitude();
        GeoPoint geoReference = new GeoPoint(geoReference().x(), geoReference().y());
        SphereSampler sampler = createGridLayout(school, geoReference, latitude, longitude, cellSize, target);
        sampler.process(school.getPingSet(), handle);
        if (handle.isCancelled()) {
            return null;
        }
        return sampler;
    }

    /**
     * Computes the openSideHistogram.
     */
    private void updateOpenSides(SphereSampler gridded) {
        // Counts, for each occupied bin, how many of its six neighbours are occupied: bins above
        // and below in the same cell, and the same bin in the four adjacent cells. The index is
        // the neighbour count, 1 to 6; isolated bins are not counted.
        int[] openSideHistogram = new int[7];
        for (var column : gridded.getCells().entrySet()) {
            CellKey cell = column.getKey();
            Cell columnData = column.getValue();
            for (var pixel : columnData.getBins().entrySet()) {
                int bin = pixel.getKey();
                // A pixel can have up to 6 free sides.
                int neighbors = 0;
                if (columnData.getBins().get(bin - 1) != null) {
                    neighbors++;
                }
                if (columnData.getBins().get(bin + 1) != null) {
                    neighbors++;
                }
                if (gridded.getCells().get(new CellKey(cell.row() - 1, cell.col())) != null
                    && gridded.getCells().get(new CellKey(cell.row() - 1, cell.col())).getBins().get(bin) != null) {
                    neighbors++;
                }
                if (gridded.getCells().get(new CellKey(cell.row() + 1, cell.col())) != null
                    && gridded.getCells().get(new CellKey(cell.row() + 1, cell.col())).getBins().get(bin) != null) {
                    neighbors++;
                }
                if (gridded.getCells().get(new CellKey(cell.row(), cell.col() - 1)) != null
                    && gridded.getCells().get(new CellKey(cell.row(), cell.col() - 1)).getBins().get(bin) != null) {
                    neighbors++;
                }
                if (gridded.getCells().get(new CellKey(cell.row(), cell.col() + 1)) != null
                    && gridded.getCells().get(new CellKey(cell.row(), cell.col() + 1)).getBins().get(bin) != null) {
                    neighbors++;
                }
                if (neighbors > 0) {
                    openSideHistogram[neighbors]++;
                }
            }
        }
        // The list is rebuilt on every call. Entry OpenSides(6 - i) holds the count for i
        // neighbours, so OpenSides0 counts fully enclosed bins and OpenSides5 bins with one
        // neighbour; e.g. a bin with only bins above and below has 2 neighbours and lands in
        // OpenSides4.
        this.openSideHistogram.clear();
        for (int i = 6; i > 0; i--) {
            IntSchoolParameter param = new IntSchoolParameter(new Name("OpenSides" + (6 - i)), "");
            param.setValue(openSideHistogram[i]);
            this.openSideHistogram.addValue(param);
        }
    }

    /**
     * Runs the mask builder on the shared fork-join pool, passing false where computeCorrectedMask
     * passes true, and no scaling factors; an empty result becomes null.
     */
    private static @Nullable GridMask computeMask(School school, SphereSampler grid, AsyncHandle handle, BeamGridPingItem config) {
        return Exec.FORK_JOIN_POOL.invoke(new ParallelMaskBuilder(
            handle, school.getPingSet(), grid,
            grid.getSettings(),
            false,
            config
        )).orElse(null);
    }

    /**
     * Builds the mask with the horizontal and vertical beam-width factors of the container, which
     * must be a MorphologyConfiguration for the cast to succeed; an empty result becomes null.
     */
    private @Nullable GridMask computeCorrectedMask(School school, SphereSampler grid, AsyncHandle handle, BeamGridPingItem config) {
        MorphologyConfiguration configuration = (MorphologyConfiguration) getContainer();
        float horizontalBeamWidthScaling = configuration.horizontalBeamWidthScaling.getFloatValue();
        float verticalBeamWidthScaling = configuration.verticalBeamWidthScaling.getFloatValue();
        return Exec.FORK_JOIN_POOL.invoke(new ParallelMaskBuilder(
            handle, school.getPingSet(), grid,
            grid.getSettings(),
            true,
            horizontalBeamWidthScaling, verticalBeamWidthScaling,
            config
        )).orElse(null);
    }

    /**
     * Adds up the exposed faces of all occupied bins: two horizontal faces per column plus two
     * more for each gap, and for each bin the sides in the row and column directions with no
     * occupied bin at the same index. E.g. one isolated bin gives 2dxdy + 2dydz + 2dxdz; two
     * stacked bins give 2dxdy + 4dydz + 4dxdz.
     */
    static double computeExposedArea(GeoGrid sampler) {
        // Surface estimation.
        // Assume a closed volume. Surface is the total area of the cuboids.
        double dx = sampler.getCellWidth();
        double dy = sampler.getCellHeight();
        double dz = sampler.getCellDepth();
        double faceX = dy * dz;
        double faceY = dx * dz;
        final double baseFaceZ = dx * dy;
        int faceZ = 0;
        int facesX = 0;
        int facesY = 0;
        for (var cells : sampler.getCells().entrySet()) {
            final CellKey accumCell = cells.getKey();
            // Neighbour cells in the row direction feed facesX and those in the column direction
            // feed facesY; missing cells count as empty.
            Cell accumColumn = sampler.getCells().get(new CellKey(accumCell.row() - 1, accumCell.col()));
            Cell accumLeft = sampler.getCells().get(new CellKey(accumCell.row() + 1, accumCell.col()));
            Cell accumUp = sampler.getCells().get(new CellKey(accumCell.row(), accumCell.col() - 1));
            Cell accumDown = sampler.getCells().get(new CellKey(accumCell.row(), accumCell.col() + 1));
            // Top and bottom face of the column.
            faceZ += 2;
            // firstKey needs at least one bin per cell; a gap is any step of more than one index
            // between consecutive bins, e.g. bins 3 and 5 add two faces.
            int previous = cells.getValue().getBins().firstKey();
            for (Integer row : cells.getValue().getBins().keySet()) {
                if (row - previous > 1) {
                    // A gap in the column adds another top and bottom face.
                    faceZ += 2;
                }
                // Each side without a neighbouring bin is exposed.
                facesX += 2 - countNeighbours(accumColumn, accumLeft, row);
                facesY += 2 - countNeighbours(accumUp, accumDown, row);
                previous = row;
            }
        }
        // Each face count is multiplied by the area of faces with that orientation.
        return baseFaceZ * faceZ + faceX * facesX + faceY * facesY;
    }

    /**
     * Converts each accumulator to log Sv with PowerData.svToLogSv and keeps the largest; an empty
     * grid leaves -Float.MAX_VALUE.
     */
    private static float computeMaxSv(GeoGrid sampler) {
        float maxSv = -Float.MAX_VALUE;
        for (Cell cell : sampler.getCells().values()) {
            for (Accumulator bins : cell.getBins().values()) {
                float sv = PowerData.svToLogSv(bins.getValue());
                maxSv = Max.of(sv, maxSv);
            }
        }
        return maxSv;
    }

    /**
     * Returns 0, 1 or 2: how many of the two cells exist and hold a bin at the given index.
     */
    private static int countNeighbours(@Nullable Cell accumColumn, @Nullable Cell accumLeft, Integer row) {
        int faces = 0;
        if (accumColumn != null && accumColumn.getBins().get(row) != null) {
            faces++;
        }
        if (accumLeft != null && accumLeft.getBins().get(row) != null) {
            faces++;
        }
        return faces;
    }

    /**
     * Rereads the grid of the last completed apply from disk under the lock, so it does not read
     * while a save job writes. Returns null before any apply, without a cache folder or file, when
     * loading yields nothing, or on a logged I/O error.
     */
    @Nullable CubeGrid loadCachedGrid() {
        if (cachedResult == null) {
            return null;
        }
        Path cacheFile = getCacheFile(cachedResult.session());
        if (cacheFile != null && Files.exists(cacheFile)) {
            // Try loading the cache.
            try {
                final Path lck = FileUtils.addSuffix(cacheFile, ".lck");
                try (LockedFile file = LockedFile.getUnlocked(lck)) {
                    file.lockCreatingDirectories();
                    // Uses the transform stored with the result, the one apply used.
                    GridCache loaded = GridCache.load(cacheFile, cachedResult.store());
                    if (loaded == null) {
                        return null;
                    }
                    return new CubeGrid(cachedResult.session(), loaded.samples);
                }
            } catch (IOException ex) {
                Log.global.log(Level.WARNING, "Error reading school cache file " + cacheFile, ex);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Each ping layer is placed by its own transform; the first diffuse component grows with
     * intensity while the second falls, so successive pings shade from one to the other.
     */
    private static void addLayerNode(
        JoglGroupNode group, TRS globalTransform, SchoolMorphology morphology,
        float intensity) {
        JoglTransformNode layerTransform = new JoglTransformNode();
        layerTransform.setTRS(globalTransform);
        SurfaceNode mesh = new SurfaceNode(morphology.getSurfaceMesh());
        mesh.setDiffuse(intensity, 1 - intensity, 0.2f);
        layerTransform.addChild(mesh);
        group.addChild(layerTransform);
    }

    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return parameters;
    }

    public Vec3 getCorrectedBoxCenter() {
        return this.correctedBoxCenter.getValue();
    }

    public Vec3 getCorrectedBoxExtent() {
        return this.correctedBoxExtent.getValue();
    }

    public float getCorrectedBoxRotation() {
        return correctedBoxRotation.getValue();
    }

    public Vec3 getUncorrectedBoxCenter() {
        return this.uncorrectedBoxCenter.getValue();
    }

    public Vec3 getUncorrectedBoxExtent() {
        return this.uncorrectedBoxExtent.getValue();
    }

    public float getUncorrectedBoxRotation() {
        return uncorrectedBoxRotation.getValue();
    }

    public float getGridVolume() {
        return gridVolume.getValue();
    }

    /**
     * Computes the volume scale for the school cache: the larger of the
     * corrected grid volume and the uncorrected grid volume scaled by the
     * weighted average Sv relative to the configured maximum Sv.
     */
    public float computeVolumeScale(DistributionAverages averages) {
        // Scales the uncorrected grid volume by the weighted average Sv over the linear value of
        // maxSv, e.g. average 2e-5, linear maximum 1e-4 and grid volume 1000 give 200, which wins
        // over a corrected volume of 150.
        MorphologyConfiguration cfg = (MorphologyConfiguration) getContainer();
        float inventoryVolume = averages.getAvgSvWeighted() * getGridVolume() / PowerData.logSvToSv(cfg.maxSv.getValue());
        return Math.max(gridVolumeCorrected.getValue(), inventoryVolume);
    }

    public float getGridSurface() {
        return gridSurface.getValue();
    }

    /**
     * Each box surface is 2(xy + xz + yz) of its extent, so the result is the grid surface times
     * corrected over uncorrected box surface. E.g. corrected extent 2,2,2 gives 24, uncorrected
     * 1,1,1 gives 6, and a grid surface of 30 yields 120. With an uncorrected box of zero extent
     * the float division is not finite.
     */
    public float getGridVolumeScale() {
        var correctedExtent = correctedBoxExtent.getValue();
        var uncorrectedExtent = uncorrectedBoxExtent.getValue();
        float correctedSurface = correctedExtent.x() * correctedExtent.y() * 2 + correctedExtent.x() * correctedExtent.z() * 2 + correctedExtent.y() * correctedExtent.z() * 2;
        float uncorrectedSurface = uncorrectedExtent.x() * uncorrectedExtent.y() * 2 + uncorrectedExtent.x() * uncorrectedExtent.z() * 2 + uncorrectedExtent.y() * uncorrectedExtent.z() * 2;
        return getGridSurface() / (uncorrectedSurface / correctedSurface);
    }

    public float getCorrectedMaxElongation() {
        return correctedMaxElongation.getValue();
    }

    public float getCorrectedMinElongation() {
        return correctedMinElongation.getValue();
    }

    public float getUncorrectedMaxElongation() {
        return uncorrectedMaxElongation.getValue();
    }

    public float getUncorrectedMinElongation() {
        return uncorrectedMinElongation.getValue();
    }

    public float getStrongestCellSv() {
        return strongestCellSv.getValue();
    }

    public Vec3 geoReference() {
        return this.geoReference.getValue();
    }

    /**
     * Creates the renderer on first use and reconfigures it only when dirty, that is after a
     * completed apply or on creation; each reconfigure reads the cached grid from disk through
     * loadCachedGrid, which may pass null.
     */
    public GridLayer getDrawable() {
        if (renderer == null) {
            renderer = new GridLayer(this);
            rendererDirty = true;
        }
        if (rendererDirty) {
            GeoPoint geoReference = new GeoPoint(geoReference().x(), geoReference().y());
            renderer.configure(
                correctedBoxRotation.getValue(), correctedBoxCenter.getValue(), correctedBoxExtent.getValue(), CORRECTED_COLOR,
                uncorrectedBoxRotation.getValue(), uncorrectedBoxCenter.getValue(), uncorrectedBoxExtent.getValue(), UNCORRECTED_COLOR,
                node,
                geoReference,
                loadCachedGrid()
            );
        }
        rendererDirty = false;
        return renderer;
    }

    /**
     * The info view is the same GridLayer instance, configured through getDrawable.
     */
    @Override
    public ParameterTable createInfoView() {
        return getDrawable();
    }
}
