/*
 * Drives the booking screens under Robolectric, from a hotel's room list through the order form
 * and its confirmation to order success, order failure or the credit-card guarantee screen, and
 * also the frequent-contacts screen. book fetches search results and room plans with App.request
 * before opening HotelDetail. The order form opened by its booking button therefore finds the
 * hotel list and the stay dates in Configs. form adds guest and contact choices on top of book,
 * and cardAsked adds arrival-time taps and submission on top of form. The helpers tap, pick and
 * addPerson press views and dialogs, then idle the main looper so posted work has run before
 * anything is asserted.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Encrypt;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.ui.About;
import com.sysazo.zhuna.ui.CardAvouch;
import com.sysazo.zhuna.ui.CardDanbao;
import com.sysazo.zhuna.ui.CardDetail;
import com.sysazo.zhuna.ui.HotelDetail;
import com.sysazo.zhuna.ui.Myzhuna;
import com.sysazo.zhuna.ui.OftenInStay;
import com.sysazo.zhuna.ui.OftenLinker;
import com.sysazo.zhuna.ui.OrderConfirm;
import com.sysazo.zhuna.ui.OrderFail;
import com.sysazo.zhuna.ui.OrderInfo;
import com.sysazo.zhuna.ui.OrderState;
import com.sysazo.zhuna.ui.OrderSuccess;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 预订：填写订单、确认提交、信用卡担保、成功或失败；常用联系人 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	// 下周一入住，住两晚（周一、周二：没有周五、周六的加价和满房）
	private static final LocalDate IN = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
	/**
	 * Both dates are computed once when the class loads, so every test books the same two nights
	 * and checks out on Wednesday. day() does not zero-pad, so month 3 and day 4 come out as
	 * "-3-4", and the expected texts below must use the same format.
	 */
	private static final String TM1 = day(IN), TM2 = day(IN.plusDays(2));

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh App.reset, and App.server comes after it; the requests and
		// order submissions below rely on it.
		App.reset();
		App.server();
	}

	@Test
	public void orderForTwoRoomsIsPlacedAndItsStateLookedUp() throws Exception {
		// Uses hotel 1002 in city 53, room row 0, and two guests so that two rooms are allowed.
		OrderInfo form = book("53", "1002", 0);
		addPerson(form, "王小明", "13800000001");
		addPerson(form, "赵六", "13800000002");
		pick(form, R.id.chooce_people, 0);
		pick(form, R.id.edit_name, 1); // 入住人也可在“编辑”列表中点选
		pick(form, R.id.linker_edit_name, 0); // 联系人的“编辑”列表点选的是联系人
		// Raising the count to 2 rooms only works because two guests are chosen by now; with fewer
		// guests the form refuses, as orderFormKeepsRoomsWithinGuestsAndAsksForWhatIsMissing
		// shows.
		tap(form, R.id.moreroom);
		// Chosen guests are joined with a comma in the order they were picked.
		assertEquals("王小明,赵六", text(form, R.id.people_name));
		assertEquals("王小明", text(form, R.id.linker_people_name));
		App.click(form, "下一步");

		OrderConfirm confirm = App.next();
		String shown = App.texts(confirm.getWindow().getDecorView());
		// ￥796 is the room-night price times nights times rooms: 199 × 2 × 2.
		for (String s : new String[] { "如家快捷酒店(北京天安门店)", TM1 + " 至 " + TM2, "标准间", "2间", IN + ": ￥199",
				IN.plusDays(1) + ": ￥199", "￥796", "￥40", "王小明,赵六", "13800000001" })
			assertTrue(shown, shown.contains(s));
		App.click(confirm, "提交订单");
		Activity success = App.awaitNext();
		assertTrue(success instanceof OrderSuccess);
		String id = text(success, R.id.order_code);
		// The order code is "Z" followed by exactly 11 digits.
		assertTrue(id, id.matches("Z\\d{11}"));

		App.click(success, "查看订单状态");
		Activity state = App.awaitNext();
		assertTrue(state instanceof OrderState);
		shown = App.texts(state.getWindow().getDecorView());
		// The state screen must show the same code that the success screen showed, with the
		// new-order status, the room count and the total.
		assertTrue(shown, shown.contains(id) && shown.contains("新订单") && shown.contains("2间") && shown.contains("￥796"));
	}

	@Test
	public void orderTheGuaranteeRuleCatchesIsCompletedWithACard() throws Exception {
		// 上海外滩 江景大床房：最晚到店 18:00 至次日 06:00 须担保；两间，次日 01:00 到店
		OrderInfo form = form("321", "2001", 0, 2, "13800000009");
		// Each tap moves the latest arrival on by one hour: starting from 18:00, seven taps reach
		// 01:00 the next day, which lies inside this plan's guarantee window.
		for (int i = 0; i < 7; i++) tap(form, R.id.moretime);
		assertEquals("次日01:00", text(form, R.id.latest_time));
		App.click(form, "下一步");
		OrderConfirm confirm = App.next();
		// ￥5152 is the total for two rooms over both nights.
		assertTrue(App.texts(confirm.getWindow().getDecorView()).contains("￥5152"));
		confirm.findViewById(R.id.submit_booking).performClick(); // 不派发消息：服务器的回答此时还到不了
		Activity card = App.next(); // 应用按自己的担保规则随即要信用卡；确认界面被它盖住（停止），不再接收订单结果
		assertTrue(card instanceof CardAvouch);
		// The card screen's total keeps a leading space before the currency sign.
		assertEquals(" ￥5152", text(card, R.id.total_price));
		App.click(card, "什么是CVV2");
		assertTrue(App.next() instanceof CardDetail);
		App.back();
		tap(card, R.id.imagethree);
		assertTrue(App.next() instanceof CardDanbao);
		App.back();

		// The four arrays line up index by index. Each submit fails on the first empty field, in
		// this order, and the loop then fills that field, so reordering any one array breaks the
		// expected hints.
		int[] fields = { R.id.cardnumber, R.id.cvv2, R.id.cardholder, R.id.idcard_number };
		int[] hints = { R.string.cardnumbernull, R.string.cvv2null, R.string.cardhodlernull, R.string.idcardnull };
		String[] values = { "6225880000001234", "123", "张三", "110101199001011234" };
		for (int i = 0; i < fields.length; i++) {
			App.click(card, "提交订单");
			assertEquals(card.getString(hints[i]), App.dialogTitle());
			App.type(card, fields[i], values[i]);
		}
		App.click(card, "提交订单");
		Activity success = App.awaitNext();
		assertTrue(success instanceof OrderSuccess);
		// OrderSuccess receives the request URL that the card submission sent, in its "url" extra.
		String sent = success.getIntent().getStringExtra("url");
		// Only the first four characters of the year hint and the first two of the month hint are
		// kept, so the URL must carry the bare digits without any suffix text from the hints.
		String expiry = "&puyear=" + text(card, R.id.date_hint1).substring(0, 4) + "&pumonth=" + text(card, R.id.date_hint2).substring(0, 2) + "&";
		assertTrue(sent, sent.contains(expiry)); // 有效期只送数字
	}

	@Test
	public void refusedOrderShowsTheServersMessage() throws Exception {
		// A five-digit contact phone passes the form's own checks, but the server refuses the
		// order; OrderFail shows the server's message in its order_code view.
		OrderInfo form = form("53", "1002", 0, 1, "12345");
		App.click(form, "下一步");
		App.click(App.next(), "提交订单");
		Activity fail = App.awaitNext();
		assertTrue(fail instanceof OrderFail);
		assertEquals("请填写正确的联系手机号!", text(fail, R.id.order_code));
		App.click(fail, "返回");
		// Pressing "返回" finishes the failure screen.
		assertTrue(fail.isFinishing());
	}

	@Test
	public void orderFormKeepsRoomsWithinGuestsAndAsksForWhatIsMissing() throws Exception {
		OrderInfo form = book("53", "1003", 0); // 7天连锁酒店要身份证号
		// A new form starts with 18:00 as the latest arrival.
		assertEquals("18:00", text(form, R.id.latest_time));
		// With no guest chosen, adding a room leaves the count at 1; the toast is only checked
		// further down, once there is one guest.
		tap(form, R.id.moreroom);
		assertEquals("1间", text(form, R.id.roomamount));
		// The "下一步" checks run in a fixed order (guest, then contact, then ID number), and each
		// failure shows a dialog naming the first gap.
		App.click(form, "下一步");
		assertEquals("请选择入住人", App.dialogTitle());
		addPerson(form, "王小明", "13800000001");
		pick(form, R.id.chooce_people, 0);
		// One guest cannot hold two rooms: the toast appears and the count stays at 1.
		tap(form, R.id.moreroom);
		assertEquals("入住人数不能比房间数少!", ShadowToast.getTextOfLatestToast());
		assertEquals("1间", text(form, R.id.roomamount));
		App.click(form, "下一步");
		assertEquals("请选择联系人", App.dialogTitle());
		pick(form, R.id.linker_chooce_people, 0);
		App.click(form, "下一步");
		assertEquals("请填写身份证号", App.dialogTitle());

		// Three taps back from 18:00 reach 15:00, the earliest time, and the minus button disables
		// itself there.
		for (int i = 0; i < 3; i++) tap(form, R.id.lesstime);
		assertEquals("15:00", text(form, R.id.latest_time));
		assertFalse(form.findViewById(R.id.lesstime).isEnabled());
		// Fifteen taps forward from 15:00 reach 06:00 the next day (15 + 15 = 30 hours), the
		// latest time, and the plus button disables itself there.
		for (int i = 0; i < 15; i++) tap(form, R.id.moretime);
		assertEquals("次日06:00", text(form, R.id.latest_time));
		assertFalse(form.findViewById(R.id.moretime).isEnabled());

		App.type(form, R.id.idcard_number, "110101199001011234");
		App.click(form, "下一步");
		App.click(App.next(), "提交订单");
		Activity success = App.awaitNext();
		assertTrue(success instanceof OrderSuccess);
		// The ID number goes to the server as the puidno parameter.
		assertTrue(success.getIntent().getStringExtra("url").contains("&puidno=110101199001011234&"));
	}

	@Test
	public void guaranteeRuleOfThePlanDecidesWhetherACardIsAsked() throws Exception {
		// 汉庭北京西站 20:00–23:00 到店须担保：18:00 直接提交，21:00 要信用卡
		assertFalse(cardAsked("1004", 0, 1, 0));
		assertTrue(cardAsked("1004", 0, 1, 3));
		// 王府井 行政套房：任何时间都须担保
		assertTrue(cardAsked("1001", 2, 1, 0));
		// 国贸 豪华双床房：两间及以上须担保（18:00 不在其 19:00–02:00 时段内）
		assertTrue(cardAsked("1005", 2, 2, 0));
	}

	@Test
	public void frequentGuestsAreAddedEditedAndDeleted() throws Exception {
		// A freshly registered user starts with no contacts, which the "暂无相关信息" check depends on.
		login();
		Activity my = App.start(new Intent(App.app(), Myzhuna.class));
		App.click(my, "常用联系人");
		OftenLinker linker = App.next();
		assertTrue(App.texts(linker.getWindow().getDecorView()).contains("暂无相关信息"));
		App.click(linker, "添加联系人");
		// Confirming the add dialog with both fields empty is refused with a titled dialog.
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("姓名和手机号码不能为空", App.dialogTitle());
		addPerson(linker, "王小明", "13800000001");
		addPerson(linker, "赵六", "13800000002");
		ListView list = (ListView) linker.findViewById(R.id.oftenlinker_list);
		// App.rows gives one line per row: the index, then each text in the row followed by a
		// space.
		assertEquals("0: 王小明 (13800000001) 编辑 删除 \n1: 赵六 (13800000002) 编辑 删除 \n", App.rows(list));

		// getView builds a new row view for position 1; clicking its edit button opens a dialog
		// already filled with that contact's name.
		list.getAdapter().getView(1, null, list).findViewById(R.id.edit_name).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("赵六", ((EditText) d.findViewById(R.id.name)).getText().toString());
		((EditText) d.findViewById(R.id.name)).setText("赵小六");
		App.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0: 王小明 (13800000001) 编辑 删除 \n1: 赵小六 (13800000002) 编辑 删除 \n", App.rows(list));

		// 离开（去菜单的“关于”）再回来
		shadowOf(linker).clickMenuItem(5);
		App.<About>next();
		App.back();
		// Deleting row 0 and confirming leaves only the edited contact, now at index 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_name).performClick();
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0: 赵小六 (13800000002) 编辑 删除 \n", App.rows(list));

		// 菜单“常住酒店”打开常住酒店列表
		shadowOf(linker).clickMenuItem(4);
		Activity stay = App.awaitNext();
		assertTrue(stay instanceof OftenInStay);
		assertTrue(App.rows((ListView) stay.findViewById(R.id.oftenstay_list)).contains("北京王府井示例大酒店"));
	}

	/** 像结果列表那样：搜索酒店所在城市，取其房型（/e/json.php），打开酒店详情，按第 row 行的“预订” */
	private static OrderInfo book(String city, String hid, int row) throws Exception {
		// The dates are stored in Configs before any request, so the screens opened afterwards
		// read the same stay.
		Configs.setIntodate(TM1);
		Configs.setOffdate(TM2);
		String stay = "&tm1=" + TM1 + "&tm2=" + TM2;
		// This request (temp 3) fills Configs.getHotellist, and the loop below picks the hotel out
		// of it.
		App.request("http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY&cityid=" + city + stay + "&pg=1", 3);
		Hotel hotel = null;
		// The last hotel with a matching id wins; if hid is not in the first page of results,
		// hotel stays null and goes into the extra as null.
		for (Hotel h : Configs.getHotellist()) if (h.getId().equals(hid)) hotel = h;
		// This request (temp 6) loads the room plans for the HotelDetail list.
		App.request("http://www.api.booking.example/e/json.php?u=USER_ID&m=API_KEY&hid=" + hid + stay, 6);
		// The from value is set both in Configs and as the "from" extra, the way the result list
		// opens the detail screen.
		Configs.setFrom(1);
		Activity detail = App.start(new Intent(App.app(), HotelDetail.class).putExtra("hotel", hotel)
				.putExtra("intodate", TM1).putExtra("leavedate", TM2).putExtra("from", "1"));
		ListView rooms = (ListView) detail.findViewById(R.id.roomlist);
		// getView builds the row view at index row; clicking its booking button opens the order
		// form that App.next returns.
		rooms.getAdapter().getView(row, null, rooms).findViewById(R.id.booking).performClick();
		return App.next();
	}

	/** 订单表：rooms 位入住人各一间，另一位联系人（手机 tel） */
	private static OrderInfo form(String city, String hid, int row, int rooms, String tel) throws Exception {
		// rooms may be at most 3, the size of names; a larger value throws
		// ArrayIndexOutOfBoundsException.
		OrderInfo form = book(city, hid, row);
		String[] names = { "王小明", "赵六", "孙七" };
		for (int i = 0; i < rooms; i++) {
			// Guest phones are "1380000000" plus the index, e.g. 13800000000 for guest 0.
			addPerson(form, names[i], "1380000000" + i);
			// Contacts are listed in the order they were added, so guest i sits at row i of the
			// picker.
			pick(form, R.id.chooce_people, i);
		}
		addPerson(form, "钱八", tel);
		// The contact is added after all the guests, so it sits at row index rooms.
		pick(form, R.id.linker_chooce_people, rooms);
		// The form starts at one room, so rooms − 1 taps bring it to one room per guest.
		for (int i = 1; i < rooms; i++) tap(form, R.id.moreroom);
		return form;
	}

	/** 北京的酒店：填好订单（到店时间往后 later 档）并确认提交；应用随即要信用卡时为 true，否则等到预订成功 */
	private static boolean cardAsked(String hid, int row, int rooms, int later) throws Exception {
		OrderInfo form = form("53", hid, row, rooms, "13800000009");
		for (int i = 0; i < later; i++) tap(form, R.id.moretime);
		App.click(form, "下一步");
		// The form is opened with hotels from city 53, and the click is made directly so that only
		// a screen the app starts on its own shows up right away.
		App.next().findViewById(R.id.submit_booking).performClick(); // 不派发消息：服务器的回答此时还到不了
		// If the click itself started a screen, it can only come from the app's own guarantee
		// rule; otherwise the order goes to the server and must reach OrderSuccess.
		Intent now = shadowOf(App.app()).getNextStartedActivity();
		if (now != null) return now.getComponent().getClassName().equals(CardAvouch.class.getName());
		assertTrue(App.awaitNext() instanceof OrderSuccess);
		return false;
	}

	/** 注册一个新用户、收藏一家酒店，并像登录那样记下 uid 和 key */
	private static void login() throws Exception {
		// Builds an 11-digit mobile number: nanoTime % 10^8 + 10^8 always has nine digits starting
		// with 1, and dropping that 1 keeps leading zeros. For example, a remainder of 42 gives
		// 100000042, then "00000042", then 13900000042.
		String m = "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		// The code parameter is Encrypt.encrypt over the mobile, a fixed string and the password,
		// joined in that order.
		String reply = App.get("http://www.partner-portal.example/index.php/hotel/hotel/user?mobile=" + m + "&password=pw&code="
				+ Encrypt.encrypt(m + "SALT_PLACEHOLDER" + "pw"));
		// The registration reply must contain numeric <uid> and word-character <key> tags; both
		// are reused below.
		Matcher r = Pattern.compile("<uid>(\\d+)</uid><key>(\\w+)</key>").matcher(reply);
		assertTrue(reply, r.find());
		// Marks hotel 1001 as a favourite so that the frequent-stay list is not empty.
		App.get("http://www.partner-portal.example/utf-8/u.addmyhotel.php?uid=" + r.group(1) + "&key=" + r.group(2) + "&hotelid=1001");
		// Stores uid and key in the "userinfo" preferences the way a real login does; the contacts
		// screens need them.
		ISharedPreferences userinfo = new ISharedPreferences(App.app(), "userinfo");
		userinfo.putValue("uid", r.group(1));
		userinfo.putValue("key", r.group(2));
	}

	/** “新增”/“添加联系人”：在对话框中填写姓名和手机号码后确定 */
	private static void addPerson(Activity a, String name, String tel) {
		// The order form's add button and the contacts screen's add button have different ids.
		tap(a, a instanceof OrderInfo ? R.id.add_name : R.id.addname);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.name)).setText(name);
		((EditText) d.findViewById(R.id.mobilephone_number)).setText(tel);
		App.press(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** 打开常用联系人列表并点其中一行 */
	private static void pick(Activity a, int button, int row) {
		tap(a, button);
		// The contact picker is a list inside the latest alert dialog, found by its content_view
		// id.
		App.clickRow((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content_view), row);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Running the main looper lets work posted by the click handler finish before the caller
		// asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String day(LocalDate d) {
		// Components are not zero-padded, e.g. year-3-4 rather than year-03-04.
		return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
	}
}
