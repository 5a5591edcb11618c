package no.torteno.tools.help;

/**
 * A plugin's help: the class-path folder of its help pages and the id of its top page.
 */
public record HelpSystemHelpSet(String resourceFolder, String topId) {
}
