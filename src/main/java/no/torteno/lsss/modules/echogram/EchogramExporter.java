package no.torteno.lsss.modules.echogram;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;

/**
 * An exporter of the echogram pings that lie over a plugin's data: the number, time, position and sailed
 * distance of each echosounder ping in the part of the plugin's range that is selected.
 */
public abstract class EchogramExporter extends Exporter {

	protected EchogramExporter(FeaturePlugin plugin, Name name, String description) {
		super(plugin, name, description);
	}

	/** Writes the echosounder pings within both ranges (by time) to a text file. */
	protected void exportEchogram(PingRange dataRange, PingRange selectedRange, AsyncHandle handle,
			ProgressHandler progressHandler) {
		long begin = Math.max(dataRange.begin().getNTDate(), selectedRange.begin().getNTDate());
		long end = Math.min(dataRange.end().getNTDate(), selectedRange.end().getNTDate());
		DataFileSet data = getLSSS().getInterpretationSettings().getDataFileSet();
		List<PingIndex> pings = data.getPingIndices().stream()
				.filter(p -> p.getNTDate() >= begin && p.getNTDate() < end).toList();
		ExportFile file = new ExportFile(getName().persistentName(), ".txt");
		initExportFiles(selectedRange, file);
		Listener progress = progressHandler.asCountingListener(pings.size());
		try (PrintWriter pw = file.newPrintWriter()) {
			writeStandardHeader(pw, "1.0");
			writeColumnNames(pw, List.of("Ping", "Time", "Latitude[deg]", "Longitude[deg]", "Distance[nmi]"));
			for (PingIndex ping : pings) {
				if (handle.isCancelled())
					return;
				GeoPoint pos = ping.getGeographicalPosition();
				writeValues(pw, List.of(Long.toString(ping.getPingNumber()), ping.getInstant().toString(),
						pos == null ? "" : String.format(Locale.ROOT, "%.6f", pos.getLatitude()),
						pos == null ? "" : String.format(Locale.ROOT, "%.6f", pos.getLongitude()),
						String.format(Locale.ROOT, "%.3f", ping.getVesselDistance())));
				progress.listen();
			}
		}
	}
}
