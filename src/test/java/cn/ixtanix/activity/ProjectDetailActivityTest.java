/*
 * Robolectric tests of a show's detail screen. They check the loaded fields, the QR code, which
 * ZXing decodes back from the ImageView's bitmap, and the description, which is built into
 * ll_summary as alternating text and image views. They also cover collecting into the local DB and
 * the paths for a missing or unknown id. openDetail starts the screen with a "projectId" long
 * extra and waits for the name, which marks the project data as loaded; the description arrives
 * later, so the tests let the clock run and wait for ll_summary's children.
 */
package cn.ixtanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.db.DB;
import cn.ixtanix.model.CollectionProject;
import cn.ixtanix.tv.test.R;
import stubs.server.Server;

public class ProjectDetailActivityTest extends AppTest {

	@Test
	public void showsDataQrCodeAndDescriptionWithPicturesAndBuys() throws Exception {
		ProjectDetailActivity a = openDetail(60001);
		assertEquals("星光之夜巡回演唱会·北京站", text(a, R.id.tv_project_name));
		assertEquals("场馆：北京工人体育馆", text(a, R.id.tv_project_changguan));
		assertEquals("城市：北京", text(a, R.id.tv_project_city));
		assertEquals("时间：2027.03.06-2027.03.07", text(a, R.id.tv_project_time));
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// getPixels fills px row by row with a stride of the bitmap width, which is the layout
		// RGBLuminanceSource expects.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("http://m.tickets.example/#60001_source-10101", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		waitFor(() -> ((ImageView) a.findViewById(R.id.iv_img)).getDrawable() != null);
		// Lets the delayed description work run before counting the summary's children.
		pass(300);
		LinearLayout summary = a.findViewById(R.id.ll_summary);
		// The description becomes three children: text, then a picture, then text.
		waitFor(() -> summary.getChildCount() == 3);
		assertTrue(((TextView) summary.getChildAt(0)).getText().toString().contains("人气歌手林晓星"));
		assertFalse(((TextView) summary.getChildAt(0)).getText().toString().contains("购票须知")); // links are left out
		assertTrue(((TextView) summary.getChildAt(2)).getText().toString().contains("演出时长约150分钟"));
		waitFor(() -> ((ImageView) summary.getChildAt(1)).getDrawable() != null);
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals(ProductSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectThenUncollectInTheLocalDb() {
		ProjectDetailActivity a = openDetail(60003);
		assertEquals("收藏", text(a, R.id.tv_collect));
		a.findViewById(R.id.tv_collect).performClick();
		assertEquals("已收藏", text(a, R.id.tv_collect));
		// Collecting writes a CollectionProject row with the show's id as a String; a later open
		// of the same show reads the row back and shows it as collected.
		List<CollectionProject> rows = new DB(a).queryAll(CollectionProject.class);
		assertEquals(1, rows.size());
		assertEquals("60003", rows.get(0).ProjectID);
		assertEquals("话剧《雷雨》", rows.get(0).Name);
		ProjectDetailActivity again = openDetail(60003);
		assertEquals("已收藏", text(again, R.id.tv_collect));
		again.findViewById(R.id.tv_collect).performClick();
		assertEquals("收藏", text(again, R.id.tv_collect));
		// Uncollecting removes the row, so the table is empty again.
		assertEquals(0, new DB(a).queryAll(CollectionProject.class).size());
	}

	@Test
	public void soldOutHidesBuyAndBadIdsReachTheUser() {
		assertEquals(View.GONE, openDetail(60006).findViewById(R.id.btn_buy).getVisibility());
		// Opened with no projectId extra, the screen shows the parameter error and finishes
		// itself.
		ProjectDetailActivity none = Robolectric.buildActivity(ProjectDetailActivity.class).setup().get();
		assertEquals("参数错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
		// the server has no show 1 and answers 404: the handler gets a failure code, not 100
		ProjectDetailActivity unknown = Robolectric.buildActivity(ProjectDetailActivity.class,
				new Intent().putExtra("projectId", 1L)).setup().get();
		waitFor(() -> "网络链接错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.tv_project_name));
		// nothing loaded here (the static project is still 60006): a tap collects nothing
		unknown.findViewById(R.id.tv_collect).performClick();
		assertEquals(0, new DB(unknown).queryAll(CollectionProject.class).size());
	}

	@Test
	public void descriptionWithRepeatedRelativeAndNonImageTagsIsBuiltWhole() {
		String pic = "<img src=\"http://img.example/desc/60001.jpg\"/>";
		// The description holds an iframe, the same absolute picture twice, and one picture with a
		// relative src. It comes out as five children: the two absolute pictures as ImageViews at
		// positions 1 and 3, with text around them. The relative img gets no view of its own, so C
		// lands in the text block at position 2.
		Server.once.put("/nprojdesc.aspx", "<p>A</p><iframe src=\"http://v.example/x.html\"></iframe>" + pic
				+ "<p>B</p><img src=\"/desc/1.jpg\"/><p>C</p>" + pic + "<p>D</p>");
		ProjectDetailActivity a = openDetail(60001);
		pass(300);
		LinearLayout summary = a.findViewById(R.id.ll_summary);
		waitFor(() -> summary.getChildCount() == 5);
		assertTrue(summary.getChildAt(1) instanceof ImageView && summary.getChildAt(3) instanceof ImageView);
		assertTrue(((TextView) summary.getChildAt(2)).getText().toString().contains("C"));
		assertTrue(((TextView) summary.getChildAt(4)).getText().toString().contains("D"));
	}

	@Test
	public void closedRightAfterTheDataSendsNoDescriptionRequest() {
		ProjectDetailActivity a = openDetail(60001);
		// Counts the dialogs shown so far; finishing right after the data has loaded must add none
		// within the next 400 ms.
		int dialogs = ShadowDialog.getShownDialogs().size();
		a.finish();
		pass(400);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/** Opens a show's detail screen as the lists do and waits for its data. */
	static ProjectDetailActivity openDetail(long id) {
		// An explicit component is set, as the lists do when they open a show.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class).putExtra("projectId", id);
		ProjectDetailActivity a = Robolectric.buildActivity(ProjectDetailActivity.class, it).setup().get();
		waitFor(() -> text(a, R.id.tv_project_name).length() > 0);
		return a;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
