/*
 * Checks the screens that need no server. Launching from the launcher must land on ZhunaMain, each
 * public entry must open its own activity, and each member entry must ask the user to log in
 * first. setUp only calls App.reset(), without App.server(). A second test sends raw touch events
 * to the caption beside an image button and expects the tap to reach the button.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.zhuna.ui.About;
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
			// The prompt's negative button must lead to the Enter login screen.
			App.press(prompt, AlertDialog.BUTTON_NEGATIVE);
			assertTrue(App.next() instanceof Enter);
		}
	}

	@Test
	public void aTapOnTheWordOfAnImageButtonReachesTheButton() throws Exception {
		Activity about = App.start(new Intent(App.app(), About.class));
		// The caption is child 1 of the back button's parent.
		TextView word = (TextView) ((ViewGroup) about.findViewById(R.id.back).getParent()).getChildAt(1);
		assertEquals("返回", word.getText().toString());
		int[] at = new int[2];
		word.getLocationInWindow(at);
		// The centre of the caption in window coordinates, so the touch lands on the text and not
		// on the image.
		float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View screen = about.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A DOWN and an UP 50 ms later at the same point make a tap; idling runs the click, which
		// must finish About and go back to ZhunaMain.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());
		assertTrue(App.next() instanceof ZhunaMain);
	}
}
