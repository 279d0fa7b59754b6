package com.baotangshipu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import acore.tools.ApiDomainHelper;
import acore.tools.FileManager;
import amodule.activity.main.Main;
import stubs.StubApiServer;

/** Runs the app under Robolectric against the stub API server, a fresh one on a free port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server per test; port 0 lets the system pick a free port.
	 */
	protected static StubApiServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		// a new server each test, so no test sees another's favourites
		server = StubApiServer.start(0);
		// the online config names the server too: a copy of it with this run's address
		String config = new String(Files.readAllBytes(new File("stubs/online-config.json").toPath()), StandardCharsets.UTF_8);
		File copy = File.createTempFile("online-config", ".json");
		copy.deleteOnExit();
		// The stored config has a fixed local address; the copy points at this run's server
		// instead.
		Files.write(copy.toPath(), config.replace("http://localhost:18080/", server.baseUrl()).getBytes(StandardCharsets.UTF_8));
		System.setProperty("onlineconfig.file", copy.getPath());
		Context app = RuntimeEnvironment.getApplication();
		// Must come before saveShared below, which writes through FileManager.
		FileManager.init(app);
		FileManager.saveShared(app, FileManager.appInfoKey, FileManager.apiServerAddKey, server.baseUrl());
		// Runs after the address is saved, so the domain is refreshed to this run's server.
		ApiDomainHelper.updateApiDomain(app);
	}

	@After
	public void stopServer() {
		// Stops the server after each test so the next test can start a fresh one.
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers come from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Network answers are posted to the main looper from worker threads, so it must be run
			// for them to arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// Polls every 20 ms for at most 15 s, then fails the test.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption ends the wait without failing the test.
				return;
			}
		}
		fail("timed out");
	}

	/** Builds the activity the given one started last, from its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		// This takes the intent off the queue, so a second call sees the next started activity,
		// not this one.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			fail(from.getClass().getSimpleName() + " started nothing");
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The launcher start: Main from its launcher intent, then the home tab it opens. */
	protected static <T extends Activity> T startApp() throws ClassNotFoundException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Main.class.getName());
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		return follow(main);
	}

	/** Every shown text under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view skips its whole subtree, and empty texts are left out.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	protected static List<String> screen(Activity activity) {
		// Starts from the decor view, so the whole window is included, not just the content view.
		return texts(activity.getWindow().getDecorView());
	}
}
