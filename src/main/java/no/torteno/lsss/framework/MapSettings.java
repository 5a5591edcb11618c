package no.torteno.lsss.framework;

import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;

import org.jspecify.annotations.Nullable;

/**
 * What the map shows: the geographical extent of the data of LSSS and of each plugin, and the selections
 * drawn on it.
 */
public final class MapSettings {

	private final Map<Object, Rectangle2D> boxes = new LinkedHashMap<>();
	private final ChangeManager boundingBoxChanges = new ChangeManager();
	private final ArgChangeManager<MapSelection> mapSelectionChanges = new ArgChangeManager<>();

	/** Sets the extent of the data of {@code owner} to the positions of the pings of {@code files}. */
	public void setBoundingBox(Object owner, DataFileSet files) {
		Rectangle2D box = null;
		for (DataFile file : files.getDataFiles()) {
			for (PingIndex ping : file.getPingIndices()) {
				GeoPoint pos = ping.getGeographicalPosition();
				if (pos == null)
					continue;
				if (box == null)
					box = new Rectangle2D.Double(pos.x, pos.y, 0, 0);
				else
					box.add(pos);
			}
		}
		synchronized (this) {
			if (box == null)
				boxes.remove(owner);
			else
				boxes.put(owner, box);
		}
		boundingBoxChanges.notifyListeners();
	}

	/** The union of the extents of all data [degrees], null when no data has a position. */
	public synchronized @Nullable Rectangle2D getBoundingBox() {
		Rectangle2D union = null;
		for (Rectangle2D box : boxes.values()) {
			if (union == null)
				union = (Rectangle2D) box.clone();
			else
				union.add(box);
		}
		return union;
	}

	public ChangeManager getBoundingBoxChangeManager() {
		return boundingBoxChanges;
	}

	/** Tells of each selection drawn on the map. */
	public ArgChangeManager<MapSelection> getMapSelectionChangeManager() {
		return mapSelectionChanges;
	}
}
