/*
 * Shows one hotel order passed in through the launching intent and lets the user rate the stay,
 * type a note, pick impression words from a checkbox dialog and send them all as a single GET
 * request. submitListener builds that request from the order, the stored uid and key, and the
 * views' current values, then starts a Connection and shows a progress dialog through IDialog.
 * dialogReceiver is registered only between onResume and onPause and reacts to four broadcast
 * actions. Each of them closes the progress dialog, then confirms, opens another screen or shows a
 * timeout. The options menu adds navigation, a service phone dialog, a stay-list request, a FAQ
 * request and logout.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DianpingView extends MyActivity {

	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	private TextView hotelName;
	private TextView bonus;
	private TextView intoDate;
	private TextView leaveDate;
	private TextView room;
	private TextView impression;
	private RadioGroup totalcritique = null;
	private EditText content = null;
	private Button submit;
	private Button submitCancel;
	/**
	 * Read from the "order" extra in onCreate; submitListener reads its id, dates and room, so it
	 * must be set before submit is tapped.
	 */
	private Order order;

	/**
	 * Login store "userinfo": uid and key must both be non-null for submit and menu item 4 to send
	 * a request, and logout clears them.
	 */
	private ISharedPreferences isp;
	/**
	 * Store "config"; only its "hotelname" entry is touched here, and it is cleared on logout.
	 */
	private ISharedPreferences config;

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DianpingView.this.finish();
		}
	};

	/**
	 * Opens a dialog from the callphone layout holding two numbers, each with its own call button,
	 * plus a cancel button that closes the dialog.
	 */
	private OnClickListener phonecallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Dialog callDialog = new Dialog(DianpingView.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();

			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

			callTel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes every "-" by splitting on it and joining the parts, so "12-345"
					// becomes "12345" before it goes into a tel: URI. ACTION_CALL places the call
					// directly instead of opening the dialer.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same dash removal as the other button, applied to the booking number shown
					// in the layout.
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
			// Opens the main screen and finishes this one, so pressing back there does not return
			// here.
			Intent intent = new Intent(DianpingView.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Builds the impression picker. The array holds the layout's twenty checkboxes in a fixed
	 * order, which sets the order of the words in the result.
	 */
	private OnClickListener impressionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(DianpingView.this);
			View view = getLayoutInflater().inflate(R.layout.impression, null);

			final CheckBox[] impressions = { (CheckBox) view.findViewById(R.id.anjing), (CheckBox) view.findViewById(R.id.chuxingfangbian),
					(CheckBox) view.findViewById(R.id.shehua), (CheckBox) view.findViewById(R.id.shushi), (CheckBox) view.findViewById(R.id.shishang),
					(CheckBox) view.findViewById(R.id.jingxi), (CheckBox) view.findViewById(R.id.wenxin), (CheckBox) view.findViewById(R.id.youzhifuwu),
					(CheckBox) view.findViewById(R.id.kuanchang), (CheckBox) view.findViewById(R.id.meijing), (CheckBox) view.findViewById(R.id.fanhuadiqu),
					(CheckBox) view.findViewById(R.id.jingji), (CheckBox) view.findViewById(R.id.chaozhi), (CheckBox) view.findViewById(R.id.fuwuqianjia),
					(CheckBox) view.findViewById(R.id.gexing), (CheckBox) view.findViewById(R.id.youya), (CheckBox) view.findViewById(R.id.langman),
					(CheckBox) view.findViewById(R.id.fennu), (CheckBox) view.findViewById(R.id.pojiu), (CheckBox) view.findViewById(R.id.yongji) };

			dialog.setTitle(R.string.chooceword);
			dialog.setView(view);
			dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Joins the text of every checked box, each followed by a comma, so two boxes
					// "A" and "B" give "A,B,". With none checked the label becomes an empty
					// string, replacing any earlier choice, while cancelling leaves the label
					// unchanged.
					String yinxiang = "";
					for (int i = 0; i < impressions.length; i++) {
						if (impressions[i].isChecked()) {
							yinxiang += impressions[i].getText().toString() + ",";
						}
					}
					impression.setText(yinxiang);
				}
			});

			dialog.setNegativeButton(R.string.cancel, null);

			dialog.show();
		}

	};

	private OnClickListener submitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Values are read at tap time, so edits made after an earlier submit are sent.
			String uid = isp.getValue("uid");
			String key = isp.getValue("key");
			int haoping = 1;
			String contents = "";
			String word = "";
			try {
				// The note and each impression word are URL-encoded as UTF-8 separately, so the
				// commas between words stay literal in the query. The label "A,B," splits into
				// ["A","B"] because split drops trailing empty strings, and is rebuilt as "A,B,"
				// after encoding. An empty label splits into [""] and yields ",".
				contents = URLEncoder.encode(content.getText().toString(), "utf-8");
				String[] wordsplit = impression.getText().toString().split(",");
				for (int i = 0; i < wordsplit.length; i++) {
					word += URLEncoder.encode(wordsplit[i], "utf-8") + ",";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Maps the checked button to 1, 0 or -1. With nothing checked the id is -1, so default
			// matches and haoping keeps its initial 1.
			switch (totalcritique.getCheckedRadioButtonId()) {
			case R.id.good:
				haoping = 1;
				break;
			case R.id.midding:
				haoping = 0;
				break;
			case R.id.bad:
				haoping = -1;
				break;
			default:
				break;
			}

			// Without a stored uid and key the tap does nothing: no request is sent and no message
			// is shown.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				String requestPath = "http://api.hotel-service.example/utf-8/u.dianping.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY";
				Connection conn = new Connection(requestPath + "&uid=" + uid + "&key=" + key + "&orderid=" + order.getFormid() + "&tm1="
						+ order.getRztm1() + "&tm2=" + order.getRztm2() + "&rno=" + order.getRoomid() + "&haoping=" + haoping + "&note=" + contents
						+ "&yinxiang=" + word, 14, 0, DianpingView.this);

				conn.start();
				// The progress dialog stays open until dialogReceiver gets one of its actions and
				// cancels it.
				IDialog.showDialog(DianpingView.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dianping);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);

		hotelName = (TextView) findViewById(R.id.hotelname);
		bonus = (TextView) findViewById(R.id.bonus);
		intoDate = (TextView) findViewById(R.id.intodate);
		leaveDate = (TextView) findViewById(R.id.leavedate);
		room = (TextView) findViewById(R.id.room);
		impression = (TextView) findViewById(R.id.impression);
		totalcritique = (RadioGroup) findViewById(R.id.totalcritique);
		content = (EditText) findViewById(R.id.content);

		submit = (Button) findViewById(R.id.submit);
		submitCancel = (Button) findViewById(R.id.submit_cancel);

		// Extras may be absent; then order stays null and the header views keep their layout text.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			order = (Order) bundle.getSerializable("order");
			hotelName.setText(order.getHotelname());
			// The "￥" sign is put in front of the bonus value exactly as the order returns it.
			bonus.setText("￥" + order.getJiangjin());
			intoDate.setText(order.getRztm1());
			leaveDate.setText(order.getRztm2());
			room.setText(order.getRoomid());
		}

		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");

		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		impression.setOnClickListener(impressionListener);
		submit.setOnClickListener(submitListener);
		// Cancel reuses backListener, so it just finishes the screen without sending anything.
		submitCancel.setOnClickListener(backListener);
	}

	/**
	 * Left empty; all setup for this screen happens in onCreate(Bundle).
	 */
	@Override
	public void onCreate() {

	}

	/**
	 * Back finishes the screen; returning false reports the key as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * The receiver is registered here and unregistered in onPause, so broadcasts sent while the
	 * screen is paused are not delivered to it.
	 */
	@Override
	protected void onResume() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_over");
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this); // 使用友盟统计
	}

	@Override
	protected void onPause() {
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this); // 使用友盟统计
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Every branch first cancels the IDialog progress dialog. "thread_over" shows the message from
	 * Configs.getDianping() as the dialog title and finishes the screen on confirm. If that object
	 * is null nothing more happens and the screen stays open.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("thread_over")) {
				IDialog.cancelDialog();

				AlertDialog.Builder dialog = new AlertDialog.Builder(DianpingView.this);
				if (Configs.getDianping() != null) {
					dialog.setTitle(Configs.getDianping().getMsgbox());
					dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dialog.show();
				}
			} else if (intent.getAction().equals("search_stay")) {// 常住酒店返回
				// 广播
				IDialog.cancelDialog();
				// Reuses the received intent, so its extras travel on to OftenInStay; this screen
				// then closes.
				intent.setClass(DianpingView.this, OftenInStay.class);
				startActivity(intent);
				finish();// 关闭当前ACTIVITY
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();

				// FaqView opens only when Configs holds a non-empty FAQ list; otherwise the
				// broadcast only closes the progress dialog.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(DianpingView.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(DianpingView.this);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 2 to 7 are the cases matched in onOptionsItemSelected; the last argument sets
		// the display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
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
			// Goes through showCallDialog, which fills in only the booking number field.
			showCallDialog("400-555-0100");
			break;
		case 4:
			// Needs a stored uid and key; otherwise a hint dialog is shown and no request is made.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				String requestPath = "http://api.hotel-service.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY";
				Connection conn = new Connection(requestPath + "&uid=" + isp.getValue("uid") + "&key=" + isp.getValue("key"), 15,
						0, this);

				conn.start();
				IDialog.showDialog(this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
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
			Connection conn = new Connection("http://api.hotel-service.example/utf-8/faq.php", 10, 0, this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout clears the stored login, the cached hotel name and the in-memory user
					// before sending a broadcast whose action is the package name plus
					// ".ExitListenerReceiver".
					isp.putValue("enteruser", null);
					isp.putValue("uid", null);
					isp.putValue("key", null);

					config.putValue("hotelname", null);
					Configs.setLoginorout(false);

					Configs.setUser(null);

					Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
					sendBroadcast(intent);
				}
			});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		default:
			break;
		}

		// Returns true for every item, including ids that match no case.
		return true;
	}

	/**
	 * One-number version of the phone dialog: phone is written into the booking field and dialled
	 * with its dashes removed, the same way phonecallListener does it.
	 */
	private void showCallDialog(String phone) {
		Dialog callDialog = new Dialog(DianpingView.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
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
			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}

}
