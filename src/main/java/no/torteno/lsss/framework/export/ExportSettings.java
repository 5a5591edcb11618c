package no.torteno.lsss.framework.export;

import java.util.List;

import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.StringParameter;

/**
 * How an export names its files: a prefix put before each file name.
 */
public final class ExportSettings {

	public final StringParameter prefix = new StringParameter(new Name("ExportPrefix", "File name prefix"));

	public String getPrefix() {
		return prefix.getValue();
	}

	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(prefix);
	}
}
