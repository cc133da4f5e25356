/*
 * Exercises the More tab and the screens it leads to. A shadow Geocoder answers whatever address
 * locateAt last stored. The tests cover each row's screen, picking a city from the backend list,
 * the GPS row and the search box, account login and logout, registration checks, feedback sent as
 * XML, About, cache clearing, and the back-key exit dialog. The exit test installs NoExit so that
 * System.exit surfaces as an exception it can inspect, then runs by hand the DelCacheFile service
 * the exit started. BackendStub serves backend calls, and the tests read the feedbacks and
 * statistics hits it records.
 */
package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valtedor.ui.Classify;
import cn.com.valtedor.ui.More;
import cn.com.valtedor.ui.more.About;
import cn.com.valtedor.ui.more.AccountManagement;
import cn.com.valtedor.ui.more.CitySet;
import cn.com.valtedor.ui.more.Register;
import cn.com.valtedor.ui.more.Suggest;
import cn.com.valtedor.ui.personal.LoginUI;
import cn.com.valtedor.util.AsyncImageLoader;
import cn.com.valtedor.util.DelCacheFile;
import cn.com.valtedor.util.StaticMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.BackendStub;

/**
 * Registers LocatedGeocoder as the shadow of Geocoder for every test in this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MoreTest.LocatedGeocoder.class)
public class MoreTest extends AppTest {

	/** The device's geocoder: every Geocoder answers the address the test placed the device at. */
	@Implements(Geocoder.class)
	public static class LocatedGeocoder {
		/**
		 * Starts empty, so the geocoder finds no address until locateAt runs. Being static, the
		 * list applies to every Geocoder until it is replaced.
		 */
		static List<Address> here = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Coordinates and maxResults are ignored; the stored list is returned as it is.
			return here;
		}
	}

	/**
	 * More is the fourth tab, index 3.
	 */
	private More more() {
		startMain();
		return (More) tab(3);
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		More more = more();
		// screens[l][row] is the activity expected from that row of lists[l]; for example, row 1
		// of list2 opens About.
		Class<?>[][] screens = { { CitySet.class, AccountManagement.class }, { Suggest.class, About.class } };
		int[] lists = { R.id.list1, R.id.list2 };
		for (int l = 0; l < 2; l++) {
			for (int row = 0; row < 2; row++) {
				tapRow((ListView) more.findViewById(lists[l]), row);
				assertEquals(screens[l][row].getName(), nextStarted().getComponent().getClassName());
			}
		}
		// list3's single row is the cache-clear row, which
		// clearingTheCacheDeletesCachedAnswersAndPictures exercises.
		assertEquals("清除缓存", text(((ListView) more.findViewById(R.id.list3)).getChildAt(0), R.id.item_text));
	}

	/**
	 * Builds CitySet on its own rather than through the tabs. It waits for the city tree's
	 * adapter, which is set asynchronously.
	 */
	private static CitySet openCitySet() throws Exception {
		CitySet cities = Robolectric.buildActivity(CitySet.class).setup().get();
		ExpandableListView tree = (ExpandableListView) cities.findViewById(R.id.city_list);
		waitFor(() -> tree.getExpandableListAdapter() != null);
		return cities;
	}

	@Test
	public void citiesComeFromTheBackendAndEveryWayOfPickingSavesTheCity() throws Exception {
		startMain();
		// The function button on the Classify tab opens CitySet.
		tab(0).findViewById(R.id.function).performClick();
		CitySet cities = launched(CitySet.class);
		ExpandableListView tree = (ExpandableListView) cities.findViewById(R.id.city_list);
		waitFor(() -> tree.getExpandableListAdapter() != null);
		// The backend supplies three province groups, 广东 first.
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("广东", tree.getExpandableListAdapter().getGroup(0));
		tree.expandGroup(1);
		// Flat positions after the headers count group and child rows. With only group 1 expanded,
		// they run: group 0, group 1, its child 0, its child 1. So headers+3 is the second child
		// of group 1, 苏州 with id 4.
		tapRow(tree, tree.getHeaderViewsCount() + 3);
		// Picking a city saves it through StaticMethod and finishes CitySet.
		assertTrue(cities.isFinishing());
		assertEquals("苏州", StaticMethod.getCityEntity(cities).getCityName());
		assertEquals(4, StaticMethod.getCityEntity(cities).getCityId());
		// Back on the main screen, the Classify tab's function button shows the saved city name.
		Activity classify = backToMain();
		assertEquals("苏州", ((TextView) classify.findViewById(R.id.function)).getText().toString());

		CitySet again = openCitySet();
		ExpandableListView list = (ExpandableListView) again.findViewById(R.id.city_list);
		list.setSelection(0);
		idle();
		// With the tree scrolled to the top, the view at child index 3 is clicked directly, not by
		// flat position, and picks 北京 with id 342.
		list.getChildAt(3).performClick();
		assertEquals("北京", StaticMethod.getCityEntity(again).getCityName());
		assertEquals(342, StaticMethod.getCityEntity(again).getCityId());

		CitySet search = openCitySet();
		((EditText) search.findViewById(R.id.serach_city)).setText("g");
		ListView found = (ListView) search.findViewById(R.id.search_list);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getCount());
		((EditText) search.findViewById(R.id.serach_city)).setText("南");
		assertEquals(1, found.getCount());
		tapRow(found, 0);
		assertEquals("南京", StaticMethod.getCityEntity(search).getCityName());
		assertEquals(3, StaticMethod.getCityEntity(search).getCityId());
	}

	/**
	 * Gives the GPS provider a last known location and makes the shadow Geocoder answer one
	 * address whose locality is city. The coordinates matter only to the location manager, since
	 * LocatedGeocoder ignores them.
	 */
	private static void locateAt(String city) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.98);
		here.setLongitude(116.31);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and given a last known location, so a last-known-location lookup
		// finds it without waiting for updates.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		LocatedGeocoder.here = Collections.singletonList(address);
	}

	private static TextView gpsRow(CitySet cities) {
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.city_list);
		list.setSelection(0);
		idle();
		// Child 1 of the tree, scrolled to the top, shows the located city, or the failure text
		// when there is none.
		return (TextView) list.getChildAt(1);
	}

	@Test
	public void theLocatedCityIsPickedWhenTheTableHasIt() throws Exception {
		locateAt("北京市");
		CitySet cities = openCitySet();
		// The geocoder answers "北京市" but the row shows "北京", so the trailing 市 is dropped before
		// matching against the backend's cities.
		waitFor(() -> "北京".equals(gpsRow(cities).getText().toString()));
		gpsRow(cities).performClick();
		assertTrue(cities.isFinishing());
		assertEquals(342, StaticMethod.getCityEntity(cities).getCityId());

		// 拉萨 is located but has no entry in the city table. Clicking it shows a toast, and CitySet
		// stays open.
		locateAt("拉萨市");
		CitySet far = openCitySet();
		waitFor(() -> "拉萨".equals(gpsRow(far).getText().toString()));
		gpsRow(far).performClick();
		assertEquals("本城市尚未开通", toast());
		assertFalse(far.isFinishing());
	}

	@Test
	public void withoutALocationTheGpsRowSaysItFailed() throws Exception {
		CitySet cities = openCitySet();
		// No locateAt here, so no location or address is available and the row shows 获取位置失败.
		assertEquals("获取位置失败", gpsRow(cities).getText().toString());
	}

	@Test
	public void accountShowsTheUserLogsInOrOutAndOpensRegistration() throws Exception {
		// The user is stored before the screen is built, so the account field shows demo.
		login("demo");
		AccountManagement account = Robolectric.buildActivity(AccountManagement.class).setup().get();
		assertEquals("demo", text(account, R.id.account));
		account.findViewById(R.id.account).performClick();
		// The account field opens a dialog. Item 0 goes to LoginUI; item 1 logs out, showing 未登录
		// and clearing the stored username to null.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(LoginUI.class.getName(), nextStarted().getComponent().getClassName());
		account.findViewById(R.id.account).performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("未登录", text(account, R.id.account));
		assertEquals(null, StaticMethod.getUsername(account));
		// The function button opens Register.
		account.findViewById(R.id.function).performClick();
		assertEquals(Register.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Fills the three fields, presses submit and runs pending work, so a validation toast can be
	 * read right after.
	 */
	private static void fill(Register form, String name, String password, String confirm) {
		((EditText) form.findViewById(R.id.username_input)).setText(name);
		((EditText) form.findViewById(R.id.password_input)).setText(password);
		((EditText) form.findViewById(R.id.confirm_password_input)).setText(confirm);
		form.findViewById(R.id.function).performClick();
		idle();
	}

	@Test
	public void registrationChecksTheFormAndTheNewNameCanLogIn() throws Exception {
		Register form = Robolectric.buildActivity(Register.class).setup().get();
		// Each case fails only the check it targets: empty name, empty password, password under
		// four characters, then mismatched confirmation.
		fill(form, "", "abcd", "abcd");
		assertEquals("用户名不能为空", toast());
		fill(form, "newbie", "", "");
		assertEquals("密码不能为空", toast());
		fill(form, "newbie", "abc", "abc");
		assertEquals("密码长度不能小于4位", toast());
		fill(form, "newbie", "abcd", "abce");
		assertEquals("两次输入的密码不一致", toast());

		// demo already exists on the backend. The refusal comes back asynchronously, and the form
		// stays open.
		fill(form, "demo", "abcd", "abcd");
		waitFor(() -> "用户名已存在".equals(toast()));
		assertFalse(form.isFinishing());

		// A new name succeeds and finishes the form; the same name and password then log in
		// through LoginUI.
		fill(form, "newbie", "abcd", "abcd");
		waitFor(() -> "注册成功".equals(toast()));
		assertTrue(form.isFinishing());

		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		((EditText) login.findViewById(R.id.username_input)).setText("newbie");
		((EditText) login.findViewById(R.id.password_input)).setText("abcd");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor(() -> "登录成功".equals(toast()));
		assertEquals("newbie", StaticMethod.getUsername(login));

		// its registration key is signed with a digest that starts with 0
		Register chinese = Robolectric.buildActivity(Register.class).setup().get();
		fill(chinese, "小明", "abcd", "abcd");
		waitFor(chinese::isFinishing);
		LoginUI again = Robolectric.buildActivity(LoginUI.class).setup().get();
		((EditText) again.findViewById(R.id.username_input)).setText("小明");
		((EditText) again.findViewById(R.id.password_input)).setText("abcd");
		again.findViewById(R.id.loginbutton).performClick();
		// Success is observed through the stored username rather than a toast.
		waitFor(() -> "小明".equals(StaticMethod.getUsername(again)));
	}

	@Test
	public void feedbackChecksItsFieldsIsSentAsXmlAndOffersTheEmailNextTime() throws Exception {
		Suggest suggest = Robolectric.buildActivity(Suggest.class).setup().get();
		EditText advice = (EditText) suggest.findViewById(R.id.advice);
		EditText email = (EditText) suggest.findViewById(R.id.email);
		advice.setText("希望增加分类");
		email.setText("me@mail");
		// The first submit is rejected with the emailerror dialog. Advice consisting only of a
		// newline is then rejected with nullmessage, so blank text counts as empty.
		suggest.findViewById(R.id.function).performClick();
		assertEquals(suggest.getString(R.string.emailerror), shadowOf(dialog()).getMessage().toString());
		advice.setText("\n");
		email.setText("me@mail.cn");
		suggest.findViewById(R.id.function).performClick();
		assertEquals(suggest.getString(R.string.nullmessage), shadowOf(dialog()).getMessage().toString());

		// Advice containing < and > is sent. The wait needs both the recorded feedback and the
		// send_ok dialog title.
		advice.setText("希望增加<分类>");
		suggest.findViewById(R.id.function).performClick();
		waitFor(() -> BackendStub.feedbacks.size() == 1 && dialog() != null
				&& suggest.getString(R.string.send_ok).equals(shadowOf(dialog()).getTitle().toString()));
		// The backend received exactly what ZolApi.writeXml2 builds from a null first argument,
		// the email, version 1.5.1 and the advice.
		assertEquals(ZolApi.writeXml2(null, "me@mail.cn", "1.5.1", "希望增加<分类>"), BackendStub.feedbacks.get(0));

		Suggest next = Robolectric.buildActivity(Suggest.class).setup().get();
		// A new Suggest screen fills in the email used last time.
		assertEquals("me@mail.cn", text(next, R.id.email));
		// A second message is sent, and the wait ends once the backend holds two feedbacks.
		sendAndLeave(next, "再提一条", () -> BackendStub.feedbacks.size() == 2);
	}

	@Test
	public void aboutOpensAndBackClosesIt() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.aboutview).getVisibility());
		// The back button finishes About.
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void clearingTheCacheDeletesCachedAnswersAndPictures() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ZolApi.getSubcate(1, app);
		// ZolApi.getSubcate stores its answer as a file under unsavj in the app's files directory,
		// named subcate plus the id, e.g. subcate1.
		File answer = new File(app.getFilesDir(), "unsavj/subcate1");
		assertTrue(answer.exists());
		// The picture loaded through this loader must be readable back with loadFileDrawable
		// before the clear runs.
		AsyncImageLoader pictures = new AsyncImageLoader(app, "big");
		String url = "http://img.picstore.example/used/1001/1_320x240.jpg";
		pictures.loadDrawable(url, (drawable, imageUrl) -> { });
		waitFor(() -> pictures.loadFileDrawable(url) != null);

		// Tapping the clear-cache row removes both the cached answer and the picture, and shows
		// 清除成功.
		tapRow((ListView) more().findViewById(R.id.list3), 0);
		waitFor(() -> "清除成功".equals(toast()));
		assertFalse(answer.exists());
		assertNull(pictures.loadFileDrawable(url));
	}

	/** Stops System.exit from ending the test JVM. */
	static class NoExit extends SecurityManager {
		/**
		 * Every other permission check passes, so installing this manager blocks nothing but exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Turns System.exit into a SecurityException carrying the status, e.g. "exit 0".
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void theBackKeyOnATabAsksToExitAndOkSendsStatisticsAndClearsTheCache() throws Exception {
		More more = more();
		// Keys other than back are not handled and open no dialog.
		assertFalse(more.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(dialog());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(dialog()).getTitle().toString().startsWith("退出"));
		// The negative button only dismisses the exit dialog.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog().isShowing());

		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Installed only now, just before idle runs the work that calls System.exit. It is removed
		// in finally so later tests run without it.
		System.setSecurityManager(new NoExit());
		try {
			idle();
			fail("the app did not exit");
		} catch (RuntimeException exited) {
			// The SecurityException arrives wrapped, so the cause chain is walked down to it; its
			// message carries the exit status.
			Throwable cause = exited;
			while (!(cause instanceof SecurityException)) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Before exiting, the app sent exactly one statistics hit, to app_stat.gif with vs=1.5.1
		// in its query.
		assertEquals(1, BackendStub.statHits.size());
		assertTrue(BackendStub.statHits.get(0).startsWith("app_stat.gif?"));
		assertTrue(BackendStub.statHits.get(0).contains("vs=1.5.1"));

		// The exit also started DelCacheFile and the home screen.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DelCacheFile.class.getName(), service.getComponent().getClassName());
		Intent home = nextStarted();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		Context app = RuntimeEnvironment.getApplication();
		ZolApi.getSubcate(2, app);
		File answer = new File(app.getFilesDir(), "unsavj/subcate2");
		// Robolectric records startService without running the service. The recorded intent is
		// used to create DelCacheFile and deliver one start command, flags 0 and start id 1,
		// against a freshly cached answer.
		ServiceController<DelCacheFile> cleaner = Robolectric.buildService(DelCacheFile.class, service).create();
		cleaner.startCommand(0, 1);
		// The service deletes the cached file and then stops itself.
		waitFor(() -> !answer.exists() && shadowOf(cleaner.get()).isStoppedBySelf());
	}
}
