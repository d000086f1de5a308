/*
 * Runs Producer and Consumer against a shared Storage. A Numbers producer emits the Integers 0 to
 * 49, and a Collector keeps everything it consumes and records that its finish hook ran. Each
 * threaded test starts the consumer, pauses so it is already waiting, then starts the producer and
 * joins both with waitFor before checking results. The last test checks
 * ProducerConsumer.getNextDate for today's weekday at midnight.
 */
package pt.opensoft.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import pt.opensoft.util.DateTime;

public class ProducerConsumerTest {

	static class Numbers extends Producer {
		private int next = 0;

		Numbers(Storage storage) {
			super("P", storage);
		}

		protected boolean hasMore() {
			// This stops at 50, so exactly 50 products come out: 0, 1, … 49, in increasing order.
			return next < 50;
		}

		protected Object produce() {
			return Integer.valueOf(next++);
		}

		protected void init() {
		}

		protected void reset() {
		}

		protected void finish() {
		}

		protected void error(Throwable error) {
		}
	}

	static class Collector extends Consumer {
		/**
		 * The list is synchronized because consume runs on the consumer's thread, while the
		 * assertions read the list from the test thread.
		 */
		final List<Object> consumed = Collections.synchronizedList(new ArrayList<Object>());
		boolean finished;

		Collector(Storage storage) {
			super("C", storage);
		}

		protected void consume(Object product) {
			consumed.add(product);
		}

		protected void init() {
		}

		protected void reset() {
		}

		protected void finish() {
			// The tests assert this flag to show that the consumer reached its finish hook after
			// the producer ran out.
			finished = true;
		}

		protected void error(Throwable error) {
		}
	}

	@Test(timeout = 10000)
	public void everyProductGoesThroughASmallStorageInOrder() throws Exception {
		// Storage(3) is the small storage of the test's name, and all 50 products must pass
		// through it.
		Storage storage = new Storage(3);
		Collector consumer = new Collector(storage);
		Numbers producer = new Numbers(storage);
		consumer.start();
		Thread.sleep(100); // the consumer waits for the first product
		producer.start();
		producer.waitFor();
		consumer.waitFor();

		assertEquals(50, consumer.consumed.size());
		for (int i = 0; i < 50; i++) {
			// The consumer must see each product at its own index, so the order must match the
			// order of production.
			assertEquals(i, consumer.consumed.get(i));
		}
		assertTrue(consumer.finished);
		// Once both threads have ended, no producer or consumer is still counted on the storage.
		assertFalse(storage.hasProducers() || storage.hasConsumers());
	}

	@Test(timeout = 10000)
	public void aProducerThatMakesNothingLetsTheConsumerFinish() throws Exception {
		Storage storage = new Storage(3);
		Collector consumer = new Collector(storage);
		// The producer has nothing to make from the start, so the consumer gets no product at all.
		Numbers producer = new Numbers(storage) {
			protected boolean hasMore() {
				return false;
			}
		};
		consumer.start();
		Thread.sleep(100); // the consumer waits for the first product
		producer.start();
		producer.waitFor();
		consumer.waitFor();

		// The consumer still reaches its finish hook even though its list stays empty.
		assertTrue(consumer.finished && consumer.consumed.isEmpty());
	}

	@Test
	public void anHourAlreadyPassedTodayRunsUntilNextWeek() {
		DateTime now = new DateTime();
		// Locale.ENGLISH keeps the full day name ("EEEE") the same whatever the platform locale,
		// since getNextDate is handed that name.
		String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now);
		// Midnight of today has normally already passed. For a run at 10:00 on a Wednesday, the
		// expected result is next Wednesday at 00:00:00: later than now, on the same weekday.
		DateTime until = ProducerConsumer.getNextDate(today, "00:00:00");
		assertTrue(until + " is not after " + now, until.after(now));
		assertEquals(now.getWeekDay(), until.getWeekDay());
	}
}
