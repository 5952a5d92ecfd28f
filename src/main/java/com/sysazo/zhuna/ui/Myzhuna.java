/*
 * Runs the user's account screen. It fills profile fields from the user held in Configs and the
 * stored phone number, and lists notices that open MessageLayout. Its links start background
 * Connection requests and show a progress dialog through IDialog. dialogReceiver, registered only
 * between onResume and onPause, cancels that dialog when one of its five actions arrives, then
 * opens the matching screen from data staged in Configs. orderTemp is the shared state that tells
 * the receiver which screen an order result should open. The preferences isp and config are opened
 * by initPeopleInfo, which must run before any listener reads them.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.GongGao;
import com.sysazo.zhuna.domain.User;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Myzhuna extends MyActivity {
	/**
	 * isp wraps the "userinfo" preferences (uid, key, userphone, enteruser) and config wraps
	 * "config". Both are recreated on every initPeopleInfo call, and onCreate runs that before
	 * wiring any listener that reads them.
	 */
	private ISharedPreferences isp, config;
	// 获得User User_Money
	private User user;
	// 返回按钮
	private ImageView back;
	// 拨打服务热线
	private ImageView phoneCall;
	// 返回首页
	private ImageView home;
	// 常住酒店
	private TextView oftenStayHotel;
	// 常用联系人
	private TextView oftenLinker;
	// 消费账单
	private TextView orderManage;
	// 点评余额
	private TextView critiqueBalance;
	// 手机号码
	private TextView mobilephoneNum;
	// 姓名
	private TextView name;
	// 电话号码
	private TextView userPhone;
	// 余额
	private TextView currentBalance;
	// 公告
	private ListView actInformation = null;
	// 订单结果的跳转目标：0 订单管理，1 点评列表
	private int orderTemp = 0;
	// 公告的list
	private List<Map<String, Object>> data;
	/**
	 * Holds the same notices as data, in the same order, so one list position indexes both. It
	 * stays null when Configs has no notices, but data is then empty, so no row can be clicked.
	 */
	Vector<GongGao> vector;

	// 返回首界面
	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing after starting the main screen closes this one instead of leaving it
			// behind the main screen.
			Intent intent = new Intent(Myzhuna.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	// 始终弹出一个拨打电话的对话框
	private OnClickListener phonecallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(Myzhuna.this);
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

				@Override
				public void onClick(View v) {
					// Dashes are removed before dialing: "010-1234-5678" splits into three parts
					// that join to "01012345678". ACTION_CALL places the call directly instead of
					// opening the dialer.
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
					// Strips the dashes from the booking number the same way.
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
	// 回到主界面
	private OnClickListener homeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Myzhuna.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	// 查询常住酒店
	private OnClickListener oftenStayListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Records 2 in Configs before the request; the options-menu path to the same request
			// records 1 instead.
			Configs.setOftenwhich(2);
			// The request starts only when uid and key are both stored and non-empty. A null or
			// empty value shows the error toast instead.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				if (isp.getValue("uid").equals("")
						|| isp.getValue("key").equals("")) {
					Toast.makeText(Myzhuna.this, R.string.error,
							Toast.LENGTH_LONG).show();
				} else {
					openConn("http://m.api.hotelbooking.example/utf-8/u.myhotel.php?u=YOUR_API_USER&m=YOUR_API_KEY"
							+ "&uid=" + isp.getValue("uid") + "&key="
							+ isp.getValue("key"), 15);
					// Only this link writes "select_hotel" under "hotelcontroller"; the menu route
					// to the same request does not.
					config.putValue("hotelcontroller", "select_hotel");
					// The progress dialog stays open until dialogReceiver handles one of its
					// actions, since every branch there cancels it first.
					IDialog.showDialog(Myzhuna.this);
				}
			} else {
				Toast.makeText(Myzhuna.this, R.string.error, Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	// 查询订单历史
	private OnClickListener orderManageListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Configs.setOrderwhich(2);
			// orderTemp 0 makes the later "order_information" broadcast open OrderManage.
			orderTemp = 0;
			openConn("http://m.api.hotelbooking.example/utf-8/u.myOrder.php?u=YOUR_API_USER&m=YOUR_API_KEY"
					+ "&uid=" + isp.getValue("uid") + "&key="
					+ isp.getValue("key"), 8);
			IDialog.showDialog(Myzhuna.this);
		}
	};

	// 点评余额
	private OnClickListener critiqueBalanceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the same URL and request code as the order list; only orderTemp = 1 differs, so
			// the result opens DianpingList. Configs.setOrderwhich is not called here, so it keeps
			// its last value.
			orderTemp = 1;
			openConn("http://m.api.hotelbooking.example/utf-8/u.myOrder.php?u=YOUR_API_USER&m=YOUR_API_KEY"
					+ "&uid=" + isp.getValue("uid") + "&key="
					+ isp.getValue("key"), 8);
			IDialog.showDialog(Myzhuna.this);
		}
	};
	// 查询常用联系人
	private OnClickListener oftenLinkerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Myzhuna.this, OftenLinker.class);
			startActivity(intent);
		}
	};

	// 公告列表的适配器
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// The count follows data, which activitiesInformation builds once in onCreate. Later
			// changes to the notice list in Configs do not show until the activity is recreated.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed in and inflates a new one only when none
			// is.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.act_list,
						null);
			}
			TextView actName = (TextView) convertView
					.findViewById(R.id.act_name);
			// A title "Sale" becomes "·Sale", and the green span runs from 0 to 5, colouring the
			// whole string including the dot.
			String toubu = "·" + data.get(position).get("title").toString();
			SpannableString titleString = new SpannableString(toubu);
			titleString.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.my_green)), 0, toubu.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			actName.setText(titleString);
			return convertView;
		}

	};
	private OnItemClickListener actListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(Myzhuna.this, MessageLayout.class);
			Bundle bundle = new Bundle();
			// position is valid for vector because data was filled from vector in the same order.
			// The notice travels as a Serializable extra under "gonggao".
			bundle.putSerializable("gonggao", vector.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

	// 广播接收器接收该类中的广播
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// search_stay opens OftenInStay only when Configs holds at least one hotel; an empty
			// or null list shows a toast instead.
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				if (Configs.getMyHotellist() != null
						&& Configs.getMyHotellist().size() > 0) {

					// setClass reuses the received broadcast intent, so its action and extras are
					// handed on to the started activity.
					intent.setClass(Myzhuna.this, OftenInStay.class);
					startActivity(intent);
				} else {
					Toast.makeText(Myzhuna.this, "你暂时没有相关信息!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (intent.getAction().equals("enters")) {
				IDialog.cancelDialog();
				if (Configs.getUser() != null) {
					// enters refreshes the cached user and writes the balance, without the
					// currency prefix that initPeopleInfo adds.
					user = Configs.getUser();
					currentBalance.setText(user.getMoney());
				}
			} else if (intent.getAction().equals("order_information")) {
				IDialog.cancelDialog();
				// orderTemp picks the target screen; any value other than 0 or 1 starts nothing.
				switch (orderTemp) {
				case 0:
					intent.setClass(Myzhuna.this, OrderManage.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(Myzhuna.this, DianpingList.class);
					startActivity(intent);
					break;
				}
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// read_faq opens FaqView only when the FAQ list in Configs is non-empty; otherwise
				// nothing is shown after the dialog closes.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(Myzhuna.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				// thread_fail replaces the progress dialog with the timeout dialog.
				IDialog.showTimeoutDialog(Myzhuna.this);
			}
		}

	};

	@Override
	public void onCreate() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; requesting one after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myzhuna);
		// 获得各组件id
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		oftenStayHotel = (TextView) findViewById(R.id.oftenstay_hotel);
		oftenLinker = (TextView) findViewById(R.id.often_linker);
		orderManage = (TextView) findViewById(R.id.order_manage);
		critiqueBalance = (TextView) findViewById(R.id.critique_balance);
		mobilephoneNum = (TextView) this.findViewById(R.id.mobilephone_num);
		name = (TextView) this.findViewById(R.id.name);
		userPhone = (TextView) this.findViewById(R.id.mobilenumberinmyzhuna);
		currentBalance = (TextView) this.findViewById(R.id.current_balance);
		actInformation = (ListView) this.findViewById(R.id.act_information);
		// 初始化值
		initPeopleInfo();

		// Must run before setAdapter, because getCount reads data and would fail while it is still
		// null.
		activitiesInformation();
		actInformation.setAdapter(adapter);
		actInformation.setOnItemClickListener(actListener);
		// 设置各个组件点击事件
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		orderManage.setOnClickListener(orderManageListener);
		oftenStayHotel.setOnClickListener(oftenStayListener);
		oftenLinker.setOnClickListener(oftenLinkerListener);
		critiqueBalance.setOnClickListener(critiqueBalanceListener);
	}

	// 设置手机后退按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the main screen rather than to whatever activity was below this
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	protected void onResume() {

		// Because the receiver is registered here and removed in onPause, broadcasts sent while
		// this screen is paused are not handled by it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("enters");
		filter.addAction("search_stay");
		filter.addAction("order_information");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		// Re-reads the profile on each resume, so returning from another screen shows current
		// values.
		initPeopleInfo();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay balanced.
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the values onOptionsItemSelected switches on. The third argument
		// sets display order.
		menu.add(Menu.NONE, 2, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(Menu.NONE, 3, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(Menu.NONE, 4, 3, R.string.oftenstayhotel).setIcon(
				R.drawable.shoucang);
		menu.add(Menu.NONE, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(Menu.NONE, 7, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			Intent indexIntent = new Intent(Myzhuna.this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case 3:
			showCallDialog("400-555-0100");
			break;
		case 4:
			// Only null is checked here, whereas oftenStayListener also rejects empty strings.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				Configs.setOftenwhich(1);
				// Makes the same request as the stay link but builds the Connection inline and
				// records 1 as the entry point.
				Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/u.myhotel.php?u=YOUR_API_USER&m=YOUR_API_KEY"
						+ "&uid=" + isp.getValue("uid") + "&key=" + isp.getValue("key"),
						15, 0, Myzhuna.this);
				conn.start();
				IDialog.showDialog(Myzhuna.this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(Myzhuna.this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			// The FAQ request carries no user credentials. The read_faq branch of dialogReceiver
			// opens FaqView when Configs then holds FAQs.
			Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/faq.php", 10, 0,
					this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(Myzhuna.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logging out clears the stored credentials and hotel name and resets the
					// login state in Configs. It then broadcasts an action built from the package
					// name for any listener registered elsewhere.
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

	private void activitiesInformation() {
		// Rebuilds data from scratch, copying title and content for each notice. The adapter reads
		// only the title.
		data = new ArrayList<Map<String, Object>>();
		if (Configs.getGonggaolist() != null
				&& Configs.getGonggaolist().size() > 0) {

			vector = Configs.getGonggaolist();
			for (int i = 0; i < vector.size(); i++) {
				GongGao gonggao = vector.get(i);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("title", gonggao.getTitle());
				item.put("content", gonggao.getContent());
				data.add(item);
			}
		}
	}

	private void initPeopleInfo() {
		// 要获取用户指定的用户信息
		isp = new ISharedPreferences(Myzhuna.this, "userinfo");
		config = new ISharedPreferences(Myzhuna.this, "config");
		// Both conditions are required; if either fails, the views keep their layout text. The
		// balance gets a "￥" prefix, so money "120" shows as "￥120".
		if ((Configs.getUser() != null) && (isp.getValue("userphone") != null)) {
			user = Configs.getUser();
			mobilephoneNum.setText(user.getUsername());
			name.setText(user.getRealName());
			currentBalance.setText("￥" + user.getMoney());
			userPhone.setText(isp.getValue("userphone"));
		}
	}

	/**
	 * Uses the same layout as the header phone dialog but fills and wires only the booking row.
	 * The call_tel button gets no listener here.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(this);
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
				// Strips the dashes from the passed number before building the tel: URI, the same
				// way as the header dialog.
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

	/**
	 * temp is passed through as the Connection request code. Every Connection in this class gets 0
	 * as its third argument.
	 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, Myzhuna.this);
		conn.start();
	}
}
