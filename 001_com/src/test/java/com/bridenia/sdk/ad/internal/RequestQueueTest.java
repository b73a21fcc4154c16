/*
 * Checks that a TrackingRequest replaces the %%TIMESTAMP%% macro with the given Date's string
 * form, and that RequestQueue returns null for null, empty-URL or dateless requests while accepted
 * ones come out first in, first out.
 */
package com.bridenia.sdk.ad.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;

import org.junit.Test;

public class RequestQueueTest {
	@Test
	public void timestampsAreFilledInAndEmptyRequestsRejectedWhileOrderIsKept() {
		Date d = new Date(0);
		TrackingRequest stamped = new TrackingRequest("http://t.example/a?ts=%%TIMESTAMP%%", d);
		assertEquals("http://t.example/a?ts=" + d, stamped.url);
		TrackingRequest plain = new TrackingRequest("http://t.example/b", d);
		assertEquals("http://t.example/b", plain.url);

		RequestQueue queue = new RequestQueue();
		assertSame(stamped, queue.add(stamped));
		// Each rejected add returns null and leaves nothing behind, as the polls below show.
		assertNull(queue.add(new TrackingRequest("", d)));
		assertNull(queue.add(new TrackingRequest("http://t.example/c", null)));
		assertNull(queue.add(null));
		assertSame(plain, queue.add(plain));

		assertSame(stamped, queue.poll());
		assertSame(plain, queue.poll());
		assertNull(queue.poll());
	}
}
