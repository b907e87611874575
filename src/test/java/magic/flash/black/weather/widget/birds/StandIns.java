/*
 * JUnit rule that gives each test its own HTTP server and points the app's two service properties
 * at it. It also offers a wait that drives the main looper and the app's preferences file. Port 0
 * lets the system choose a free port, which is then read back into the URLs, so no fixed port is
 * needed.
 */
package magic.flash.black.weather.widget.birds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test rule: for each test, a stand-in server on a free port of this machine, with weather.url and
 * apps.url pointed at it. Also waits for the app's background work.
 */
public class StandIns extends ExternalResource {
	/**
	 * Public so a test can stop it mid-test to make the service unreachable.
	 */
	public HttpServer server;

	@Override
	protected void before() throws IOException {
		server = StubServer.start(0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// System properties are JVM-wide and are not cleared in after, so they keep the last
		// test's port.
		System.setProperty("weather.url", base + "/weather");
		System.setProperty("apps.url", base + "/apps");
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/** Runs the main looper until done holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Each round runs all due main-looper tasks, then sleeps 10 ms so background threads can
		// post their results.
		while (!done.getAsBoolean()) {
			// The deadline is checked before each round, so a condition that never holds fails
			// after about ten seconds.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static SharedPreferences prefs() {
		// The preferences file the app writes, named here by its literal name.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}
}
