/*
 * Queues save jobs in the order they are added and runs them only when runSaveJobs is called. Jobs
 * stay queued afterwards, so a second call runs them all again. toString renders the parameters as
 * XML.
 */
package no.torteno.promus.lsss.growth;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.xml.XmlUtils;

public final class DeferredSaveJobs implements SaveJobScheduler {

    private final SchoolParameters parameters;
    private final List<Runnable> jobs = new ArrayList<>();

    public DeferredSaveJobs(SchoolParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return XmlUtils.toDefaultString(parameters.toXml2());
    }

    @Override
    public void addSaveJob(Runnable run) {
        jobs.add(run);
    }

    public void runSaveJobs() {
        for (Runnable r : jobs) {
            r.run();
        }
    }
}
