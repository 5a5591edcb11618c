package no.torteno.lsss.framework.config;

/**
 * The user's role, from least to most privileged; a parameter can only be edited from the profile that its
 * configuration unit requires.
 */
public enum UserProfile {
	INTERPRETER, SURVEY_SETUP, EXPERT;

	/** Whether this profile may do what {@code required} may. */
	public boolean includes(UserProfile required) {
		return compareTo(required) >= 0;
	}
}
