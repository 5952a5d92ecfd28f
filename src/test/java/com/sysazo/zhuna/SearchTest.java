/*
 * Drives the hotel search screens end to end under Robolectric. Each test launches the app through
 * the App helper and clicks labelled views from the main screen through the city list, search
 * form, dialogs and result lists, then asserts on the text that rows and windows render. setUp
 * resets App, calls App.server() and clears LocationService's static flag and listener. Tests that
 * need a location start LocationService by hand from the intent the app queued, then feed a GPS
 * fix through the shadow LocationManager. Most list helpers click and then wait until the list's
 * adapter object is replaced before they read rows.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysazo.zhuna.location.LocationService;
import com.sysazo.zhuna.multimedia.PictureObserver;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Encrypt;
import com.sysazo.zhuna.ui.HotelDetail;
import com.sysazo.zhuna.ui.HotelSearch;
import com.sysazo.zhuna.ui.OftenInStay;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 酒店搜索：选城市、常规搜索与结果、地标、连锁品牌、周边、快速通道（经替代服务器） */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.server();
		// LocationService keeps its running flag and listener in static fields, which outlive a
		// single test in the same JVM, so both are cleared before each test.
		LocationService.isRunning = false;
		LocationService.setLocationListener(null);
	}

	@Test
	public void cityListJumpsToTheTypedLetterAndKeepsThePickedCity() throws Exception {
		App.click(App.launch(), "城市列表");
		Activity cities = App.awaitNext();
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		String shown = rows(list);
		// rows() prefixes each row with its position, so the list must open with the hot-city
		// header and then 北京, and must contain a letter header such as A with its cities.
		assertTrue(shown, shown.startsWith("0: 热门城市\n1: 北京\n") && shown.contains(": A\n") && shown.contains(": 安庆\n"));
		// 全名、全拼选中那座城市
		for (String typed : new String[] { "suzhou", "上海", "苏州" }) {
			// Typing moves the list's selection instead of filtering it: 上海 must select 上海, while
			// both the pinyin and the full name of 苏州 select 苏州.
			App.type(cities, R.id.select_city, typed);
			assertEquals(typed, typed.equals("上海") ? "上海" : "苏州", text(list, list.getSelectedItemPosition()));
		}
		// A single letter selects the first city under that initial, which here must be 杭州.
		App.type(cities, R.id.select_city, "h");
		int at = list.getSelectedItemPosition();
		assertEquals("杭州", text(list, at));
		App.clickRow(list, at);
		Activity search = App.awaitNext();
		assertTrue(App.texts(search.getWindow().getDecorView()).contains("杭州"));
		// Picking a city also stores its id in the "config" preferences under "cityid"; for 杭州 the
		// stored value must be 383.
		assertEquals("383", App.app().getSharedPreferences("config", 0).getString("cityid", null));

		// 没有酒店的城市：暂无相关数据，不列出别的城市的酒店
		search.findViewById(R.id.set_city).performClick();
		cities = App.awaitNext();
		App.type(cities, R.id.select_city, "安庆");
		list = (ListView) cities.findViewById(R.id.city_list);
		App.clickRow(list, list.getSelectedItemPosition());
		search = App.awaitNext();
		App.click(search, "搜索");
		// An empty result appears as a dialog title, not as a result screen, so the test polls for
		// that title.
		App.waitFor(() -> "暂无相关数据".equals(App.dialogTitle()));
	}

	@Test
	public void currentCityIsTheCityTheDeviceIsIn() throws Exception {
		// CDMA 手机：基站位置不是 GsmCellLocation
		shadowOf((TelephonyManager) App.app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
		// A CDMA cell location is installed before launch, so the city must come from the GPS fix
		// below; fix() starts the location service that opening the search screen requested.
		App.click(App.launch(), "酒店查询");
		Activity search = App.awaitNext();
		fix(31.2304, 121.4737);
		// Configs.getCity() changes only after the fix has been handled, so the test polls until
		// it reads 上海 for 31.2304, 121.4737.
		App.waitFor(() -> "上海".equals(Configs.getCity()));
		search.findViewById(R.id.set_city).performClick();
		Activity cities = App.awaitNext();
		assertEquals("上海", ((TextView) cities.findViewById(R.id.currentcity)).getText().toString());
		// chooice takes the current city back to the search form, and searching there lists
		// Shanghai's 3 hotels.
		cities.findViewById(R.id.chooice).performClick();
		search = App.awaitNext();
		App.click(search, "搜索");
		Activity list = App.awaitNext();
		String shown = App.texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("上海") && shown.contains("共3家") && shown.contains("上海外滩示例酒店"));
	}

	@Test
	public void locationServiceStartedTwiceReportsEachFixOnce() throws Exception {
		App.click(App.launch(), "酒店查询");
		App.awaitNext().findViewById(R.id.set_city).performClick();
		App.awaitNext();
		// 搜索界面和城市列表都在服务开始前请求了它：Android 建立一次服务，交给它两次启动
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
				shadowOf(App.app()).getNextStartedService()).create().startCommand(0, 1);
		// The second start reuses the same service instance, with the intent the city list queued
		// and start id 2.
		service.withIntent(shadowOf(App.app()).getNextStartedService()).startCommand(0, 2);
		int[] reports = { 0 };
		// The listener is installed after both starts, so one fix must reach it exactly once and
		// only one photo observer may be registered.
		LocationService.setLocationListener(location -> reports[0]++);
		locate(39.9087, 116.3975);
		assertEquals(1, reports[0]);
		assertEquals(1, shadowOf(service.get().getContentResolver()).getContentObservers(Uri.parse(PictureObserver.PHOTO_URI)).size());
	}

	@Test
	public void locationServiceKeepsWatchingPhotosWhenNoPhotoIsLeft() throws Exception {
		// The service is built without a queued intent because only its photo observer is
		// exercised.
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		Uri photos = Uri.parse(PictureObserver.PHOTO_URI);
		// 没有照片的媒体库（查询结果为空），再是查询得 null 的媒体库
		App.app().getContentResolver().notifyChange(photos, null);
		// Idling the main looper delivers the change to the observer before the provider is
		// swapped.
		shadowOf(Looper.getMainLooper()).idle();
		// Registering MiscTest.Media under the MediaStore authority changes what the observer's
		// query returns for the second notification.
		Robolectric.setupContentProvider(MiscTest.Media.class, MediaStore.AUTHORITY);
		App.app().getContentResolver().notifyChange(photos, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Every broadcast sent during the test is checked, so neither notification may have sent
		// PHOTO_CHANGE_ACTION.
		for (Intent sent : shadowOf(App.app()).getBroadcastIntents()) assertNotEquals(PictureObserver.PHOTO_CHANGE_ACTION, sent.getAction());
	}

	@Test
	public void routineSearchListsTheCitysHotelsSortedAndPageByPage() throws Exception {
		App.click(App.launch(), "酒店查询");
		Activity search = App.awaitNext();
		// monday() fixes check-in to a Monday so that the prices asserted below are the plain
		// weekday ones.
		monday(search);
		App.click(search, "搜索");
		Activity result = App.awaitNext();
		ListView list = (ListView) result.findViewById(R.id.rlist);
		String shown = App.texts(result.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北京") && shown.contains("共11家"));
		// A row reads name, rating, area and price, starting with the top hotel of the default
		// order.
		assertTrue(rows(list), rows(list).startsWith("0: 北京王府井示例大酒店 好评:5 王府井 ￥688  起"));
		// The first row's xin container must hold 5 children, matching its 好评:5.
		assertEquals(5, ((LinearLayout) row(list, 0).findViewById(R.id.xin)).getChildCount());
		// 11 entries means the first page's 10 hotels plus the trailing more row; after the next
		// page the count is 12 and position 10 holds the 11th hotel.
		assertEquals(11, list.getAdapter().getCount());

		// Each sortBy waits for a new adapter, so every check reads the reloaded order and not the
		// previous one.
		assertTrue(sortBy(result, R.id.price, list).startsWith("7天连锁酒店(北京站店),锦江之星(北京奥体店),如家快捷酒店(北京天安门店),"));
		assertTrue(sortBy(result, R.id.approvingdegree, list).startsWith("北京国贸示例饭店,"));
		assertTrue(sortBy(result, R.id.stayrecommend, list).startsWith("北京王府井示例大酒店,如家快捷酒店(北京天安门店),"));
		// The next-page load first fails offline; the following tap must still fetch page 2
		// instead of skipping it.
		failedMore(list);
		reload(list, more(list));
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("汉庭酒店(北京中关村店)", text(list, 10));
		more(list).performClick();
		// With all 11 hotels loaded, tapping the more row only shows the last-page dialog.
		assertEquals("已经是最后一页了", App.dialogTitle());
	}

	@Test
	public void datePickersKeepTheStayInTheWindowAndCheckOutRollsOver() throws Exception {
		App.click(App.launch(), "酒店查询");
		Activity search = App.awaitNext();
		Calendar day = Calendar.getInstance();
		// Yesterday must be refused with the toast about past dates.
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(search, R.id.into, day);
		assertEquals("对不起，不能预订过期时间的酒店!", ShadowToast.getTextOfLatestToast());
		// Yesterday plus 29 is today plus 28, which is refused with the 30-day message.
		day.add(Calendar.DAY_OF_MONTH, 29);
		pickDate(search, R.id.into, day);
		assertEquals("对不起，系统只提供30天内酒店价格查询!", ShadowToast.getTextOfLatestToast());
		// 本月最后一天（在 28 天内时），离店日期进到下个月
		day = Calendar.getInstance();
		// Today plus 27 is accepted; if the month ends sooner, its last day is used instead, so
		// check-out has to cross into the next month.
		day.add(Calendar.DAY_OF_MONTH, 27);
		Calendar end = Calendar.getInstance();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Example: on the 10th of a 30-day month, today plus 27 falls in the next month, the 30th
		// comes before it, and the 30th is picked, giving check-out on the 1st.
		if (end.before(day)) day = end;
		pickDate(search, R.id.into, day);
		String in = date(day, "-");
		day.add(Calendar.DAY_OF_MONTH, 1);
		String out = date(day, "-");
		// Picking check-in sets 离店日期 to the next day, formatted without padding the way date()
		// does it.
		assertEquals(out, ((TextView) search.findViewById(R.id.leavedate)).getText().toString());
		day.add(Calendar.DAY_OF_MONTH, -1);
		// A check-out equal to check-in is refused, and the result screen below must still show
		// the automatically set range.
		pickDate(search, R.id.lidianriqi, day);
		assertEquals("请选择正确的日期", ShadowToast.getTextOfLatestToast());
		App.click(search, "搜索");
		Activity list = App.awaitNext();
		String shown = App.texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains(in + "\n 至 \n" + out) && shown.contains("共11家"));
	}

	@Test
	public void priceStarAndLandmarkNarrowTheSearchUntilSetBackToUnlimited() throws Exception {
		App.click(App.launch(), "酒店查询");
		HotelSearch search = App.awaitNext();
		// The price and star selectors are used only after tapping 更多>>.
		App.click(search, "更多>>");
		monday(search);
		// Price item 2 and star item 1 narrow the search; item 0 of each sets them back to no
		// limit further down.
		choose(search, R.id.price, 2);
		choose(search, R.id.star, 1);
		search.findViewById(R.id.hotelsign).performClick();
		AlertDialog signs = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) signs.findViewById(R.id.inputsign);
		input.performClick();
		input.setText("天安门");
		signs.findViewById(R.id.search_sign).performClick();
		ListView found = (ListView) signs.findViewById(R.id.sign_list);
		// sign_list gets its adapter only when the landmark search answers, so the test polls for
		// it.
		App.waitFor(() -> found.getAdapter() != null);
		assertEquals("0: 天安门\n", rows(found));
		App.clickRow(found, 0);
		assertEquals("天安门", ((TextView) search.findViewById(R.id.sign)).getText().toString());
		App.click(search, "搜索");
		Activity result = App.awaitNext();
		String shown = rows((ListView) result.findViewById(R.id.rlist));
		// With price, star and landmark set, 3 hotels remain, and rows show the distance to 天安门 in
		// place of the area.
		assertTrue(shown, shown.startsWith("0: 如家快捷酒店(北京天安门店) 好评:1 距离天安门0.96公里 ￥189")
				&& App.texts(result.getWindow().getDecorView()).contains("共3家"));

		// Back returns to the same HotelSearch instance, so its filters stay as set until they are
		// changed.
		App.back();
		choose(search, R.id.price, 0);
		choose(search, R.id.star, 0);
		App.click(search, "搜索");
		result = App.awaitNext();
		shown = App.texts(result.getWindow().getDecorView());
		// Once price and star are reset, the count is back to 11 and the ￥688 hotel that the price
		// filter left out is listed again.
		assertTrue(shown, shown.contains("共11家") && shown.contains("￥688"));

		// 没有这样的酒店：提示暂无相关数据
		App.back();
		search.findViewById(R.id.hotelnamesearch).performClick();
		// define_of_yourself opens a free-text dialog whose view is the EditText itself.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.define_of_yourself).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("不存在的酒店");
		App.press(name, DialogInterface.BUTTON_POSITIVE);
		App.click(search, "搜索");
		App.waitFor(() -> "暂无相关数据".equals(App.dialogTitle()));
	}

	@Test
	public void chainsAreAllListedAndThePickedOneIsSearched() throws Exception {
		App.click(App.launch(), "酒店查询");
		Activity search = App.awaitNext();
		search.findViewById(R.id.hotelnamesearch).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.variety_hotel).performClick();
		Activity chains = App.awaitNext();
		AbsListView grid = (AbsListView) chains.findViewById(R.id.varlist);
		// The chain grid lists the brands in this order, and typing part of a name selects its
		// cell.
		assertEquals("0: 如家\n1: 7天\n2: 汉庭\n3: 锦江之星\n", rows(grid));
		App.type(chains, R.id.select_hotel, "锦江");
		assertEquals(3, grid.getSelectedItemPosition());
		App.clickRow(grid, 3);
		search = App.awaitNext();
		assertTrue(App.texts(search.getWindow().getDecorView()).contains("锦江之星"));
		App.click(search, "搜索");
		Activity result = App.awaitNext();
		String shown = App.texts(result.getWindow().getDecorView());
		assertTrue(shown, shown.contains("共1家") && shown.contains("锦江之星(北京奥体店)"));
	}

	@Test
	public void nearbyListsTheHotelsWithinTheChosenDistanceOfTheFix() throws Exception {
		App.click(App.launch(), "酒店查询");
		Activity search = App.awaitNext();
		// The fix lies near 天安门; the address arrives later, so the test waits for it to start with
		// 北京.
		fix(39.9087, 116.3975);
		App.waitFor(() -> Configs.getAddress().startsWith("北京"));
		search.findViewById(R.id.circumjacent).performClick();
		App.click(search, "更多>>");
		monday(search);
		choose(search, R.id.price, 2);
		((SeekBar) search.findViewById(R.id.meterseek)).setProgress(1000);
		String shown = App.texts(search.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北京东城区东长安街") && shown.contains("1公里") && shown.contains("150-300元"));
		App.click(search, "搜索周边");
		Activity result = App.awaitNext();
		// names() skips the final more row, so exactly two hotels fall within 1 km and the
		// 150-300元 range.
		assertEquals("如家快捷酒店(北京天安门店),如家快捷酒店(北京王府井店),", names((ListView) result.findViewById(R.id.clist)));
		// 价格改回不限
		App.back();
		choose(search, R.id.price, 0);
		App.click(search, "搜索周边");
		result = App.awaitNext();
		ListView list = (ListView) result.findViewById(R.id.clist);
		shown = rows(list);
		// Without a price limit there are 5 entries, four hotels plus the more row, and distances
		// are given as straight-line meters.
		assertTrue(shown, shown.startsWith("0: 如家快捷酒店(北京天安门店) ￥189  起 直线距离约960米 好评:1\n")
				&& shown.contains("3: 如家快捷酒店(北京王府井店) ￥229  起 直线距离约1480米") && list.getAdapter().getCount() == 5);
		assertEquals("如家快捷酒店(北京天安门店),如家快捷酒店(北京王府井店),北京王府井示例大酒店,北京前门示例客栈,", sortBy(result, R.id.price, list));
		assertEquals("北京王府井示例大酒店,如家快捷酒店(北京天安门店),如家快捷酒店(北京王府井店),北京前门示例客栈,", sortBy(result, R.id.approvingdegree, list));
		assertEquals("如家快捷酒店(北京天安门店),北京前门示例客栈,北京王府井示例大酒店,如家快捷酒店(北京王府井店),", sortBy(result, R.id.distance, list));
		more(list).performClick();
		assertEquals("已经是最后一页了", App.dialogTitle());
	}

	@Test
	public void nearbyNextPageKeepsDistanceOrderAndMenuKnowsTheLoggedInUser() throws Exception {
		Activity main = App.launch();
		// A null hid logs in without saving a regular hotel.
		login(main, null);
		App.click(main, "酒店查询");
		Activity search = App.awaitNext();
		fix(30.2590, 120.1388);
		App.waitFor(() -> "杭州".equals(Configs.getCity()));
		search.findViewById(R.id.circumjacent).performClick();
		search.findViewById(R.id.circumjacent).performClick();
		assertEquals(1, queued(search, "maphandler")); // 再次打开周边页，定时刷新地址的仍只有一个
		((SeekBar) search.findViewById(R.id.meterseek)).setProgress(4500);
		App.click(search, "搜索周边");
		Activity result = App.awaitNext();
		ListView list = (ListView) result.findViewById(R.id.clist);
		assertTrue(sortBy(result, R.id.price, list).startsWith("杭州西湖示例酒店,"));
		assertTrue(sortBy(result, R.id.distance, list).startsWith("杭州北山示例民宿1,"));
		failedMore(list);
		reload(list, more(list));
		// Row 10 is the first row of page 2; 暂无 is shown for a hotel that has no price.
		assertTrue(rows(list), rows(list).contains("10: 杭州北山示例民宿10 ￥暂无  起 直线距离约3000米"));

		// Menu item id 4 on the nearby result screen opens OftenInStay for the logged-in user.
		result.onOptionsItemSelected(new RoboMenuItem(4));
		assertTrue(App.awaitNext() instanceof OftenInStay);
	}

	@Test
	public void fastLaneSearchesByDatesOrGoesStraightToTheFavouritesRooms() throws Exception {
		Activity main = App.launch();
		// Hotel 1005 is saved as a regular hotel and later shows as 北京国贸示例饭店.
		login(main, "1005");
		App.click(main, "酒店查询");
		HotelSearch search = App.awaitNext();
		search.findViewById(R.id.fastsearch).performClick();
		App.click(search, "快速查询");
		Activity all = App.awaitNext();
		String count = ((TextView) all.findViewById(R.id.hotel_number)).getText().toString();
		// Non-digits are stripped from the count label, which must exceed the 11 that a plain
		// Beijing search finds.
		assertTrue(count, Integer.parseInt(count.replaceAll("\\D", "")) > 11);
		App.back();

		search.findViewById(R.id.oftenhotel_information).performClick();
		Activity often = App.awaitNext();
		ListView mine = (ListView) often.findViewById(R.id.oftenstay_list);
		// Row 0 is the city header and row 1 the saved hotel with its delete control.
		assertEquals("0: 北京\n1: 删除 北京国贸示例饭店\n", rows(mine));
		App.clickRow(mine, 1);
		App.back();
		// Tapping the hotel fills oftenhotel and cityname on the search form that is still open.
		assertEquals("北京国贸示例饭店", ((TextView) search.findViewById(R.id.oftenhotel)).getText().toString());
		assertEquals("北京", ((TextView) search.findViewById(R.id.cityname)).getText().toString());
		App.click(search, "快速查询");
		Activity detail = App.awaitNext();
		assertTrue(detail instanceof HotelDetail);
		String shown = App.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北京国贸示例饭店") && shown.contains("高级大床房"));
	}

	@Test
	public void regularHotelsFromTheSearchMenuOpenTheTappedHotel() throws Exception {
		Activity main = App.launch();
		login(main, "1005");
		App.click(main, "酒店查询");
		Activity search = App.awaitNext();
		// Menu.FIRST + 3 on the search screen opens the regular hotels list.
		search.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 3));
		Activity often = App.awaitNext();
		App.clickRow((ListView) often.findViewById(R.id.oftenstay_list), 1);
		Activity detail = App.awaitNext();
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("北京国贸示例饭店"));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A detail opened from regular hotels defaults to leaving tomorrow, passed as unpadded
		// y/m/d.
		assertEquals(date(tomorrow, "/"), detail.getIntent().getStringExtra("leavedate"));
	}

	/** 经服务器自己的注册请求注册，从主界面经登录界面 Enter 登录，再把酒店 hid 存为常住酒店（null 时不存） */
	private void login(Activity main, String hid) throws Exception {
		String mobile = "13900000001", pw = "abc123";
		// Registers through the server's registration URL, with a code computed by Encrypt.encrypt
		// from the mobile number and password.
		App.get("http://www.partner-portal.example/index.php/hotel/hotel/user?mobile=" + mobile + "&password=" + pw
				+ "&code=" + Encrypt.encrypt(mobile + "SALT_PLACEHOLDER" + pw));
		App.logInFromMain(main, mobile, pw);
		// The uid and key that login stored in "userinfo" identify the user to the add-my-hotel
		// request.
		android.content.SharedPreferences user = App.app().getSharedPreferences("userinfo", 0);
		if (hid != null) App.get("http://m.api.hotelapp.example/utf-8/u.addmyhotel.php?uid=" + user.getString("uid", "") + "&key="
				+ user.getString("key", "") + "&hotelid=" + hid);
	}

	/** 像 Android 那样启动应用请求的定位服务，再让设备（Robolectric 的定位管理器）得到一次定位 */
	private void fix(double lat, double lng) throws Exception {
		// Takes the service intent the app queued and runs create plus one startCommand on it, as
		// the system would.
		Robolectric.buildService(LocationService.class, shadowOf(App.app()).getNextStartedService()).create().startCommand(0, 1);
		locate(lat, lng);
	}

	/** 设备（Robolectric 的定位管理器）得到一次定位 */
	private static void locate(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) App.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the simulated fix to listeners before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the field's date dialog, sets the day and presses OK, so the app's date callback runs
	 * with that date.
	 */
	private static void pickDate(Activity a, int field, Calendar day) {
		a.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		App.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** 入住日选下周一，住一晚（没有周五、周六的加价） */
	private static void monday(Activity search) {
		Calendar day = Calendar.getInstance();
		// The do-while always moves at least one day ahead, so on a Monday it picks the next
		// Monday, never today.
		do day.add(Calendar.DAY_OF_MONTH, 1); while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		pickDate(search, R.id.into, day);
	}

	/**
	 * Calendar months start at zero, hence the +1; the fields are not zero-padded.
	 */
	private static String date(Calendar day, String sep) {
		return day.get(Calendar.YEAR) + sep + (day.get(Calendar.MONTH) + 1) + sep + day.get(Calendar.DAY_OF_MONTH);
	}

	/** 点开列表对话框（价格、星级）选第 which 项 */
	private static void choose(Activity a, int field, int which) {
		a.findViewById(field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Idling runs the work posted by the item click before the caller reads the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点排序按钮，等列表重新载入，返回各行的名称 */
	private static String sortBy(Activity a, int tab, ListView list) throws Exception {
		reload(list, a.findViewById(tab));
		return names(list);
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		// Stops one short of the count to leave out the trailing more row, and puts a comma after
		// every name, the last included.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) names.append(text(list, i)).append(',');
		return names.toString();
	}

	/** 点一下，等列表重新载入（列表换上新的适配器） */
	private static void reload(ListView list, View button) throws Exception {
		Object before = list.getAdapter();
		button.performClick();
		// The list counts as reloaded only when a different adapter object has been set.
		App.waitFor(() -> list.getAdapter() != before);
	}

	private static View row(AbsListView list, int i) {
		// Builds a row from the adapter without a recycled view, so rows outside the visible area
		// can be read as well.
		return list.getAdapter().getView(i, null, list);
	}

	/** 第 i 行显示的第一段文字（名称） */
	private static String text(AbsListView list, int i) {
		return App.texts(row(list, i)).split("\n")[0];
	}

	private static String rows(AbsListView list) {
		// Removes the space that App.rows leaves before each line break, so the expected strings
		// carry no trailing spaces.
		return App.rows(list).replace(" \n", "\n");
	}

	/** 下一页加载失败（连不上服务器）：之后再点仍加载这一页 */
	private static void failedMore(ListView list) throws Exception {
		App.offline(() -> {
			more(list).performClick();
			// Waits while offline until the latest dialog opened by the tap is no longer showing.
			App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	/** 主线程消息队列里界面的某个 Handler 的消息数 */
	private static int queued(Activity a, String handler) throws Exception {
		// Walks the main queue's pending list through MessageQueue.mMessages and Message.next by
		// reflection, counting the messages whose target is the activity's field with that name.
		Field h = a.getClass().getDeclaredField(handler), head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		h.setAccessible(true);
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
			if (m.getTarget() == h.get(a)) n++;
		return n;
	}

	/** 列表底部的“查看更多” */
	private static View more(ListView list) {
		// The last adapter position is the footer that names() leaves out.
		return row(list, list.getAdapter().getCount() - 1);
	}
}
