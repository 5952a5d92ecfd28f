/*
 * Collects a credit-card guarantee for a booking (card number, CVV2, holder name, ID type and
 * number, and expiry year and month) and sends it as one request. The base request and the total
 * price arrive as intent extras. Pressing submit checks that no field is empty, appends the fields
 * to the base request and runs a Connection with a progress dialog. A broadcast receiver, active
 * only between onResume and onPause, closes that dialog and opens the success, failure, FAQ or
 * saved-hotels screen depending on the broadcast action and on the result held in Configs. The
 * options menu, call dialogs and an expiry picker that refuses months before the current one
 * complete the screen.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardAvouch extends MyActivity {
	private ListView contentView = null;
	private Button avouchSubmit = null;
	private Button detailButton = null;
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	private ImageView imageone;
	private ImageView imagethree;
	private TextView cardInfo;
	private TextView dateYear;
	private TextView dateMonth;
	private ImageView datedown2;
	private ImageView datedown3;
	private TextView totalPrice;
	private TextView cardtype;
	private EditText cardNumber;
	private EditText idcardNumber;
	private EditText CVV2;
	private EditText cardHolder;
	/**
	 * Captured once at creation, so setData and the expiry check both treat the moment the
	 * activity was created as "now".
	 */
	private Calendar calendar = Calendar.getInstance();
	private ArrayAdapter<String> adapter;
	ISharedPreferences isp;
	ISharedPreferences config;
	// 选择的年
	private int startYear;
	// 选择的月（从1开始）
	private int startMonth;
	// 选择的日
	private int startDay;

	/**
	 * Base request from the "uri" extra; the card parameters are appended to it, and url keeps the
	 * last request that was sent.
	 */
	private String uri = "";
	private String url = "";
	private String totalprice = "";
	private String[] type;
	/**
	 * The order gives the ID-type codes sent as puidtype (0, 1, 2) and also the rows of the type
	 * chooser.
	 */
	private String[] types = { "身份证", "护照", "其它" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.card_avouch);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uri = extras.getString("uri");
			totalprice = extras.getString("totalprice");
		}

		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		imageone = (ImageView) findViewById(R.id.imageone);
		imagethree = (ImageView) findViewById(R.id.imagethree);
		cardInfo = (TextView) findViewById(R.id.card_info);
		dateYear = (TextView) findViewById(R.id.date_hint1);
		dateMonth = (TextView) findViewById(R.id.date_hint2);
		totalPrice = (TextView) findViewById(R.id.total_price);
		cardtype = (TextView) findViewById(R.id.cardtype);
		datedown2 = (ImageView) findViewById(R.id.datedown2);
		datedown3 = (ImageView) findViewById(R.id.datedown3);
		cardNumber = (EditText) findViewById(R.id.cardnumber);
		idcardNumber = (EditText) findViewById(R.id.idcard_number);
		CVV2 = (EditText) findViewById(R.id.cvv2);
		cardHolder = (EditText) findViewById(R.id.cardholder);
		avouchSubmit = (Button) findViewById(R.id.submit_booking);
		detailButton = (Button) findViewById(R.id.cvv2_detail);
		// "userinfo" holds the login uid and key checked by the saved-hotels menu item; both
		// stores are partly cleared on exit.
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");

		// Must run after the views above are bound, because it writes into them.
		setData();

		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		avouchSubmit.setOnClickListener(avouchListener);
		detailButton.setOnClickListener(detailListener);

		// The year label, the month label and the arrow all open the same picker; the type label
		// and its arrow open the ID-type chooser.
		dateYear.setOnClickListener(dayDateLisenter);
		dateMonth.setOnClickListener(dayDateLisenter);
		datedown2.setOnClickListener(dayDateLisenter);
		cardtype.setOnClickListener(typeListener);
		datedown3.setOnClickListener(typeListener);
		imageone.setOnClickListener(detailListener);
		imagethree.setOnClickListener(danbaoListener);
	}

	/**
	 * 设置数据
	 * 
	 */
	private void setData() {
		// Defaults the expiry to the current month; the month is shown with two digits, e.g. March
		// gives "03 月".
		startYear = calendar.get(Calendar.YEAR);
		// 月份从0开始
		startMonth = calendar.get(Calendar.MONTH) + 1;
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		dateYear.setText(startYear + " 年");
		if (startMonth < 10) {
			dateMonth.setText("0" + startMonth + " 月");
		} else {
			dateMonth.setText(startMonth + " 月");
		}
		
		cardInfo.setText(Configs.getRules());
		totalPrice.setText(" ￥" + totalprice);

	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			CardAvouch.this.finish();
		}
	};

	private View.OnClickListener phonecallListener = new View.OnClickListener() {

		public void onClick(View v) {
			final Dialog callDialog = new Dialog(CardAvouch.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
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

			callTel_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Drops hyphens by splitting on "-" and joining the parts, e.g. "12-34-56"
					// becomes "123456" before "tel:" is added.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL places the call directly instead of opening the dialer.
					Intent intent = new Intent(
							"android.intent.action.CALL", uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(
							"android.intent.action.CALL", uri);
					startActivity(intent);
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					callDialog.cancel();
				}
			});
		}
	};

	private View.OnClickListener homeListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(CardAvouch.this, ZhunaMain.class);
			startActivity(intent);
			CardAvouch.this.finish();
		}
	};

	private View.OnClickListener typeListener = new View.OnClickListener() {

		public void onClick(View v) {
			setDialog();
		}
	};

	private View.OnClickListener avouchListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Shows an alert only for the first empty field, in the order card number, CVV2,
			// holder, ID number; it never submits.
			if (cardNumber.getText().toString().equals("")) {
				AlertDialog.Builder hintDialog = new AlertDialog.Builder(
						CardAvouch.this);
				hintDialog.setTitle(getResources().getString(
						R.string.cardnumbernull));
				hintDialog.setNegativeButton(R.string.confirm, null);
				hintDialog.show();
			} else if (CVV2.getText().toString().equals("")) {
				AlertDialog.Builder hintDialog = new AlertDialog.Builder(
						CardAvouch.this);
				hintDialog.setTitle(getResources()
						.getString(R.string.cvv2null));
				hintDialog.setNegativeButton(R.string.confirm, null);
				hintDialog.show();
			} else if (cardHolder.getText().toString().equals("")) {
				AlertDialog.Builder hintDialog = new AlertDialog.Builder(
						CardAvouch.this);
				hintDialog.setTitle(getResources().getString(
						R.string.cardhodlernull));
				hintDialog.setNegativeButton(R.string.confirm, null);
				hintDialog.show();
			} else if (idcardNumber.getText().toString().equals("")) {
				AlertDialog.Builder hintDialog = new AlertDialog.Builder(
						CardAvouch.this);
				hintDialog.setTitle(getResources().getString(R.string.idcardnull));
				hintDialog.setNegativeButton(R.string.confirm, null);
				hintDialog.show();
			}

			// Repeats the emptiness test so the request is sent only when all four fields are
			// filled.
			if (!cardNumber.getText().toString().equals("")
					&& !CVV2.getText().toString().equals("")
					&& !cardHolder.getText().toString().equals("")
					&& !idcardNumber.getText().toString().equals("")) {
				// Cuts the two-character suffix written by setData or the picker, e.g. "2025 年"
				// becomes "2025" and "07 月" becomes "07".
				String year = dateYear.getText().toString()
						.substring(0, dateYear.getText().toString().length() - 2);
				String month = dateMonth.getText().toString()
						.substring(0, dateMonth.getText().toString().length() - 2);
				// Stays empty when the type label matches none of the three entries in types.
				String flag = "";
				if (cardtype.getText().toString().equals("身份证")) {
					flag = "0";
				} else if (cardtype.getText().toString().equals("护照")) {
					flag = "1";
				} else if (cardtype.getText().toString().equals("其它")) {
					flag = "2";
				}
				// Only the holder name and the ID number are passed through Uri.encode; the card
				// number and CVV2 are appended as typed.
				url = uri + "&pucardno=" + cardNumber.getText().toString()
						+ "&puyear=" + year + "&pumonth=" + month + "&puname="
						+ Uri.encode(cardHolder.getText().toString()) + "&puidtype="
						+ flag + "&puidno="
						+ Uri.encode(idcardNumber.getText().toString())
						+ "&pucode="
						+ CVV2.getText().toString();
				// Thread id 7 tags this request; completion comes back as a "thread_over" or
				// "thread_fail" broadcast handled by dialogReceiver.
				Connection conn = new Connection(url, 7,
						0, CardAvouch.this);
				conn.start();

				// The receiver dismisses this progress dialog whichever result arrives.
				IDialog.showDialog(CardAvouch.this);
			}
		}
	};

	private View.OnClickListener detailListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(CardAvouch.this, CardDetail.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener danbaoListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(CardAvouch.this, CardDanbao.class);
			startActivity(intent);
		}
	};

	/**
	 * Lists the entries of types for setDialog; getItem returns the position, since callers only
	 * need the index.
	 */
	private BaseAdapter choosetypesAdapter = new BaseAdapter() {

		public int getCount() {
			return types != null ? types.length : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a row only when there is no recycled view to reuse.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.chooselist, null);
			}
			TextView linkerName = (TextView) view
					.findViewById(R.id.elinker_name);
			linkerName.setText(" " + types[position] + " ");
			return view;
		}
	};

	/**
	 * 动态注册的广播接收器，接收所有的关于网络返回的广播
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The received intent is retargeted with setClass and started, so its extras travel on
			// to the next screen.
			if (intent.getAction().equals("thread_over")) {// 线程完成广播
				IDialog.cancelDialog();
				if (Configs.getOrderResult() != null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							CardAvouch.this);
					// An empty result stores a network-interruption message before the failure
					// screen starts.
					if (Configs.getOrderResult().equals("")) {
						intent.setClass(CardAvouch.this, OrderFail.class);
						Configs.setOrderResult("网络中断");
						startActivity(intent);
					} else {
						// Any "!" in a non-empty result means failure; every other non-empty
						// result opens the success screen.
						if (Configs.getOrderResult().indexOf("!") > -1) {
							intent.setClass(CardAvouch.this, OrderFail.class);
							startActivity(intent);
						} else {
							intent.setClass(CardAvouch.this, OrderSuccess.class);
							startActivity(intent);
						}
					}
				} else {
					// A null result is shown as a timeout.
					IDialog.showTimeoutDialog(CardAvouch.this);
				}
			} else if (intent.getAction().equals("search_stay")) {// 收藏酒店
				IDialog.cancelDialog();
				// Opens the saved-hotels screen and closes this one.
				intent.setClass(CardAvouch.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("read_faq")) {// 帮助
				IDialog.cancelDialog();
				// The FAQ screen opens only when the list has at least one entry; otherwise only
				// the progress dialog closes.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(CardAvouch.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {

				IDialog.cancelDialog();
				// A failed request closes the progress dialog and shows a no-data dialog.
				IDialog.showNoDataDialog(CardAvouch.this);
			}
		}
	};

	@Override
	protected void onResume() {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_over");
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		// Registered here and unregistered in onPause, so broadcasts sent while this screen is
		// paused are not received here.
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
		// Item ids FIRST+1 to FIRST+6 must stay in step with the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.back_to_main)
				.setIcon(R.drawable.fanhuishouye);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.oftenstayhotel)
				.setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(
				R.drawable.guanyu);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.faq).setIcon(
				R.drawable.faq_menu);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case Menu.FIRST + 1: {
			Intent indexIntent = new Intent(CardAvouch.this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
		}
			break;

		case Menu.FIRST + 2: {
			showCallDialog("400-000-0000");
		}
			break;
		case Menu.FIRST + 3: {
			// Saved hotels need both a stored uid and key; without either the user sees a login
			// hint and nothing is sent.
			if (isp.getValue("uid") == null || isp.getValue("key") == null) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						CardAvouch.this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			} else {
				// The stored uid and key are appended to the request; thread id 15 tags it.
				Connection conn = new Connection("http://api.hotelbooking.example/utf-8/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid=" + isp.getValue("uid")+"&key=" + isp.getValue("key"), 15, 0, CardAvouch.this);
				conn.start();
				IDialog.showDialog(CardAvouch.this);
			}
		}
			break;
		case Menu.FIRST + 4: {
			Intent aboutIntent = new Intent(CardAvouch.this, About.class);
			startActivity(aboutIntent);
		}
			break;

		case Menu.FIRST + 5: {
			// Thread id 10 tags the FAQ request; its "read_faq" broadcast is handled in
			// dialogReceiver.
			Connection conn = new Connection("http://api.hotelbooking.example/utf-8/faq.php", 10,0, CardAvouch.this);
			conn.start();
			IDialog.showDialog(CardAvouch.this);
		}
			break;

		case Menu.FIRST + 6: {
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					CardAvouch.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Clears the stored login and hotel name and resets the login state in
							// Configs before sending the exit broadcast.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							
							Configs.setLoginorout(false);
							Configs.setUser(null);

							// The action is the package name plus ".ExitListenerReceiver".
							Intent intent = new Intent(getPackageName()+".ExitListenerReceiver");
							// 发送广播
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
		}
			break;

		}
		// Reports every item as handled, including ids not listed above.
		return true;
	}

	/**
	 * Builds a new chooser dialog on each call; picking a row writes that type into the type label
	 * and dismisses the dialog.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.linker, null);
		RelativeLayout hotelView = (RelativeLayout) view
				.findViewById(R.id.hotel_view);
		contentView = (ListView) hotelView.findViewById(R.id.content_view);
		// The list must be detached from its layout parent before addView, because a view that
		// already has a parent cannot be added again.
		hotelView.removeAllViews();
		contentView.setAdapter(choosetypesAdapter);
		hotelView.addView(contentView);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setTitle("证件类型");
		dialog.show();

		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cardtype.setText(types[position] + "");
				dialog.dismiss();
			}
		});
	}

	/**
	 * @param phone
	 *            电话号码
	 */
	private void showCallDialog(String phone) {
		// Same as the call dialog on the phone icon, but shows only the number passed in.
		final Dialog callDialog = new Dialog(CardAvouch.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view
				.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

		bookingTel_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall = finalcall + numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				Intent intent = new Intent("android.intent.action.CALL", uri);
				startActivity(intent);
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}

	/**
	 * 开启连接
	 * 
	 * @param url
	 *            URI地址
	 * @param temp
	 *            线程ID
	 */
	private void openConn(String url, int temp) {
		Connection conn = new Connection(url, temp, 0,
				CardAvouch.this);
		conn.start();
	}


	// 选择 出发地期监听
	private View.OnClickListener dayDateLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			// DatePickerDialog 的月份从0开始
			DatePickerDialog dateDialog = new DatePickerDialog(CardAvouch.this,
					dayDateSetListener, startYear, startMonth - 1, startDay);
			dateDialog.show();
		}
	};


	// 日期选择监听
	private DatePickerDialog.OnDateSetListener dayDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// 参数view: DatePicker对象
		// 参数year, monthOfYear, dayOfMonth 分别表示：选择的年 月（从0开始） 日
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Both strings hold zero-based months, e.g. in July the current value is "2025-6".
			String currentdate = calendar.get(Calendar.YEAR) + "-"// 得到系统的日期
					+ calendar.get(Calendar.MONTH);
			// A result of zero or more means the chosen month is not before the current one; the
			// day is ignored, and an earlier month shows a toast and redraws the previous choice.
			if (getDaynumber(currentdate, (year + "-" + monthOfYear)) >= 0) {// 当前时间小于或等于选择时间

				startYear = year;
				startMonth = monthOfYear + 1;

				dateYear.setText(startYear + " 年");
				if (startMonth < 10) {
					dateMonth.setText("0" + startMonth + " 月");
				} else {
					dateMonth.setText(startMonth + " 月");
				}
			} else {
				Toast
						.makeText(CardAvouch.this, R.string.update_date,
								Toast.LENGTH_SHORT).show();
				dateYear.setText(startYear + " 年");
				if (startMonth < 10) {
					dateMonth.setText("0" + startMonth + " 月");
				} else {
					dateMonth.setText(startMonth + " 月");
				}
			}
		}
	};


	/**
	 * 得到两个日期之间相差的天数
	 * 
	 * @param firstdate
	 *            开始日期
	 * @param enddate
	 *            结束日期
	 * @return 相差天数，解析失败时为-1
	 */
	private long getDaynumber(String firstdate, String enddate) {
		// Parses both strings as year and month, so each date is the first of its month; e.g.
		// "2025-6" against "2025-8" gives 61 days. A month of 0 is read leniently as December of
		// the year before, and since both inputs share the zero-based month, both move equally.
		long daynumber = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		try {
			Date first = sdf.parse(firstdate);
			Date end = sdf.parse(enddate);
			daynumber = (end.getTime() - first.getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return daynumber;
	}

	/**
	 * Empty implementation of the no-argument onCreate declared by the parent class.
	 */
	@Override
	public void onCreate() {
	}

}
