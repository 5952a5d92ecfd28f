package com.sysazo.zhuna.ui;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Chain;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 更多酒店连锁列表页面
 */
public class VarietyHotel extends MyActivity {

	private GridView hotelList = null;// 酒店信息list
	private ImageView back;// 返回上一页button
	private ImageView phoneCall;// 客服电话
	private ImageView home;// 主页

	private TextView text = null;// 列表中酒店文字信息

	private EditText selectHotel = null;// 搜索酒店

	private List<Map<String, Object>> data;// 所有酒店信息
	private Vector<Chain> vector;// 更多连锁酒店

	// 用户信息的文件配置文件
	private ISharedPreferences isp;
	// 配置信息文件
	private ISharedPreferences config;

	// list适配器
	private BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// getItem returns the position, not the row map. Callers read rows from data.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.varietylist, null);

			}
			ImageView image = (ImageView) view.findViewById(R.id.varietyimg);
			// This field is overwritten on each bind, so it holds the text view of the row bound
			// last.
			text = (TextView) view.findViewById(R.id.varietyname);

			// 异步加载list中酒店连锁图片
			AsyncImageLoader imageLoader = new AsyncImageLoader(image, data.get(position).get("chainImg").toString(),
					0);
			imageLoader.loadImage();
			text.setText(data.get(position).get("chainName").toString());
			text.setTextSize(14);

			return view;
		}

	};

	// list项单击监听
	private OnItemClickListener hotelListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The chosen chain name is stored under "hotelname" in the "config" file before
			// HotelSearch opens. This page is finished, so back does not return here.
			ISharedPreferences isp = new ISharedPreferences(VarietyHotel.this, "config");
			// 保存酒店连锁名称
			isp.putValue("hotelname", data.get(position).get("chainName").toString());

			Intent intent = new Intent(VarietyHotel.this, HotelSearch.class);
			startActivity(intent);
			finish();
		}

	};

	// 返回上一页监听
	private OnClickListener backListener = new OnClickListener() {

		public void onClick(View v) {

			VarietyHotel.this.finish();
		}
	};

	// 客服电话监听
	private OnClickListener phonecallListener = new OnClickListener() {

		// This dialog dials the numbers already in the layout. showCallDialog instead fills in its
		// number first.
		public void onClick(View v) {

			final Dialog callDialog = new Dialog(VarietyHotel.this);

			// 拨打电话的对话框

			final View view = getLayoutInflater().inflate(R.layout.callphone, null);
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

					// Hyphens are removed before dialing, so "400-000-0000" becomes "4000000000".
					// Only the ends are trimmed, so inner spaces remain. ACTION_CALL dials at once
					// and needs the CALL_PHONE permission.
					String[] numbers = callTel.getText().toString().trim().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}

					Uri uri = Uri.parse("tel:" + finalcall);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					VarietyHotel.this.startActivity(intent);
				}

			});

			bookingTel_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					String[] numbers = bookingTel.getText().toString().trim().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}

					Uri uri = Uri.parse("tel:" + finalcall);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					VarietyHotel.this.startActivity(intent);
				}

			});

			cancel_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					callDialog.cancel();
				}
			});
		}
	};

	// 主页监听
	private OnClickListener homeListener = new OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent(VarietyHotel.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.varietyhotel);
		setTitle(R.string.varietyhotellist);

		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);

		selectHotel = (EditText) findViewById(R.id.select_hotel);

		// 获取用户信息存储文件的操作对象
		isp = new ISharedPreferences(VarietyHotel.this, "userinfo");
		// 获取配置信息存储文件的操作对象
		config = new ISharedPreferences(VarietyHotel.this, "config");

		setData();
		hotelList = (GridView) findViewById(R.id.varlist);
		hotelList.setAdapter(adapter);

		hotelList.setOnItemClickListener(hotelListener);
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);

		selectHotel.addTextChangedListener(new inputChangedListener());
	}

	@Override
	protected void onResume() {

		// The receiver is registered here and unregistered in onPause, so it only runs while this
		// page is in front. The two calls must stay paired, because unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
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
	
	// 监听广播
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// The incoming intent is reused, so any extras it carries are passed on to
			// OftenInStay. This page is then finished.
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();

				intent.setClass(VarietyHotel.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();

				// FaqView is opened only when the FAQ list is non-null and non-empty. Otherwise
				// the loading dialog just closes.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(VarietyHotel.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				// The loading dialog opened from the menu is replaced by a timeout dialog.
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(VarietyHotel.this);
			}
		}
	};

	/**
	 * Initialize the contents of the Activity's standard options menu. You
	 * should place your menu items in to <var>menu</var>.
	 * 
	 * <p>
	 * This is only called once, the first time the options menu is displayed.
	 * To update the menu every time it is displayed, see
	 * {@link #onPrepareOptionsMenu}.
	 * 
	 * <p>
	 * The default implementation populates the menu with standard system menu
	 * items. These are placed in the {@link Menu#CATEGORY_SYSTEM} group so that
	 * they will be correctly ordered with application-defined menu items.
	 * Deriving classes should always call through to the base implementation.
	 * 
	 * <p>
	 * You can safely hold on to <var>menu</var> (and any items created from it),
	 * making modifications to it as desired, until the next time
	 * onCreateOptionsMenu() is called.
	 * 
	 * <p>
	 * When you add items to the menu, you can implement the Activity's
	 * {@link #onOptionsItemSelected} method to handle them there.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * 
	 * @return You must return true for the menu to be displayed; if you return
	 *         false it will not be shown.
	 * 
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The item ids 2 to 7 must match the cases in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
		return true;
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * The default implementation simply returns false to have the normal
	 * processing happen (calling the item's Runnable or sending a message to
	 * its Handler as appropriate). You can use this method for any items for
	 * which you would like to do processing without those other facilities.
	 * 
	 * <p>
	 * Derived classes should call through to the base class for it to perform
	 * the default menu handling.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * 
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 * 
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		Intent indexIntent = null;

		switch (item.getItemId()) {
		case 2:// 返回主页面

			indexIntent = new Intent(VarietyHotel.this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case 3:// 客服电话
			// The number is shown in the dialog and has its hyphens removed when dialed.
			showCallDialog("400-000-0000");
			break;
		case 4:// 常住酒店
			// Both uid and key must be stored. Otherwise a hint dialog is shown and no request is
			// made.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				String url = "http://api.hotel.example/utf-8/u.myhotel.php?u=YOUR_APP_ID&m=YOUR_APP_KEY&uid="
						+ isp.getValue("uid") + "&key=" + isp.getValue("key");
				Connection conn;
				conn = new Connection(url, 15, 0, this);
				conn.start();
				// dialogReceiver closes this dialog when search_stay or thread_fail arrives.
				IDialog.showDialog(this);

			} else {
				Builder errorDialog = new Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();

			}
			break;
		case 5:// 关于
			indexIntent = new Intent(VarietyHotel.this, About.class);
			startActivity(indexIntent);
			break;
		case 6:// FAQ
			String faqurl = "http://api.hotel.example/utf-8/faq.php";
			Connection faqConn;
			faqConn = new Connection(faqurl, 10, 0, VarietyHotel.this);
			faqConn.start();
			// dialogReceiver closes this dialog on read_faq or thread_fail.
			IDialog.showDialog(VarietyHotel.this);
			break;
		case 7:// 退出程序

			Builder closeApplication = new Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// This clears the login values and the chosen chain name before the exit
					// broadcast. This page is not finished here. Receivers of the broadcast close
					// the activities.
					isp.putValue("enteruser", null);
					isp.putValue("uid", null);
					isp.putValue("key", null);
					config.putValue("hotelname", null);

					Configs.setLoginorout(false);
					Configs.setUser(null);
					// 发出广播，通知其他的acitvity关闭
					Intent intent = new Intent(getPackageName() + ".ExitListenerReceiver");
					sendBroadcast(intent);
				}
			});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();

			break;
		default:
		}
		// Every item, even an unknown id, is reported as handled.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the page. Returning false still reports every key, back included, as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	// 设置酒店数据
	private void setData() {

		// data is rebuilt from Configs.getChainlist(), which must not be null. Each map holds
		// chainImg, chainName and lsID. The adapter and the search call toString() on chainImg and
		// chainName, so a null picture or name throws when that row is used.
		data = new ArrayList<Map<String, Object>>();

		vector = Configs.getChainlist();
		Chain chain = new Chain();


		// With an empty chain list, data stays empty and the grid shows nothing.
		if (vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				chain = vector.get(i);

				map.put("chainImg", chain.getPicture());
				map.put("chainName", chain.getName());
				map.put("lsID", chain.getId());
				data.add(map);
			}
		}
	}

	/**
	 * 拨打电话
	 */
	private void showCallDialog(final String phone) {

		final Dialog callDialog = new Dialog(this);

		final View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

		bookingTel_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				String[] numbers = bookingTel.getText().toString().trim().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				VarietyHotel.this.startActivity(intent);
			}

		});

		cancel_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				callDialog.cancel();
			}
		});
	}

	// 监听输入框的文字
	private class inputChangedListener implements TextWatcher {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * This does not filter the grid. It only scrolls to the first chain whose name contains
		 * the typed text, with a case-sensitive match. For example, typing "如家" selects the first
		 * name containing it. Empty text leaves the position unchanged.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String value = selectHotel.getText().toString();
			if (value != null && value.length() > 0) {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).get("chainName").toString().indexOf(value) != -1) {
						hotelList.setSelection(i);
						break;

					}
				}

			}
		}

	}

	@Override
	public void onCreate() {

	}

}
