package com.bridenia.sdk.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/** Starts the ad network's stand-in on port 80, where stubs/hosts points the SDK's host names. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected AdServer server;

	@Before
	public void startServer() throws IOException {
		server = new AdServer(80).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, as the phone would, until done (5 s at most). */
	public static boolean pumpUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of a 50 ms sleep and a looper idle, about 5 s; the condition is checked
		// once more after the last round.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}
}
