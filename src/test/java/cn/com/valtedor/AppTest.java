package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valtedor.db.DataBaseHelp;
import cn.com.valtedor.db.DatabaseOpen;
import cn.com.valtedor.ui.MainTab;
import cn.com.valtedor.ui.issue.Degree;
import cn.com.valtedor.ui.issue.IssuePage;
import cn.com.valtedor.ui.issue.Particular_1;
import cn.com.valtedor.ui.issue.Particular_2;
import cn.com.valtedor.ui.issue.Particular_3;
import cn.com.valtedor.util.LoadAdapter;
import cn.com.valtedor.util.model.ZProductItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.BackendStub;

/**
 * Starts the app as its launcher does and drives it the way a user would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by startMain; null until a test calls it.
	 */
	protected MainTab main;
	private ActivityController<MainTab> mainController;

	/**
	 * Each test is a new install: the backend's data is reseeded, and the app's database helpers,
	 * kept for the life of the process, are dropped with the last test's files.
	 */
	@Before
	public void freshInstall() throws Exception {
		BackendStub.reset();
		for (Class<?> helper : new Class<?>[] { DataBaseHelp.class, DatabaseOpen.class }) {
			for (Field f : helper.getDeclaredFields()) {
				// Only fields of the helper's own type, the kept instances; get(null) needs them
				// to be static.
				if (f.getType() == helper) {
					f.setAccessible(true);
					// Closed before being dropped, so its open database file is let go before the
					// next test's files replace it.
					if (f.get(null) != null) {
						((SQLiteOpenHelper) f.get(null)).close();
					}
					f.set(null, null);
				}
			}
		}
	}

	protected MainTab startMain() {
		// setup() takes it through create, start and resume and makes it visible, as a launch
		// would.
		mainController = Robolectric.buildActivity(MainTab.class).setup();
		main = mainController.get();
		return main;
	}

	/** Back on the tabs from a screen they started: the shown tab resumes. */
	protected Activity backToMain() {
		// Pausing then resuming is what Android does to the tabs when a screen started over them
		// finishes.
		mainController.pause().resume();
		idle();
		return shown();
	}

	/** Touches the given quarter of the bottom bar, as a finger would. */
	protected Activity tab(int quarter) {
		View bottom = main.findViewById(R.id.bottom);
		DisplayMetrics metric = main.getResources().getDisplayMetrics();
		// The middle of the quarter: on a 480 px wide screen quarter 1 gives 480 × 1.5 / 4 = 180.
		// y is 10 px into the bar.
		float x = metric.widthPixels * (quarter + 0.5f) / 4;
		long now = SystemClock.uptimeMillis();
		bottom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		idle();
		return shown();
	}

	/**
	 * The screen the tab shows: a screen that replaced another inside an activity group is that
	 * group's current child, whose views the group's own findViewById does not reach.
	 */
	protected Activity shown() {
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		while (a instanceof ActivityGroup) {
			Activity child = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			// A child whose decor view has no parent is not yet shown in the group, so its parent
			// stays the answer.
			if (child == null || child.getWindow().getDecorView().getParent() == null) {
				break;
			}
			a = child;
		}
		return a;
	}

	/** Lets 50 ms of the main looper's time pass: posted work, delayed work and layout run. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds; background work runs on real threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s of wall-clock time; the condition is checked after each idle, before
		// the timeout assert.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping gives background threads real time; the looper's clock moves only with
			// idle().
			Thread.sleep(20);
		}
	}

	/** The activity the app asked to start, started as Android would. */
	protected static <T extends Activity> T launched(Class<T> cls) {
		// Takes the intent off the queue; with nothing started, next is null and the call throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Built from the app's own intent, so its extras reach the new screen.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	protected static Intent nextStarted() {
		// Also takes the intent off the queue; null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		// The most recent dialog, which may belong to a screen already gone.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String text(View parent, int id) {
		// Throws if the id is missing or is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps the row at the position, laid out as the user sees it. */
	protected static void tapRow(ListView list, int position) {
		// Scrolled first so the row has a view; getChildAt counts only rows on screen, so position
		// 12 with row 8 first is child 4.
		list.setSelection(position);
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Chooses the city as CitySet saves it. */
	protected static void setCity(String name, int id) {
		// Mode 0 is private; commit() writes before returning, so the next screen reads the city.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("cityname", name).putInt("cityid", id).commit();
	}

	protected static void login(String user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("username", user).commit();
	}

	/** Sends the screen's form and leaves it at once: the answer shows no dialog on it. */
	protected static void sendAndLeave(Activity screen, String advice, Callable<Boolean> sent)
			throws Exception {
		// Whatever dialog was latest before sending; it must still be latest afterwards.
		Object shown = dialog();
		((TextView) screen.findViewById(R.id.advice)).setText(advice);
		screen.findViewById(R.id.function).performClick();
		screen.findViewById(R.id.back).performClick();
		waitFor(sent);
		// Gives the answer's handling time to post its work after the condition turns true.
		Thread.sleep(200);
		idle();
		assertEquals("a dialog on a screen that is gone", shown, dialog());
	}

	/** Hands a finished picker's result to the screen that started it. */
	protected static void returnResult(Activity caller, Activity picker) throws Exception {
		// The result code and data are final only once the picker has called finish().
		waitFor(picker::isFinishing);
		// receiveResult finds the request by the intent the caller started, which is the picker's
		// own.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	protected static void pickDegree(IssuePage page, int row) throws Exception {
		page.findViewById(R.id.issue_o_n).performClick();
		idle();
		Degree degree = launched(Degree.class);
		tapRow((ListView) degree.findViewById(R.id.degree_list), row);
		returnResult(page, degree);
	}


	/** The picker the app starts, once it asks for it (some wait for a tick to show first). */
	protected static <T extends Activity> T opened(Class<T> cls) throws Exception {
		waitFor(() -> {
			// Peeks, leaving the intent for launched to take.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(cls.getName());
		});
		return launched(cls);
	}

	protected static void tapListed(Activity picker, int row) throws Exception {
		ListView list = (ListView) picker.findViewById(R.id.particularlist);
		// The picker fills its list off the main thread; the row must exist before it is tapped.
		waitFor(() -> list.getCount() > row);
		tapRow(list, row);
	}

	/** Brand, then (when given) series and model, each screen handing its pick back on back. */
	protected static void pickDetail(IssuePage page, int brand, int series) throws Exception {
		page.findViewById(R.id.issue_detailed).performClick();
		Particular_1 brands = opened(Particular_1.class);
		tapListed(brands, brand);
		Particular_2 seriesList = opened(Particular_2.class);
		// A negative series stops after the brand: the series screen opens but is left without a
		// pick.
		if (series >= 0) {
			tapListed(seriesList, series);
			Particular_3 models = opened(Particular_3.class);
			tapListed(models, 0);
			models.findViewById(R.id.back).performClick();
			returnResult(seriesList, models);
		}
		// Backs out innermost first, each result handed to its caller before the next back.
		seriesList.findViewById(R.id.back).performClick();
		returnResult(brands, seriesList);
		brands.findViewById(R.id.back).performClick();
		returnResult(page, brands);
	}


	/** The listings a paged product list holds. */
	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		if (list.getAdapter() != null) {
			// The wrapped adapter holds only the listings; the wrapper can count one more row, 11
			// for 10 listings.
			ListAdapter items = ((LoadAdapter) list.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < items.getCount(); i++) {
				titles.add(((ZProductItem) items.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	/** A listing's picture has arrived: the backend's 120x90 copy, not a placeholder. */
	protected static boolean pictureShown(Drawable drawable) {
		// Only the width is checked; a placeholder is another drawable type or another size.
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 120;
	}
}
