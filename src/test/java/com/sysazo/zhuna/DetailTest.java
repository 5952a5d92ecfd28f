package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.domain.Plan;
import com.sysazo.zhuna.multimedia.ImageUtil;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;
import com.sysazo.zhuna.ui.CritiqueList;
import com.sysazo.zhuna.ui.Enter;
import com.sysazo.zhuna.ui.HotelDetail;
import com.sysazo.zhuna.ui.HotelSearch;
import com.sysazo.zhuna.ui.Image;
import com.sysazo.zhuna.ui.OrderInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 酒店详情：房型与价格、酒店信息与照片、点评、地图、常住酒店、分享，以及 CritiqueList 与 Image */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.server();
	}

	@Test
	public void listRowOpensDetailWithHotelRoomsAndPlanBooking() throws Exception {
		HotelDetail d = detail(0);
		String s = shown(d);
		for (String t : new String[] { "北京王府井示例大酒店", "北京市东城区王府井大街88号", "王府井", "5条", "1条", "加入常住酒店" })
			assertTrue(s, s.contains(t));
		// One star view per star of the five-star hotel. The share text shows the same hotel as
		// "5星".
		assertEquals(5, ((ViewGroup) d.findViewById(R.id.star)).getChildCount());
		// 返回键以外的键（菜单、音量）交给系统
		assertFalse(d.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// 照片（16×16，替代服务器的图片）取代 loading 占位图
		App.waitFor(() -> d.findViewById(R.id.hotelimg).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) d.findViewById(R.id.hotelimg).getBackground()).getBitmap().getWidth() > 1);

		ListView rooms = (ListView) d.findViewById(R.id.roomlist);
		String rows = App.rows(rooms);
		// Row 1 has no room name: it is a second plan of 豪华大床房. Booking it therefore sends that
		// room type with plan id "2".
		assertTrue(rows, rows.startsWith("0: 豪华大床房 无早 大床1.8米 返现： 20  ￥")
				&& rows.contains("\n1: 含双早 大床1.8米") && rows.contains("\n2: 行政套房 含双早 大床2米 返现： 30"));
		// Clicking a row expands it with the room's area and floors.
		App.clickRow(rooms, 0);
		assertTrue(App.rows(rooms).contains("面积： 38平米 楼层： 6-18层"));
		rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.booking).performClick();
		Intent order = shadowOf(App.app()).getNextStartedActivity();
		assertEquals(OrderInfo.class.getName(), order.getComponent().getClassName());
		assertEquals("豪华大床房", order.getStringExtra("roomtype"));
		assertEquals("1001", order.getStringExtra("hotelid"));
		assertEquals("2", ((Plan) order.getSerializableExtra("plan")).planid);
		assertTrue(order.getSerializableExtra("date") != null);
	}

	@Test
	public void soldOutNightShowsFullWithoutPriceAndCannotBeBooked() throws Exception {
		Activity search = App.start(new Intent(App.app(), HotelSearch.class));
		search.findViewById(R.id.into).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The DatePicker month is zero-based, hence the minus one. nextOrSame uses today when it
		// is already Saturday.
		LocalDate saturday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
		picker.updateDate(saturday.getYear(), saturday.getMonthValue() - 1, saturday.getDayOfMonth());
		App.press(picker, AlertDialog.BUTTON_POSITIVE);
		HotelDetail d = detail(search, 0);
		ListView rooms = (ListView) d.findViewById(R.id.roomlist);
		View suite = rooms.getAdapter().getView(2, null, rooms);
		String row = App.texts(suite).replace('\n', ' ');
		// On a full night the suite shows 暂无 instead of a price, ends with 满房, and its booking
		// button is disabled.
		assertTrue(row, row.startsWith("行政套房 含双早 大床2米 返现： 30 ") && row.contains(" 暂无 ") && row.endsWith(" 满房 "));
		assertFalse(suite.findViewById(R.id.booking).isEnabled());
	}

	@Test
	public void informationTabAndItsPhotosPagedOneByOne() throws Exception {
		HotelDetail d = detail(0);
		App.click(d, "酒店信息");
		String s = shown(d);
		for (String t : new String[] { "　　酒店位于王府井商业街北口", "免费宽带,健身房,游泳池", "银联,VISA,万事达", "距地铁1号线王府井站300米" })
			assertTrue(s, s.contains(t));
		App.click(d, "查看酒店图片");
		Activity photos = App.awaitNext();
		GridView grid = (GridView) photos.findViewById(R.id.hotel_imgslist);
		assertEquals(4, grid.getAdapter().getCount());
		App.clickRow(grid, 1);
		Activity big = App.next();
		s = shown(big);
		assertTrue(s, s.contains("酒店名称: 北京王府井示例大酒店\n描　　述: 大堂"));
		Gallery gallery = (Gallery) big.findViewById(R.id.img_area);
		assertEquals(4, gallery.getAdapter().getCount());
		// Changing the gallery selection updates the description asynchronously, so the test waits
		// for it.
		gallery.setSelection(2);
		App.waitFor(() -> shown(big).contains("描　　述: 豪华大床房"));
	}

	@Test
	public void reviewsTabListsTheHotelsReviews() throws Exception {
		HotelDetail d = detail(0);
		App.click(d, "用户点评");
		App.waitFor(() -> shown(d).contains("158****3333"));
		String rows = App.rows((ListView) d.findViewById(R.id.roomlist));
		// The review tab reuses roomlist and shows all five reviews, rows 0 to 4.
		assertTrue(rows, rows.startsWith("0: 158****3333 2012-04-28 房型： 豪华大床房 印象： 性价比高  五一前入住，价格合适。 奖金： 20元 \n")
				&& rows.contains("\n1: 150****9999 2012-04-25 房型： 行政套房 印象： 服务好 舒适 ") && rows.endsWith("\n4: 135****0001 2012-04-10 房型： 豪华大床房 印象： 干净  房间干净，但早餐品种少了点。 奖金： 20元 \n"));
	}

	@Test
	public void failedRequestOffersRetryAndAHotelWithoutReviewsSaysSo() throws Exception {
		HotelDetail d = detail(3);
		// 列表的图片下载（AsyncImageLoader）先结束，不撞上下面不可用的服务器
		App.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(AsyncImageLoader.class.getName())));
		App.offline(() -> {
			App.click(d, "用户点评");
			App.waitFor(() -> "网络连接超时".equals(App.dialogTitle()));
		});
		// Confirming the timeout dialog leaves the tab empty with 暂无相关信息.
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		App.waitFor(() -> shown(d).contains("暂无相关信息"));
	}

	@Test
	public void mapsPlaceHotelsPricesAndOwnPositionAndAMarkerOpensItsRooms() throws Exception {
		TelephonyManager tm = (TelephonyManager) App.app().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4113, 12345);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setNetworkOperatorName("China Mobile");
		Activity search = App.start(new Intent(App.app(), HotelSearch.class));
		// The search screen resolves its own position from the cell data set above. The list is
		// opened only once a position exists.
		App.waitFor(() -> Configs.getX() > 0);
		Activity list = list(search);
		list.findViewById(R.id.map).performClick();
		Activity map = App.awaitNext();
		List<String> expected = new ArrayList<String>();
		// One price label per hotel, in hotelData order, and the own-position label last.
		for (Object h : Configs.hotelData) expected.add("￥" + ((Hotel) h).getPrice() + "起  ");
		expected.add("我在这里");
		assertEquals(expected, labels(map));

		Hotel second = (Hotel) Configs.hotelData.get(1);
		HotelDetail d = tap(map, second);
		App.click(d, "地图");
		assertEquals(Arrays.asList("￥" + second.getPrice() + "起  ", "我在这里"), labels(App.next()));
	}

	@Test
	public void aMapOfOneHotelWithoutOwnPositionOpensItsRooms() throws Exception {
		// No cell location is set here, so the map has no 我在这里 label. This city's results hold one
		// hotel.
		App.app().getSharedPreferences("config", 0).edit().putString("cityid", "91").putString("city", "深圳").commit();
		Activity list = list(App.start(new Intent(App.app(), HotelSearch.class)));
		list.findViewById(R.id.map).performClick();
		Activity map = App.awaitNext();
		Hotel only = (Hotel) Configs.hotelData.get(0);
		assertEquals(Arrays.asList("￥" + only.getPrice() + "起  "), labels(map));
		assertTrue(shown(tap(map, only)).contains(only.getHotelname()));
	}

	/** width×height 的 PNG 临时文件 */
	private static File png(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect on the file.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** 点地图上酒店的标记，打开它的房间 */
	private static HotelDetail tap(Activity map, Hotel hotel) throws Exception {
		MapView mv = (MapView) map.findViewById(R.id.mapview);
		// Map points are in microdegrees. A latitude of 39.9 becomes 39900000, and the cast
		// truncates any remaining fraction.
		Point at = mv.getProjection().toPixels(new GeoPoint((int) (hotel.getLat() * 1E6), (int) (hotel.getLng() * 1E6)), null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel 50 ms apart make a tap on the marker.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		return App.awaitNext();
	}

	@Test
	public void favouriteNeedsLoginThenIsAddedWithANoteAndRemoved() throws Exception {
		HotelDetail d = detail(0);
		App.click(d, "加入常住酒店");
		assertEquals("您还没有登录，请先登录！", App.dialogTitle());
		// The saved-hotels query uses the uid and key stored by the login, so the server's list
		// can be checked directly.
		String saved = "http://m.api.hotels.example/utf-8/u.myhotel.php?" + logIn();
		App.back(); // 登录界面结束，回到酒店详情

		App.click(d, "加入常住酒店");
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("靠近地铁 安静");
		App.press(add, AlertDialog.BUTTON_POSITIVE);
		App.waitFor(() -> shown(d).contains("从常住酒店删除"));
		assertEquals("已加入常住酒店", App.dialogMessage());
		String answer = App.get(saved);
		assertTrue(answer, answer.contains("<hotelid>1001</hotelid>") && answer.contains("<note>靠近地铁 安静</note>"));
		// A fresh detail screen from the same intent must also offer deletion, so the state comes
		// from what was saved, not from the old view.
		HotelDetail again = App.start(d.getIntent());
		assertTrue(shown(again).contains("从常住酒店删除"));
		App.back();

		App.click(d, "从常住酒店删除");
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		App.waitFor(() -> shown(d).contains("加入常住酒店"));
		assertEquals("已从常住酒店删除", App.dialogMessage());
		assertFalse(App.get(saved).contains("1001"));
	}

	@Test
	public void shareSendsTheHotelsDetailsBySmsAndEmail() throws Exception {
		HotelDetail d = detail(0);
		App.click(d, "分享");
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享酒店信息", App.dialogTitle());
		String details = "北京\n北京王府井示例大酒店\n5星\n商业区：王府井\n地址：北京市东城区王府井大街88号";
		choose.findViewById(R.id.message).performClick();
		Intent sms = shadowOf(App.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(details, sms.getStringExtra("sms_body"));
		choose.findViewById(R.id.email).performClick();
		// Email goes through a chooser. The send intent is the chooser's EXTRA_INTENT.
		Intent mail = shadowOf(App.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(details, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitFromDetailLogsTheUserOut() throws Exception {
		logIn();
		HotelDetail d = detail(0);
		// Confirming the exit item clears uid, key and enteruser from userinfo.
		shadowOf(d).clickMenuItem(Menu.FIRST + 6);
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		ISharedPreferences user = new ISharedPreferences(App.app(), "userinfo");
		assertNull(user.getValue("uid"));
		assertNull(user.getValue("key"));
		assertNull(user.getValue("enteruser"));
	}

	@Test
	public void critiqueListShowsTheReviewsItIsGivenAndPagesWithItsFooter() throws Exception {
		new Connection("http://m.api.hotels.example/utf-8/pinglun.asp?u=YOUR_PARTNER_ID&m=YOUR_API_KEY&hid=1001&cityid=53&pg=1",
				5, 0, App.app()).start();
		// CritiqueList shows the reviews already loaded into Configs, so it starts only after the
		// first page has arrived.
		App.waitFor(() -> Configs.getCritiquelist() != null);
		Activity c = App.start(new Intent(App.app(), CritiqueList.class).putExtra("hotelname", "北京王府井示例大酒店"));
		assertEquals("北京王府井示例大酒店", ((TextView) c.findViewById(R.id.hotel_name)).getText().toString());
		ListView list = (ListView) c.findViewById(R.id.critique_list);
		String rows = App.rows(list);
		// Here the impression shows the review text and 奖金 is blank. The last row is the 查看更多
		// footer.
		assertTrue(rows, rows.startsWith("0: 158****3333 2012-04-28 房型： 豪华大床房 印象： 五一前入住，价格合适。 奖金： \n")
				&& rows.endsWith("\n4: 135****0001 2012-04-10 房型： 豪华大床房 印象： 房间干净，但早餐品种少了点。 奖金： \n5: 查看更多 \n"));
		list.getAdapter().getView(5, null, list).performClick();
		// The second page adds two reviews, rows 5 and 6. The footer moves to row 7, making 8
		// entries.
		App.waitFor(() -> list.getAdapter().getCount() == 8);
		rows = App.rows(list);
		assertTrue(rows, rows.contains("\n5: 139****5678 2012-04-05 房型： 行政套房 印象： 套房很大，行政酒廊的下午茶不错。 奖金： \n6: 138****1234")
				&& rows.endsWith("\n7: 查看更多 \n"));
		list.getAdapter().getView(7, null, list).performClick();
		// When there are no more pages, tapping the footer only reports the last page.
		assertEquals("已经是最后一页了", App.dialogTitle());
	}

	@Test
	public void imageShowsThePictureFileItIsHandedWithItsAnimation() throws Exception {
		File file = png(40, 30);
		Activity a = App.start(new Intent(App.app(), Image.class).putExtra("picture", file.getPath()));
		ImageView shown = (ImageView) a.findViewById(R.id.images);
		// The file is shown at its own width of 40, without scaling.
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		assertTrue(shown.getAnimation() instanceof ScaleAnimation);
		assertTrue(shown.getAnimation().getFillAfter());
	}

	@Test
	public void pictureFromAStreamIsDecodedAfterItsSizeIsRead() throws Exception {
		try (FileInputStream in = new FileInputStream(png(1280, 960))) {
			// A 1280×960 picture comes back 640 wide, half its width.
			assertEquals(640, ImageUtil.getBestBitmapfromStreams(in).getWidth());
		}
	}

	// ---- 宿主的部分与小工具 ----

	/** 常规搜索（默认北京、今天入住）的结果列表 */
	private static Activity list(Activity search) throws Exception {
		App.click(search, "搜索");
		return App.awaitNext();
	}

	private static HotelDetail detail(Activity search, int row) throws Exception {
		Activity list = list(search);
		App.clickRow((ListView) list.findViewById(R.id.rlist), row);
		return App.awaitNext();
	}

	private static HotelDetail detail(int row) throws Exception {
		return detail(App.start(new Intent(App.app(), HotelSearch.class)), row);
	}

	/** 经应用自己的界面注册并登录一个新用户（注册界面结束，登录界面在栈顶并已结束），返回 uid=…&key=… */
	private static String logIn() throws Exception {
		// "139" plus a number from 10000000 to 99999999 always gives an 11-digit mobile.
		String mobile = "139" + (10000000 + new Random().nextInt(90000000));
		App.register(mobile, "pass123").finish();
		App.logIn(App.start(new Intent(App.app(), Enter.class)), mobile, "pass123");
		ISharedPreferences user = new ISharedPreferences(App.app(), "userinfo");
		return "uid=" + user.getValue("uid") + "&key=" + user.getValue("key");
	}

	/** 地图替身不会自己画：像系统那样画一次地图，记下覆盖层写出的文字 */
	private static List<String> labels(Activity map) {
		MapView mv = (MapView) map.findViewById(R.id.mapview);
		List<String> texts = new ArrayList<String>();
		// Only drawText is recorded. The bitmap needs the map view to be laid out with a non-zero
		// size, or createBitmap throws.
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static String shown(Activity a) {
		return App.texts(a.getWindow().getDecorView());
	}
}
