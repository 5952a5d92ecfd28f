/*
 * Shows a fixed screen from the remark layout, with back, call and home buttons on top and a
 * six-item options menu. Choosing the often-stayed list or the FAQ starts a Connection and opens
 * IDialog's progress dialog. dialogReceiver, registered only while the screen is resumed, closes
 * that dialog when a search_stay, read_faq or thread_fail broadcast arrives, and then opens
 * OftenInStay or FaqView or shows a timeout dialog. The call dialogs remove dashes from a shown
 * number and start an ACTION_CALL intent. The exit item wipes stored login data and sends an exit
 * broadcast.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class CardDetail extends MyActivity {
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	/**
	 * The "userinfo" store: uid and key are read for the often-stayed request, and enteruser, uid
	 * and key are cleared on exit.
	 */
	ISharedPreferences isp;
	/**
	 * The "config" store; only hotelname is touched, and only on exit.
	 */
	ISharedPreferences config;
	
	
	private OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * A new dialog and new listeners are created on every tap; the two numbers come from the
	 * callphone layout.
	 */
	private OnClickListener phonecallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(CardDetail.this);
			final View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
			final Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			final Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Splitting on "-" and joining the pieces removes all dashes, e.g.
					// "400-000-0000" becomes "4000000000"; trim then strips outer spaces.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL dials without user confirmation and requires the call-phone
					// permission, otherwise startActivity throws a SecurityException.
					Intent intent = new Intent(Intent.ACTION_CALL,uri); 
					startActivity(intent); 
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL,uri); 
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
		
		@Override
		public void onClick(View v) {
			// Starts the main screen and finishes this one, so this screen is not kept beneath it.
			Intent intent = new Intent(CardDetail.this,ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView; requesting a window feature after content is set raises
		// an error.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remark);
		back = (ImageView)findViewById(R.id.back);
		phoneCall = (ImageView)findViewById(R.id.phonecall);
		home = (ImageView)findViewById(R.id.home);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}
	/**
	 * Every branch starts by closing the progress dialog shown when the matching menu request
	 * began.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// Forwards the received intent, with its extras, to OftenInStay and finishes this
				// screen.
				intent.setClass(CardDetail.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// A null or empty FAQ list only closes the dialog; FaqView opens only when there
				// is at least one entry.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(CardDetail.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(CardDetail.this);
			}
		}
	};
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("thread_fail");
		// Paired with unregisterReceiver in onPause; keeping both in these callbacks ensures a
		// single registration per resume and avoids unregistering twice.
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Ids Menu.FIRST + 1 to + 6 (2 to 7) are matched by the switch in onOptionsItemSelected,
		// so changing one side means changing the other.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.oftenstayhotel)
				.setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);
		
		// Returns true for every id, even unknown ones.
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			Intent indexIntent = new Intent(this,ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case Menu.FIRST + 2:
			showCallDialog("400-000-0000");
			break;
		case Menu.FIRST + 3:
			// The request needs both uid and key; without them the user gets only the enterhint
			// dialog.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				// Connection receives 15 for this request and 10 for the FAQ request.
				openConn("http://m.api.hotelservice.example/utf-8/u.myhotel.php?u=APP_USER_ID&m=APP_SECRET&uid="
						+ isp.getValue("uid") + "&key="
						+ isp.getValue("key"), 15);
				IDialog.showDialog(this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case Menu.FIRST + 4:
			Intent aboutIntent = new Intent(this,About.class);
			startActivity(aboutIntent);
			break;
		case Menu.FIRST + 5:
			openConn("http://m.api.hotelservice.example/utf-8/faq.php",
					10);   
			IDialog.showDialog(this);
			break;
		case Menu.FIRST + 6:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears the saved user, the login flags and hotelname first, so the
							// state is reset by the time the exit broadcast is sent.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							// The broadcast action is built from the package name with
							// ".ExitListenerReceiver" appended.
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
	 * Like the top-bar dialog, but with its own title, the given number placed in the booking row,
	 * and only the booking and cancel buttons given listeners.
	 */
	private void showCallDialog(String phone){
		final Dialog callDialog = new Dialog(CardDetail.this);
		final View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		final Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				Intent intent = new Intent(Intent.ACTION_CALL,uri); 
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
	/**
	 * Creates a Connection with the URL, the given number, 0 and this activity, then starts it;
	 * the progress dialog is shown by the caller.
	 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, this);
		conn.start();
	}
	/**
	 * Intentionally empty; setup lives in onCreate(Bundle).
	 */
	@Override
	public void onCreate() {
	}
}
