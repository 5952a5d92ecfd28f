/*
 * Shows the screen for a failed order: the order code from Configs, a fixed error text, and
 * buttons that go back, go home, dial a fixed number or open a dialog for choosing between two
 * numbers. The options menu starts Connection requests and shows IDialog's progress dialog. While
 * the screen is resumed, a receiver handles four broadcast actions: each one cancels that dialog,
 * then opens the matching screen or shows a timeout dialog. The exit item clears the stored login
 * values and sends an exit broadcast.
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

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class OrderFail extends MyActivity {
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	private ImageView telimg;
	private Button submitBooking = null;
	private String str = "";
	private TextView orderCode;
	private TextView orderDes;
	/**
	 * Preferences file "userinfo", holding the "enteruser", "uid" and "key" entries that the menu
	 * reads and clears; config is the "config" file, holding "hotelname".
	 */
	private ISharedPreferences isp;
	private ISharedPreferences config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_fail);
		isp = new ISharedPreferences(OrderFail.this, "userinfo");
		config = new ISharedPreferences(OrderFail.this, "config");
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		telimg = (ImageView) findViewById(R.id.tel_but);
		submitBooking = (Button) findViewById(R.id.order_submit);
		orderCode = (TextView) findViewById(R.id.order_code);
		orderDes = (TextView) findViewById(R.id.order_success);
		// setData must run after the findViewById calls, because it writes into orderCode and
		// orderDes.
		setData();
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		submitBooking.setOnClickListener(bookingListener);
		telimg.setOnClickListener(telcallListener);
	}

	
	/**
	 * Overrides a no-argument hook declared in MyActivity; this screen does nothing in it.
	 */
	@Override
	public void onCreate() {

	}

	private void setData() {
		orderCode.setText(Configs.getOrderResult());
		orderDes.setText(R.string.tijiaoerr);
	}

	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Opens the callphone dialog with both numbers from the layout; every tap on the icon builds
	 * and shows a new Dialog.
	 */
	private OnClickListener phonecallListener = new OnClickListener() {

		public void onClick(View v) {
			final Dialog callDialog = new Dialog(OrderFail.this);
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
					// strip the dashes from the displayed number before dialing
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					// Joining the split parts removes the dashes, so "400-000-0000" becomes
					// "4000000000"; trim then strips only leading and trailing whitespace from the
					// joined text.
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL places the call at once rather than opening the dialer, so the
					// platform requires the CALL_PHONE permission for it.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});

			bookingTel_btn.setOnClickListener(new OnClickListener() {

				
				public void onClick(View v) {
					// Same dash removal as the first button, applied to the number shown in the
					// bookingtel view.
					String[] numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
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
	};
	
	private OnClickListener telcallListener = new OnClickListener() {

		
		public void onClick(View v) {
			
			// Dials this fixed number directly, with no confirmation dialog.
			String finalcall = "4000000000";
			Uri uri = Uri.parse("tel:" + finalcall.trim());
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
	};

	private OnClickListener homeListener = new OnClickListener() {

		
		public void onClick(View v) {
			// Finishing after starting ZhunaMain keeps this screen out of the back stack, so Back
			// from home does not return here.
			Intent intent = new Intent(OrderFail.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	
	
	private OnClickListener bookingListener = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}

	};



	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		
		// The received Intent is reused: setClass retargets it, so any extras the broadcast
		// carries reach the started activity.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("order_information")) {
				IDialog.cancelDialog();
				intent.setClass(OrderFail.this, OrderManage.class);
				startActivity(intent);
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				intent.setClass(OrderFail.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// The FAQ screen opens only when Configs holds a non-empty list; otherwise the
				// progress dialog just closes.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(OrderFail.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(OrderFail.this);
			}

		}

	};

	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause keeps the receiver registered exactly
		// while the screen is resumed; broadcasts sent while it is paused are not handled by it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("order_information");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("thread_fail");
		registerReceiver(dialogReceiver, filter);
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

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the cases matched in onOptionsItemSelected, so both places must
		// change together.
		menu.add(0, 2, 1, R.string.back_to_main)
				.setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program)
				.setIcon(R.drawable.tuichu);
		return true;
	}

	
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
			// The saved-hotels request needs both "uid" and "key" stored; if either is missing,
			// only a hint dialog with a confirm button appears.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				Connection conn = new Connection(
						"http://m.api.hotel-service.example/utf-8/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_APP_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0, OrderFail.this);
				conn.start();
				// The progress dialog shown here stays up until the receiver's
				// IDialog.cancelDialog call for one of the four actions.
				IDialog.showDialog(OrderFail.this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						OrderFail.this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			// The FAQ request carries no user values, so it is sent whether or not anyone is
			// logged in.
			Connection conn1 = new Connection("http://m.api.hotel-service.example/utf-8/faq.php",
					10, 0, OrderFail.this);
			conn1.start();
			IDialog.showDialog(OrderFail.this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					OrderFail.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog, int which) {
							// Login values are cleared in the preferences and in Configs before
							// the broadcast, so the stored state is already reset when the exit
							// broadcast is sent.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname",null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							// The broadcast action is the package name followed by
							// ".ExitListenerReceiver".
							Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}
		
		// Returns true for every item, including ids that no case matches.
		return true;
	}
	
	/**
	 * Reuses the callphone layout but fills and wires only the booking number and cancel buttons;
	 * the calltel row gets no listener here.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(OrderFail.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();

		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

		bookingTel_btn.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				// Removes the dashes from the passed number before dialing, so "400-000-0000"
				// gives the URI "tel:4000000000".
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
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
