/*
 * Puts a small black triangle on the bottom edge at the x of the first ping of each data file that
 * overlaps the shown pings. The tool tip for a triangle gives that file's display name. Each
 * echogram area change recomputes both the drawn path and the marker list that getToolTipText
 * reads, so the tool tips match the markers last drawn.
 */
package no.torteno.lsss.util.phantom.echogram.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Marks the start of each phantom data file at the bottom of the phantom echogram; the tool tip names it.
 */
public final class FileMarkerPhantomOverlay extends BasePhantomOverlay {

	private static final float SIZE = 5;

	/**
	 * Always replaced whole by an immutable copy, so a reader sees either the old or the new list,
	 * never one being filled.
	 */
	private volatile List<Marker> markers = List.of();

	private record Marker(float x, String name) {
	}

	public FileMarkerPhantomOverlay(ModuleInfo<?> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(createRecomputeListener(), List.of(getPhantomEchogramModule().getEchogramAreaChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		EchogramPingSettings ps = getPingSettings();
		if (ps.getPingRange().isEmpty())
			return null;
		List<Marker> found = new ArrayList<>();
		for (DataFile file : getPhantomEchogramSettings().getDataFileSet().getDataFiles()) {
			if (file.getPingRange().intersects(ps.getPingRange()))
				found.add(new Marker(ps.pingIndexToX(file.getPingRange().begin()),
						file.getSegmentHandle().getDisplayName()));
		}
		// Published before the path is built so tool tips follow the same recompute as the
		// drawing.
		markers = List.copyOf(found);
		float bottom = getHeight();
		Path2D.Float path = new Path2D.Float();
		for (Marker m : found) {
			// Apex 2 * SIZE above the bottom, base SIZE either side of x: a triangle 10 pixels
			// high and 10 wide.
			path.moveTo(m.x(), bottom - 2 * SIZE);
			path.lineTo(m.x() - SIZE, bottom);
			path.lineTo(m.x() + SIZE, bottom);
			path.closePath();
		}
		return new OverlayDisplayData() {
			@Override
			public void draw(Graphics2D g) {
				g.setColor(Color.BLACK);
				g.fill(path);
			}

			@Override
			public boolean intersects(Rectangle2D region) {
				return path.intersects(region);
			}
		};
	}

	@Override
	public @Nullable String getToolTipText(Point p) {
		// The first marker within SIZE pixels of the mouse horizontally, whatever the mouse's
		// height; null when none.
		return markers.stream().filter(m -> Math.abs(m.x() - p.x) <= SIZE).map(Marker::name).findFirst().orElse(null);
	}
}
