/*
 * Checks how BatchFactory groups files into batches by the time between them, and which job
 * statuses it counts as unprinted.
 */
package se.garravo.speedfeed.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import se.garravo.speedfeed.notify.NotifyFactory;

class BatchFactoryTest {

	@Test
	void filesWithinFiveSecondsShareABatchAndLaterOnesStartANewOne() {
		// NotifyFactory keeps static state that all tests share, so it is emptied before each
		// test.
		NotifyFactory.onClear();
		BatchFactory factory = new BatchFactory();
		factory.connectToBatch(new File("a.pdf"));
		factory.connectToBatch(new File("b.pdf"));
		Batch first = factory.getLastBatch();
		assertEquals(2, first.getJobs().size());
		assertTrue(first.hasJobs());

		// Moving the first batch's last change back 5000 ms puts the next file outside that
		// batch's window, so c.pdf opens a second batch.
		first.lastModified -= 5000;
		factory.connectToBatch(new File("c.pdf"));

		assertNotSame(first, factory.getLastBatch());
		// Job indexes run across all batches: index 2 is c.pdf, the only job of the new batch.
		assertSame(factory.getLastBatch(), factory.getJobAt(2).getBatch());
		assertEquals(3, factory.getJobCount());
	}

	@Test
	void jobsWithoutOrganisationWaitingOrOngoingAreUnprinted() {
		NotifyFactory.onClear();
		BatchFactory factory = new BatchFactory();
		factory.connectToBatch(new File("a.pdf"));
		factory.connectToBatch(new File("b.pdf"));
		assertTrue(factory.hasUnprintedJobs());

		// Fresh jobs count as unprinted; WAITING and ONGOING still do, while DONE, ERROR and
		// WARNING do not.
		factory.getJobAt(0).setStatus(Job.Status.DONE);
		factory.getJobAt(1).setStatus(Job.Status.WAITING);
		assertTrue(factory.hasUnprintedJobs());
		factory.getJobAt(1).setStatus(Job.Status.ONGOING);
		assertTrue(factory.hasUnprintedJobs());

		factory.getJobAt(1).setStatus(Job.Status.ERROR);
		factory.getJobAt(0).setStatus(Job.Status.WARNING);
		assertFalse(factory.hasUnprintedJobs());
	}
}
