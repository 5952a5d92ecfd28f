/*
 * Covers review cashback (text and photo), the FAQ reached from screen menus, feedback, the About
 * and call dialogs, exit, and the menu shared by every screen. Most tests register and log in a
 * fresh user through login(), then place orders directly with order(), which sends the same
 * request OrderConfirm sends. reviewList then navigates to the review list. The menu checks go
 * through select, which builds the options menu and selects the item with the given title, and
 * through answer, which waits for the one screen or toast that item produces. The last test opens
 * every screen in turn and checks that each registers its broadcast receivers once and drops them
 * when destroyed.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.domain.Room;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.ui.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 点评返现、常见问题、意见反馈、关于与拨号、退出，以及各界面共用的菜单 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	/**
	 * PASS is the password for every registered user; HOTEL is the hotel name the orders and
	 * review screens are expected to show.
	 */
	private static final String PASS = "secret1", HOTEL = "如家快捷酒店(北京天安门店)";

	/**
	 * Static so that numbering continues across tests in one run; the server keeps users between
	 * tests, so reusing a phone would hit an existing account.
	 */
	private static int users;

	/** 本测试注册的手机号（替代服务器在各测试间保留用户） */
	private String phone;

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.server();
	}

	@Test
	public void textReviewIsSentAndTheServersMessageShown() throws Exception {
		// Offsets −3 and −1 give a stay from three days ago to yesterday, which makes the order
		// reviewable.
		Activity list = reviewList(login(), -3, -1);
		assertTrue(list instanceof DianpingList);
		String rows = App.rows(orders(list));
		assertTrue(rows, rows.contains(HOTEL) && rows.contains("已入住") && rows.contains("￥20"));
		// The review button opens the rules hint before the review screen itself.
		row(list, 0).findViewById(R.id.dianping).performClick();
		Activity hint = App.awaitNext();
		assertTrue(hint instanceof Hint);
		assertTrue(App.texts(hint.getWindow().getDecorView()).contains("点评规则"));
		App.click(hint, "确定");

		Activity review = App.awaitNext();
		assertTrue(review instanceof DianpingView);
		assertTrue(App.texts(review.getWindow().getDecorView()).contains(HOTEL));
		review.findViewById(R.id.impression).performClick();
		AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) words.findViewById(R.id.anjing)).setChecked(true);
		((CheckBox) words.findViewById(R.id.shushi)).setChecked(true);
		App.press(words, AlertDialog.BUTTON_POSITIVE);
		// The impression text is each ticked word followed by a comma, in the dialog's checkbox
		// order.
		assertEquals("安静,舒适,", ((TextView) review.findViewById(R.id.impression)).getText().toString());
		review.findViewById(R.id.midding).performClick();
		App.type(review, R.id.content, "房间干净，交通方便");
		App.click(review, "提交");
		// The negative button of the success dialog closes the review screen.
		App.press(App.awaitDialog("点评成功，奖金20元将返还到您的账户"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(review.isFinishing());
	}

	@Test
	public void photoFromTheCameraIsUploadedAndTheServersMessageShown() throws Exception {
		Activity list = reviewList(login(), -3, -1);
		row(list, 0).findViewById(R.id.image_dianping).performClick();
		Activity hint = App.awaitNext();
		assertTrue(App.texts(hint.getWindow().getDecorView()).contains("照片点评规则"));
		App.click(hint, "确定");
		Activity photo = App.awaitNext();
		assertTrue(photo instanceof ImageDianping);
		// Registers Media under the MediaStore authority so that the app's request for an output
		// location returns a content URI and records the file path in Media.file.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Taking the latest dialog before "上传" lets the test prove that no new dialog opened while
		// there was no photo.
		Dialog before = ShadowDialog.getLatestDialog();
		App.click(photo, "上传"); // 还没有照片：不上传
		assertSame(before, ShadowDialog.getLatestDialog());
		App.click(photo, "拍照");
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// 相机把照片写进 EXTRA_OUTPUT（媒体库为那个文件给出的 content 地址）后返回 RESULT_OK
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		// Writes a real JPEG where the app asked the camera to save, since the result intent below
		// carries no data.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", Media.file);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(((ImageView) photo.findViewById(R.id.picture)).getDrawable() instanceof BitmapDrawable);
		App.type(photo, R.id.content, "大堂");
		App.click(photo, "上传");
		AlertDialog done = App.awaitDialog("上传成功");
		// The success dialog asks whether to upload again; its positive button keeps the screen
		// open.
		assertEquals(photo.getString(R.string.uploadagain), shadowOf(done).getMessage().toString());
		App.press(done, AlertDialog.BUTTON_POSITIVE);
		// Clearing the description checks that a second upload without text is still sent.
		App.type(photo, R.id.content, ""); // 继续上传，这次不写说明
		App.click(photo, "上传");
		App.press(App.awaitDialog("上传成功"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(photo.isFinishing());
		// 酒店图片页列出住客照片，最后一张没有说明
		fetch("http://m.api.hotels.example/utf-8/hotelinfo.asp?hid=1002", 4);
		Activity pictures = App.start(new Intent(App.app(), Detail.class));
		GridView guests = (GridView) pictures.findViewById(R.id.user_imgslist);
		// The grid shows exactly as many guest photos as the hotel's user photo count; the count
		// is a string, hence String.valueOf.
		assertEquals(Configs.getHotel().getUserHpicnum(), String.valueOf(guests.getAdapter().getCount()));
	}

	@Test
	public void onlyStayedOrdersAreReviewableAndTheHintStopsOnceTicked() throws Exception {
		Activity main = login();
		// A stay two to three days ahead gives an order that is not yet reviewable; the test
		// expects it as row 1, after the past stay in row 0.
		order(2, 3);
		Activity list = reviewList(main, -3, -1);
		View stayed = row(list, 0), coming = row(list, 1);
		assertEquals("新订单", ((TextView) coming.findViewById(R.id.status)).getText().toString());
		// Both review buttons are disabled on the new order.
		assertFalse(coming.findViewById(R.id.dianping).isEnabled() || coming.findViewById(R.id.image_dianping).isEnabled());
		stayed.findViewById(R.id.dianping).performClick();
		Activity hint = App.awaitNext();
		((CheckBox) hint.findViewById(R.id.noremind)).setChecked(true);
		App.click(hint, "确定");
		App.click(App.awaitNext(), "取消");
		App.back();
		stayed.findViewById(R.id.dianping).performClick();
		assertTrue(App.awaitNext() instanceof DianpingView);
		App.back();
		stayed.findViewById(R.id.image_dianping).performClick();
		assertTrue(App.awaitNext() instanceof Hint);
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndTheScreenStaysForAnother() throws Exception {
		Activity list = reviewList(login(), -3, -1);
		row(list, 0).findViewById(R.id.image_dianping).performClick();
		App.click(App.awaitNext(), "确定");
		Activity photo = App.awaitNext();
		App.click(photo, "从相册选择");
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// 相册返回所选照片的 content 地址
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Lets the content resolver open the picked URI as the PNG bytes, as a gallery provider
		// would.
		shadowOf(photo.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		App.click(photo, "上传");
		App.press(App.awaitDialog("上传成功"), AlertDialog.BUTTON_POSITIVE);
		// The positive button after an upload keeps the screen open for another picture.
		assertFalse(photo.isFinishing());
	}

	@Test
	public void faqFromAScreensMenuOpensOneAnswerAtATime() throws Exception {
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		select(main, "关于我们");
		Activity about = App.awaitNext();
		select(about, "常见问题");
		Activity faq = App.awaitNext();
		assertTrue(faq instanceof FaqView);
		ListView types = (ListView) faq.findViewById(R.id.faq_list);
		assertEquals("0: 预订问题 \n1: 会员与点评 \n2: 其他问题 \n", App.rows(types));
		App.clickRow(types, 1);
		Activity child = App.awaitNext();
		ListView questions = (ListView) child.findViewById(R.id.faq_list);
		assertEquals("0: 如何注册会员？ \n1: 忘记密码怎么办？ \n2: 点评返现如何获得？ \n", App.rows(questions));
		App.clickRow(questions, 0);
		// Opening a second answer closes the first, and clicking an open question again closes it,
		// so at most one answer shows at a time.
		assertTrue(App.rows(questions).startsWith("0: 如何注册会员？ 在注册页面"));
		App.clickRow(questions, 2);
		assertTrue(App.rows(questions).endsWith("1: 忘记密码怎么办？ \n2: 点评返现如何获得？ 入住离店后在订单中对酒店进行点评，审核通过后奖金将返还到您的账户。 \n"));
		assertFalse(App.rows(questions).contains("在注册页面"));
		App.clickRow(questions, 2);
		assertEquals("0: 如何注册会员？ \n1: 忘记密码怎么办？ \n2: 点评返现如何获得？ \n", App.rows(questions));
		// 离开答案界面后它不再应答：这里的常见问题只打开一个 FaqView
		select(child, "关于我们");
		assertEquals("FaqView", answer(App.awaitNext(), "常见问题"));
	}

	@Test
	public void feedbackNeedsMobileAndContentThenShowsTheResultAndLeadsToMain() throws Exception {
		App.click(login(), "意见反馈");
		Activity feedback = App.awaitNext();
		// The feedback form is pre-filled with the logged-in user's phone.
		assertEquals(phone, ((TextView) feedback.findViewById(R.id.mobilephonenum)).getText().toString());
		App.click(feedback, "提交");
		// Submitting with empty content is refused with a dialog whose negative button just closes
		// it.
		App.press(App.awaitDialog("手机号码和反馈内容不能为空"), AlertDialog.BUTTON_NEGATIVE);
		App.type(feedback, R.id.back_content, "希望增加更多城市");
		App.click(feedback, "提交");
		AlertDialog result = App.awaitDialog("意见反馈");
		// The result dialog's message is exactly "1".
		assertEquals("1", shadowOf(result).getMessage().toString());
		App.press(result, AlertDialog.BUTTON_POSITIVE);
		assertTrue(App.awaitNext() instanceof ZhunaMain);
	}

	@Test
	public void aboutAndTheCallDialogsDialTheirNumbers() throws Exception {
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		main.findViewById(R.id.callphone).performClick();
		// The main screen's call button opens a dialog whose booking number dials directly with
		// ACTION_CALL.
		assertEquals("tel:4000000000", dial(main, R.id.booking_tel));
		select(main, "关于我们");
		Activity about = App.awaitNext();
		assertTrue(App.texts(about.getWindow().getDecorView()).contains("住哪 酒店预订客户端"));
		about.findViewById(R.id.phonecall).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("电话预订", shadowOf(call).getTitle().toString());
		// The About call dialog offers two numbers under two button ids.
		assertEquals("tel:4000000000", dial(about, R.id.call_tel));
		assertEquals("tel:4005550100", dial(about, R.id.booking_tel));
		call.findViewById(R.id.call_cancel).performClick();
		assertFalse(call.isShowing());
		select(about, "客服电话");
		assertEquals("拨打客服电话", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals("tel:4000000000", dial(about, R.id.booking_tel));
	}

	@Test
	public void exitClosesEveryScreenAndClearsTheLogin() throws Exception {
		App.click(login(), "我的住哪");
		App.click(App.awaitNext(), "常用联系人");
		Activity linker = App.awaitNext();
		select(linker, "退出程序");
		App.press(App.awaitDialog("退出提示"), AlertDialog.BUTTON_POSITIVE);
		// Every screen App still tracks must be finishing after exit is confirmed.
		for (Activity screen : App.screens()) assertTrue(screen + " still open", screen.isFinishing());
		// Exit also removes uid and key from the preferences and clears the login state kept in
		// Configs.
		assertNull(prefs("uid"));
		assertNull(prefs("key"));
		assertFalse(Configs.isLoginorout());
		assertNull(Configs.getUser());

		// 主界面上按返回键，确认后同样退出
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		// Back on the main screen asks for the same exit confirmation.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.press(App.awaitDialog("退出提示"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void everyScreensMenuOpensOftenInStayAndFaq() throws Exception {
		Activity main = login();
		App.click(main, "城市列表");
		order(-3, -1);
		// h is the data host; u carries the login taken from the preferences; day is today's date
		// in ISO form.
		String h = "http://m.api.hotels.example/utf-8/", u = "&uid=" + prefs("uid") + "&key=" + prefs("key"), day = LocalDate.now().toString();
		// Each fetch fills Configs data that the extras below read, e.g. the order list and the
		// room info; the last number is the request kind passed to App.request.
		fetch(h + "u.addmyhotel.php?hotelid=1002" + u, 20);
		fetch(h + "u.myOrder.php?p=1" + u, 8);
		fetch(h + "u.myOrder2.php?fid=" + Configs.getOrderid() + "&key=" + Configs.getKey(), 21);
		fetch(h + "hotelinfo.asp?hid=1002", 4);
		fetch(h + "pinglun.asp?hid=1002", 5);
		fetch(h + "chain.asp", 2);
		fetch(h + "u.gongGao.php", 18);
		fetch("http://m.api.hotels.example/e/json.php?hid=1002&tm1=" + day + "&tm2=" + LocalDate.now().plusDays(1), 6);
		Order order = Configs.getOrderlist().get(0);
		Room room = Configs.getRoominfo().rooms.get(0);
		// Each row is a screen class followed by pairs of extra names and values.
		Object[][] screens = { { ZhunaMain.class }, { About.class }, { CardAvouch.class }, { CardDanbao.class }, { CardDetail.class },
				{ CircumjacentList.class }, { CityView.class }, { CritiqueList.class, "hotelname", HOTEL }, { Detail.class },
				{ DianpingList.class }, { DianpingView.class, "order", order }, { Enter.class }, { FaqChildView.class, "position", 1 },
				{ FaqView.class }, { FindPassword.class }, { HotelDetail.class, "hotel", Configs.getHotel(), "intodate", day, "leavedate", day },
				{ HotelSearch.class }, { ImageDetail.class }, { ImageDianping.class, "order", order }, { LoginView.class }, { Logout.class },
				{ MessageLayout.class, "gonggao", Configs.getGonggaolist().get(0) }, { MyMap.class, "path", new ArrayList<String>() },
				{ Myzhuna.class }, { OftenInStay.class }, { OftenLinker.class }, { OneMap.class, "x", 39.9f, "y", 116.4f },
				{ OrderDetail.class, "order", order }, { OrderFail.class }, { OrderState.class }, { OrderSuccess.class }, { QuestionBack.class },
				{ OrderInfo.class, "hotelname", HOTEL, "hotelid", "1002", "room", room, "plan", room.planlist.get(0), "roomtype", room.title },
				{ OrderConfirm.class, "hotelname", HOTEL, "hotelid", "1002", "room", room, "plan", room.planlist.get(0), "roomtype", room.title,
						"intoname", "张三", "linkname", "张三", "linkphone", phone, "latetime", "18:00", "roomnum", "1", "pnum", "" },
				{ RoutineHotelList.class, "cityName", "北京", "url", h + "search.asp?cityid=53", "searchinto", day, "searchleave", day },
				{ VarietyHotel.class } };
		for (Object[] screen : screens) {
			Bundle extras = new Bundle();
			// Integer and Float values become int and float extras; every other value must be
			// Serializable, or the cast throws ClassCastException.
			for (int i = 1; i < screen.length; i += 2) {
				if (screen[i + 1] instanceof Integer) extras.putInt((String) screen[i], (Integer) screen[i + 1]);
				else if (screen[i + 1] instanceof Float) extras.putFloat((String) screen[i], (Float) screen[i + 1]);
				else extras.putSerializable((String) screen[i], (Serializable) screen[i + 1]);
			}
			Activity a = App.start(new Intent(App.app(), (Class<?>) screen[0]).putExtras(extras));
			// 暂停后不经停止又恢复（如被半透明的界面遮住）：广播接收器仍只注册一次
			new Instrumentation().callActivityOnPause(a);
			new Instrumentation().callActivityOnResume(a);
			// Counts receivers whose class is nested in this screen's class, so exactly one is
			// allowed.
			assertEquals(a + " 接收器", 1, receivers(a.getClass().getName() + "$"));
			// Each screen's menu must open FaqView and OftenInStay, except on the screen itself,
			// where a toast says you are already there.
			assertEquals(a + " 常见问题", a instanceof FaqView ? "您已经在常见问题界面" : "FaqView", answer(a, "常见问题"));
			assertEquals(a + " 常住酒店", a instanceof OftenInStay ? "您已经在常住酒店界面" : "OftenInStay", answer(a, "常住酒店"));
			// Finishing the screen lets it be destroyed once the next one comes forward, which the
			// receiver count after the loop relies on.
			a.finish(); // 离开它：下一个界面到前台时它被销毁
		}
		// 销毁的界面不再留着退出广播的接收器
		assertEquals(App.screens().size(), receivers("com.sysazo.zhuna.ui.MyActivity$"));
	}

	/** 应用注册着的、类名以 prefix 开头的广播接收器数 */
	private static long receivers(String prefix) {
		// Counts receivers from the shadow application's registration list whose class name starts
		// with prefix.
		return shadowOf(App.app()).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver.getClass().getName().startsWith(prefix)).count();
	}

	/** 设备媒体库（MediaStore）的替身：像 Android 那样为相机意图的 file:// 输出文件给出 content 地址 */
	public static class Media extends ContentProvider {
		/**
		 * Shared between the provider and the test, so the test knows where to write the photo; it
		 * is set only once call runs.
		 */
		static File file;
		/**
		 * Records arg as the output file path and answers with a fixed content URI in
		 * EXTRA_STREAM, whatever method is asked for.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			file = new File(arg);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}
		/**
		 * The remaining operations do nothing; the tests only use call.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ---- 帮助：像 Android 与用户那样驱动界面 ----

	/** 注册（LoginView）并从主界面登录（Enter），返回主界面 */
	private Activity login() throws Exception {
		// Phone numbers come from the counter: the first user gets 13777001001; they stay at 11
		// digits up to the 8999th user.
		phone = "1377700" + (1000 + ++users);
		App.register(phone, PASS);
		// After registration, the negative button is pressed before logging in from the screen
		// that comes next.
		App.press(App.awaitDialog("注册成功"), AlertDialog.BUTTON_NEGATIVE);
		return App.logInFromMain(App.awaitNext(), phone, PASS);
	}

	/** 像 OrderConfirm 那样经 Connection temp 7 为从今天起第 from 到第 to 天下单 */
	private void order(int from, int to) throws Exception {
		fetch("http://www.booking.example/index.php/hotel/hotel/orders?u=YOUR_AGENT_ID&m=YOUR_API_KEY&agentid=YOUR_AGENT_ID&uid=" + prefs("uid")
				+ "&key=" + prefs("key") + "&hid=1002&rid=R10021&pid=1&tm1=" + LocalDate.now().plusDays(from) + "&tm2=" + LocalDate.now().plusDays(to)
				+ "&latetime=18:00&bak=&guest=" + Uri.encode("张三") + "&rm=1&mobile=" + phone + "&puidno=&platform=android", 7);
		// A successful order result starts with "Z"; otherwise the failing result is shown in the
		// assertion message.
		assertTrue(Configs.getOrderResult(), Configs.getOrderResult().startsWith("Z"));
	}

	/** 下单后：主界面 → 我的住哪 → 点评返现 */
	private Activity reviewList(Activity main, int from, int to) throws Exception {
		// The order is placed before navigating, so the review list loads it.
		order(from, to);
		App.click(main, "我的住哪");
		App.click(App.awaitNext(), "点评返现");
		return App.awaitNext();
	}

	private ListView orders(Activity list) {
		return (ListView) list.findViewById(R.id.dianping_detail);
	}

	private View row(Activity list, int position) {
		// Each call builds a new row view from the adapter, so a test that keeps a row keeps that
		// one view instance.
		return orders(list).getAdapter().getView(position, null, orders(list));
	}

	/** 经应用自己的 Connection 请求，等它的线程结束并派发其广播（由此打开的界面不算） */
	private void fetch(String url, int temp) throws Exception {
		App.request(url, temp);
		while (shadowOf(App.app()).getNextStartedActivity() != null);
	}

	private String prefs(String key) {
		// Returns null when the key is absent, for example after exit.
		return App.app().getSharedPreferences("userinfo", 0).getString(key, null);
	}

	/** 点最近的拨号对话框中的按钮，返回拨打的号码 */
	private String dial(Activity a, int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// Each dial button must start an ACTION_CALL intent; its data string, such as
		// tel:4000000000, is returned.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	/** 像用户按菜单键那样选中菜单的一项 */
	private void select(Activity a, String item) {
		// Builds the options menu on the given screen and selects every item whose title matches,
		// then runs the main looper so the selection's effects finish.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem m = menu.getItem(i);
			if (item.contentEquals(m.getTitle())) a.onOptionsItemSelected(m);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 选中菜单的一项，等它的回答：打开的唯一界面或 Toast；之后不得还有该界面的等待框 */
	private String answer(Activity a, String item) throws Exception {
		// Clears earlier toasts so that an old one is not taken as this item's answer.
		ShadowToast.reset();
		select(a, item);
		// A one-element array lets the lambda hand its result out.
		String[] got = new String[1];
		try {
			App.waitFor(() -> {
				Intent next = shadowOf(App.app()).getNextStartedActivity();
				// Keeps only the simple class name, e.g. com.sysazo.zhuna.ui.FaqView becomes
				// FaqView.
				if (next != null) got[0] = next.getComponent().getClassName().replaceAll(".*\\.", "");
				else if (ShadowToast.getLatestToast() != null) got[0] = ShadowToast.getTextOfLatestToast();
				return got[0] != null;
			});
		} catch (AssertionError e) {
			throw new AssertionError(a + " " + item + " 没有回答");
		}
		// The item must have opened at most one screen.
		assertNull(a + " " + item + " 打开了第二个界面", shadowOf(App.app()).getNextStartedActivity());
		// Any untitled dialog still showing for this screen counts as a leftover wait dialog and
		// fails the check.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(a + " " + item + " 的等待框还在", d.getOwnerActivity() == a && d.isShowing() && shadowOf(d).getTitle().length() == 0);
		return got[0];
	}
}
