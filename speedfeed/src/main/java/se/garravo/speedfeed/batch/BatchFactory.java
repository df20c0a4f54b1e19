/*
 * Sorts incoming files into batches: a file that arrives less than five seconds after the newest
 * batch last grew joins that batch, and otherwise a new batch is opened. Every job is also kept in
 * one flat list across all batches, which backs the count, index and unprinted queries. Each new
 * job is pushed to listeners with this factory as sender.
 */
package se.garravo.speedfeed.batch;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.register.IRegisterable;

public class BatchFactory implements IPushable, IRegisterable {

    List<Batch> batches = new LinkedList<>();
    Logger log = LogManager.getLogger(BatchFactory.class);
    private static final int periodInMilliseconds = 5000;
    List<Job> jobs = new LinkedList<>();

    public Batch getLastBatch() {
        if (batches.isEmpty()) {
            return null;
        } else {
            return batches.get(batches.size() - 1);
        }
    }

    /**
     * Example: the newest batch last grew at t=1000 ms. A file at 5999 joins it, while one at 6000
     * fails the check 6000 < 6000 and opens a new batch, as the very first file does.
     */
    public void connectToBatch(File file) {
        boolean newBatch = true;
        Batch batch = getLastBatch();

        if (batch != null) {
            long lastModified = batch.getLastModified();
            if (new Date().getTime() < lastModified + periodInMilliseconds) {
                log.debug("Adding to old batch");
                newBatch = false;
            }
        }

        if (newBatch) {
            log.debug("Adding to new batch");
            batch = new Batch();
            batches.add(batch);
        }

        final Job job = batch.createJob(file);
        jobs.add(job);
        NotifyFactory.onPushNotification(this, job);
    }

    public List<Job> getJobs() {
        return jobs;
    }

    /**
     * True while any job is waiting, lacks an organisation or is ongoing; an empty list gives
     * false.
     */
    public boolean hasUnprintedJobs() {
        for (Job job : jobs) {
            if (job.getStatus().equals(Job.Status.WAITING) || job.getStatus().equals(Job.Status.NO_ORGANISATION)
                    || job.getStatus().equals(Job.Status.ONGOING)) {
                return true;
            }
        }
        return false;
    }

    public Job getJobAt(int index) {
        return jobs.get(index);
    }

    public int getJobCount() {
        return jobs.size();
    }

    @Override
    public String getLookupName() {
        return BatchFactory.class.getName();
    }

    @Override
    public String getRegisterName() {
        return BatchFactory.class.getName();
    }

}
