/*
 * Gives every test class a running stub server and two ways to move time forward with Robolectric.
 * waitFor polls a condition while the main looper handles what worker threads posted; pass
 * advances the main looper's clock in fixed steps. Both sleep in real time between steps because
 * the app's requests run on real threads.
 */
package cn.ixtanix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Server;

/**
 * Base of the app's tests: the API stand-in runs in this JVM, and the host names of the code
 * resolve to it through stubs/hosts (surefire's argLine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		// Runs before each test class, ahead of any activity being built.
		Server.ensureStarted();
	}

	/** Lets the app's worker threads run while the main looper handles what they post. */
	public static void waitFor(BooleanSupplier done) {
		// Gives up with an AssertionError after 15 seconds of wall-clock time. Each round sleeps
		// 20 ms so the workers can run, then runs every main-looper task that is due.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets ms of the main looper's time pass, with the worker threads running meanwhile. */
	public static void pass(long ms) {
		// Looper time moves in 100 ms steps, rounded up: pass(250) runs steps at t 0, 100 and 200,
		// advancing 300 ms, with a 5 ms real sleep before each step.
		for (long t = 0; t < ms; t += 100) {
			sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Turned into an unchecked exception so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
