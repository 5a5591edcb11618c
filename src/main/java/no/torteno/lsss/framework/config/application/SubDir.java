package no.torteno.lsss.framework.config.application;

import no.torteno.tools.parameter.Name;

/**
 * A sub directory of the survey folder: {@code mainName} names the application setting that may move it
 * out of the survey folder, {@code name} its survey setting, and {@code dirName} its default folder name.
 */
public record SubDir(Name mainName, Name name, String dirName) {
}
