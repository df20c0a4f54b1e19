/*
 * Groups jobs made from files into one batch, optionally tied to an organisation, and records when
 * a job was last added.
 */
package se.garravo.speedfeed.batch;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import se.garravo.speedfeed.organisation.Organisation;

public class Batch {

    private List<Job> jobs = new LinkedList<>();
    long lastModified = 0;
    private Organisation organisation;

    /**
     * Stamps the time before building the job, then links the job back to this batch and appends
     * it, so jobs keep arrival order.
     */
    public Job createJob(final File file) {
        lastModified = new Date().getTime();
        Job job = new Job();
        job.setBatch(this);
        job.setFile(file);
        jobs.add(job);
        return job;
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation organisation) {
        this.organisation = organisation;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean hasJobs() {
        return !jobs.isEmpty();
    }

    public List<Job> getJobs() {
        return jobs;
    }

}
