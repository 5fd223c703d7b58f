/*
 * Base for Robolectric tests that drive the app through its screens. Before each test it clears
 * the static singletons by reflection and closes the network connection; afterwards it closes the
 * connection again and stops CourseServer if startServer ran. The helpers poll the main looper
 * until a condition holds, collect started activities from the shadow application, and click rows
 * and buttons as a user would.
 */
package com.dalmevik;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevik.activity.FileListActivity;
import com.dalmevik.activity.LoginActivity;
import com.dalmevik.activity.MainActivity;
import com.dalmevik.activity.WelcomeActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.bean.LeafDao;
import com.dalmevik.download.DownloadService;
import com.dalmevik.lesson.LessonManager;
import com.dalmevik.network.NetService;
import com.dalmevik.stub.CourseServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its launcher does, against the server stand-in when a test asks for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Files served by CourseServer, relative to the directory the tests run in.
	 */
	protected static final File WWW = new File("stubs/server/www");
	protected CourseServer server;

	@Before
	public void resetSingletons() throws Exception {
		// The app keeps its state in static singletons, which outlive a test.
		setStatic(ApplicationData.class, "mInstance", null);
		setStatic(LessonManager.class, "lessonManager", null);
		setStatic(DownloadService.class, "downloadManager", null);
		// Reset to the same value before every test, so each test starts WelcomeActivity in the
		// same state.
		setStatic(WelcomeActivity.class, "isFirst", true);
		// NetService itself is not reset, only its connection, so no test inherits a socket from
		// the one before.
		NetService.getInstance().closeConnection();
	}

	@After
	public void stopServer() throws Exception {
		NetService.getInstance().closeConnection();
		if (server != null) {
			server.stop();
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that exact class; setAccessible allows
		// writing private ones, and a null target works because the fields are static.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void startServer() throws Exception {
		// Ports 18600 and 18601 must be free when the test runs.
		server = new CourseServer(WWW, new File("stubs/server/users.cfg"), 18600, 18601);
		server.start();
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls for up to 20 seconds: each round runs the main looper's queued tasks so posted UI
		// work happens, checks the condition, then sleeps 5 ms to let background threads move on.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until an activity of the given class is started and returns its intent. */
	protected static Intent waitStarted(final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent;
				// Every call drains all started intents and keeps the last match; intents that do
				// not match are consumed, so lastStarted can no longer see them.
				while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
						found[0] = intent;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Drains the started-activity queue and returns the newest intent, or null when nothing was
	 * started.
	 */
	protected static Intent lastStarted() {
		Intent last = null;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = intent;
		}
		return last;
	}

	/** Runs WelcomeActivity until it opens MainActivity, then opens that. */
	protected static MainActivity startApp() throws Exception {
		// setup runs create, start and resume; WelcomeActivity's launch of MainActivity is only
		// recorded, so MainActivity is built here from that intent.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return Robolectric.buildActivity(MainActivity.class, waitStarted(MainActivity.class)).setup().get();
	}

	protected static String toast() {
		// Runs queued main-thread work first so a posted toast is shown before the latest one is
		// read; returns null if there is none.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static LoginActivity login(String account, String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		// Returns right after the click, before the server answers; use loginAndWait or waitFor to
		// see the result.
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	protected static void loginAndWait(String account, String password) throws Exception {
		login(account, password);
		waitFor("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ApplicationData.getInstance().getmIsLogin();
			}
		});
	}

	/** A row view of a list as its adapter builds it. */
	protected static View row(ListView list, int position) {
		// Builds a fresh row with no convertView, as for a new row; it is not attached to the
		// list, which is enough for listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	protected static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Matches on the tree node's name, and the first match wins; items that are not
			// LeafDao never match.
			if (item instanceof LeafDao && ((LeafDao) item).getContentLeaf().getInfo().getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	protected static void clickRow(ListView list, int position) {
		// Calls the list's OnItemClickListener with this row, the position, and an id equal to the
		// position, as TreeLeafAdapter's getItemId gives.
		list.performItemClick(row(list, position), position, position);
	}

	/** Opens the course tab, follows the folder names down the tree and opens the last one's files. */
	protected static FileListActivity openFolder(MainActivity main, String... names) throws Exception {
		main.findViewById(R.id.channel_course).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView tree = (ListView) main.findViewById(R.id.tree_view);
		waitFor("course tree", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tree.getAdapter() != null;
			}
		});
		// Each click acts on the tree as the previous click left it, so names go from the top down
		// and each must be listed once its parent is open.
		for (String name : names) {
			clickRow(tree, position(tree, name));
		}
		return Robolectric.buildActivity(FileListActivity.class, waitStarted(FileListActivity.class)).setup().get();
	}

	/** Clicks a button of the file row with that name. */
	protected static void clickFile(Activity activity, String name, int button) {
		ListView list = (ListView) activity.findViewById(R.id.lv_files);
		View row = row(list, position(list, name));
		// The row's title is checked first, so a mismatch fails here instead of clicking the wrong
		// file.
		assertTrue(((TextView) row.findViewById(R.id.tv_system_title)).getText().toString().equals(name));
		row.findViewById(button).performClick();
	}
}
