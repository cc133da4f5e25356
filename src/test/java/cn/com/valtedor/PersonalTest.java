/*
 * Covers the Personal tab: logging in and the avatar shown afterwards, browse history, favourites
 * grouped by subcategory, own listings moving to a deleted list, paged loading of those lists, and
 * drafts kept from the issue form. openRow opens a row's screen, list waits for a list to reach a
 * given count, and title reads a row's map from the adapter. deleteRows presses 编辑 and then ticks
 * and deletes; tickAndDelete assumes edit mode is already on. BackendStub holds the backend state,
 * which the tests read directly and, for paging, take down and bring back.
 */
package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.valtedor.ui.Personal;
import cn.com.valtedor.ui.issue.IssuePage;
import cn.com.valtedor.ui.personal.AlreadyCcollected;
import cn.com.valtedor.ui.personal.AlreadyCcollectedReclassify;
import cn.com.valtedor.ui.personal.Browsed;
import cn.com.valtedor.ui.personal.Deleted;
import cn.com.valtedor.ui.personal.Issued;
import cn.com.valtedor.ui.personal.LoginUI;
import cn.com.valtedor.ui.personal.NotIssue;
import cn.com.valtedor.ui.prod.ProductInfoActi;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Map;

import stubs.BackendStub;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest extends AppTest {

	/**
	 * Fills name and password and presses login, returning the same screen so the call can wrap
	 * launched.
	 */
	private static LoginUI tryLogin(LoginUI login, String name, String password) {
		((EditText) login.findViewById(R.id.username_input)).setText(name);
		((EditText) login.findViewById(R.id.password_input)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		return login;
	}

	@Test
	public void loggedOutShowsTheLoginButtonAndAfterLoginTheNameAndAvatar() throws Exception {
		startMain();
		Activity personal = tab(2);
		assertEquals("未登录", text(personal, R.id.username));
		// While logged out, the name reads 未登录 and the shelter view is visible.
		assertEquals(View.VISIBLE, personal.findViewById(R.id.shelter).getVisibility());
		personal.findViewById(R.id.function).performClick();
		LoginUI login = tryLogin(launched(LoginUI.class), "demo", "demo1234");
		// Success shows 登录成功 and finishes LoginUI; the username is stored through StaticMethod.
		waitFor(() -> "登录成功".equals(toast()) && login.isFinishing());
		assertEquals("demo", StaticMethod.getUsername(login));

		// Back on the main screen, Personal hides shelter and makes the login button INVISIBLE,
		// keeping its space. It also loads the user's picture into the avatar's background.
		personal = backToMain();
		assertEquals(Personal.class, personal.getClass());
		assertEquals("demo", text(personal, R.id.username));
		assertEquals(View.GONE, personal.findViewById(R.id.shelter).getVisibility());
		assertEquals(View.INVISIBLE, personal.findViewById(R.id.function).getVisibility());
		ImageView avatar = (ImageView) personal.findViewById(R.id.userimage);
		waitFor(() -> pictureShown(avatar.getBackground()));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		// A password of a single space counts as empty.
		tryLogin(login, "demo", " ");
		assertEquals("用户名和密码不能为空", toast());
		tryLogin(login, "demo", "wrong");
		// A wrong password fails asynchronously, leaves LoginUI open and stores no user.
		waitFor(() -> "登录失败，请检查用户名密码".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals(null, StaticMethod.getUsername(login));
	}

	/** A row of the Personal tab, and the screen it opens. */
	private <T extends Activity> T openRow(int row, Class<T> cls) {
		startMain();
		// Personal is tab 2. The tests use row 0 for browse history, 1 for favourites, 2 for
		// issued listings and 3 for drafts.
		tapRow((ListView) tab(2).findViewById(R.id.user_list), row);
		return launched(cls);
	}

	private static ListView list(Activity a, int id, int count) throws Exception {
		ListView list = (ListView) a.findViewById(id);
		// These lists fill asynchronously and refill after a deletion, so the wait needs an
		// adapter holding exactly count rows.
		waitFor(() -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String title(ListView list, int row) {
		// Rows are maps, and the "title" entry is read from the adapter, so rows off screen can be
		// read too.
		return String.valueOf(((Map<String, Object>) list.getAdapter().getItem(row)).get("title"));
	}

	/** 编辑, tick the rows, 删除. */
	private static void deleteRows(Activity screen, ListView list, int... rows) {
		screen.findViewById(R.id.function).performClick();
		idle();
		tickAndDelete(screen, list, rows);
	}

	private static void tickAndDelete(Activity screen, ListView list, int... rows) {
		// In edit mode each tap toggles a row's tick, so tapping the same row twice leaves it
		// unticked.
		for (int row : rows) {
			tapRow(list, row);
		}
		screen.findViewById(R.id.del_btn).performClick();
		idle();
	}

	@Test
	public void browseHistoryListsOpenedProductsAndDeletesTheTickedOnes() throws Exception {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActi.class);
		show.putExtra("ids", new int[] { 1001, 1015 });
		// Opening the product page with two ids and paging right records both products in browse
		// history.
		ProductInfoActi page = Robolectric.buildActivity(ProductInfoActi.class, show).setup().get();
		waitFor(() -> text(page, R.id.productinfo_title).length() > 0);
		page.findViewById(R.id.prodinfo_rightpage).performClick();
		waitFor(() -> text(page, R.id.productinfo_title).equals("红米Note 9 128G"));

		Browsed browsed = openRow(0, Browsed.class);
		ListView list = list(browsed, R.id.delete_list, 2);
		// Row 0 is the product opened first.
		assertEquals("ThinkPad T480 i5 8G", title(list, 0));
		tapRow(list, 1);
		// Tapping a history row opens the product page with that row's id first in ids.
		assertEquals(1015, launched(ProductInfoActi.class).getIntent().getIntArrayExtra("ids")[0]);

		// Pressing delete with nothing ticked shows a toast, and edit mode stays on with del_btn
		// still visible.
		deleteRows(browsed, list);
		assertEquals("没有选中任何项", toast());
		assertEquals(View.VISIBLE, browsed.findViewById(R.id.del_btn).getVisibility());
		// Edit mode is still on, so tickAndDelete alone removes row 0.
		tickAndDelete(browsed, list, 0);
		list = list(browsed, R.id.delete_list, 1);
		assertEquals("红米Note 9 128G", title(list, 0));
	}

	@Test
	public void favouritesListTheirSubcategoriesAndDeleteOnTheBackend() throws Exception {
		login("demo");
		for (int id : new int[] { 1001, 1006, 1015 }) {
			// Each id becomes a favourite both on the backend for demo and locally through
			// insertCollectId.
			ZolApi.syncFav("demo", id, false, RuntimeEnvironment.getApplication());
			StaticMethod.insertCollectId(RuntimeEnvironment.getApplication(), id);
		}
		AlreadyCcollected favourites = openRow(1, AlreadyCcollected.class);
		// Favourites are grouped by subcategory with counts: 商务本 holds two of the three ids and
		// 智能手机 the other.
		ListView subcates = list(favourites, R.id.ccollect_list, 2);
		assertEquals("商务本", text(subcates.getChildAt(0), R.id.item_text));
		assertEquals("2", text(subcates.getChildAt(0), R.id.num_text));
		assertEquals("智能手机", text(subcates.getChildAt(1), R.id.item_text));

		tapRow(subcates, 0);
		AlreadyCcollectedReclassify inSubcate = launched(AlreadyCcollectedReclassify.class);
		ListView list = list(inSubcate, R.id.delete_list, 2);
		// Outside edit mode, a tap opens the product page.
		tapRow(list, 0);
		assertEquals(ProductInfoActi.class.getName(), nextStarted().getComponent().getClassName());

		// Deleting one favourite removes it on the backend, leaving two, and from the local set:
		// 1001 is gone and 1006 is kept.
		deleteRows(inSubcate, list, 0);
		list(inSubcate, R.id.delete_list, 1);
		assertEquals(2, BackendStub.favourites("demo").size());
		assertFalse(StaticMethod.isCollected(inSubcate, 1001));
		assertTrue(StaticMethod.isCollected(inSubcate, 1006));
		tickAndDelete(inSubcate, list, 0, 0);
		assertEquals("the deleted one is no longer selected", "没有选中任何项", toast());
	}

	/**
	 * Runs the public keyword search for page 1 and returns the titles. A JSONException counts as
	 * no results and yields an empty list.
	 */
	private static ArrayList<String> publicSearch(String keyword) throws Exception {
		ArrayList<ZProductItem> found = new ArrayList<ZProductItem>();
		ArrayList<String> titles = new ArrayList<String>();
		try {
			ZolApi.getSearchProductList(keyword, 1, found, RuntimeEnvironment.getApplication());
		} catch (org.json.JSONException nothingFound) {
			return titles;
		}
		for (ZProductItem item : found) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	public void issuedListingsDeleteToTheDeletedListWhichRemovesThem() throws Exception {
		login("demo");
		Issued issued = openRow(2, Issued.class);
		// demo starts with two issued listings.
		ListView list = list(issued, R.id.delete_list, 2);
		assertEquals("罗技键盘 K380", title(list, 0));
		// Deleting an issued listing removes it from this list and from the public search.
		deleteRows(issued, list, 0);
		waitFor(() -> list.getCount() == 1 && title(list, 0).equals("机械键盘 青轴"));
		assertEquals(0, publicSearch("罗技").size());

		Deleted deleted = Robolectric.buildActivity(Deleted.class).setup().get();
		// Deleted now shows it above a listing that was already there.
		ListView gone = list(deleted, R.id.delete_list, 2);
		assertEquals("罗技键盘 K380", title(gone, 0));
		assertEquals("激光打印机", title(gone, 1));
		// Deleting from Deleted removes it for good: a direct getUserlist call with arguments 1, 1
		// returns one item.
		deleteRows(deleted, gone, 0);
		waitFor(() -> gone.getCount() == 1 && title(gone, 0).equals("激光打印机"));
		ArrayList<ZProductItem> left = new ArrayList<ZProductItem>();
		ZolApi.getUserlist("demo", 1, 1, left, deleted);
		assertEquals(1, left.size());
		tickAndDelete(deleted, gone, 0);
		waitFor(() -> gone.getCount() == 0);
	}

	/** Scrolls to the last row and lays the list out at once, as a fling that ends there does. */
	private static void toTheEnd(ListView list) {
		// Selecting the last row, then measuring and laying out at the current size, shows that
		// row at once instead of waiting for a layout pass.
		list.setSelection(list.getCount() - 1);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** The next page's rows reach the list on the main thread, with the page that shows them. */
	private static void nextPage(ListView list) throws Exception {
		toTheEnd(list);
		// The sleep gives a background load time to finish. The adapter still holding 10 rows
		// shows the new page has not yet been added, and the count of 20 is reached only once it
		// is delivered.
		Thread.sleep(500);
		assertEquals(10, list.getAdapter().getCount());
		waitFor(() -> list.getCount() == 20);
	}

	@Test
	public void ownListsLoadTheNextPageOnceAtTheEndAndAFailedPageAgain() throws Exception {
		// seller has twenty listings, shown ten per page.
		login("seller");
		Issued issued = openRow(2, Issued.class);
		ListView list = list(issued, R.id.delete_list, 10);
		// Earlier requests are dropped, so only list.php calls made by paging are counted.
		BackendStub.requests.clear();
		nextPage(list);
		// Reaching the end again after the last page must not ask for more: exactly one list.php
		// request in total.
		toTheEnd(list);
		idle();
		Thread.sleep(300);
		idle();
		assertEquals("one page asked for, none past the last", 1,
				BackendStub.requests.stream().filter(r -> r.startsWith("list.php")).count());

		// All twenty of seller's listings are deleted, so Deleted also has two pages.
		for (int id = 1001; id <= 1020; id++) {
			ZolApi.delProductItem("seller", id, issued);
		}
		Deleted deleted = Robolectric.buildActivity(Deleted.class).setup().get();
		ListView gone = list(deleted, R.id.delete_list, 10);
		// With the backend down, the end-of-list load fails with a toast. Once the backend is
		// back, reaching the end loads the page again, so a failed page is retried.
		BackendStub.down = true;
		toTheEnd(gone);
		waitFor(() -> "数据加载失败".equals(toast()));
		BackendStub.down = false;
		nextPage(gone);
	}

	/** A draft kept from the form, as its back button's 保存 stores it. */
	private static void saveDraft(String title, boolean full) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IssuePage.class);
		i.putExtra("IssueReclassification_id", "101");
		i.putExtra("issueid", 1);
		IssuePage page = Robolectric.buildActivity(IssuePage.class, i).setup().get();
		((EditText) page.findViewById(R.id.issue_title)).setText(title);
		// Only a full draft sets the degree, the detail, the radio buttons and the text fields; a
		// partial draft keeps just the title.
		if (full) {
			pickDegree(page, 2);
			pickDetail(page, 0, 0);
			((RadioButton) page.findViewById(R.id.invoice_n)).setChecked(true);
			((RadioButton) page.findViewById(R.id.maintenance_y)).setChecked(true);
			((RadioButton) page.findViewById(R.id.way_remittance)).setChecked(true);
			((EditText) page.findViewById(R.id.issue_price)).setText("880");
			((EditText) page.findViewById(R.id.issue_amount)).setText("2");
			((EditText) page.findViewById(R.id.issue_description)).setText("草稿描述");
			((EditText) page.findViewById(R.id.issue_contact)).setText("草稿联系人");
			((EditText) page.findViewById(R.id.issue_phone)).setText("13600000000");
			((EditText) page.findViewById(R.id.issue_instant_messaging)).setText("30001");
		}
		page.findViewById(R.id.back).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void draftsListNewestFirstReopenRestoredAndSubmit() throws Exception {
		login("demo");
		saveDraft("第一份草稿", true);
		saveDraft("第二份草稿", false);
		NotIssue drafts = openRow(3, NotIssue.class);
		ListView list = list(drafts, R.id.delete_list, 2);
		// Drafts are listed newest first, so the second draft is row 0.
		assertEquals("第二份草稿", text(list.getChildAt(0), R.id.productlist_item_name));

		// Reopening the full draft restores every field, including 八成新 from pickDegree(page, 2)
		// and the detail text from pickDetail(page, 0, 0).
		tapRow(list, 1);
		IssuePage page = launched(IssuePage.class);
		assertEquals("第一份草稿", text(page, R.id.issue_title));
		assertEquals("八成新", text(page, R.id.issue_o_n));
		assertTrue(((RadioButton) page.findViewById(R.id.invoice_n)).isChecked());
		assertTrue(((RadioButton) page.findViewById(R.id.maintenance_y)).isChecked());
		assertTrue(((RadioButton) page.findViewById(R.id.way_remittance)).isChecked());
		assertEquals("880", text(page, R.id.issue_price));
		assertEquals("2", text(page, R.id.issue_amount));
		assertEquals("草稿描述", text(page, R.id.issue_description));
		assertEquals("草稿联系人", text(page, R.id.issue_contact));
		assertEquals("13600000000", text(page, R.id.issue_phone));
		assertEquals("30001", text(page, R.id.issue_instant_messaging));
		assertEquals("ThinkPad T系列", text(page, R.id.issue_detailed));
		// Submitting publishes the draft: demo's list fetched with arguments 0, 1 starts with its
		// title and degree, and the product detail is kept.
		page.findViewById(R.id.function).performClick();
		waitFor(() -> "提交成功".equals(toast()));
		ArrayList<ZProductItem> mine = new ArrayList<ZProductItem>();
		ZolApi.getUserlist("demo", 0, 1, mine, page);
		assertEquals("第一份草稿", mine.get(0).getTitle());
		assertEquals("八成新", mine.get(0).getXinjiu());
		assertEquals("ThinkPad T系列", ZolApi.getProductInfo(mine.get(0).getId(), page).getProduct());

		// Deleting row 0, the second draft, leaves the first one listed.
		deleteRows(drafts, list, 0);
		list = list(drafts, R.id.delete_list, 1);
		assertEquals("第一份草稿", text(list.getChildAt(0), R.id.productlist_item_name));
	}
}
