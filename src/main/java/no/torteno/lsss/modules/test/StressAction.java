package no.torteno.lsss.modules.test;

/**
 * One random step of a stress test: a name for the log and what it does.
 */
public record StressAction(String name, Runnable action) {
}
