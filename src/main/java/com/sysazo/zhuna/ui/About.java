/*
 * Screen that offers navigation back to the main activity, a dialog for dialing phone numbers, and
 * an options menu shared in shape with other screens. Two menu items start a network Connection
 * and show a progress dialog; a broadcast receiver, registered only between onResume and onPause,
 * cancels that dialog and, depending on the action, opens the stay list, opens the FAQ screen or
 * shows a timeout dialog. The exit item clears stored login data and broadcasts an exit action.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class About extends MyActivity {

	private ImageView back, phoneCall, home;

	private ISharedPreferences isp, config;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 将about.xml文件中定义的view全部添加到窗口当中
		setContentView(R.layout.about);

		// Two preference stores: userinfo holds login fields, config holds the hotel name; both
		// are read or cleared by the menu handlers.
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");

		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);

		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}

	/**
	 * Back and home buttons both start the main activity and finish this one rather than returning
	 * along the back stack.
	 */
	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(About.this, ZhunaMain.class);
			startActivity(intent);
			About.this.finish();
		}
	};

	private OnClickListener phonecallListener = new OnClickListener() {
		public void onClick(View v) {

			final Dialog callDialog = new Dialog(About.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();

			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view
					.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

			callTel_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Splitting on dashes and joining the parts strips them, so 010-1234-5678
					// becomes 01012345678 for the tel URI.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					// 拨打电话
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL places the call directly, without the dialer's confirmation, and
					// needs the call-phone permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});

			bookingTel_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					// 拨打电话
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});

			cancel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callDialog.cancel();
				}
			});

		}
	};

	private OnClickListener homeListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(About.this, ZhunaMain.class);
			startActivity(intent);
			About.this.finish();
		}
	};

	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so results arriving while the screen is
		// paused are not handled by this receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("thread_fail");
		intentFilter.addAction("search_stay");
		intentFilter.addAction("read_faq");
		registerReceiver(dialogReceiver, intentFilter);

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();

				// Reuses the received intent, with its extras, as the launch intent by changing
				// only its target class.
				intent.setClass(About.this, OftenInStay.class);
				startActivity(intent);
				About.this.finish();

			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();

				// If the FAQ list is null or empty, only the progress dialog closes and the user
				// stays on this screen.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(About.this, FaqView.class);
					startActivity(intent);
					About.this.finish();
				}

			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(About.this);

			}
		}
	};

	/**
	 * The back key leads to the main activity instead of the previous screen; the event is still
	 * passed to the base class after finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回主页Activity
			Intent intent = new Intent(this, ZhunaMain.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate() {
		
	}
	
	// 重写了options菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 7 are the keys onOptionsItemSelected switches on; the order values set
		// their display order.
		super.onCreateOptionsMenu(menu);
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone)
				.setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel)
				.setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();

			break;

		case 3:
			showCallDialog("400-000-0000");
			break;

		case 4:

			// Without both stored uid and key the user is only told to log in and no request is
			// made.
			if (isp.getValue("uid") == null || isp.getValue("key") == null) {

				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(R.string.enterhint);
				adb.setNegativeButton(R.string.confirm, null);
				adb.show();

			} else {

				Connection conn = new Connection(
						"http://m.api.hotelservice.example/"
								+ "utf-8/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0, this);
				conn.start();
				// The progress dialog opened here is closed by the broadcast receiver when a
				// result or failure action arrives.
				IDialog.showDialog(this);
			}

			break;

		case 5:

			// Selecting this screen's own item only shows a toast built from three strings;
			// nothing is navigated.
			String already = getResources().getString(R.string.already);
			String viewname = getResources().getString(R.string.about);
			String view = getResources().getString(R.string.view);
			Toast.makeText(this, already + viewname + view, Toast.LENGTH_LONG)
					.show();
			break;

		case 6:

			Connection conn = new Connection("http://m.api.hotelservice.example/utf-8/faq.php", 10, 0,
					this);
			conn.start();
			IDialog.showDialog(this);
			
			break;

		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Logging out clears the stored user fields and hotel name and resets
							// the global login state before the exit broadcast is sent.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);

							config.putValue("hotelname", null);

							Configs.setLoginorout(false);
							Configs.setUser(null);

							// Action name is the package name plus a fixed suffix, so only
							// receivers listening for that exact action react.
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;

		default:
			break;
		}
		return true;

	}

	/**
	 * Same dialog layout as the about-screen call button, but only the booking row is wired, with
	 * the given number written into it first.
	 */
	private void showCallDialog(String number) {

		final Dialog callDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);

		callDialog.show();

		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(number);

		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

		bookingTel_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				// 拨打电话
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				callDialog.cancel();
			}
		});

	}

}
