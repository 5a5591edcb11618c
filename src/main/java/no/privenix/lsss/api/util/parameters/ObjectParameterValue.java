package no.privenix.lsss.api.util.parameters;

/**
 * A value that an object parameter offers to choose from, shown by its label.
 */
public interface ObjectParameterValue {

	default String getDisplayLabel() {
		return toString();
	}
}
