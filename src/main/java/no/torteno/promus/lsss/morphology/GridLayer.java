/*
 * A scene layer for one school that combines two wire boxes, a surface node, an optional cube
 * outline and a volume drawn by a shader, and that also gives the school's footprint on a map.
 * configure stores the boxes and derives four corners of the uncorrected box in local and
 * geographic coordinates, plus a depth range. createNode rebuilds the visible children from the
 * configuration flags. select loads the renderer's colormap and, when a cached grid exists,
 * uploads that grid as a 3D texture and passes the texture's corners to the volume displayer.
 * toPath and getShape turn the geographic corners into a closed quadrilateral.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.lsss.grid.Accumulator;
import no.torteno.promus.lsss.grid.Cell;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.GeoGrid;
import no.torteno.promus.lsss.growth.SchoolRenderer;
import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.beammask.CubeGrid;
import no.torteno.promus.lsss.beammask.CubeOutlineNode;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.jogl.node.JoglEmptyNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class GridLayer extends BoxPairLayer {
	private JoglNode gridNode = new JoglEmptyNode();
	private final JoglGroupNode group = new JoglGroupNode();
	private GeoPoint origin = new GeoPoint();
	private Vec3 cornerSW = Vec3.ZERO;
	private Vec3 cornerNW = Vec3.ZERO;
	private Vec3 cornerNE = Vec3.ZERO;
	private Vec3 cornerSE = Vec3.ZERO;
	private GeoPoint geoSW = new GeoPoint();
	private GeoPoint geoNW = new GeoPoint();
	private GeoPoint geoNE = new GeoPoint();
	private GeoPoint geoSE = new GeoPoint();
	private FloatRange valueRange = FloatRange.of(0, 0);
	private JoglNode valueNode = new JoglEmptyNode();
	/**
	 * Set after the first grid upload. From then on, select uploads again only when the renderer
	 * reports that it is dirty.
	 */
	private boolean gridLoaded2 = false;
	/**
	 * Set after the first colormap load, so later selects reload the colormap only while the
	 * renderer is initializing.
	 */
	private boolean colormapLoaded = false;

	
	/**
	 * One displayer per layer, with its shader sources read from classpath resources when the
	 * layer is built. createNode adds it to the group only when the texture flag is on.
	 */
	private final ShaderVolumeDisplayer volumeDisplayer = new ShaderVolumeDisplayer(
			ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusGrid.vert"),
			ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusGrid.frag"));
	
	GridLayer(MaskConfigurable configurable) {
		super(configurable);
		// This placeholder colormap is replaced by the renderer's colormap on the first select.
		Texture1DInt colorMapTexture = createColormap();
		volumeDisplayer.setColormapTexture(colorMapTexture);
		volumeDisplayer.setTransparent();
	}

	
	void configure(
			double angleUncorrected, Vec3 centerUncorrected,
			Vec3 sizeUncorrected, Color colorUncorrected,
			double angleCorrected, Vec3 centerCorrected,
			Vec3 sizeCorrected, Color colorCorrected,
			JoglNode gridNode,
			GeoPoint origin,
			@Nullable CubeGrid cubeGrid
	) {
		
		super.setBoxes(angleUncorrected, centerUncorrected, sizeUncorrected, colorUncorrected, angleCorrected, centerCorrected, sizeCorrected, colorCorrected);
		
		// origin must be assigned before computeCorners runs, because the geographic corners are
		// measured from it.
		this.origin = origin;
		computeCorners(angleUncorrected, centerUncorrected, sizeUncorrected);
		this.gridNode = gridNode;
		// Without a cube grid the value node goes back to an empty node, so an outline from an
		// earlier configure does not linger.
		if (cubeGrid != null) {
			this.valueNode = new CubeOutlineNode(Color.RED, cubeGrid);
		} else {
			this.valueNode = new JoglEmptyNode();
		}
	}

	/**
	 * Turns the box's x and y axes by the angle about z, then moves from the center by half the
	 * size along each axis. All four corners lie on the +z face. Example: angle 0, center
	 * (10,20,5) and size (4,2,6) give SW (8,19,8) and NE (12,21,8).
	 */
	private void computeCorners(double angleUncorrected, Vec3 centerUncorrected, Vec3 sizeUncorrected) {
		var cosA = (float)Math.cos(angleUncorrected);
		var sinA = (float)Math.sin(angleUncorrected);
		var axisX = new Vec3(cosA, sinA, 0);
		var axisY = new Vec3(-sinA, cosA, 0);
		var axisZ = new Vec3(0, 0, 1);
		var southwest = centerUncorrected.minus(axisX.times(0.5f * sizeUncorrected.x())).minus(axisY.times(0.5f * sizeUncorrected.y())).plus(axisZ.times(0.5f * sizeUncorrected.z()));
		var southeast = centerUncorrected.plus(axisX.times(0.5f * sizeUncorrected.x())).minus(axisY.times(0.5f * sizeUncorrected.y())).plus(axisZ.times(0.5f * sizeUncorrected.z()));
		var northeast = centerUncorrected.plus(axisX.times(0.5f * sizeUncorrected.x())).plus(axisY.times(0.5f * sizeUncorrected.y())).plus(axisZ.times(0.5f * sizeUncorrected.z()));
		var northwest = centerUncorrected.minus(axisX.times(0.5f * sizeUncorrected.x())).plus(axisY.times(0.5f * sizeUncorrected.y())).plus(axisZ.times(0.5f * sizeUncorrected.z()));
		cornerSW = southwest;
		cornerSE = southeast;
		cornerNE = northeast;
		cornerNW = northwest;
		// Geographic corners are approximate and use only the x and y offsets from origin. The z
		// value is dropped.
		geoSW = Earth.getApproximateGeoPoint(origin, new Point2D.Double(southwest.x(), southwest.y()));
		geoSE = Earth.getApproximateGeoPoint(origin, new Point2D.Double(southeast.x(), southeast.y()));
		geoNE = Earth.getApproximateGeoPoint(origin, new Point2D.Double(northeast.x(), northeast.y()));
		geoNW = Earth.getApproximateGeoPoint(origin, new Point2D.Double(northwest.x(), northwest.y()));
		// The range is the negated z of the top and bottom faces. With center z 5 and size z 6 it
		// runs from -8 to -2.
		valueRange = FloatRange.of(
				-centerUncorrected.plus(axisZ.times(0.5f * sizeUncorrected.z())).z(),
				-centerUncorrected.minus(axisZ.times(0.5f * sizeUncorrected.z())).z());
	}

	@Override
	public JoglNode createNode() {
		// The same group object is cleared and refilled on each call, so children never pile up
		// across calls.
		group.clear();
		// This cast requires the configurable's container to be a MorphologyConfiguration; any
		// other container throws ClassCastException.
		var schoolDetailsContainer = (MorphologyConfiguration)getConfigurable().getContainer();
		if(schoolDetailsContainer.showCorrectedBox.getBooleanValue()) {
			group.addChild(getLeftNode());
		}
		if(schoolDetailsContainer.showUncorrectedBox.getBooleanValue()) {
			group.addChild(getRightNode());
		}
		if(schoolDetailsContainer.showSchoolSurface.getBooleanValue()) {
			group.addChild(gridNode);
		}
		if (schoolDetailsContainer.showSchool4DGrid.getBooleanValue()) {
			group.addChild(valueNode);
		}
		if (schoolDetailsContainer.showSchoolTexture.getBooleanValue()) {
			group.addChild(this.volumeDisplayer);
		}
		return group;
	}

	/**
	 * Scans every cell's bin indices for the lowest and highest depth, builds a texture that spans
	 * exactly that depth, and derives the eight corners of the textured box from the grid origin
	 * and the cell sizes, with z negated for display.
	 */
	private void uploadVolume(CubeGrid data, FloatRange valueRange) {
		GeoGrid grid = data.getSource();
		final int xDim = grid.getColumns();
		final int yDim = grid.getRows();
		int minZ = Integer.MAX_VALUE;
		int maxZ = 0;
		for (Cell cell : grid.getCells().values()) {
			for (Integer bin : cell.getBins().keySet()) {
				if (bin < minZ) {
					minZ = bin;
				}
				if (bin > maxZ) {
					maxZ = bin;
				}
			}
		}
		// An empty grid gives zDim 0 and so an empty texture. Bins 3 to 7 give zDim 5.
		final int zDim = grid.getCells().isEmpty() ? 0 : maxZ - minZ + 1;
		Texture3DFloat texture3D = buildVolumeTexture(grid, xDim, yDim, minZ, zDim, valueRange);
		this.volumeDisplayer.setTexture3D(texture3D);

		// The box starts one cell depth before minZ. With minZ 3 and cell depth 2, the z offset
		// from the origin is 4.
		Vec3 corner0 = data.getOrigin().plus(0, 0, (float)((minZ - 1) * grid.getCellDepth()));
		// diff is the far corner of the box: corner0 plus xDim, yDim and zDim whole cells.
		Vec3 diff = corner0.plus(new Vec3((float)grid.getCellWidth()*xDim, (float)grid.getCellHeight()*yDim, (float)grid.getCellDepth()*zDim));
		// The order matters. Index 0 and index 6 are opposite corners, and ShaderVolumeDisplayer
		// derives its scale and center from those two.
		Vec3[] corners = {
				new Vec3(corner0.x(), corner0.y(), -corner0.z()),
				new Vec3(diff.x(),    corner0.y(), -corner0.z()),
				new Vec3(diff.x(),    corner0.y(), -diff.z()),
				new Vec3(corner0.x(), corner0.y(), -diff.z()),
				new Vec3(corner0.x(), diff.y(), -corner0.z()),
				new Vec3(diff.x(),    diff.y(), -corner0.z()),
				new Vec3(diff.x(),    diff.y(), -diff.z()),
				new Vec3(corner0.x(), diff.y(), -diff.z()),
		};
		volumeDisplayer.setCorners(corners);
	}

	private static Texture1DInt createColormap() {
		int[] values = new int[4 * 256];
		// Fills 1024 ints with one value. select overwrites this with the renderer's colormap.
		Arrays.fill(values, Color.RED.getRGB() & 0xff);
		final Texture1DInt data = new Texture1DInt();
		data.setData(values);
		return data;
	}

	/**
	 * Fills a flattened array in x-major order, with index ix*yDim*zDim + iy*zDim + (iz-minZ).
	 * With yDim 3 and zDim 5, cell (1,2) at bin minZ+4 lands at 15+10+4 = 29. Missing cells and
	 * missing bins stay 0. Each bin value is converted to log Sv, mapped to a fraction of
	 * valueRange and clamped to 0..1.
	 */
	private static Texture3DFloat buildVolumeTexture(GeoGrid grid, int xDim, int yDim, int minZ, int zDim, FloatRange valueRange) {
		float[] textureData = new float[xDim * yDim * zDim];
		for (int ix = 0; ix < xDim; ++ix) {
			for (int iy = 0; iy < yDim; ++iy) {
				Cell cell = grid.getCells().get(new CellKey(ix, iy));
				if (cell == null) {
					continue;
				}
				for (int iz = minZ; iz < (minZ + zDim); ++iz) {
					int volumeIdx = ix * yDim * zDim + iy * zDim + (iz - minZ);
					Accumulator bin = cell.getBins().get(iz);
					if (bin != null) {
						textureData[volumeIdx] = Math.clamp(
								valueRange.valueToFraction(PowerData.svToLogSv(bin.getValue())),
								0.0f, 1.0f);
					}
				}
			}
		}
		Texture3DFloat volumeData = new Texture3DFloat();
		volumeData.setData(textureData, xDim, yDim, zDim, 0);
		return volumeData;
	}

	public List<Vec3> getCorners() {
		// The order SW, SE, NE, NW matches getGeoCorners and the path drawn by toPath.
		return List.of(cornerSW, cornerSE, cornerNE, cornerNW);
	}

	public List<GeoPoint> getGeoCorners() {
		return List.of(geoSW, geoSE, geoNE, geoNW);
	}

	public FloatRange getValueRange() {
		return valueRange;
	}

	public Path2D toPath(GeoTransform geoTransform) {
		// An initial capacity of 5 covers one moveTo, three lineTo calls and closePath.
		var path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
		GuiUtils.moveTo(path, geoTransform.geoToPix(geoSW));
		GuiUtils.lineTo(path, geoTransform.geoToPix(geoSE));
		GuiUtils.lineTo(path, geoTransform.geoToPix(geoNE));
		GuiUtils.lineTo(path, geoTransform.geoToPix(geoNW));
		path.closePath();
		return path;
	}


	@Override
	public void select(SchoolRenderer data) {
		// The colormap is reloaded every time the renderer is initializing, and otherwise only on
		// the first call.
		if(data.isInitializing() || !colormapLoaded) {
			this.volumeDisplayer.getColormapTexture().setData(data.getColorMap());
			colormapLoaded = true;
			volumeDisplayer.repaint();
		}
		// This cast requires the configurable to be a SchoolCache. A null grid skips the upload,
		// and any texture from an earlier upload stays in place.
		var gridData = ((SchoolCache)getConfigurable()).loadCachedGrid();
		if(gridData != null && (data.isDirty() || !gridLoaded2)) {
			// Texture values are scaled to the Sv color converter's maximum range. A change to
			// that range takes effect only on the next dirty select.
			FloatRange valueRange = data.getTransferFunction().getColorConverterContainer().getSV().getSettings().getMaxRange();
			uploadVolume(gridData, valueRange);
			gridLoaded2 = true;
			volumeDisplayer.repaint();
		}
	}

	@Override
	public Shape getShape(GeoTransform geoTransform) {
		return toPath(geoTransform);
	}

}
