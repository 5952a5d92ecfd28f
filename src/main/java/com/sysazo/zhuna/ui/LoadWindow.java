/*
 * Splash screen that resets stored state on each launch and, after one second, opens ZhunaMain.
 * onCreate clears the login, sets both hint flags to true and resets the hotel controller. A Timer
 * task writes a default city and passes a message with what=1 to the handler, which starts the
 * main screen and finishes this one.
 */
package com.sysazo.zhuna.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class LoadWindow extends Activity {

	private Timer timer = new Timer();

	private ISharedPreferences isp, userinfo;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// 转入主页面
				Intent intent = new Intent();
				intent.setClass(LoadWindow.this, ZhunaMain.class);
				startActivity(intent);
				LoadWindow.this.finish();
				break;
			}
		}

	};

	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			// The city id and its display name are written together as the default pair.
			isp.putValue("cityid", "53");
			isp.putValue("city", "北京");
			Message msg = new Message();
			msg.what = 1;
			handler.handleMessage(msg);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView because requestWindowFeature throws once content has been
		// set.
		initWindow(savedInstanceState, false, false);

		// 设置默认窗体
		setContentView(R.layout.load_window);

		// 调用定时器，等待一秒后进入主界面
		timer.schedule(timerTask, 1000);

		isp = new ISharedPreferences(this, "config");
		userinfo = new ISharedPreferences(this, "userinfo");
		
		// Both hint flags are set back to true on every launch.
		isp.putBooleanValue("dianping_showhint", true);
		isp.putBooleanValue("image_dianping_showhint", true);

		isp.putValue("hotelcontroller", "add_hotel");
		
		// Clears the saved login, so every app start begins logged out.
		userinfo.putValue("enteruser", null);
		userinfo.putValue("uid", null);
		userinfo.putValue("key", null);
		isp.putValue("hotelname", null);

	}

	protected void initWindow(Bundle savedInstanceState, boolean showStatusbar, boolean showTitle) {
		super.onCreate(savedInstanceState);

		// 不显示状态栏时全屏
		if (!showStatusbar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// 不显示标题时隐藏标题栏
		if (!showTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
}
