package no.torteno.promus.lsss.echoview;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.promus.display.PingGeometry;
import no.torteno.promus.lsss.engine.volume.VolumeTextureManager;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.volumetric.SliceDisplayer;
import no.torteno.tools.math.linalg.Vec3;

/**
 * The slice of the 2D view as the 3D ping display shows it: the samples of the current ping on the slice plane, in
 * the colours of the transfer function.
 */
public final class SliceView {

	/**
	 * Both shaders are read from the classpath when the view is created.
	 */
	private final SliceDisplayer slice = new SliceDisplayer(
			ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusPing.vert"),
			ResourceUtils.getString("no/torteno/promus/korona/resources/shaders/promusPing.frag"));
	private final Texture1DInt colormap = new Texture1DInt();
	/**
	 * Colour table of 256 entries, filled by the converter and uploaded as the 1D colour map
	 * texture.
	 */
	private final int[] colors = new int[256];

	SliceView(VolumeTextureManager textures) {
		slice.setTransparent();
		// Shares the float and byte 3D textures of the volume texture manager instead of holding
		// its own.
		slice.setTexture3D(textures.getFloatTexture());
		slice.setVolumeSchoolMask(textures.getByteTexture());
		slice.setColormapTexture(colormap);
	}

	/** The node that the 3D view draws, in its model coordinates. */
	public JoglNode getNode() {
		return slice;
	}

	void showPing(Ping ping, TransferFunction displaySettings) {
		PingGeometry geom = PingGeometry.fromPing(ping);
		// The slice is scaled by the ping's maximum range, and the depth and angle limits come
		// from the ping geometry.
		slice.setScaleFactor(DataUtils.getMaxRange(ping));
		slice.setAngles((float) geom.getStartDepth(), (float) geom.getEndDepth(), (float) geom.getStartAngle(), (float) geom.getEndAngle());
		// The colour map is refreshed only for a single-value converter; with any other converter
		// the previous colours stay.
		if (displaySettings.getColorConverter() instanceof SingleValueColorConverter converter) {
			converter.makeColors(colors, true);
			colormap.setData(colors);
		}
	}

	/**
	 * Puts the slice through the position with the normal [model coordinates]; the normal as the 2D view's eye sees it
	 * only matters there.
	 */
	void setSlicePlane(Vec3 position, Vec3 normal, Vec3 eyeNormal) {
		slice.setNormal(normal);
		slice.setIntersectionPoint(position);
		// Uses the intersection point set just before it, so it must come after
		// setIntersectionPoint.
		slice.moveSlicePosToIntersectionPoint();
	}
}
