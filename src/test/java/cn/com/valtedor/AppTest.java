package cn.com.valtedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cn.com.valtedor.ui.MainTab;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.BackendStub;

/**
 * Starts the app as its launcher does and drives it the way a user would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected MainTab main;

	@Before
	public void resetBackend() throws Exception {
		BackendStub.reset();
	}

	protected MainTab startMain() {
		main = Robolectric.buildActivity(MainTab.class).setup().get();
		return main;
	}

	/** Touches the given quarter of the bottom bar, as a finger would. */
	protected Activity tab(int quarter) {
		View bottom = main.findViewById(R.id.bottom);
		DisplayMetrics metric = main.getResources().getDisplayMetrics();
		float x = metric.widthPixels * (quarter + 0.5f) / 4;
		long now = SystemClock.uptimeMillis();
		bottom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Lets 50 ms of the main looper's time pass: posted work, delayed work and layout run. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds; background work runs on real threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
