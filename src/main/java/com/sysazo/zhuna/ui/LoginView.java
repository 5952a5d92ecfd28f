/*
 * Registration screen: the user enters a mobile number, a password twice and an optional number in
 * the tuijian field, and the values are sent as one request through a started Connection. The
 * result comes back as broadcast actions to a receiver that exists only between onResume and
 * onPause. On a successful "regist" result, the entered number, uid and key are saved in the
 * "userinfo" preferences, and the user is taken to ZhunaMain. The options menu offers navigation,
 * a service call, often-stay hotels (which need a stored uid and key), about, FAQ, and an exit
 * that clears the stored login and broadcasts an exit action.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.Encrypt;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

public class LoginView extends MyActivity {
	/**
	 * tuijianPhone's trimmed text is sent as the realname parameter of the request.
	 */
	private EditText mbNumber, password, confirmPass,tuijianPhone;
	private ImageView back, phoneCall, home;
	/**
	 * isp reads and writes the "userinfo" file (enteruser, uid, key); config is the "config" file,
	 * whose hotelname is cleared on exit.
	 */
	private ISharedPreferences isp,config;
	private TextView tuijianrenHint = null;
	private Button submitButton = null;
	/**
	 * imei and device are filled in onCreate and appended to the request in submitListener.
	 */
	private String imei = null;
	private String device = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Service.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		// The model name is URI-encoded because it goes into a query string, where spaces or
		// reserved characters would split or corrupt parameters.
		device = Uri.encode(android.os.Build.MODEL);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		submitButton = (Button) findViewById(R.id.submit);
		mbNumber = (EditText) findViewById(R.id.mobilephonenum);
		password = (EditText) findViewById(R.id.password);
		confirmPass = (EditText) findViewById(R.id.confirmpassword);
		tuijianPhone = (EditText)findViewById(R.id.tuijian_phone);
		tuijianrenHint = (TextView) findViewById(R.id.login_tuijianrenint);
		// Both preference handles must exist before the menu is used, because the often-stay and
		// exit items read and clear them.
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this,"config");
		tuijianrenHint.setText("欢迎加入!");
		tuijianrenHint.setGravity(Gravity.CENTER_HORIZONTAL);
		submitButton.setOnClickListener(submitListener);
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity; false is returned for every key, and super is never
		// called.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Registration here must stay paired with unregisterReceiver in onPause; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_over");
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("regist");
		this.registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		this.unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener phonecallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Builds a call dialog from the callphone layout; each call button dials the number
			// shown in its own TextView.
			final Dialog callDialog = new Dialog(LoginView.this);
			LayoutInflater inflater = LoginView.this.getLayoutInflater();
			View view = inflater.inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view
					.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view
					.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dashes are removed before dialing: "400-000-0000" splits into "400", "000",
					// "0000", which join to "4000000000", giving "tel:4000000000".
					String proString[] = callTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < proString.length; i++) {
						finalcall += proString[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL dials at once without a confirmation screen, so it needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					LoginView.this.startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String proString[] = bookingTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < proString.length; i++) {
						finalcall += proString[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					LoginView.this.startActivity(intent);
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
			// Opens the main screen and finishes this one, so back does not return here.
			Intent intent = new Intent(LoginView.this, ZhunaMain.class);
			LoginView.this.startActivity(intent);
			LoginView.this.finish();
		}
	};

	private OnClickListener submitListener = new OnClickListener() {
		public void onClick(View v) {

			String MPNumber = mbNumber.getText().toString();
			String pass1 = password.getText().toString();
			String pass2 = confirmPass.getText().toString();
			String tuijianphone = tuijianPhone.getText().toString();
			// An empty number or password stops the submit. An empty confirmation with a filled
			// password is caught by the mismatch check below.
			if (MPNumber.equals("") || pass1.equals("")) {
				AlertDialog.Builder nullHint = new AlertDialog.Builder(
						LoginView.this);
				nullHint.setTitle(R.string.noenterdata);
				nullHint.setNegativeButton(R.string.confirm, null);
				nullHint.show();
				return;
			}
			// On a mismatch, both password fields are cleared, so the user re-enters both.
			if (!pass1.equals(pass2)) {
				AlertDialog.Builder submitDialog = new AlertDialog.Builder(
						LoginView.this);
				submitDialog.setTitle(R.string.differpass);
				submitDialog.setNegativeButton(R.string.confirm, null);
				submitDialog.show();
				password.setText("");
				confirmPass.setText("");
			} else {
				// code is Encrypt.encrypt applied to the number, a fixed string and the password
				// joined together. If the algorithm is missing, code stays "" and the request is
				// still sent.
				String code = "";
				try {
					code = Encrypt.encrypt(MPNumber + "SALT_PLACEHOLDER" + pass1);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				try {
					// The mobile, password and realname values are URL-encoded as UTF-8; code,
					// device and imei are appended unencoded. 12 is the request type handed to
					// Connection.
					openConn(
							"http://www.partner-portal.example/index.php/hotel/hotel/user?u=YOUR_USER_ID&m=YOUR_API_KEY&mobile="
									+ URLEncoder.encode(MPNumber, "utf-8") + "&password=" + URLEncoder.encode(pass1, "utf-8")
									+ "&realname="+URLEncoder.encode(tuijianphone.trim().toString(),"utf-8")+"&code=" + code + "&device="
									+ device + "&imie=" + imei
									+ "&platform=android&channel="+Configs.getChannel(), 12);
				} catch (UnsupportedEncodingException e) {
					// Java guarantees UTF-8 support, so this catch is not reached in practice.
					e.printStackTrace();
				}
				// 开启线程并显示提示框
				IDialog.showDialog(LoginView.this);
			}
		}
	};
	/**
	 * Every handled branch first dismisses the progress dialog opened by IDialog.showDialog.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("regist")) {
				IDialog.cancelDialog();
				// If Configs.getLogin() is null, nothing is shown after the progress dialog
				// closes. A non-null getError() means the server reported a failure.
				if (Configs.getLogin() != null) {
					AlertDialog.Builder loginSuccess = new AlertDialog.Builder(
							LoginView.this);
					if (Configs.getLogin().getError() != null) {
						loginSuccess.setTitle(R.string.error);
						loginSuccess
								.setMessage(Configs.getLogin().getError());
						loginSuccess
								.setNegativeButton(R.string.confirm, null);
						loginSuccess.show();
					} else {
						// The number is read from the field when the result arrives, not when it
						// was submitted, so edits made while waiting are what get stored.
						ISharedPreferences isp = new ISharedPreferences(
								LoginView.this, "userinfo");
						isp.putValue("enteruser", mbNumber.getText()
								.toString());
						isp.putValue("uid", Configs.getLogin().getUid());
						isp.putValue("key", Configs.getLogin().getKey());
						loginSuccess.setTitle(R.string.loginsuccess);
						// Moving on to ZhunaMain waits for the user to confirm the success dialog.
						loginSuccess.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent toMain = new Intent(
												LoginView.this,
												ZhunaMain.class);
										startActivity(toMain);
										finish();
									}
								});
						loginSuccess.show();
					}
				}

			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// The received intent, with its extras, is reused and forwarded to OftenInStay,
				// and this screen then finishes.
				intent.setClass(LoginView.this, OftenInStay.class);
				LoginView.this.startActivity(intent);
				LoginView.this.finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// FaqView opens only when the FAQ list is non-null and non-empty; otherwise the
				// broadcast only closes the progress dialog.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(LoginView.this, FaqView.class);
					LoginView.this.startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.sumbitFailDialog(LoginView.this);
			}
		}

	};

	/**
	 * 打开线程
	 * 
	 * @param uri
	 * @param temp
	 */
	private void openConn(String uri, int temp) {
		// temp selects the request type, e.g. 12 for registration; the call returns right after
		// start(), and results arrive through the receiver.
		Connection conn = new Connection(uri, temp, 0,
				this);
		conn.start();
	}


	/**
	 * Item ids 2 to 7 are the keys switched on in onOptionsItemSelected; the fourth argument sets
	 * display order 1 to 6.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu
				.add(Menu.NONE, 2, 1, R.string.back_to_main)
				.setIcon(R.drawable.fanhuishouye);
		menu
				.add(Menu.NONE, 3, 2, R.string.servicephone)
				.setIcon(R.drawable.fuwudianhua);
		menu
				.add(Menu.NONE, 4, 3,
						R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, 5,4,R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE, 6, 5, R.string.faq).setIcon(
				R.drawable.faq_menu);
		menu.add(Menu.NONE, 7, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, so the selection counts as handled whatever super returns.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			this.startActivity(indexIntent);
			this.finish();
			break;
		case 3:
			 // The service number keeps its dashes here; showCallDialog strips them before
			 // dialing.
			 showCallDialog("400-000-0000");
			break;		
		case 4:
			// Both uid and key must be stored, which happens after a successful registration;
			// otherwise a hint is shown.
			if (null == isp.getValue("uid")
					|| null == isp.getValue("key")) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			} else {
				Connection conn = new Connection("http://m.api.hotel-service.example/utf-8/u.myhotel.php"
						+ "?u=YOUR_USER_ID&m=YOUR_API_KEY&uid=" + isp.getValue("uid") + "&key="
						+ isp.getValue("key"), 15,
						0, this);
				conn.start();
				IDialog.showDialog(this);
			}
			break;
		case 6:
			// Request type 10, with the same Connection arguments pattern as the other requests.
			Connection conn = new Connection("http://m.api.hotel-service.example/utf-8/faq.php",
					10, 0, this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 5:
			Intent aboutIntent = new Intent(this,About.class);
			this.startActivity(aboutIntent);
			break;	
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Exit clears the stored login and hotel name and resets the login
							// state in Configs before any activity closes.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							// 结束所有的Activity
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							// The action name is the package name plus ".ExitListenerReceiver", so
							// only receivers registered for that exact action react.
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}
		return true;
	}
	
	/**
	 * 显示拨打服务电话的对话框
	 * 
	 * @param phone
	 */
	private void showCallDialog(String phone) {
		// Reuses the callphone layout but fills and wires only the booking row; the passed number
		// replaces that row's text.
		final Dialog callDialog = new Dialog(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialing strips dashes just as the listener above does, e.g. "400-000-0000"
				// becomes "tel:4000000000".
				String proString[] = bookingTel.getText().toString()
						.split("-");
				String finalcall = "";
				for (int i = 0; i < proString.length; i++) {
					finalcall += proString[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				LoginView.this.startActivity(intent);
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
	 * Overrides a no-argument onCreate declared by MyActivity, with an empty body.
	 */
	@Override
	public void onCreate() {}
}
