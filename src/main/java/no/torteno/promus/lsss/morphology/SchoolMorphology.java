/*
 * Computes morphology parameters for one school from a masked ping: a bounding box fitted to
 * sample centres (corrected), one fitted to sample voxel corners (uncorrected), volumes, surface
 * areas at several mesh resolutions, sphericity and elongation. process does the expensive work
 * only when forced or when the school's cache is uninitialized; otherwise it reuses stored
 * parameters and cached graph points and rebuilds only the display mesh. process then sets
 * needsUpdate, and createInfoView pushes boxes, mesh and graph into a lazily created
 * MorphologyView. The uncorrected box's corners are kept for other displays until onReset.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.BooleanSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatListSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.korona.util.schools.OrthogonalRectangularHull;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.VolumeCalculator;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.plot.Graph;
import no.torteno.tools.plot.PlotUtils;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/** Approximates the volume of a school.
 *
 */
public final class SchoolMorphology extends PingProcessor {

	private final BooleanSchoolParameter closed = new BooleanSchoolParameter(new Name("Closed", "Closed"));
	private final VecSchoolParameter correctedBoxCenter = new VecSchoolParameter(
			new Name("CorrectedBoxCenter", "Center of corrected box"),
			"m",
			"%.1f");
	private final VecSchoolParameter correctedBoxExtent = new VecSchoolParameter(
			new Name("CorrectedBoxExtent", "Extent of corrected box"),
			"m",
			"%.1f");
	private final FloatSchoolParameter correctedBoxRotation = new FloatSchoolParameter(
			new Name("CorrectedBoxRotation", "Rotation of corrected box"),
			"rad",
			"%.1f");
	private final FloatSchoolParameter correctedVolume = new FloatSchoolParameter(
			new Name("CorrectedVolume", "Corrected volume"),
			"m³",
			"%.1f");

	private final VecSchoolParameter uncorrectedBoxCenter = new VecSchoolParameter(
			new Name("UncorrectedBoxCenter", "Center of uncorrected box"),
			"m",
			"%.1f");
	private final VecSchoolParameter uncorrectedBoxExtent = new VecSchoolParameter(
			new Name("UncorrectedBoxExtent", "Extent of uncorrected box"),
			"m",
			"%.1f");
	private final FloatSchoolParameter uncorrectedBoxRotation = new FloatSchoolParameter(
			new Name("UncorrectedBoxRotation", "Rotation of uncorrected box"),
			"rad",
			"%.1f");
	private final FloatSchoolParameter uncorrectedVolume = new FloatSchoolParameter(
			new Name("UnCorrectedVolume", "Uncorrected volume"),
			"m³",
			"%.1f");

	private final FloatSchoolParameter correctedSurfaceArea = new FloatSchoolParameter(
			new Name("CorrectedSurfaceArea","Corrected area of school (best resolution)"),
			"",
			"%.3f");
	private final FloatSchoolParameter uncorrectedSurfaceArea = new FloatSchoolParameter(
			new Name("UncorrectedAurfaceArea", "Uncorrected area of school (best resolution)"),
			"",
			"%.3f");
	private final FloatSchoolParameter correctedSphericity = new FloatSchoolParameter(
			new Name("CorrectedSphericity", "Corrected sphericity"),
			"",
			"%.3f");
	private final FloatSchoolParameter uncorrectedSphericity = new FloatSchoolParameter(
			new Name("UncorrectedSphericity", "Uncorrected sphericity"),
			"",
			"%.3f");
	private final FloatSchoolParameter correctedMaxElongation = new FloatSchoolParameter(
			new Name("CorrectedMaxElongation", "Corrected maximum elongation"),
			"m",
			"%.3f");
	private final FloatSchoolParameter uncorrectedMaxElongation = new FloatSchoolParameter(
			new Name("UncorrectedMaxElongation", "Uncorrected maximum elongation"),
			"m",
			"%.3f");
	private final FloatSchoolParameter correctedMinElongation = new FloatSchoolParameter(
			new Name("CorrectedMinElongation", "Corrected minimum elongation"),
			"m",
			"%.3f");
	private final FloatSchoolParameter uncorrectedMinElongation = new FloatSchoolParameter(
			new Name("UncorrectedMinElongation", "Uncorrected minimum elongation"),
			"m",
			"%.3f");
	/**
	 * Cache of the surface-area graph: each element is a two-value list holding a resolution in
	 * metres and the mesh area at it; process rebuilds it when forced and replays it otherwise.
	 */
	private final ListSchoolParameter<FloatListSchoolParameter> surfaceGraph = new SurfaceGraphParameter(this,
			new Name("SurfaceGraph"), "", "%.1f");

	/**
	 * Every parameter this processor reports; getSchoolParameters returns this list as is.
	 */
	private final List<BaseSchoolParameter> parameterList = List.of(
			closed,
			correctedBoxRotation,
			correctedVolume,
			correctedBoxCenter,
			correctedBoxExtent,
			correctedSurfaceArea,
			correctedSphericity,
			correctedMaxElongation,
			this.correctedMinElongation,
			uncorrectedBoxRotation,
			uncorrectedVolume,
			uncorrectedBoxCenter,
			uncorrectedBoxExtent,
			uncorrectedSurfaceArea,
			uncorrectedSphericity,
			uncorrectedMaxElongation,
			uncorrectedMinElongation,
			surfaceGraph);

	/**
	 * Null until a process run builds a mesh at twice the filter width; that mesh is then kept for
	 * the view.
	 */
	private @Nullable SurfaceMesh surfaceMesh;
	/**
	 * Replaced on every process call that gets past the box stage; createInfoView pushes it only
	 * when it is non-null.
	 */
	private @Nullable Graph graph;

	private static final Color correctedColor = new Color(0x1a1acc);
	private static final Color uncorrectedColor = new Color(0x1acc1a);

	/**
	 * Created on the first createInfoView call and reused afterwards.
	 */
	private @Nullable MorphologyView view;

	/** Create school morphology aspect of ping processor. */
	SchoolMorphology(final MorphologyModule module) {
		super(module);
	}

	@Override
	public void process(
			School school,
			PingBeamMask beams,
			final Ping ping,
			final AsyncHandle dev,
			boolean forceProcessing) {
		// Stored parameters are reused only once the school's cache is initialized; before that,
		// every value is recomputed as if forced.
		if (!school.getDataSet().getFirst(SchoolCache.class).isInitialized()) {
			forceProcessing = true;
		}
		if (forceProcessing) {
			// Need to compute box

			final BeamGridPingItem config = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
			if (config == null) {
				Log.global.warning("Not PROMUS data");
				return;
			}
			final VolumeCalculator calculator = new VolumeCalculator(config);

			closed.setValue(VolumeCalculator.isFullyCovered(beams, config));

			final var boxCenters = collectBeamCenters(beams, ping, getMatrix(), dev);
			// Each cancellation check returns without setting needsUpdate, leaving in place any
			// parameters already written during this call.
			if (dev.isCancelled()) {
				return;
			}
			// Fitting the box to sample centres gives the corrected box; the box built below
			// around voxel corners also spans each sample's beam width and range step.
			final OrthogonalRectangularHull box = OrthogonalRectangularHull.create(boxCenters);
			if (dev.isCancelled()) {
				return;
			}
			correctedBoxCenter.setValue(box.center());
			correctedBoxExtent.setValue(box.extent());
			correctedBoxRotation.setValue(box.rotation());

			final List<Vec3> corners = collectBeamCorners(beams, ping, getMatrix(), dev);
			final OrthogonalRectangularHull box2 = OrthogonalRectangularHull.create(corners);
			if (dev.isCancelled()) {
				return;
			}
			uncorrectedBoxCenter.setValue(box2.center());
			uncorrectedBoxExtent.setValue(box2.extent());
			uncorrectedBoxRotation.setValue(box2.rotation());

			// Compute uncorrected volume directly, and apply corrections based
			// on the size difference between the uncorrected and corrected boxes.

			final double uncorrectedVolume = calculator.computeVolume(beams, ping);
			this.uncorrectedVolume.setValue(uncorrectedVolume);
			// Correct volume
			correctedVolume.setValue(uncorrectedVolume
					* GeometryUtils.boxVolume(box.extent()) / GeometryUtils.boxVolume(box2.extent()));
		}

		// Runs on every call, so the corner list given to other displays matches the stored
		// uncorrected box even when nothing was recomputed.
		updateCorners(
				uncorrectedBoxCenter.getValue(),
				uncorrectedBoxExtent.getValue(),
				uncorrectedBoxRotation.getValue());

		// Fresh graph for the surface area plot
		graph = new Graph()
				.setRenderer(() -> PlotUtils.newStandardXYItemRenderer(3));

		// Compute full surface area if needed, otherwise only the mesh for visualization
		final boolean computeAll = forceProcessing || surfaceGraph.getList().isEmpty();
		// computeAll is false only on an unforced call with a non-empty cache; the graph is then
		// refilled from the cached points and only the display mesh is built.
		if (!computeAll) {
			// Add cached values to the graph
			for (FloatListSchoolParameter s : this.surfaceGraph.getList()) {
				graph.addPoint(s.getList().get(0).getValue(),
						s.getList().get(1).getValue());
			}
		}
		final PowerData pd = ping.getNonNullPowerData();
		// Without power data the sample distance is 0, so every resolution in metres becomes 0.
		final float samplingRange = pd != null ? pd.getSampleDistance() : 0;

		if (forceProcessing) {
			// The cache is cleared before the loop adds fresh points, so forced runs never mix old
			// and new values.
			this.surfaceGraph.getList().clear();
		}
		final int res = school.getConfig().erodeDilateFilterWidth.getIntValue();
		// With a filter width of 2, forced runs use 2, 4 and 8; unforced runs with an empty cache
		// use 4 and 8; unforced runs with a cache use only 4. A width of 0 gives no iteration, so
		// no mesh or area is produced.
		for (int resolution = forceProcessing ? res : res * 2; resolution < (computeAll ? res * 8 : res * 4); resolution *= 2) {
			final SurfaceMesh mesh = VolumeCalculator.buildMesh(beams, ping, resolution, dev);
			if (dev.isCancelled()) {
				return;
			}
			final double totalArea = mesh.getArea();
			// Example: resolution 4 with a 0.2 m sample distance gives 0.8 m on the graph's x
			// axis.
			final float resolutionInMeters = resolution * samplingRange;
			if (computeAll) {
				graph.addPoint(resolutionInMeters, totalArea);
			}
			if (forceProcessing) {
				FloatListSchoolParameter l = new FloatListSchoolParameter(new Name("SurfaceVals"), "", "");
				FloatSchoolParameter x = new FloatSchoolParameter(new Name("XVal"), "", this.surfaceGraph.getFormat());
				x.setValue(resolutionInMeters);
				l.addValue(x);
				FloatSchoolParameter y = new FloatSchoolParameter(new Name("YVal"), "", this.surfaceGraph.getFormat());
				y.setValue(totalArea);
				l.addValue(y);
				this.surfaceGraph.addValue(l);
			}
			// Only forced runs start at the filter width, so the best-resolution areas are set
			// only then; the corrected area scales the mesh area by the ratio of the two box
			// surfaces, just as the volume is scaled by box volumes.
			if (resolution == res) {
				// Best resolution
				uncorrectedSurfaceArea.setValue(totalArea);

				// Correct surface area
				correctedSurfaceArea.setValue(totalArea
						* GeometryUtils.boxSurface(correctedBoxExtent.getValue())
						/ GeometryUtils.boxSurface(uncorrectedBoxExtent.getValue()));
			}
			// Every run with a positive filter width passes twice that width, so the display mesh
			// is refreshed on each call.
			if (resolution == res * 2) {
				// Use res*2 for visualization
				surfaceMesh = mesh;
			}
		}

		// Compute Sphericity, Max/Min elongations
		if (forceProcessing) {
			// A zero surface area yields a sphericity of 0 without calling GridMath.computeRadius.
			correctedSphericity.setValue(
					correctedSurfaceArea.getValue() != 0
							? GridMath.computeRadius(correctedVolume.getValue(),
								correctedSurfaceArea.getValue())
							: 0);
			uncorrectedSphericity.setValue(
					uncorrectedSurfaceArea.getValue() != 0
							? GridMath.computeRadius(uncorrectedVolume.getValue(),
								uncorrectedSurfaceArea.getValue())
							: 0);

			// Elongations are the maximum and minimum of GridMath.ratioRange over the box extent;
			// like the boxes, they are recomputed only on forced runs.
			FloatRange cRange = GridMath.ratioRange(correctedBoxExtent.getValue());
			correctedMaxElongation.setValue(cRange.max());
			correctedMinElongation.setValue(cRange.min());

			FloatRange uncRange = GridMath.ratioRange(uncorrectedBoxExtent.getValue());
			uncorrectedMaxElongation.setValue(uncRange.max());
			uncorrectedMinElongation.setValue(uncRange.min());
		}

		// Tells the next createInfoView call to push the new state into the view.
		needsUpdate = true;
	}

	/**
	 * Builds the box's eight corners: the x and y axes are rotated about z by the given angle, and
	 * each corner is the centre plus or minus half the extent along each axis, covering all eight
	 * sign combinations. With rotation 0, centre at the origin and extent (2, 4, 6), the corners
	 * are (±1, ±2, ±3).
	 */
	private void updateCorners(Vec3 center, Vec3 extent, double rotation) {
		// Compute the corners
		final float cosAngle = (float) Math.cos(rotation);
		final float sinAngle = (float) Math.sin(rotation);
		final Vec3 xAxis = new Vec3(cosAngle, sinAngle, 0);
		final Vec3 yAxis = new Vec3(-sinAngle, cosAngle, 0);
		final Vec3 zAxis = new Vec3(0, 0, 1);
		final Vec3 eb0 = xAxis.times(extent.x() * 0.5f);
		final Vec3 eb1 = yAxis.times(extent.y() * 0.5f);
		final Vec3 eb2 = zAxis.times(extent.z() * 0.5f);
		corners = List.of(
				center.minus(eb0).minus(eb1.minus(eb2)),
				center.minus(eb0).minus(eb1.plus(eb2)),
				center.minus(eb0).plus(eb1.minus(eb2)),
				center.minus(eb0).plus(eb1.plus(eb2)),

				center.plus(eb0).minus(eb1.minus(eb2)),
				center.plus(eb0).minus(eb1.plus(eb2)),
				center.plus(eb0).plus(eb1.minus(eb2)),
				center.plus(eb0).plus(eb1.plus(eb2)));
	}

	/**
	 * Returns the world position of every masked sample, that is, the sample's range along its
	 * beam direction transformed by the given matrix. Beams without a mask or without power data
	 * are skipped; on non-PROMUS data or cancellation, the list gathered so far is returned.
	 */
	private static List<Vec3> collectBeamCenters(
			final PingBeamMask beams,
			Ping ping,
			Matrix4 matrix,
			no.torteno.tools.concurrent.AsyncHandle dev) {
		 // Load beam descriptions
		List<Vec3> centers = new ArrayList<>();
		final BeamGridPingItem config = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		if (config == null) {
			Log.global.warning("Not PROMUS data");
			return centers;
		}
		// Collect the masked sample positions of every beam
		for (int athwartIndex = 0; athwartIndex < config.getRowCount(); athwartIndex++) {
			for (int alongIndex = 0; alongIndex < config.getBeamsPerRow(); alongIndex++) {
				if (!beams.hasMaskAt(alongIndex, athwartIndex)) {
					continue;
				}
				final BeamMask mask = beams.peekBeamMaskAt(alongIndex, athwartIndex);
				final int beamIndex = config.indexOf(alongIndex, athwartIndex);
				final PowerData channel = ping.getPowerData(beamIndex);
				if (channel == null) {
					continue;
				}
				final Vec3 beamDirection = config.directionOf(beamIndex);

				// The compact mask holds start/end pairs with exclusive ends, so its length must
				// be even; subtracting the channel offset turns a mask index into the channel's
				// own sample index.
				final int[] indexes = mask.getCompactBeamMask().getIndexes();
				final int offset = channel.getOffset();
				int index = 0;
				while (index < indexes.length) {
					final int i1 = indexes[index++], i2 = indexes[index++];
					if (dev.isCancelled()) {
						return centers;
					}
					for (int i = i1; i < i2; i++) {
						centers.add(matrix.multiplyPos(beamDirection.times(channel.getSampleRange(i - offset))));
					}
				}
			}
		}
		return centers;
	}

	/**
	 * Like collectBeamCenters, but each masked sample contributes eight voxel corners, so the list
	 * holds eight times the sample count; this local list is separate from the corners field.
	 */
	private static List<Vec3> collectBeamCorners(
			final PingBeamMask beams,
			Ping ping,
			Matrix4 matrix,
			no.torteno.tools.concurrent.AsyncHandle dev) {
		 // Load beam descriptions
		List<Vec3> corners = new ArrayList<>();
		final BeamGridPingItem config = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
		if (config == null) {
			Log.global.warning("Not PROMUS data");
			return corners;
		}
		// Half the total angular span divided by the beam count gives half of one beam's width: a
		// span of 0.8 rad over 8 rows gives 0.4 / 8 = 0.05 rad.
		final float horiBeamAngle = 0.5f * (float) config.spanY();
		final float vertBeamAngle = 0.5f * (float) config.spanX();

		final float horiHalfBeamAngle = horiBeamAngle / config.getRowCount();
		final float vertHalfBeamAngle = vertBeamAngle / config.getBeamsPerRow();

		final GeometryUtils.TrigAngle horiHalfBeamTrigAngle = new GeometryUtils.TrigAngle(horiHalfBeamAngle);
		final GeometryUtils.TrigAngle vertHalfBeamTrigAngle = new GeometryUtils.TrigAngle(vertHalfBeamAngle);
		// Collect the voxel corners of every masked sample
		for (int athwartIndex = 0; athwartIndex < config.getRowCount(); athwartIndex++) {
			for (int alongIndex = 0; alongIndex < config.getBeamsPerRow(); alongIndex++) {
				if (!beams.hasMaskAt(alongIndex, athwartIndex)) {
					continue;
				}
				final BeamMask mask = beams.peekBeamMaskAt(alongIndex, athwartIndex);
				final int beamIndex = config.indexOf(alongIndex, athwartIndex);
				final PowerData channel = ping.getPowerData(beamIndex);
				if (channel == null) {
					continue;
				}

				final float sampleStep = channel.getSampleDistance();
				final float sampleHalfStep = 0.5f * sampleStep;

				final int[] indexes = mask.getCompactBeamMask().getIndexes();
				final int offset = channel.getOffset();
				int index = 0;
				while (index < indexes.length) {
					final int i1 = indexes[index++], i2 = indexes[index++];
					if (dev.isCancelled()) {
						return corners;
					}
					for (int i = i1; i < i2; i++) {
						addVoxelCorners(
								corners, matrix,
								channel.getSampleRange(i - offset), sampleHalfStep,
								horiHalfBeamTrigAngle, vertHalfBeamTrigAngle, config, beamIndex);
					}
				}
			}
		}
		return corners;
	}

	/**
	 * Appends the eight corners of one sample's voxel: range ± sampleHalfStep, y angle ±
	 * horizontal half width and x angle ± vertical half width, each converted from spherical to
	 * Cartesian and transformed by the matrix. Minimum range comes first, then within each range
	 * the minimum y angle, then the minimum x angle.
	 */
	private static void addVoxelCorners(
			final List<Vec3> out,
			Matrix4 matrix,
			final float sampleRange,
			final float sampleHalfStep,
			final GeometryUtils.TrigAngle horiHalfBeamTrigAngle,
			final GeometryUtils.TrigAngle vertHalfBeamTrigAngle,
			final BeamGridPingItem config,
			final int beamId) {
		final double minRange = sampleRange - sampleHalfStep;
		final double maxRange = sampleRange + sampleHalfStep;
		final GeometryUtils.TrigAngle horiAngle = config.yTrigAngle(beamId);
		final GeometryUtils.TrigAngle minHoriAngle = horiAngle.minus(horiHalfBeamTrigAngle);
		final GeometryUtils.TrigAngle maxHoriAngle = horiAngle.plus(horiHalfBeamTrigAngle);
		final GeometryUtils.TrigAngle vertAngle = config.xTrigAngle(beamId);
		final GeometryUtils.TrigAngle minVertAngle = vertAngle.minus(vertHalfBeamTrigAngle);
		final GeometryUtils.TrigAngle maxVertAngle = vertAngle.plus(vertHalfBeamTrigAngle);
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(minRange, minHoriAngle, minVertAngle)));
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(minRange, minHoriAngle, maxVertAngle)));
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(minRange, maxHoriAngle, minVertAngle)));
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(minRange, maxHoriAngle, maxVertAngle)));

		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(maxRange, minHoriAngle, minVertAngle)));
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(maxRange, minHoriAngle, maxVertAngle)));
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(maxRange, maxHoriAngle, minVertAngle)));
		out.add(matrix.multiplyPos(GeometryUtils.sphericalTrigToCartesian(maxRange, maxHoriAngle, maxVertAngle)));
	}

	/**
	 * Corners of the uncorrected box from the last updateCorners call; empty after construction
	 * and after onReset.
	 */
	private List<Vec3> corners = List.of();

	/** Get corner points of the uncorrected box for use by other displays.
	 *
	 * @return corners of current ping
	 */
	public List<Vec3> requireState() {
		return corners;
	}

	@Override
	public void onReset() {
		corners = List.of();
	}

	public @Nullable SurfaceMesh getSurfaceMesh() {
		return this.surfaceMesh;
	}

	//--- Parameter access --------------------------------------------------

	public float getUncorrectedVolume() {
		return uncorrectedVolume.getValue();
	}

	@Override
	public List<? extends BaseSchoolParameter> getSchoolParameters() {
		return parameterList;
	}

	//--- UI ----------------------------------------------------------------

	@Override
	public ParameterTable createInfoView() {
		// The view is created only once; a new view is marked for update so it gets state as soon
		// as a mesh and graph exist.
		if (view == null) {
			view = new MorphologyView(this);
			needsUpdate = true;
		}
		// State is pushed only when a mesh and graph exist, but needsUpdate is cleared either way,
		// so a view shown before then waits for the next process call.
		if (needsUpdate && surfaceMesh != null && graph != null) {
			view.setState(
					correctedBoxRotation.getValue(),
					correctedBoxCenter.getValue(),
					correctedBoxExtent.getValue(),
					correctedColor,
					uncorrectedBoxRotation.getValue(),
					uncorrectedBoxCenter.getValue(),
					uncorrectedBoxExtent.getValue(),
					uncorrectedColor,
					surfaceMesh,
					graph);
		}
		needsUpdate = false;
		return view;
	}
	private boolean needsUpdate = false;

	//--- Parameters --------------------------------------------------------

	public BooleanSchoolParameter getClosedParameter() {
		return closed;
	}

	public Vec3 getCorrectedBoxCenter() {
		return correctedBoxCenter.getValue();
	}

	public Vec3 getCorrectedBoxExtent() {
		return correctedBoxExtent.getValue();
	}

	public float getCorrectedBoxRotation() {
		return correctedBoxRotation.getValue();
	}

	public float getCorrectedVolume() {
		return correctedVolume.getValue();
	}

	public Vec3 getUncorrectedBoxCenter() {
		return uncorrectedBoxCenter.getValue();
	}

	public Vec3 getUncorrectedBoxExtent() {
		return uncorrectedBoxExtent.getValue();
	}

	public float getUncorrectedBoxRotation() {
		return uncorrectedBoxRotation.getValue();
	}

	public float getCorrectedSurfaceArea() {
		return correctedSurfaceArea.getValue();
	}

	public float getUncorrectedSurfaceArea() {
		return uncorrectedSurfaceArea.getValue();
	}

	public float getCorrectedSphericity() {
		return correctedSphericity.getValue();
	}

	public float getUncorrectedSphericity() {
		return uncorrectedSphericity.getValue();
	}

	public float getCorrectedMaxElongation() {
		return correctedMaxElongation.getValue();
	}

	public float getUncorrectedMaxElongation() {
		return uncorrectedMaxElongation.getValue();
	}

	public float getCorrectedMinElongation() {
		return correctedMinElongation.getValue();
	}

	public float getUncorrectedMinElongation() {
		return uncorrectedMinElongation.getValue();
	}
}
