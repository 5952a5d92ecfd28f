/*
 * Runs the app the way a launcher does and prints what appears, without asserting anything: it
 * calls App.server(), starts the package's launch intent, then prints the next activity's class
 * and its visible text.
 */
package com.sysazo.zhuna;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 启动器：像 Android 那样从清单的 MAIN/LAUNCHER 启动应用，打印主界面显示的内容（见 README） */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		App.server();
		Intent launch = App.app().getPackageManager().getLaunchIntentForPackage(App.app().getPackageName());
		Activity splash = App.start(launch);
		System.out.println("启动: " + splash.getClass().getSimpleName());
		Activity main = App.awaitNext();
		System.out.println("主界面: " + main.getClass().getSimpleName() + "\n" + App.texts(main.getWindow().getDecorView()));
	}
}
