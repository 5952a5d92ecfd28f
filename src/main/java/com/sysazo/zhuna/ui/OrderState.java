/*
 * Shows the details of one booked hotel order and lets the user refresh its status, call service
 * numbers or move to other screens. onCreate binds the layout views, takes the order already held
 * in Configs and fills the screen once through setData, which also builds one coloured row per
 * daily price. Button and menu actions either start intents directly or start a Connection and
 * show a wait dialog. The dialogReceiver, registered in onResume and removed in onPause, closes
 * that dialog when one of five actions arrives and then opens the matching screen or updates the
 * status text.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Dates;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.Vector;

public class OrderState extends MyActivity {

	private ImageView back;
	private ImageView home;
	private ImageView telimg;
	private Button submitBooking = null;
	private ImageView phoneCall;

	private TextView hotelName;
	private TextView hotelTime;
	private TextView roomNum;
	private TextView jiangJin;
	private TextView paytotalPrice;
	private TextView orderCode;
	private TextView roomType;
	private TextView totalPrice;
	private TextView address;
	private TextView state;
	private TextView stateexplan;

	private ISharedPreferences isp;
	private ISharedPreferences config;

	private Order orderstate;
	private Vector<Dates> datelist;
	private int price = 0;
	private LinearLayout priceDetail;
	private String[] daily_price;
	private String pricedetail;
	/**
	 * Built per setData call with one slot per '$'-separated entry; a slot stays null when its
	 * entry is empty.
	 */
	private SpannableString[] spannable;
	private TextView[] texts;

	@Override
	public void onCreate(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_state);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		telimg = (ImageView) findViewById(R.id.tel_but);
		submitBooking = (Button) findViewById(R.id.submit_booking);
		priceDetail = (LinearLayout) findViewById(R.id.price_detail);
		hotelName = (TextView) findViewById(R.id.hotel_name);
		hotelTime = (TextView) findViewById(R.id.stayhoteltime);
		roomType = (TextView) findViewById(R.id.room_type);
		roomNum = (TextView) findViewById(R.id.ordernumber);
		orderCode = (TextView) findViewById(R.id.order_code);
		jiangJin = (TextView) findViewById(R.id.order_bonus);
		paytotalPrice = (TextView) findViewById(R.id.all_bonus);
		totalPrice = (TextView) findViewById(R.id.total_price);
		state = (TextView) findViewById(R.id.order_state);
		stateexplan = (TextView) findViewById(R.id.state_explan);
		address = (TextView) findViewById(R.id.address_value);

		// setData reads orderstate without a null check, so an order must already be stored in
		// Configs before this activity starts.
		orderstate = Configs.getOrderstate();
		setData();

		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		submitBooking.setOnClickListener(bookingListener);
		telimg.setOnClickListener(telcallListener);

	}

	/**
	 * Fills the text views from orderstate and appends price rows to priceDetail; because rows are
	 * added with addView and never removed, calling this again would duplicate them.
	 */
	private void setData() {
		hotelName.setText(orderstate.getHotelname());
		// Joins the two stay dates with "至" into one range.
		hotelTime.setText(String.valueOf(orderstate.getRztm1()) + "至" + orderstate.getRztm2());
		roomType.setText(orderstate.getXinghao());
		roomNum.setText(String.valueOf(orderstate.getRooms()) + "间");
		orderCode.setText(orderstate.getId());
		// The trailing character is a full-width space, which pads the amount on the right.
		jiangJin.setText("￥" + orderstate.getJiangjin() + "　");
		paytotalPrice.setText("￥" + orderstate.getZ_price() + "　");
		totalPrice.setText("￥" + orderstate.getZ_price() + "　");
		state.setText(orderstate.getOrderstatus());
		stateexplan.setText(orderstate.getYuanyin());
		address.setText(orderstate.getAddress());
		String daily=orderstate.getDaily_price();
		if(daily!=null&&!(daily.equals(""))){
			// entries are separated by '$'; each starts with an 11-character date part followed by the price
			daily_price=daily.split("\\$");
			// A non-empty string made only of '$' splits into an empty array, because split drops
			// trailing empty strings; that case falls to the placeholder row below.
			if(daily_price.length>0){
				texts=new TextView[daily_price.length];
				spannable=new SpannableString[daily_price.length];
				for(int j=0;j<daily_price.length;j++){
					String plan=daily_price[j];
					if(plan!=null&&!(plan.equals(""))){
						// A non-empty entry shorter than 11 characters makes substring throw here.
						// For a 14-character entry made of an 11-character date part followed by
						// "280", this gives the date part, a space and "￥280", 16 characters in
						// all.
						pricedetail=(plan.substring(0,11)+" ￥"+plan.substring(11,plan.length()));
						SpannableString ss = new SpannableString(pricedetail);
						// In the 16-character example, start is 12 if the date part holds no "￥",
						// so the gray span covers the date part and the space.
						int start=pricedetail.indexOf("￥");
						// The built text is the entry plus the inserted space and "￥", so
						// plan.length()+2 is its full length: 16 in the example. The orange span
						// therefore runs from "￥" to the end.
						int end=plan.length()+2;
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)),0,start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_orange)),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable[j] = ss;
					}
				}
				// Runs over every slot, including null ones left by empty entries, so each entry
				// gets its own TextView.
				for (int k = 0; k < spannable.length; k++) {
					texts[k] = new TextView(priceDetail.getContext());
					texts[k].setTextSize(16);
					texts[k].setText(spannable[k]);
					priceDetail.addView(texts[k]);
				}
			}else{
				// Shown when the string yields no entries, using the same text as the
				// null-or-empty case below.
				texts=new TextView[1];
				texts[0]=new TextView(priceDetail.getContext());
				texts[0].setTextSize(16);
				texts[0].setText(R.string.isnull);
				priceDetail.addView(texts[0]);
			}
		}else{
			texts=new TextView[1];
			texts[0]=new TextView(priceDetail.getContext());
			texts[0].setTextSize(16);
			texts[0].setText(R.string.isnull);
			priceDetail.addView(texts[0]);
		}
	}

	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Opens a dialog with two numbers taken from the callphone layout, each with its own call
	 * button, plus a cancel button.
	 */
	private OnClickListener phonecallListener = new OnClickListener() {
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(OrderState.this);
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
				public void onClick(View v) {
					// Strips hyphens by splitting on "-" and joining the parts, so "12-34-56"
					// becomes "123456" before it is put into the tel: URI.
					String[] numbers = callTel.getText().toString().trim()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall);
					// ACTION_CALL places the call at once instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().trim()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall);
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
			String finalcall = "4000000000";
			Uri uri = Uri.parse("tel:" + finalcall);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
	};

	private OnClickListener homeListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(OrderState.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Starts a background request for the current order id and key, with request code 21, and
	 * shows a wait dialog. dialogReceiver closes that dialog when one of its registered actions
	 * arrives.
	 */
	private OnClickListener bookingListener = new OnClickListener() {
		public void onClick(View v) {
			Connection conn = new Connection("http://api.hotel.example/utf-8/u.myOrder2.php?fid="
					+ Configs.getOrderid() + "&key=" + Configs.getKey(), 21, 0, OrderState.this);
			conn.start();
			IDialog.showDialog(OrderState.this);
		}
	};

	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("order_information")) {
				IDialog.cancelDialog();
				// Reuses the received intent, so any extras it carries reach the started activity.
				intent.setClass(OrderState.this, OrderManage.class);
				startActivity(intent);
			} else if (intent.getAction().equals("order_state")) {
				IDialog.cancelDialog();
				// Only the status text is refreshed; setData is not called again because it would
				// append a second set of price rows.
				if (Configs.getOrderstate() != null) {
					orderstate = Configs.getOrderstate();
					state.setText(orderstate.getOrderstatus());
				}
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// Unlike the other branches, this one also finishes this screen.
				intent.setClass(OrderState.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// The FAQ screen opens only when Configs holds a non-empty list; otherwise the
				// dialog just closes.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(OrderState.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				// Replaces the wait dialog with a timeout dialog on a failed request.
				IDialog.showTimeoutDialog(OrderState.this);
			}
		}
	};

	@Override
	protected void onResume() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("order_information");
		myIntentFilter.addAction("order_state");
		myIntentFilter.addAction("search_stay");
		myIntentFilter.addAction("read_faq");
		myIntentFilter.addAction("thread_fail");
		// Registering here and unregistering in onPause keeps the two calls paired, so the
		// receiver is never registered twice. Broadcasts sent while the screen is paused are not
		// seen.
		registerReceiver(dialogReceiver, myIntentFilter);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here and then passing the key to super means the back key closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 2 to 7 given here are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(Menu.NONE, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(Menu.NONE, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(Menu.NONE, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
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
			// Opens the single-number call dialog with the hyphenated number, which its call
			// button strips before dialing.
			showCallDialog("400-000-0000");
			break;
		case 4:
			// 检查是否已登录
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				Connection conn = new Connection(
						"http://api.hotel.example/utf-8/u.myhotel.php?u=YOUR_APP_ID&m=YOUR_APP_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0, this);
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
			// Request code 10; the read_faq broadcast then opens the FAQ list if it is not empty.
			Connection conn = new Connection("http://api.hotel.example/utf-8/faq.php", 10, 0, this);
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
							// On confirm, clears the stored login values and the Configs user
							// state, then broadcasts an action named from the package name. Cancel
							// changes nothing.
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
		}
		return true;
	}

	/**
	 * Reuses the callphone layout but writes the given number into its second number field and
	 * wires only that field's call button and the cancel button.
	 */
	private void showCallDialog(String tel) {
		final Dialog callDialog = new Dialog(OrderState.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(tel);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().trim()
						.split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall);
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
