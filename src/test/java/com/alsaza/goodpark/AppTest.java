package com.alsaza.goodpark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.goodpark.stub.StubServer;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The harness of the tests: the server stand-in with its seed data and a member logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seeded member that the tests log in as. */
	public static final String TEL = "13800000001";

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
		sandboxFlagOff();
		context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
				.putString("tel", TEL).commit();
	}

	/** The host's part: ActivityGroup pages start under Robolectric only with this flag off. */
	public static void sandboxFlagOff() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The server's next answer to this endpoint (e.g. "getOrderList.do") has this status; below 0 each call's
	 * connection drops (the network fails) until this is called with 0.
	 */
	public static void failNext(String name, int code) {
		try (InputStream in = new URL(MyApplication.SERVER + "/stub/fail?name=" + name + "&code=" + code).openStream()) {
			in.read();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while, so that answers that may come arrive. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The text that the list's rows show in the view with this id; rows without one (a header) are left out. */
	public static List<String> texts(ListView list, int id) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null) {
				shown.add(t.getText().toString());
			}
		}
		return shown;
	}

	/** The list's row whose view with this id shows the text, null when none does. */
	public static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
