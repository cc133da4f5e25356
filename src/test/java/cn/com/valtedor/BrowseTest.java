/*
 * Drives browsing from the Classify tab against BackendStub's seeded data. Categories open
 * subcategories inside the tab, subcategories open product lists that page and resort, and
 * keywords open search result lists. Activities started with an intent are built through launched,
 * and background loads are awaited with waitFor.
 */
package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.valtedor.ui.Classify;
import cn.com.valtedor.ui.prod.ProductListActi;
import cn.com.valtedor.ui.prod.SearchListActi;
import cn.com.valtedor.ui.prod.SubcateActi;
import cn.com.valtedor.util.net.HttpHelper;

import org.apache.http.HttpException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;


public class BrowseTest extends AppTest {

	/** Taps a category of the Classify tab; the subcategories replace it inside the tab. */
	private Activity openCategory(int position) throws Exception {
		// The tapped row's screen becomes the tab group's current child. shown() reaches it, and
		// its rows load in the background, hence the wait.
		tapRow((ListView) tab(0).findViewById(R.id.cla_list), position);
		final Activity shown = shown();
		waitFor(() -> ((ListView) shown.findViewById(R.id.cla_list)).getCount() > 0);
		return shown;
	}

	@Test
	public void aCategoryShowsItsSubcategoriesInTheTabAndBackReturns() throws Exception {
		startMain();
		Activity subcate = openCategory(0);
		assertEquals(SubcateActi.class, subcate.getClass());
		assertEquals("笔记本", text(subcate, R.id.title));
		ListView list = (ListView) subcate.findViewById(R.id.cla_list);
		// The seeded data gives the first category exactly two subcategories.
		assertEquals(2, list.getCount());
		assertEquals("商务本", text(list.getChildAt(0), R.id.item_name));
		assertEquals("游戏本", text(list.getChildAt(1), R.id.item_name));

		subcate.findViewById(R.id.back).performClick();
		idle();
		assertEquals(Classify.class, shown().getClass());
		// Back restores Classify with its nine categories still listed.
		assertEquals(9, ((ListView) shown().findViewById(R.id.cla_list)).getCount());

		Activity again = openCategory(1);
		assertEquals("手机", text(again, R.id.title));
		// The hardware back key is checked as well as the header button.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(Classify.class, shown().getClass());
		// The screen shown after back must be Classify's own, not one still carrying a
		// subcategory's extras.
		assertNull("the first subcategory's extras", shown().getIntent().getStringExtra("title"));
	}

	@Test
	public void answersOtherThan200FreeTheirConnections() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Runs off the test thread because doRequest blocks. Three non-200 answers in a row, then
		// a normal request, must finish within the 15-second get. If failing answers kept their
		// connections, the last call could wait and time out.
		Future<String> after = Executors.newSingleThreadExecutor().submit(() -> {
			for (int i = 0; i < 3; i++) {
				try {
					HttpHelper.doRequest("http://api2.shop.example/used/api/none.php", app);
					fail("a 404 read as an answer");
				} catch (HttpException expected) {
				}
			}
			return HttpHelper.doRequest("http://api2.shop.example/used/api/subcate.php?z_cate=1", app);
		});
		assertTrue(after.get(15, TimeUnit.SECONDS).contains("商务本"));
	}

	private ProductListActi openList(Activity subcate, int position) throws Exception {
		tapRow((ListView) subcate.findViewById(R.id.cla_list), position);
		final ProductListActi list = launched(ProductListActi.class);
		// The progress bar going GONE marks the end of the first page's load.
		waitFor(() -> list.findViewById(R.id.prod_progressbar).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void aSubcategoryListsItsListingsNewestFirstAndLoadsTheNextPageAtTheEnd() throws Exception {
		// With a saved city, only that city's listings appear.
		setCity("北京", 342);
		startMain();
		ProductListActi products = openList(openCategory(0), 0);
		assertEquals("商务本", text(products, R.id.title));
		final ListView list = (ListView) products.findViewById(R.id.cla_list);
		List<String> first = titles(list);
		assertEquals(10, first.size());
		assertEquals("ThinkPad T480 i5 8G", first.get(0));
		assertEquals("联想昭阳 K43 i5", first.get(9));
		// getCount is one more than the listings because the wrapping LoadAdapter adds a trailing
		// row: 10 listings + 1 = 11.
		assertEquals(11, list.getCount());

		// Showing the trailing row loads the next page. Afterwards there are 12 listings and no
		// extra row (count 12), which marks the last page.
		list.setSelection(10);
		waitFor(() -> titles(list).size() == 12 && list.getCount() == 12);
		assertEquals("惠普 EliteBook 旧款", titles(list).get(11));
	}

	@Test
	public void withoutACityTheListCoversEveryCity() throws Exception {
		startMain();
		ProductListActi products = openList(openCategory(0), 0);
		ListView list = (ListView) products.findViewById(R.id.cla_list);
		// With no city set, two pages give 14 listings, including one from another city.
		list.setSelection(10);
		waitFor(() -> titles(list).size() == 14);
		assertTrue(titles(list).contains("ThinkPad T480 上海自提"));
	}

	@Test
	public void sortLabelsResortAndASecondTapFlipsTheOrder() throws Exception {
		startMain();
		ProductListActi products = openList(openCategory(0), 0);
		ListView list = (ListView) products.findViewById(R.id.cla_list);

		products.findViewById(R.id.price_label).performClick();
		// The first tap on price resorts the list and darkens the label.
		waitFor(() -> titles(list).size() == 10 && titles(list).get(0).equals("ThinkPad T490 i7 16G"));
		assertEquals(R.drawable.bg_dark, shadowOf(products.findViewById(R.id.price_label).getBackground())
				.getCreatedFromResId());

		products.findViewById(R.id.price_label).performClick();
		// A second tap flips the order, and the arrow then points up.
		waitFor(() -> titles(list).get(0).equals("惠普 EliteBook 旧款"));
		assertEquals(R.drawable.arrow_up, shadowOf(
				((android.widget.ImageView) products.findViewById(R.id.price_img)).getDrawable())
				.getCreatedFromResId());

		// Switching to the other sort label orders the list again from its first state.
		products.findViewById(R.id.xinjiu_label).performClick();
		waitFor(() -> titles(list).get(0).equals("ThinkPad T490 i7 16G"));
	}

	@Test
	public void aSubcategoryWithoutListingsSaysSo() throws Exception {
		startMain();
		ProductListActi products = openList(openCategory(0), 1);
		assertEquals("暂无数据", toast());
		// An empty subcategory shows only the toast: no listings and no trailing row.
		assertEquals(0, ((ListView) products.findViewById(R.id.cla_list)).getCount());
	}

	private static void search(Activity screen, String keyword) {
		EditText edit = (EditText) screen.findViewById(R.id.searchedit);
		edit.setText(keyword);
		// Acts like the keyboard's search key.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	@Test
	public void aKeywordFindsTheListingsWhoseTitleHoldsIt() throws Exception {
		startMain();
		search(tab(0), "ThinkPad");
		final SearchListActi results = launched(SearchListActi.class);
		final ListView list = (ListView) results.findViewById(R.id.cla_list);
		waitFor(() -> titles(list).size() == 5);
		// The five ThinkPad listings fit on one page, so the info line reports 1 page.
		assertEquals("\"ThinkPad\"搜索到1页结果", text(results, R.id.searchinfo));
		for (String title : titles(list)) {
			assertTrue(title.contains("ThinkPad"));
		}

		// A subcategory screen's search box starts a result list in the same way.
		search(openCategory(4), "相机");
		final SearchListActi found = launched(SearchListActi.class);
		waitFor(() -> titles((ListView) found.findViewById(R.id.cla_list)).size() == 1);
	}

	@Test
	public void aSearchWithoutResultsSaysSoAndBlankKeywordsStartNone() throws Exception {
		startMain();
		Activity classify = tab(0);
		search(classify, "不存在的东西");
		SearchListActi results = launched(SearchListActi.class);
		waitFor(() -> text(results, R.id.searchinfo).length() > 0);
		assertEquals("没有搜索到结果", text(results, R.id.searchinfo));

		search(classify, " % %");
		// A keyword of only spaces and % starts nothing. The earlier launched call has already
		// used up the first result screen's intent.
		assertNull(nextStarted());
	}

	@Test
	public void searchResultsPageOnToTheLastPage() throws Exception {
		startMain();
		search(tab(0), "i");
		SearchListActi results = launched(SearchListActi.class);
		ListView list = (ListView) results.findViewById(R.id.cla_list);
		waitFor(() -> titles(list).size() == 10);
		// The keyword "i" matches 14 listings: 10 on page 1 and 4 on page 2. Once the last page
		// has loaded, the count is 14 with no trailing row.
		assertEquals("\"i\"搜索到2页结果", text(results, R.id.searchinfo));
		list.setSelection(10);
		waitFor(() -> list.getCount() == 14 && titles(list).size() == 14);
	}
}
