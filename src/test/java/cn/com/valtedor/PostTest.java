package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.valtedor.ui.Issue;
import cn.com.valtedor.ui.issue.Degree;
import cn.com.valtedor.ui.issue.IssuePage;
import cn.com.valtedor.ui.issue.IssueReclassification;
import cn.com.valtedor.ui.issue.IssueSeat;
import cn.com.valtedor.ui.issue.Particular_1;
import cn.com.valtedor.ui.issue.Particular_2;
import cn.com.valtedor.ui.issue.Particular_3;
import cn.com.valtedor.ui.More;
import cn.com.valtedor.ui.personal.LoginUI;
import cn.com.valtedor.ui.prod.ProductInfoActi;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest extends AppTest {

	@Test
	public void theIssueTabListsSubcategoriesWhoseFormNeedsALogin() throws Exception {
		startMain();
		tapRow((ListView) tab(1).findViewById(R.id.issue_list), 0);
		Activity subcates = shown();
		assertEquals(IssueReclassification.class, subcates.getClass());
		assertEquals("笔记本", text(subcates, R.id.title));
		ListView list = (ListView) subcates.findViewById(R.id.issue_reclassification_list);
		waitFor(() -> list.getCount() == 2);

		tapRow(list, 0);
		assertEquals(LoginUI.class.getName(), nextStarted().getComponent().getClassName());
		login("demo");
		tapRow(list, 0);
		Intent form = nextStarted();
		assertEquals(IssuePage.class.getName(), form.getComponent().getClassName());
		assertEquals("101", form.getStringExtra("IssueReclassification_id"));
		assertEquals(1, form.getIntExtra("issueid", 0));

		subcates.findViewById(R.id.back).performClick();
		idle();
		assertEquals(Issue.class, shown().getClass());
	}

	/** The form for 商务本, as IssueReclassification opens it. */
	private static IssuePage openForm() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IssuePage.class);
		i.putExtra("IssueReclassification_id", "101");
		i.putExtra("issueid", 1);
		return Robolectric.buildActivity(IssuePage.class, i).setup().get();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Every starred field. */
	private static void fillRequired(IssuePage page, String title) throws Exception {
		set(page, R.id.issue_title, title);
		pickDegree(page, 1);
		((RadioButton) page.findViewById(R.id.invoice_y)).setChecked(true);
		((RadioButton) page.findViewById(R.id.way_face)).setChecked(true);
		set(page, R.id.issue_description, "九成新，带发票");
		set(page, R.id.issue_contact, "测试者");
		set(page, R.id.issue_phone, "13900000000");
	}

	@Test
	public void theFormsPickersComeBackAndShow() throws Exception {
		setCity("北京", 342);
		login("demo");
		IssuePage page = openForm();
		pickDegree(page, 1);
		assertEquals("九成新", text(page, R.id.issue_o_n));

		page.findViewById(R.id.issue_seat).performClick();
		IssueSeat seat = launched(IssueSeat.class);
		ExpandableListView areas = (ExpandableListView) seat.findViewById(R.id.issuearea_expandlist);
		waitFor(() -> areas.getExpandableListAdapter() != null);
		assertEquals(2, areas.getExpandableListAdapter().getGroupCount());
		areas.expandGroup(0);
		tapRow(areas, 1);
		returnResult(page, seat);
		assertEquals("北京-海淀区-上地", text(page, R.id.issue_seat));

		pickDetail(page, 0, 0);
		assertEquals("ThinkPad T系列", text(page, R.id.issue_detailed));
	}

	@Test
	public void eachPhotoSlotTakesTheCameraOrTheGalleryAndCanBeCleared() throws Exception {
		IssuePage page = openForm();
		page.findViewById(R.id.image1).performClick();
		assertEquals(2, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		assertTrue(((ImageView) page.findViewById(R.id.image1)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, page.findViewById(R.id.fork1).getVisibility());

		page.findViewById(R.id.image2).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, page.findViewById(R.id.fork2).getVisibility());

		// a camera that hands back a content Uri and no thumbnail
		page.findViewById(R.id.image3).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Uri shot = Uri.parse("content://media/external/images/2");
		shadowOf(page.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(png()));
		shadowOf(page).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(shot));
		assertEquals(View.VISIBLE, page.findViewById(R.id.fork3).getVisibility());

		page.findViewById(R.id.image1).performClick();
		assertEquals("取消图片", shadowOf(dialog()).getItems()[2].toString());
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(View.GONE, page.findViewById(R.id.fork1).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fork2).getVisibility());
	}

	private static byte[] png() {
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static ArrayList<String> list101() throws Exception {
		ArrayList<ZProductItem> items = new ArrayList<ZProductItem>();
		ZolApi.getProductList("pubdate-desc", 1, 101, 342, items, RuntimeEnvironment.getApplication());
		ArrayList<String> titles = new ArrayList<String>();
		for (ZProductItem item : items) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	public void aCompleteFormIsPostedAndFoundEverywhere() throws Exception {
		setCity("北京", 342);
		login("demo");
		assertFalse(list101().contains("全新 ThinkPad X1"));
		IssuePage page = openForm();
		fillRequired(page, "全新 ThinkPad X1");
		set(page, R.id.issue_price, "5200");
		page.findViewById(R.id.image1).performClick();
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(page).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));

		page.findViewById(R.id.function).performClick();
		waitFor(() -> "提交成功".equals(toast()));
		assertTrue(page.isFinishing());

		assertFalse("served from the response cache", list101().contains("全新 ThinkPad X1"));
		startMain();
		More more = (More) tab(3);
		ListView cache = (ListView) more.findViewById(R.id.list3);
		tapRow(cache, 0);
		waitFor(() -> "清除成功".equals(toast()));
		assertEquals("全新 ThinkPad X1", list101().get(0));

		ArrayList<ZProductItem> found = new ArrayList<ZProductItem>();
		ZolApi.getSearchProductList("X1", 1, found, RuntimeEnvironment.getApplication());
		assertEquals(1, found.size());
		int id = found.get(0).getId();
		assertTrue(id > 2);

		ArrayList<ZProductItem> mine = new ArrayList<ZProductItem>();
		ZolApi.getUserlist("demo", 0, 1, mine, RuntimeEnvironment.getApplication());
		assertEquals(id, mine.get(0).getId());

		Intent show = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActi.class);
		show.putExtra("ids", new int[] { id });
		ProductInfoActi product = Robolectric.buildActivity(ProductInfoActi.class, show).setup().get();
		waitFor(() -> text(product, R.id.productinfo_title).length() > 0);
		assertEquals("全新 ThinkPad X1", text(product, R.id.productinfo_title));
		assertEquals("￥5200", text(product, R.id.productinfo_price));
		assertEquals("共1张图片", text(product, R.id.productinfo_imgnum));
		assertEquals("联系方式:13900000000", text(product, R.id.productinfo_lianxifs));
		ImageView picture = (ImageView) product.findViewById(R.id.productinfo_img);
		waitFor(() -> pictureShown(picture.getDrawable()));
	}

	@Test
	public void aMissingStarredFieldOrAFieldTheListingNeedsKeepsTheForm() throws Exception {
		login("demo");
		IssuePage page = openForm();
		set(page, R.id.issue_title, "只有标题");
		page.findViewById(R.id.function).performClick();
		assertEquals("带*号条目为必选", toast());

		fillRequired(page, "没有价格的东西");
		page.findViewById(R.id.function).performClick();
		waitFor(() -> "信息错误".equals(toast()));
		assertFalse(page.isFinishing());
	}

	@Test
	public void leavingAsksWhetherToKeepTheDraft() throws Exception {
		login("demo");
		IssuePage page = openForm();
		set(page, R.id.issue_title, "草稿标题");
		pickDetail(page, 0, -1);
		assertEquals("联想", text(page, R.id.issue_detailed));

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialog();
		assertEquals("您是否要放弃信息发布？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(page.isFinishing());

		page.findViewById(R.id.back).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(page.isFinishing());
		Cursor drafts = StaticMethod.getNotReleased(page);
		assertTrue(drafts.moveToFirst());
		assertEquals("草稿标题", drafts.getString(1));
		assertEquals("联想", drafts.getString(25));
		assertNull(drafts.getString(23));
		drafts.close();

		Intent reopen = new Intent(RuntimeEnvironment.getApplication(), IssuePage.class);
		reopen.putExtra("not_falg", "not_falg");
		reopen.putExtra("row_id", 0);
		IssuePage draft = Robolectric.buildActivity(IssuePage.class, reopen).setup().get();
		assertEquals("联想", text(draft, R.id.issue_detailed));

		IssuePage other = openForm();
		other.findViewById(R.id.back).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(other.isFinishing());
		Cursor still = StaticMethod.getNotReleased(other);
		assertEquals(1, still.getCount());
		still.close();
	}
}
