/*
 * Test helper. start launches the local test backend and rewrites the app's static API and upload
 * base URLs to its port, so every later request in the JVM goes there. route builds the same
 * route/action parameter list the app sends and calls the app's HTTP helper synchronously. await
 * idles the Robolectric main looper while it polls, so callbacks posted by background work can
 * run.
 */
package backend;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quasatro.api.HttpHelper;
import com.taldelor.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Starts the backend stand-in on 127.0.0.1 and points the app at it; sends routes to it as the
 * Server* classes do; runs the main looper until a condition holds; hosts a fragment.
 */
public class BackendRule {
	public static int start(String dataFile) throws Exception {
		// Backend.start is given port 0, and the port it returns is used for both URLs.
		int port = Backend.start(0, dataFile);
		HttpHelper.url = "http://127.0.0.1:" + port + "/api";
		MyApplication.path = "http://127.0.0.1:" + port + "/upload";
		return port;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails the test after 10 s. The condition is checked first, so a condition that
			// already holds returns at once without idling the looper.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling runs what is queued on the main looper, such as Handler posts from background
			// threads, which the condition usually depends on.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static JSONObject route(String route, String action, Object... kv) throws Exception {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("route", route));
		p.add(new BasicNameValuePair("action", action));
		// kv alternates keys and values, so its length must be even. Keys must be Strings, and
		// values go through String.valueOf, so 1 becomes "1".
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair((String) kv[i], String.valueOf(kv[i + 1])));
		return HttpHelper.httpGet(p);
	}

	public static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the add now, so the fragment's view exists by the time host returns.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}
}
