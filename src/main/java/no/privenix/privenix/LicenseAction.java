package no.privenix.privenix;

import no.privenix.lsss.api.util.parameters.ObjectParameterValue;

/**
 * Each display label also becomes the OK button text in LicenseDialog.
 */
enum LicenseAction implements ObjectParameterValue {
	DOWNLOAD_NEW,
	UPDATE,
	REMOVE,
	;

	@Override
	public String getDisplayLabel() {
		return switch (this) {
			case DOWNLOAD_NEW -> "Download new license";
			case UPDATE -> "Update current license";
			case REMOVE -> "Remove license";
		};
	}
}
