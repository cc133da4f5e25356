/*
 * Drives the product filter screen end to end under Robolectric. openFilter walks from the first
 * category on the Classify tab, through its subcategory screen, to FilterSearchActi. pick opens
 * one row's picker, taps a named choice and feeds the picker's result back into the filter. rows
 * reads the visible rows as name=value strings for comparison. The first test sets a city, fills
 * all seven rows, checks that the picker marks the stored choice, submits, re-sorts the results
 * and clears. The second sets no city, sees six rows and gets an empty result.
 */
package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.valtedor.ui.prod.FilterBrandListActi;
import cn.com.valtedor.ui.prod.FilterGqListActi;
import cn.com.valtedor.ui.prod.FilterLyListActi;
import cn.com.valtedor.ui.prod.FilterPriceListActi;
import cn.com.valtedor.ui.prod.FilterRegionListActi;
import cn.com.valtedor.ui.prod.FilterSearchActi;
import cn.com.valtedor.ui.prod.FilterSubcateListActi;
import cn.com.valtedor.ui.prod.FilterXjListActi;
import cn.com.valtedor.ui.prod.ProductListActi;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FilterTest extends AppTest {

	/** 笔记本's subcategories, then their 筛选 button. */
	private FilterSearchActi openFilter() throws Exception {
		startMain();
		// Row 0 of the first tab's category list is 笔记本, which MainTabTest also checks; tapping it
		// shows the subcategory screen that shown returns.
		tapRow((ListView) tab(0).findViewById(R.id.cla_list), 0);
		Activity subcate = shown();
		// The subcategory list fills asynchronously, so the function button is pressed only after
		// both subcategories have arrived.
		waitFor(() -> ((ListView) subcate.findViewById(R.id.cla_list)).getCount() == 2);
		subcate.findViewById(R.id.function).performClick();
		return launched(FilterSearchActi.class);
	}

	/**
	 * Reads only the row views currently laid out, each as "name=value", e.g. "类别=请选择" before any
	 * category is picked.
	 */
	private static List<String> rows(FilterSearchActi filter) {
		ListView list = (ListView) filter.findViewById(R.id.filtersearch_list);
		idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.filter1item_name) + "="
					+ text(list.getChildAt(i), R.id.filter1item_value));
		}
		return rows;
	}

	/** Opens a row's picker, taps the named choice and hands the result back. */
	private static <T extends Activity> T pick(FilterSearchActi filter, int row, Class<T> picker,
			String choice) throws Exception {
		// Tapping the given row of the filter list starts that row's picker, which launched
		// returns as the expected class.
		tapRow((ListView) filter.findViewById(R.id.filtersearch_list), row);
		T shown = launched(picker);
		ListView list = (ListView) shown.findViewById(R.id.cla_list);
		// The picker's list is filled asynchronously, so its adapter must exist before the rows
		// are searched.
		waitFor(() -> list.getAdapter() != null);
		// Every row is checked through rowView and the loop never breaks, so the last row whose
		// name equals choice is the one tapped.
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (choice.equals(text(rowView(list, i), R.id.filterlist_item_name))) {
				position = i;
			}
		}
		tapRow(list, position);
		// Delivers the picker's result code and result intent to the filter through its shadow, as
		// onActivityResult would receive them, keyed by the picker's intent.
		shadowOf(filter).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(),
				shadowOf(shown).getResultIntent());
		idle();
		return shown;
	}

	/**
	 * ListView keeps views only for visible rows, so the row is scrolled into view first. Child
	 * indexes count from the first visible position: position 7 with first visible 5 is child 2.
	 */
	private static android.view.View rowView(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void everyRowPicksAndSubmitFindsTheListingsMatchingAll() throws Exception {
		// Setting the city is what gives the filter its 地区 row; the second test sets none and sees
		// six rows.
		setCity("北京", 342);
		FilterSearchActi filter = openFilter();
		assertEquals("[类别=请选择, 品牌=请选择, 价格=请选择, 地区=请选择, 新旧=请选择, 来源=请选择, 供应=请选择]",
				rows(filter).toString());

		// Row 1 (品牌) is refused with a toast until a category is picked. Submitting is refused as
		// well and starts no activity.
		tapRow((ListView) filter.findViewById(R.id.filtersearch_list), 1);
		assertEquals("请先选择类别", toast());
		filter.findViewById(R.id.function).performClick();
		assertEquals("提交前请先选择类别", toast());
		assertNull(nextStarted());

		// The category goes first, since the brand row was just refused without it.
		pick(filter, 0, FilterSubcateListActi.class, "商务本");
		pick(filter, 1, FilterBrandListActi.class, "联想");
		pick(filter, 2, FilterPriceListActi.class, "2000元-5000元");
		pick(filter, 3, FilterRegionListActi.class, "海淀区");
		pick(filter, 4, FilterXjListActi.class, "九成新");
		pick(filter, 5, FilterLyListActi.class, "个人");
		pick(filter, 6, FilterGqListActi.class, "出售");
		assertEquals("[类别=商务本, 品牌=联想, 价格=2000元-5000元, 地区=海淀区, 新旧=九成新, 来源=个人, 供应=出售]",
				rows(filter).toString());

		// Reopening the 新旧 picker marks the stored choice: row 2's image has a drawable and row
		// 1's has none.
		tapRow((ListView) filter.findViewById(R.id.filtersearch_list), 4);
		FilterXjListActi xinjiu = launched(FilterXjListActi.class);
		ListView choices = (ListView) xinjiu.findViewById(R.id.cla_list);
		assertNotNull(((ImageView) rowView(choices, 2).findViewById(R.id.filterlist_item_img)).getDrawable());
		assertNull(((ImageView) rowView(choices, 1).findViewById(R.id.filterlist_item_img)).getDrawable());

		// Submitting with every row set starts ProductListActi, holding exactly the two matching
		// listings.
		filter.findViewById(R.id.function).performClick();
		ProductListActi results = launched(ProductListActi.class);
		ListView list = (ListView) results.findViewById(R.id.cla_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("[ThinkPad T480 i5 8G, ThinkPad T480 i7 16G]", titles(list).toString());
		// Tapping the price label reorders the results; the wait ends once the other of the two
		// listings comes first.
		results.findViewById(R.id.price_label).performClick();
		waitFor(() -> titles(list).get(0).equals("ThinkPad T480 i7 16G"));

		// The clear button resets every row to 请选择 on the same filter screen.
		filter.findViewById(R.id.filtersearch_clearbutton).performClick();
		assertEquals("[类别=请选择, 品牌=请选择, 价格=请选择, 地区=请选择, 新旧=请选择, 来源=请选择, 供应=请选择]",
				rows(filter).toString());
	}

	@Test
	public void everyCityHasNoRegionRowAndAFilterWithoutResultsSaysSo() throws Exception {
		FilterSearchActi filter = openFilter();
		assertEquals("[类别=请选择, 品牌=请选择, 价格=请选择, 新旧=请选择, 来源=请选择, 供应=请选择]",
				rows(filter).toString());
		// The 游戏本 subcategory alone matches no listing, so the results screen shows the 没有筛选到结果
		// toast.
		pick(filter, 0, FilterSubcateListActi.class, "游戏本");
		filter.findViewById(R.id.function).performClick();
		launched(ProductListActi.class);
		waitFor(() -> "没有筛选到结果".equals(toast()));
	}
}
