/*
 * Shows the user's hotel orders as a list, lets the options menu filter them by status, and opens
 * the order detail screen for a tapped row. Orders come from Configs.getOrderlist() into vector.
 * data holds one map per order in the same order, and data_with_chooce is either data itself or a
 * filtered copy whose maps carry a "pos" index back into vector. The adapter reads only
 * data_with_chooce, so any change to it must be followed by filter() to rebuild the screen.
 * dialogReceiver is registered in onResume and unregistered in onPause.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OrderManage extends MyActivity {
	/**
	 * One map per order, keyed "hotelname" and "orderstatus", at the same index as the matching
	 * Order in vector.
	 */
	private List<Map<String, Object>> data;
	/**
	 * List the adapter shows: the same instance as data for the full list, or a new list of
	 * filtered maps that also carry "pos". The item listener tells the two apart by reference.
	 */
	private List<Map<String, Object>> data_with_chooce;
	private Order order;
	private ImageView back;
	private ImageView home;
	private ListView OrderList;
	private LinearLayout linerLayout;
	private TextView textview;
	private LayoutParams params;
	/**
	 * Orders as read from Configs; the indexes in data and each "pos" value refer to this vector.
	 */
	private Vector<Order> vector;
	/**
	 * Vector index of the last tapped order; dialogReceiver also reads it when opening the detail
	 * screen.
	 */
	private int pos;
	/**
	 * Stays empty in this class, so onCreate always builds the unfiltered list.
	 */
	private String chosenStatus = "";
	private ISharedPreferences isp;
	private ISharedPreferences config;
	private ImageView phoneCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		linerLayout = (LinearLayout) findViewById(R.id.order_content);
		// Inflated once and reused; filter() detaches and re-adds this same ListView instead of
		// inflating a new one.
		OrderList = (ListView) LayoutInflater.from(this).inflate(R.layout.no_order, null);
		textview = new TextView(this);
		textview.setTextColor(Color.BLACK);
		textview.setTextSize(20);
		textview.setBackgroundResource(R.drawable.dabeijing);
		textview.setGravity(Gravity.CENTER);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.FILL;
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		// Must run before adapter.getCount(), because getCount reads data_with_chooce, which
		// setData assigns.
		setData(chosenStatus);
		if (adapter.getCount() > 0) {
			OrderList.setAdapter(adapter);
			linerLayout.addView(OrderList);
			OrderList.setOnItemClickListener(orderManageListener);
		} else {
			textview.setText("没有相关订单信息!");
			linerLayout.addView(textview);
		}
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
	}

	@Override
	public void onCreate() {
	}

	private OnItemClickListener orderManageListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows whose hotel name equals the placeholder text do nothing when tapped.
			if (!data_with_chooce.get(position).get("hotelname").equals("暂时没有信息!")) {
				// In the full list the row position is already the vector index. In a filtered
				// list it is mapped through "pos": with matches at vector indexes 1 and 4, tapping
				// row 1 gives pos 4.
				pos = data_with_chooce == data ? position : (Integer) data_with_chooce.get(position).get("pos");
				Intent intent = new Intent();
				intent.setClass(OrderManage.this, OrderDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", vector.get(pos));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Orderwhich 2 returns to Myzhuna and any other value to ZhunaMain, while the hardware
			// back key in onKeyDown treats values other than 1 and 2 differently.
			if (Configs.getOrderwhich() == 2) {
				Intent intent = new Intent();
				intent.setClass(OrderManage.this, Myzhuna.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(OrderManage.this, ZhunaMain.class);
				startActivity(intent);
				finish();
			}

		}
	};
	OnClickListener phonecallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(OrderManage.this);
			View callview = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(callview);
			callDialog.show();
			final TextView callTel = (TextView) callview.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) callview.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) callview.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) callview.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) callview.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hyphens are stripped after trimming, so "400-123-4567" becomes "4001234567".
					// ACTION_CALL then places the call directly instead of opening the dialer.
					String[] numbers = callTel.getText().toString().trim().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);

				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().trim().split("-");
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
			Intent intent = new Intent(OrderManage.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Follows whichever list data_with_chooce currently points to, so counts change after
			// a filter without a new adapter.
			return data_with_chooce.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.order_list, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.hotel_name);
			TextView order_status = (TextView) convertView.findViewById(R.id.order_status);
			// Row 0 gets the top frame and the last row the bottom frame. A single-row list gets
			// the top frame, because position 0 is checked first.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.kuang_top2);
			} else if (position == data_with_chooce.size() - 1) {
				convertView.setBackgroundResource(R.drawable.kuang_bottom2);
			} else {
				convertView.setBackgroundResource(R.drawable.kuang_middle2);
			}
			// Long hotel names are cut at the first "(" or after 12 characters
			if (data_with_chooce.get(position).get("hotelname").toString().length() > 12) {
				// The cut happens at "(" wherever it falls. A 15-character name with "(" at index
				// 5 shows 5 characters plus "...", and "(" at index 14 keeps 14 characters.
				if (data_with_chooce.get(position).get("hotelname").toString().indexOf("(") != -1) {
					text.setText(data_with_chooce.get(position).get("hotelname").toString()
							.substring(0, data_with_chooce.get(position).get("hotelname").toString().indexOf("(")) + "...");
				} else {
					text.setText(data_with_chooce.get(position).get("hotelname").toString().substring(0, 12) + "...");
				}
			} else {
				text.setText(data_with_chooce.get(position).get("hotelname").toString());
			}
			String status = data_with_chooce.get(position).get("orderstatus").toString();
			// Statuses other than the cancelled one are wrapped in parentheses, and only the inner
			// text is coloured. A 3-character status becomes 5 characters, so the span runs from 1
			// to 4 and leaves both brackets uncoloured.
			if (!status.equals("已取消")) {
				status = "(" + status + ")";
				SpannableString styledText = new SpannableString(status);
				styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_orange)), 1,
						status.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				order_status.setText(styledText);
			} else {
				order_status.setText("(" + status + ")");
			}

			return convertView;
		}
	};
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the progress dialog, then opens the detail screen for vector.get(pos) if
			// Configs holds hotel data, or shows the no-data dialog if it does not.
			if (intent.getAction().equals("hotel_information")) {
				IDialog.cancelDialog();
				if (Configs.getHotel() != null) {
					Intent orderDetailIntent = new Intent(OrderManage.this, OrderDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", vector.get(pos));
					orderDetailIntent.putExtras(bundle);
					startActivity(orderDetailIntent);
				} else { 
					IDialog.showNoDataDialog(OrderManage.this);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(OrderManage.this);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key: Orderwhich 1 goes to ZhunaMain, 2 goes to Myzhuna, and any other value
			// just closes this screen.
			if (Configs.getOrderwhich() == 1) {
				Intent intent = new Intent();
				intent.setClass(OrderManage.this, ZhunaMain.class);
				startActivity(intent);
				finish();
			} else if (Configs.getOrderwhich() == 2) {
				Intent intent = new Intent();
				intent.setClass(OrderManage.this, Myzhuna.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Registration here is paired with unregisterReceiver in onPause. Keep the pair balanced,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction("hotel_information");
		filter.addAction("thread_over");
		filter.addAction("room_information");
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 8 are the status filters handled in onOptionsItemSelected and id 9 is
		// exit. The fourth argument sets their order in the menu.
		menu.add(Menu.NONE, 2, 1, R.string.all);
		menu.add(Menu.NONE, 3, 2, R.string.neworder);
		menu.add(Menu.NONE, 4, 3, R.string.disposing);
		menu.add(Menu.NONE, 5, 4, R.string.disposed);
		menu.add(Menu.NONE, 6, 5, R.string.hadin);
		menu.add(Menu.NONE, 7, 6, R.string.hadexplain);
		menu.add(Menu.NONE, 8, 7, R.string.over);
		menu.add(Menu.NONE, 9, 8, R.string.exit_program);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			// An empty status reloads the full list from Configs. Each filter case must call
			// filter() afterwards, because only filter() rebuilds the visible list.
			showWithChooce("");
			filter();
			break;
		case 3:
			showWithChooce("新订单");
			filter();
			break;
		case 4:
			showWithChooce("处理中");
			filter();
			break;
		case 5:
			showWithChooce("已处理");
			filter();
			break;
		case 6:
			showWithChooce("已入住");
			filter();
			break;
		case 7:
			showWithChooce("已点评");
			filter();
			break;
		case 8:
			showWithChooce("已取消");
			filter();
			break;
		case 9:
			AlertDialog.Builder builder = new Builder(this);
			builder.setTitle(R.string.close_confirm);
			builder.setMessage(R.string.close_app);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming exit clears the stored login values and saved hotel name and
					// resets the login state in Configs. It then sends a broadcast whose action is
					// the package name followed by ".ExitListenerReceiver".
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
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
			break;
		}
		return true;
	}

	/**
	 * Compares against data but copies fields from vector at the same index, so the two must stay
	 * aligned.
	 */
	private void showWithChooce(String chosenStatus) {
		// Example: with statuses [A, B, A], choosing A yields two rows with pos 0 and pos 2.
		if (!chosenStatus.equals("")) {
			data_with_chooce = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < data.size(); i++) {
				String status = data.get(i).get("orderstatus").toString().trim();
				if (status.equals(chosenStatus.trim())) {
					order = vector.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("hotelname", order.getHotelname());
					map.put("orderstatus", order.getOrderstatus());
					map.put("pos", i);
					data_with_chooce.add(map);
				}
			}
			Configs.setChooceData(data_with_chooce);
		} else {
			// Rebuilds vector and data from Configs. data_with_chooce is only reassigned when
			// there is at least one order.
			vector = Configs.getOrderlist();
			data = new ArrayList<Map<String, Object>>();
			if (vector.size() > 0) {
				for (int i = 0; i < vector.size(); i++) {
					order = vector.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("hotelname", order.getHotelname());
					map.put("orderstatus", order.getOrderstatus());
					data.add(map);
				}
				Configs.setChooceData(data);
				data_with_chooce = data;
			}
		}
	}

	private void setData(String chosenStatus) {
		// Does nothing for a non-empty status. For an empty status data_with_chooce ends up as
		// data in both branches, so an empty order list gives the adapter a count of 0.
		if (chosenStatus.equals("")) {
			vector = Configs.getOrderlist();
			data = new ArrayList<Map<String, Object>>();
			if (vector.size() > 0) {
				for (int i = 0; i < vector.size(); i++) {
					order = vector.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("hotelname", order.getHotelname());
					map.put("orderstatus", order.getOrderstatus());
					data.add(map);
				}
				Configs.setChooceData(data);
				data_with_chooce = data;
			} else {
				data_with_chooce = data;
			}
		}
	}

	public void filter() {
		// Views are cleared first, because adding OrderList while it still has a parent throws
		// IllegalStateException. Clearing also removes the text view from an earlier empty result.
		linerLayout.removeAllViews();
		// An empty result shows the message view in place of the list.
		if (adapter.getCount() > 0) {
			OrderList.setAdapter(adapter);
			linerLayout.addView(OrderList);
			OrderList.setOnItemClickListener(orderManageListener);
		} else {
			textview.setText("没有相关订单信息");
			linerLayout.addView(textview);
		}
	}
}
