/*
 * Acts as the Android host for Robolectric tests and the launcher. It keeps a stack of
 * ActivityControllers and moves them through pause, stop, restart and destroy as start and back
 * are called. It drains the main looper so that broadcasts from the app's background requests get
 * delivered. server() routes plain HTTP through proxy system properties to a local HotelApiServer,
 * and reset() restores Configs' static fields between tests. The UI helpers find views by their
 * shown text, fill fields, press dialog buttons and read back visible text; most of them idle the
 * looper afterwards.
 */
package com.sysazo.zhuna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.ui.Enter;
import com.sysazo.zhuna.ui.LoginView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hotelapi.HotelApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** 测试与启动器共用：做 Android 宿主的那一部分（界面栈、启动被请求的 Activity、派发主线程消息），以及各测试共用的用户操作 */
public class App {

	/**
	 * Snapshot of Configs' non-final static fields, taken by the first reset() and written back by
	 * later calls. It is null until reset() first runs.
	 */
	private static Map<Field, Object> configs;

	/** 界面栈（栈底在前）：像 Android 那样只有栈顶在前台，其余已停止（各界面暂停时注销自己的广播接收器） */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	private static HttpServer server;

	/** 启动替代服务器（stubs/server），经 Java 的代理设置让应用的每个请求都到它那里 */
	public static void server() throws Exception {
		// The server is started at most once; later calls keep the existing server and proxy
		// settings.
		if (server != null) return;
		// Port 0 is passed, and the port actually used is read back from the server's address.
		server = HotelApiServer.start(0);
		// http.proxyHost and http.proxyPort are standard java.net properties, so every plain http
		// URL the app opens reaches the local server, whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Configs 与界面栈是静态的，同一沙箱内的测试之间要恢复 Configs 的初始值、清空界面栈 */
	public static void reset() throws Exception {
		screens.clear();
		// The first call records the values and later calls restore them; the screen stack is
		// cleared either way.
		boolean first = configs == null;
		if (first) configs = new HashMap<Field, Object>();
		for (Field f : Configs.class.getDeclaredFields()) {
			// Final and instance fields are skipped; only the mutable statics carry state from one
			// test to the next.
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			f.setAccessible(true);
			if (first) configs.put(f, f.get(null));
			else f.set(null, configs.get(f));
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 像 Android 那样按 Intent 建立并显示 Activity：原栈顶暂停并停止，已结束的界面销毁，新界面压入界面栈 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The previous top is paused and stopped before the new screen is created. If that top had
		// called finish(), destroyFinishedScreens then removes it.
		if (!screens.isEmpty()) top().pause().stop();
		destroyFinishedScreens();
		// The intent must name an explicit component, whose class is loaded by name.
		Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, so it is in the
		// foreground when returned.
		ActivityController<T> next = Robolectric.buildActivity(activityClass, intent).setup();
		screens.add(next);
		return next.get();
	}

	/** 启动应用最近请求的 Activity；没有时为 null */
	public static <T extends Activity> T next() throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each request is started
		// only once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : App.<T>start(intent);
	}

	/** 等待并启动应用请求的下一个 Activity */
	public static <T extends Activity> T awaitNext() throws Exception {
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return start(got[0]);
	}

	/** 返回：栈顶界面结束并销毁，它的结果（若有）交给下面的界面，下面的界面重新开始并回到前台；返回它（栈空时为 null） */
	public static Activity back() {
		// An empty stack throws here. The top is finished before its lifecycle steps, so
		// isFinishing is true during them.
		ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
		top.get().finish();
		top.pause().stop().destroy();
		destroyFinishedScreens();
		if (screens.isEmpty()) return null;
		ActivityController<? extends Activity> below = top();
		// A result the top set with setResult is delivered to the screen below, with the top's own
		// Intent passed as the request.
		Intent result = shadowOf(top.get()).getResultIntent();
		if (result != null) shadowOf(below.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), result);
		// restart() then resume() mirrors a stopped activity coming back, and idling afterwards
		// runs whatever onResume posted.
		below.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return below.get();
	}

	/** 界面栈上的各界面，栈底在前 */
	public static List<Activity> screens() {
		List<Activity> activities = new ArrayList<>();
		for (ActivityController<? extends Activity> screen : screens) activities.add(screen.get());
		return activities;
	}

	private static ActivityController<? extends Activity> top() {
		return screens.get(screens.size() - 1);
	}

	/** 栈顶起已结束（finish）的界面销毁；它们都已停止 */
	private static void destroyFinishedScreens() {
		while (!screens.isEmpty() && top().get().isFinishing()) screens.remove(screens.size() - 1).destroy();
	}

	/** 从启动器启动应用（清单的 MAIN/LAUNCHER），等启动画面把它交给主界面，返回主界面 */
	public static <T extends Activity> T launch() throws Exception {
		// The manifest's launch intent starts the splash screen; awaitNext then waits for the
		// activity it requests.
		start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		return awaitNext();
	}

	/** 派发主线程消息直到条件成立（网络线程结束后其广播才送达），最多 15 秒 */
	public static void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 20 ms for up to 15000 ms, idling the main looper before each check. A
		// broadcast posted by a finished network thread is therefore handled before the condition
		// is read. On timeout it throws AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** 连不上服务器时（代理指向没有服务的端口）做 step，之后恢复 */
	public static void offline(Step step) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Nothing listens on port 1, so connections fail. The saved port is restored in finally
		// even if the step throws.
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	public interface Step {
		void run() throws Exception;
	}

	/** 经应用自己的 Connection 请求，等它的线程结束并派发其广播 */
	public static void request(String url, int temp) throws Exception {
		// Connection gets the Application as its context. join waits at most 15 s, and the test
		// goes on even if the thread is still running.
		Connection connection = new Connection(url, temp, 0, app());
		connection.start();
		connection.join(15000);
		// Idling after join delivers the broadcast that the finished request sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 不经应用，经代理直接向替代服务器发出 GET 请求，返回回答 */
	public static String get(String url) throws Exception {
		// URL.openStream honours the same proxy properties, so this reaches the stub server. The
		// body is decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** 像用户那样在界面的输入框中填写 */
	public static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** 在注册界面（LoginView）填写手机号、密码和确认密码并提交 */
	public static void submitRegistration(Activity registration, String mobile, String password, String confirm) {
		// Fields are filled with setText, not key events.
		type(registration, R.id.mobilephonenum, mobile);
		type(registration, R.id.password, password);
		type(registration, R.id.confirmpassword, confirm);
		registration.findViewById(R.id.submit).performClick();
		// Idling after the click makes any dialog raised synchronously appear before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 打开注册界面注册这个手机号，等到“注册成功”对话框；返回注册界面（仍在栈顶） */
	public static LoginView register(String mobile, String password) throws Exception {
		LoginView registration = start(new Intent(app(), LoginView.class));
		submitRegistration(registration, mobile, password, password);
		// Waits only for the success title, so any other outcome times out.
		awaitDialog("注册成功");
		return registration;
	}

	/** 在登录界面（Enter）填写手机号和密码并登录，等它结束并预读了常住酒店 */
	public static void logIn(Enter enter, String mobile, String password) throws Exception {
		type(enter, R.id.mobilephonenum, mobile);
		type(enter, R.id.password, password);
		click(enter, "登录");
		// Waiting for myHotellist as well means the favourites prefetch that Enter starts on
		// success has finished too, not just the login.
		waitFor(() -> enter.isFinishing() && Configs.getMyHotellist() != null);
	}

	/** 从主界面经“登录/注册”打开登录界面登录，再回到主界面；返回主界面 */
	public static Activity logInFromMain(Activity main, String mobile, String password) throws Exception {
		click(main, "登录/注册");
		logIn(awaitNext(), mobile, password);
		// back() pops the finished login screen and resumes the main screen.
		return back();
	}

	/** 最近的对话框（AlertDialog）的标题；没有对话框时为 null */
	public static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null title into the text "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	/** 最近的对话框（AlertDialog）的内容；没有对话框时为 null */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** 等到显示着这个标题的对话框，返回它 */
	public static AlertDialog awaitDialog(String title) throws Exception {
		// Only the latest dialog is checked; it must be showing and have exactly this title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(dialogTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 像用户那样点击显示这段文字的控件 */
	public static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		// The first match in depth-first order is clicked; no match fails the test, naming the
		// text.
		if (v == null) throw new AssertionError("no view shows " + text);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 按下对话框的按钮 */
	public static void press(AlertDialog dialog, int which) {
		// which is an AlertDialog button constant such as BUTTON_POSITIVE.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		// Matches clickable TextViews, Buttons included, whose text is exactly equal. Visibility
		// is not checked.
		if (v instanceof TextView && v.isClickable() && text.contentEquals(((TextView) v).getText())) return v;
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
			// Each row is built fresh with no recycled view, and newlines in its text become
			// spaces. For example, a row showing "北京" yields "0: 北京 \n".
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			sb.append(i).append(": ").append(texts(row).replace('\n', ' ')).append('\n');
		}
		return sb.toString();
	}

	/** 像用户那样点列表的一行 */
	public static void clickRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		// Uses a newly built row view and the adapter's id for the position, then idles so the
		// listener's work is done before returning.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 界面上可见的全部文字 */
	public static String texts(View v) {
		// A view that is not VISIBLE hides its whole subtree, including children that are VISIBLE.
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		// Each non-empty TextView adds its text and a newline, in depth-first order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
