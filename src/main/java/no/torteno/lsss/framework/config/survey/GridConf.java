/*
 * Holds the horizontal unit of the storage grid, chosen among the PingMapping values with DISTANCE
 * as default, and lets only SURVEY_SETUP or higher edit it.
 */
package no.torteno.lsss.framework.config.survey;

import java.util.List;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;

/**
 * The grid that interpretation is stored on: the unit of its horizontal axis; plugins add their own grids.
 */
public final class GridConf extends ConfigurationUnit {

	public final ObjectParameter<PingMapping> horizontalGridUnit = new ObjectParameter<>(
			new Name("HorizontalGridUnit", "Horizontal grid unit"), PingMapping.DISTANCE, PingMapping.values());

	public GridConf(LSSS lsss) {
		super(lsss, new Name("GridConf", "Grid"), "The grid used when storing to the database");
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(horizontalGridUnit);
	}

	/**
	 * Covers each parameter; since INTERPRETER ranks below SURVEY_SETUP, an interpreter's editor
	 * of this unit lists no parameters.
	 */
	@Override
	protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> parameter) {
		return UserProfile.SURVEY_SETUP;
	}
}
