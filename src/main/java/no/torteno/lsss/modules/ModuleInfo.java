package no.torteno.lsss.modules;

import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.parameter.Name;

/**
 * What a plugin registered for a module: its plugin, name, description and state at start.
 */
public record ModuleInfo<P extends FeaturePlugin>(P plugin, Name name, String description, OnStartup onStartup) {
}
