package com.sysazo.zhuna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sysazo.zhuna.tools.Configs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hotelapi.HotelApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 测试与启动器共用：做 Android 宿主的那一部分（启动被请求的 Activity、派发主线程消息） */
public class App {

	private static Map<Field, Object> configs;

	private static HttpServer server;

	/** 启动替代服务器（stubs/server），经 Java 的代理设置让应用的每个请求都到它那里 */
	public static void server() throws Exception {
		if (server != null) return;
		server = HotelApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Configs 是静态的，同一沙箱内的测试之间要恢复它的初始值 */
	public static void reset() throws Exception {
		boolean first = configs == null;
		if (first) configs = new HashMap<Field, Object>();
		for (Field f : Configs.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			f.setAccessible(true);
			if (first) configs.put(f, f.get(null));
			else f.set(null, configs.get(f));
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 像 Android 那样按 Intent 建立并显示 Activity */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 启动应用最近请求的 Activity；没有时为 null */
	public static <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : App.<T>start(intent);
	}

	/** 派发主线程消息直到条件成立（网络线程结束后其广播才送达），最多 15 秒 */
	public static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** 等待并启动应用请求的下一个 Activity */
	public static <T extends Activity> T awaitNext() throws Exception {
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return start(got[0]);
	}

	/** 像用户那样点击显示这段文字的控件 */
	public static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no view shows " + text);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 按下对话框的按钮 */
	public static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** 列表各行显示的文字 */
	public static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			sb.append(i).append(": ").append(texts(row).replace('\n', ' ')).append('\n');
		}
		return sb.toString();
	}

	/** 像用户那样点列表的一行 */
	public static void clickRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 界面上可见的全部文字 */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
