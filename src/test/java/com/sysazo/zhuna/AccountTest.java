/*
 * Robolectric tests that drive the account screens as a user would, against the local stub server
 * that App.server() starts and routes every request to. setUp restores Configs and empties App's
 * screen stack before each test. The server is started only once, so accounts made by earlier
 * tests remain, and each test therefore registers a fresh random mobile. Most flows begin on
 * ZhunaMain, click controls by their shown text, and use App.awaitNext to start whichever activity
 * the app requested. The helpers at the bottom register, log in, save favourites and place orders
 * directly through Connection.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.ui.Enter;
import com.sysazo.zhuna.ui.FindPassword;
import com.sysazo.zhuna.ui.LoginView;
import com.sysazo.zhuna.ui.Logout;
import com.sysazo.zhuna.ui.ZhunaMain;

import java.time.LocalDate;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 会员的各项操作：登录、注册、找回密码、退出、我的住哪、常住酒店、订单 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared generator for mobile(). No seed is set, so the numbers differ on every run.
	 */
	private static final Random RANDOM = new Random();

	@Before
	public void setUp() throws Exception {
		// reset must run before a test touches Configs. server() returns at once when the server
		// is already running.
		App.reset();
		App.server();
	}

	@Test
	public void loginShowsTheUserOnTheMainScreen() throws Exception {
		Activity main = loggedIn();
		String shown = App.texts(main.getWindow().getDecorView());
		// mobile here is the field set by loggedIn. The main screen must show the logout button,
		// that number and today's date.
		assertTrue(shown, shown.contains("退出登录") && shown.contains(mobile) && shown.contains(LocalDate.now().toString()));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// This local mobile hides the field; register has already finished the registration
		// screen.
		String mobile = register("pw1234");
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		App.click(main, "登录/注册");
		Activity enter = App.awaitNext();
		App.click(enter, "登录");
		// Empty fields are rejected without a request, so the dialog is checked at once without
		// waiting. Its message part is empty.
		assertEquals("手机号码和密码不能为空|", dialog());
		App.type(enter, R.id.mobilephonenum, mobile);
		App.type(enter, R.id.password, "wrong");
		App.click(enter, "登录");
		// A wrong password needs the server's reply, so the test polls. Afterwards the failure
		// branch must have reset the login state.
		App.waitFor(() -> dialog().equals("提示|手机号或密码错误"));
		assertFalse(Configs.isLoginorout());
		assertNull(Configs.getUser());
		enter.finish();
		// enter is finishing, so back() pops it and resumes the main screen, which must still
		// offer login.
		assertTrue(App.texts(App.back().getWindow().getDecorView()).contains("登录/注册"));
	}

	@Test
	public void registrationStoresTheNewUserAndLeadsToTheMainScreen() throws Exception {
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		App.click(main, "登录/注册");
		App.click(App.awaitNext(), "注册");
		Activity reg = App.awaitNext();
		assertTrue(reg instanceof LoginView);
		String mobile = mobile();
		App.submitRegistration(reg, mobile, "pw1234", "pw1234");
		App.waitFor(() -> dialog().equals("注册成功|"));
		// Registration must leave the session in "userinfo": a uid made only of digits and a
		// non-empty key.
		ISharedPreferences userinfo = new ISharedPreferences(reg, "userinfo");
		assertEquals(mobile, userinfo.getValue("enteruser"));
		assertTrue(userinfo.getValue("uid").matches("\\d+") && userinfo.getValue("key").length() > 0);
		// The success dialog's negative button both finishes registration and requests the main
		// screen.
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(reg.isFinishing());
		assertTrue(App.awaitNext() instanceof ZhunaMain);
	}

	@Test
	public void registrationRefusesDifferingPasswordsAndAKnownMobile() throws Exception {
		String mobile = register("pw1234");
		Activity reg = App.start(new Intent(App.app(), LoginView.class));
		// Differing passwords are rejected locally, so the dialog is read without waiting, and
		// both password fields must have been emptied.
		App.submitRegistration(reg, mobile(), "pw1234", "pw9999");
		assertEquals("两次输入的密码不一致|", dialog());
		assertEquals("", ((EditText) reg.findViewById(R.id.password)).getText().toString());
		assertEquals("", ((EditText) reg.findViewById(R.id.confirmpassword)).getText().toString());
		// This is the same mobile registered above. Only the server can refuse it, so this check
		// waits for the reply.
		App.submitRegistration(reg, mobile, "other1", "other1");
		App.waitFor(() -> dialog().equals("提示|该手机号已注册"));
	}

	@Test
	public void passwordReminderSendsToAKnownMobileOnly() throws Exception {
		String mobile = register("pw1234");
		Activity enter = App.start(new Intent(App.app(), Enter.class));
		App.click(enter, "忘记密码?");
		Activity find = App.awaitNext();
		assertTrue(find instanceof FindPassword);
		App.type(find, R.id.mobilephonenum, mobile);
		App.click(find, "提交");
		// The success dialog's title is the findpassword string resource, with an empty message.
		App.waitFor(() -> dialog().equals(find.getString(R.string.findpassword) + "|"));
		// A freshly generated mobile is unknown to the server.
		App.type(find, R.id.mobilephonenum, mobile());
		App.click(find, "提交");
		App.waitFor(() -> dialog().equals("提示|该手机号未注册"));
	}

	@Test
	public void logoutShowsTheMobileAndLogsOut() throws Exception {
		Activity main = loggedIn();
		App.click(main, "退出登录");
		Activity logout = App.awaitNext();
		assertTrue(logout instanceof Logout);
		assertTrue(App.texts(logout.getWindow().getDecorView()).contains(mobile));
		// Logout acts synchronously: the login state and stored uid are checked right after the
		// click, before the next screen starts.
		logout.findViewById(R.id.submit).performClick();
		assertFalse(Configs.isLoginorout());
		assertNull(new ISharedPreferences(logout, "userinfo").getValue("uid"));
		Activity again = App.awaitNext();
		assertTrue(again instanceof ZhunaMain);
		assertTrue(App.texts(again.getWindow().getDecorView()).contains("登录/注册"));
	}

	@Test
	public void memberPageShowsTheUserAnnouncementsAndEntries() throws Exception {
		Activity main = loggedIn();
		// One favourite is saved first. The member page must show the mobile as account, name and
		// phone, with a zero balance.
		save(main, "1001");
		App.click(main, "我的住哪");
		Activity my = App.awaitNext();
		String shown = App.texts(my.getWindow().getDecorView());
		assertTrue(shown, shown.contains("会员账号：\n" + mobile + "\n姓名：\n" + mobile + "\n手机号码：\n" + mobile + "\n账户余额：\n￥0"));
		ListView notices = (ListView) my.findViewById(R.id.act_information);
		// App.rows numbers rows from 0, so the announcement is expected in the second row.
		assertTrue(App.rows(notices), App.rows(notices).contains("1: ·新增城市上线"));
		App.clickRow(notices, 1);
		Activity notice = App.awaitNext();
		shown = App.texts(notice.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新增城市上线\n深圳、杭州两地酒店已开通在线预订，欢迎体验。"));
		String[][] entries = { { "常住酒店", "OftenInStay" }, { "订单管理", "OrderManage" }, { "点评返现", "DianpingList" }, { "常用联系人", "OftenLinker" } };
		// Each pass finishes the screen opened last, goes back to the member page and opens the
		// next entry. It compares only the simple class name of what opened.
		for (String[] entry : entries) {
			notice.finish();
			App.click(App.back(), entry[0]);
			notice = App.awaitNext();
			assertEquals(entry[1], notice.getClass().getSimpleName());
		}
	}

	@Test
	public void favouritesOpenedOnTheMainScreenGoBackToIt() throws Exception {
		Activity main = loggedIn();
		App.click(main, "我的住哪");
		Activity my = App.awaitNext();
		App.click(my, "常住酒店");
		// From the member page, an empty favourites list gives only a toast and opens no screen.
		App.waitFor(() -> "你暂时没有相关信息!".equals(ShadowToast.getTextOfLatestToast()));
		my.finish();
		App.click(App.back(), "常住酒店");
		Activity often = App.awaitNext();
		assertTrue(App.texts(often.getWindow().getDecorView()).contains("暂时没有信息!"));
		// Back in an OftenInStay opened from the main screen must request ZhunaMain. The requested
		// intent is read directly instead of being started.
		often.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ZhunaMain.class.getName(), shadowOf(App.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesListByCityOpenRoomsAndDelete() throws Exception {
		Activity main = loggedIn();
		// Two Beijing hotels and one Shanghai hotel are saved in that order, and the list is
		// expected to group them under city header rows.
		for (String hid : new String[] { "1001", "2001", "1006" }) save(main, hid);
		App.click(main, "常住酒店");
		Activity often = App.awaitNext();
		ListView list = (ListView) often.findViewById(R.id.oftenstay_list);
		// Each row ends with a space because App.rows turns every newline of the row text into
		// one.
		assertEquals("0: 北京 \n1: 删除 北京王府井示例大酒店 \n2: 删除 北京中关村示例宾馆 \n3: 上海 \n4: 删除 上海外滩示例酒店 \n", App.rows(list));
		// Row 2 is the second Beijing hotel. Its detail must show a room type and the remove
		// button, since it is a favourite.
		App.clickRow(list, 2);
		Activity detail = App.awaitNext();
		String shown = App.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北京中关村示例宾馆") && shown.contains("标准间") && shown.contains("从常住酒店删除"));
		detail.finish();
		App.back();
		// The delete button comes from a freshly built view of row 2, not from one on screen. Its
		// confirmation is answered with the positive button.
		list.getAdapter().getView(2, null, list).findViewById(R.id.delete_hotel).performClick();
		assertEquals("确定要删除吗？|", dialog());
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		App.waitFor(() -> dialog().equals("删除成功|"));
		// After the deletion, the rows below the removed one move up by one position.
		assertEquals("0: 北京 \n1: 删除 北京王府井示例大酒店 \n2: 上海 \n3: 删除 上海外滩示例酒店 \n", App.rows(list));
		// 城市行的视图滚动时复用给酒店行：删除按钮可用
		assertTrue(list.getAdapter().getView(3, list.getAdapter().getView(2, null, list), list).findViewById(R.id.delete_hotel).isEnabled());
		// 缓存的常住酒店也去掉了它：再看它的详情，可以重新加入
		shown = App.texts(App.start(detail.getIntent()).getWindow().getDecorView());
		assertTrue(shown, shown.contains("加入常住酒店"));
		// The which-15 favourites request runs on the test thread through run(), so Configs holds
		// the server's list before the assertion: one hotel left in the first city group.
		new Connection(URL + "u.myhotel.php?u=U&m=M&uid=" + uid() + "&key=" + key(), 15, 0, main).run();
		assertEquals(1, Configs.getMyHotellist().get(0).getMHotellist().size());
	}

	@Test
	public void favouriteRemovedElsewhereIsRefusedAndStaysListed() throws Exception {
		Activity main = loggedIn();
		save(main, "1001");
		App.click(main, "常住酒店");
		Activity often = App.awaitNext();
		ListView list = (ListView) often.findViewById(R.id.oftenstay_list);
		App.clickRow(list, 1);
		Activity detail = App.awaitNext();
		// Removing from the detail deletes the favourite on the server, while the list screen
		// keeps its old rows.
		App.click(detail, "从常住酒店删除");
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		App.waitFor(() -> App.texts(detail.getWindow().getDecorView()).contains("加入常住酒店"));
		detail.finish();
		App.back();
		// A second delete of the same hotel through the stale list row must be refused by the
		// server, and the list keeps that row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete_hotel).performClick();
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		App.waitFor(() -> dialog().equals("提示|该酒店不在常住酒店中"));
		assertEquals("0: 北京 \n1: 删除 北京王府井示例大酒店 \n", App.rows(list));
	}

	@Test
	public void ordersListTheirStateFilterAndOpenTheirDetail() throws Exception {
		Activity orders = orders();
		ViewGroup content = (ViewGroup) orders.findViewById(R.id.order_content);
		// Orders are read from the first child of order_content, which is expected to be a
		// ListView. The long hotel name is shown shortened with an ellipsis.
		assertEquals("0: 北京中关村示例宾馆 (新订单) \n1: 如家快捷酒店... (已入住) \n", App.rows((ListView) content.getChildAt(0)));
		// Menu ids are passed straight to onOptionsItemSelected. After filtering, the list is
		// fetched again from order_content.
		orders.onOptionsItemSelected(new RoboMenuItem(6)); // 已入住
		ListView list = (ListView) content.getChildAt(0);
		assertEquals("0: 如家快捷酒店... (已入住) \n", App.rows(list));
		App.clickRow(list, 0);
		String shown = App.texts(App.awaitNext().getWindow().getDecorView());
		// The detail must show the full hotel name, its state and the check-in date two days back.
		assertTrue(shown, shown.contains("如家快捷酒店(北京天安门店)") && shown.contains("已入住") && shown.contains(LocalDate.now().minusDays(2).toString()));
	}

	@Test
	public void orderFilterWithoutMatchSaysSoAndAllOrdersListsEveryOrderAgain() throws Exception {
		Activity orders = orders();
		ViewGroup content = (ViewGroup) orders.findViewById(R.id.order_content);
		orders.onOptionsItemSelected(new RoboMenuItem(7)); // 已点评
		// With no matching order, order_content holds only the no-orders text and no list.
		assertEquals("没有相关订单信息\n", App.texts(content));
		orders.onOptionsItemSelected(new RoboMenuItem(2)); // 全部订单
		ListView list = (ListView) content.getChildAt(0);
		// Choosing all orders rebuilds the full list in its original order.
		assertEquals("0: 北京中关村示例宾馆 (新订单) \n1: 如家快捷酒店... (已入住) \n", App.rows(list));
		App.clickRow(list, 1);
		assertTrue(App.texts(App.awaitNext().getWindow().getDecorView()).contains("如家快捷酒店(北京天安门店)"));
	}

	// ---- helpers ----

	private static final String URL = "http://m.api.hotels.example/utf-8/";

	/**
	 * Set by loggedIn and read by the tests that use it; it stays null until then.
	 */
	private String mobile;

	/** 注册并登录，回到主界面 */
	private Activity loggedIn() throws Exception {
		mobile = register("pw1234");
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		App.logInFromMain(main, mobile, "pw1234");
		return main;
	}

	/** 已入住的一张、新订单一张，从主界面打开订单管理 */
	private Activity orders() throws Exception {
		Activity main = loggedIn();
		LocalDate today = LocalDate.now();
		// One stay from two days ago to yesterday and one from tomorrow. They are booked before
		// the order screen opens, so its first load lists both.
		book(main, "1002", "R10021", today.minusDays(2), today.minusDays(1));
		book(main, "1006", "R10061", today.plusDays(1), today.plusDays(2));
		App.click(main, "订单管理");
		return App.awaitNext();
	}

	private static String uid() {
		// Re-read from "userinfo" on each call, so the value reflects the latest login.
		return new ISharedPreferences(App.app(), "userinfo").getValue("uid");
	}

	private static String key() {
		return new ISharedPreferences(App.app(), "userinfo").getValue("key");
	}

	/** 像酒店详情的"加入常住酒店"那样保存一家常住酒店 */
	private static void save(Activity a, String hid) {
		// Uses which value 20 with an empty note. run() blocks until the request has finished.
		new Connection(URL + "u.addmyhotel.php?u=U&m=M&uid=" + uid() + "&key=" + key() + "&hotelid=" + hid + "&note=", 20, 0, a).run();
	}

	/** 像订单确认那样以会员身份提交一张订单（Connection temp 7） */
	private static void book(Activity a, String hid, String rid, LocalDate in, LocalDate out) {
		new Connection("http://www.booking.example/index.php/hotel/hotel/orders?u=U&m=M&agentid=A&uid=" + uid() + "&key=" + key() + "&hid=" + hid
				+ "&rid=" + rid + "&pid=1&tm1=" + in + "&tm2=" + out + "&latetime=18:00&bak=&guest=Wang&rm=1&mobile=13900000000", 7, 0, a).run();
		// run() executed on the test thread, so getOrderResult is already set. It must start with
		// "Z", and the failure message shows the actual result.
		assertTrue(Configs.getOrderResult(), Configs.getOrderResult().startsWith("Z"));
	}

	private static String mobile() {
		// Eleven digits in total: "139" plus nextInt zero-padded to eight digits, e.g. 4207 gives
		// "13900004207".
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** 在注册界面注册一个新手机号，注册界面随即结束 */
	private String register(String password) throws Exception {
		String mobile = mobile();
		// App.register leaves the registration screen on top. Finishing it lets the next App.start
		// drop it from the stack.
		App.register(mobile, password).finish();
		return mobile;
	}

	/** 最近显示着的对话框：标题|内容 */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no dialog was shown or the latest one is dismissed. Title
		// and message are joined by "|" so that one equals check covers both.
		return d == null || !d.isShowing() ? "" : App.dialogTitle() + "|" + App.dialogMessage();
	}
}
