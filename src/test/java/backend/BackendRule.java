package backend;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quasatro.api.HttpHelper;
import com.taldelor.MyApplication;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Starts the backend stand-in on 127.0.0.1 and points the app at it; runs the main looper until a condition holds. */
public class BackendRule {
	public static int start(String dataFile) throws Exception {
		int port = Backend.start(0, dataFile);
		HttpHelper.url = "http://127.0.0.1:" + port + "/api";
		MyApplication.path = "http://127.0.0.1:" + port + "/upload";
		return port;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
