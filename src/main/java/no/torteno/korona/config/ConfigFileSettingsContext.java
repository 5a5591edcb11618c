package no.torteno.korona.config;

import javax.swing.Icon;

import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/** The group (usually a plugin) that config file services belong to, with the icon it is shown by, if any. */
public record ConfigFileSettingsContext(Name name, @Nullable Icon icon) {
}
