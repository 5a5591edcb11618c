package no.torteno.lsss.framework.config.survey;

import java.util.List;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.LsssQuery;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.lsss.framework.config.UserProfile;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

import org.jspecify.annotations.Nullable;

/**
 * Which survey of the database the open survey folder stores to: nation, platform and survey number; the
 * survey is looked up when they are applied.
 */
public final class SurveyConf extends ConfigurationUnit {

	public final IntParameter nation = new IntParameter(new Name("Nation"), 0, Unit.NONE);
	public final IntParameter platform = new IntParameter(new Name("Platform"), 0, Unit.NONE);
	public final IntParameter survey = new IntParameter(new Name("Survey"), 0, Unit.NONE);

	/** The survey of the database, null when none matches. */
	public final ListenableProperty<@Nullable Survey> mSurvey = new ListenableProperty<>(null);

	public SurveyConf(LSSS lsss) {
		super(lsss, new Name("SurveyConf", "Survey"), "The survey in the database");
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(nation, platform, survey);
	}

	@Override
	protected UserProfile getMinimumUserProfileForEditing(BaseParameter<?> parameter) {
		return UserProfile.SURVEY_SETUP;
	}

	public @Nullable Survey getSurvey() {
		return mSurvey.getValue();
	}

	/** The platform of the survey; null when no survey is set. */
	public @Nullable Platform getPlatform() {
		Survey s = getSurvey();
		return s == null ? null : s.getPlatform();
	}

	/** Looks the survey up in the database. */
	@Override
	public void apply() {
		super.apply();
		if (survey.getIntValue() == 0) {
			mSurvey.setValue(null);
			return;
		}
		mSurvey.setValue(getLSSS().getDatabaseManager().getDatabaseConnection()
				.executeFetchQuery(LsssQuery.fetch(Survey.class)).stream()
				.filter(s -> s.getCompId().getNation() == nation.getIntValue()
						&& s.getCompId().getPlatform() == platform.getIntValue()
						&& s.getCompId().getSurvey() == survey.getIntValue())
				.findFirst().orElse(null));
	}
}
