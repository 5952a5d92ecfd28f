package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.sysazo.zhuna.ui.CityView;
import com.sysazo.zhuna.ui.Enter;
import com.sysazo.zhuna.ui.HotelSearch;
import com.sysazo.zhuna.ui.QuestionBack;
import com.sysazo.zhuna.ui.ZhunaMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 从启动器启动应用，到达主界面；不需要服务器的入口打开各自的界面 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	@Test
	public void launcherReachesMainAndItsEntriesOpenTheirScreens() throws Exception {
		Activity main = App.launch();
		assertTrue(main instanceof ZhunaMain);
		assertTrue(App.texts(main.getWindow().getDecorView()).contains("登录/注册"));

		App.click(main, "酒店查询");
		assertTrue(App.next() instanceof HotelSearch);

		App.click(main, "城市列表");
		Activity cities = App.next();
		assertTrue(cities instanceof CityView);
		String shown = App.texts(cities.getWindow().getDecorView());
		assertTrue(shown, shown.contains("热门城市") && shown.contains("北京"));

		App.click(main, "意见反馈");
		assertTrue(App.next() instanceof QuestionBack);

		App.click(main, "登录/注册");
		assertTrue(App.next() instanceof Enter);

		// 未登录时，会员入口提示先登录，确定后进入登录界面
		for (String entry : new String[] { "我的住哪", "常住酒店", "订单管理" }) {
			App.click(main, entry);
			AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(main.getString(R.string.enterhint), shadowOf(prompt).getTitle().toString());
			App.press(prompt, AlertDialog.BUTTON_NEGATIVE);
			assertTrue(App.next() instanceof Enter);
		}
	}
}
