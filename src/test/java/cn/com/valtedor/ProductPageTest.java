package cn.com.valtedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.valtedor.ui.prod.AdviceAndFeedback;
import cn.com.valtedor.ui.prod.ProdViewImageActi;
import cn.com.valtedor.ui.prod.ProductInfoActi;
import cn.com.valtedor.ui.prod.ProductListActi;
import cn.com.valtedor.util.StaticMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.BackendStub;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductPageTest extends AppTest {

	/** Beijing's 商务本 list, as SubcateActi starts it, then a tap on a listing. */
	private ProductInfoActi openListing(int position) throws Exception {
		setCity("北京", 342);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductListActi.class);
		i.putExtra("id", 101);
		i.putExtra("title", "商务本");
		ProductListActi products = Robolectric.buildActivity(ProductListActi.class, i).setup().get();
		ListView list = (ListView) products.findViewById(R.id.cla_list);
		waitFor(() -> list.getCount() > position);
		tapRow(list, position);
		ProductInfoActi page = launched(ProductInfoActi.class);
		waitFor(() -> text(page, R.id.productinfo_title).length() > 0);
		return page;
	}

	@Test
	public void aListingShowsEveryFieldItsFirstPictureAndIsRemembered() throws Exception {
		ProductInfoActi page = openListing(0);
		assertEquals("ThinkPad T480 i5 8G", text(page, R.id.productinfo_title));
		assertEquals("￥3200", text(page, R.id.productinfo_price));
		assertEquals("九成新", text(page, R.id.productinfo_xinjiu));
		assertEquals(View.VISIBLE, page.findViewById(R.id.productinfo_xinjiu).getVisibility());
		assertEquals("2026-11-30", text(page, R.id.productinfo_date));
		assertEquals("共2张图片", text(page, R.id.productinfo_imgnum));
		assertEquals("关注1次", text(page, R.id.productinfo_guanzhu));
		assertEquals("交易数量:1", text(page, R.id.productinfo_jiaoyinum));
		assertEquals("购买发票:有", text(page, R.id.productinfo_goumai));
		assertEquals("维修记录:无", text(page, R.id.productinfo_weixiu));
		assertEquals("交易方式:当面交易", text(page, R.id.productinfo_jiaoyifs));
		assertEquals("品牌:联想", text(page, R.id.productinfo_pinpai));
		assertEquals("型号:T480", text(page, R.id.productinfo_xinghao));
		assertEquals("联系人:张先生", text(page, R.id.productinfo_lianxir));
		assertEquals("联系方式:13800000001", text(page, R.id.productinfo_lianxifs));
		assertEquals("QQ/MSN:10001", text(page, R.id.productinfo_msn));
		assertEquals("地址:北京-海淀区-上地", text(page, R.id.productinfo_dizhi));
		assertEquals("电池健康，成色很好", text(page, R.id.productinfo_jianjie));
		assertEquals("1/10", text(page, R.id.prodinfo_num_text));

		ImageView picture = (ImageView) page.findViewById(R.id.productinfo_img);
		waitFor(() -> pictureShown(picture.getDrawable()));

		Cursor history = StaticMethod.getBrowserHistory(page);
		assertTrue(history.moveToFirst());
		assertEquals(1001, history.getInt(0));
		assertEquals("ThinkPad T480 i5 8G", history.getString(1));
		history.close();

		// 1004 has no pictures of its own: its page shows the plain picture.
		for (int n = 2; n <= 4; n++) {
			page.findViewById(R.id.prodinfo_rightpage).performClick();
			String shown = n + "/10";
			waitFor(() -> text(page, R.id.prodinfo_num_text).equals(shown));
		}
		assertEquals("惠普 EliteBook 840", text(page, R.id.productinfo_title));
		assertEquals("共0张图片", text(page, R.id.productinfo_imgnum));
		assertEquals(View.VISIBLE, page.findViewById(R.id.productinfo_xinjiu).getVisibility());
		waitFor(() -> pictureShown(picture.getDrawable()));
	}

	@Test
	public void arrowsAndFlingsMoveThroughTheList() throws Exception {
		ProductInfoActi page = openListing(0);
		page.findViewById(R.id.prodinfo_rightpage).performClick();
		// a second tap while the next listing loads does not move on
		page.findViewById(R.id.prodinfo_rightpage).performClick();
		waitFor(() -> text(page, R.id.productinfo_title).equals("ThinkPad T490 i7 16G"));
		assertEquals("2/10", text(page, R.id.prodinfo_num_text));

		page.findViewById(R.id.prodinfo_leftpage).performClick();
		waitFor(() -> text(page, R.id.prodinfo_num_text).equals("1/10"));
		assertEquals("ThinkPad T480 i5 8G", text(page, R.id.productinfo_title));

		page.findViewById(R.id.prodinfo_leftpage).performClick();
		idle();
		assertEquals("1/10", text(page, R.id.prodinfo_num_text));

		swipe(page.findViewById(R.id.product_allview), 400, 100);
		waitFor(() -> text(page, R.id.prodinfo_num_text).equals("2/10"));
		swipe(page.findViewById(R.id.product_allview), 100, 400);
		waitFor(() -> text(page, R.id.prodinfo_num_text).equals("1/10"));
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void theFavouriteButtonAddsAndRemovesOnTheBackendAndLocally() throws Exception {
		StaticMethod.insertSharedPreferences(RuntimeEnvironment.getApplication(), "settings", "username", "demo");
		ProductInfoActi page = openListing(0);
		Button fav = (Button) page.findViewById(R.id.function);
		assertEquals("加入收藏", fav.getText().toString());

		fav.performClick();
		waitFor(() -> fav.getText().toString().equals("取消收藏"));
		assertTrue(StaticMethod.isCollected(page, 1001));
		assertTrue(BackendStub.favourites("demo").contains(1001));

		fav.performClick();
		waitFor(() -> fav.getText().toString().equals("加入收藏"));
		assertFalse(StaticMethod.isCollected(page, 1001));
		assertFalse(BackendStub.favourites("demo").contains(1001));
	}

	@Test
	public void removingOneFavouriteKeepsTheOthers() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		StaticMethod.insertCollectId(c, 1001);
		StaticMethod.insertCollectId(c, 1002);
		assertEquals(1, StaticMethod.deleteCollectId(c, "1001"));
		assertFalse(StaticMethod.isCollected(c, 1001));
		assertTrue(StaticMethod.isCollected(c, 1002));
	}

	@Test
	public void callAndSmsShowTheSellersNumberAndStartOnOk() throws Exception {
		ProductInfoActi page = openListing(2);
		ViewGroup contact = (ViewGroup) page.findViewById(R.id.productinfo_lianxifs).getParent();

		contact.getChildAt(1).performClick();
		AlertDialog call = dialog();
		assertEquals("13800000003", text(call.getWindow().getDecorView(), R.id.calltext));
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800000003", dial.getDataString());

		contact.getChildAt(2).performClick();
		AlertDialog sms = dialog();
		assertEquals("13800000003", text(sms.getWindow().getDecorView(), R.id.calltext));
		sms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto:13800000003", send.getDataString());
	}

	@Test
	public void aReportChecksItsFieldsIsSentAndOffersTheEmailNextTime() throws Exception {
		ProductInfoActi page = openListing(0);
		page.findViewById(R.id.productinfo_report).performClick();
		AdviceAndFeedback report = launched(AdviceAndFeedback.class);
		EditText advice = (EditText) report.findViewById(R.id.advice);
		EditText email = (EditText) report.findViewById(R.id.email);
		View submit = report.findViewById(R.id.function);

		advice.setText("假货");
		email.setText("buyer@mail");
		submit.performClick();
		assertEquals(report.getString(R.string.emailerror), shadowOf(dialog()).getMessage().toString());

		advice.setText("\n ");
		email.setText("buyer@mail.com");
		submit.performClick();
		assertEquals(report.getString(R.string.nullmessage), shadowOf(dialog()).getMessage().toString());

		advice.setText("假货");
		submit.performClick();
		waitFor(() -> BackendStub.complaints.size() == 1 && dialog() != null
				&& report.getString(R.string.send_ok).equals(shadowOf(dialog()).getTitle().toString()));
		assertEquals("假货", BackendStub.complaints.get(0).get("content"));
		assertEquals("buyer@mail.com", BackendStub.complaints.get(0).get("emaile"));

		AdviceAndFeedback next = Robolectric.buildActivity(AdviceAndFeedback.class).setup().get();
		assertEquals("buyer@mail.com", text(next, R.id.email));
		sendAndLeave(next, "还是假货", () -> BackendStub.complaints.size() == 2);
	}

	@Test
	public void thePictureOpensTheGalleryWhoseDownloadSavesThePicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProductInfoActi page = openListing(0);
		page.findViewById(R.id.productinfo_img).performClick();
		ProdViewImageActi gallery = launched(ProdViewImageActi.class);
		idle();
		assertEquals(2, ((Gallery) gallery.findViewById(R.id.gallery_view)).getCount());
		waitFor(() -> text(gallery, R.id.title).equals("1/2"));
		ImageView shown = (ImageView) ((Gallery) gallery.findViewById(R.id.gallery_view)).getSelectedView()
				.findViewById(R.id.testimageswitch);
		waitFor(() -> shown.getVisibility() == View.VISIBLE && shown.getWidth() > 0);
		Bitmap drawn = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(drawn));
		Bitmap own = ((BitmapDrawable) shown.getBackground()).getBitmap();
		assertEquals(own.getPixel(own.getWidth() / 2, own.getHeight() / 2),
				drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

		gallery.findViewById(R.id.function).performClick();
		waitFor(() -> "图片下载成功.".equals(toast()));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertEquals(1, pictures.listFiles().length);
		String name = pictures.listFiles()[0].getName();
		assertTrue(name, !name.startsWith("null") && name.startsWith(text(page, R.id.productinfo_title)));

		// a picture whose address has no extension
		Intent plain = new Intent(page, ProdViewImageActi.class).putExtra("title", "无后缀")
				.putExtra("urls", new String[] { "http://img.picstore.example/used/1001/1_320x240" });
		ProdViewImageActi other = Robolectric.buildActivity(ProdViewImageActi.class, plain).setup().get();
		idle();
		other.findViewById(R.id.function).performClick();
		waitFor(() -> new File(pictures, "无后缀00.jpg").exists());
	}
}
