package no.torteno.lsss.framework.export.pojo;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The header of an exported JSON file: the format version, what was exported and when, the parameters used,
 * the units of the values and comments; written as it is.
 */
public final class ExportInfo {

	public final String version;
	public final String type;
	public final String created = Instant.now().toString();
	public final Map<String, Object> parameters = new LinkedHashMap<>();
	public final Map<String, String> units = new LinkedHashMap<>();
	public final List<String> comments = new ArrayList<>();

	public ExportInfo(String version, String type) {
		this.version = version;
		this.type = type;
	}
}
