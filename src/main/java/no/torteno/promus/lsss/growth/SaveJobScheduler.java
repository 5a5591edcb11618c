/*
 * Accepts save jobs; the discarding variant drops them, and the synchronous one runs each at once
 * on the caller's thread.
 */
package no.torteno.promus.lsss.growth;

@FunctionalInterface
public interface SaveJobScheduler {

    public void addSaveJob(Runnable run);

    public static SaveJobScheduler createDiscarding() {
        return (t) -> {
        };
    }

    public static SaveJobScheduler createSynchronous() {
        return (t) -> t.run();
    }
}
