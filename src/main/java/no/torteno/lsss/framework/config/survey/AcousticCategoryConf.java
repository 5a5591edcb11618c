package no.torteno.lsss.framework.config.survey;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.privenix.lsss.api.util.parameters.ValueConstraints;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntCsvListParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/**
 * The acoustic categories that interpretation offers: the codes selected for the survey, among the categories
 * that the database holds for the survey's platform (all of them when none is selected).
 */
public final class AcousticCategoryConf extends ConfigurationUnit {

	public final IntCsvListParameter selectedCodes = new IntCsvListParameter(
			new Name("SelectedAcousticCategories", "Selected acoustic categories"), List.of(), Unit.NONE,
			ValueConstraints.gte(0), "Codes of the categories to offer; empty offers all");
	private final ChangeManager changes = new ChangeManager();
	private volatile Map<Integer, AcousticCategory> categories = Map.of();

	public AcousticCategoryConf(LSSS lsss) {
		super(lsss, new Name("AcousticCategoryConf", "Acoustic categories"), "The acoustic categories of the survey");
		selectedCodes.subscribe(changes);
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(selectedCodes);
	}

	/** Reads the categories of the survey's platform from the database. */
	@Override
	public void apply() {
		super.apply();
		Platform platform = getConfigurationManager().getSurveyConf().getPlatform();
		Map<Integer, AcousticCategory> map = new TreeMap<>();
		if (platform != null) {
			for (AcousticCategory category : getLSSS().getDatabaseManager().getDatabaseData()
					.getAcousticCategories(platform).getAll())
				map.put(category.getCompId().getAcousticCategory(), category);
		}
		categories = Map.copyOf(map);
		changes.notifyListeners();
	}

	/** All categories of the platform, by code. */
	public Map<Integer, AcousticCategory> getAcousticCategoryMap() {
		return categories;
	}

	/** The categories offered, in code order. */
	public List<AcousticCategory> getSelectedCategories() {
		List<Integer> codes = selectedCodes.getValue();
		return categories.entrySet().stream().filter(e -> codes.isEmpty() || codes.contains(e.getKey()))
				.sorted(Map.Entry.comparingByKey()).map(Map.Entry::getValue).toList();
	}

	public ChangeManager getAcousticCategoryChangeManager() {
		return changes;
	}
}
