package no.torteno.lsss.framework.config.survey.preprocessing;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileSettingsContext;

import org.jspecify.annotations.Nullable;

/**
 * What a plugin's preprocessing is made of: the context of its korona configuration files (module setup,
 * transducer settings…) and the configuration file settings (.cfs) that new surveys start from.
 */
public record PreprocessingDefinition(ConfigFileSettingsContext context, @Nullable Path defaultCfsFile) {
}
