package no.torteno.tools.adm;

import java.util.Map;

/**
 * Receives the application's usage events, each a map of JSON values.
 */
public interface AppEventHandler {

	void handle(Map<String, Object> event);
}
