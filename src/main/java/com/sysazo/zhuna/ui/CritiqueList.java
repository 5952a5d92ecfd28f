/*
 * Shows a hotel's reviews in a list and loads further pages when the user asks for them. onCreate
 * builds row maps from the review list held by Configs, adds a "more" footer and binds the
 * adapter. A footer tap requests the next page through a Connection and shows a progress dialog.
 * Replies come back as broadcasts to dialogReceiver, which is registered only between onResume and
 * onPause; it has prepareData append the new rows and then rebinds the list at the saved scroll
 * position. The static page counter is shared by the footer, the receiver and prepareData, and is
 * stepped back when a page load returns nothing.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Critique;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CritiqueList extends MyActivity {
	private TextView hotelName;
	private TextView searchMore;
	/**
	 * Scratch reference reused by prepareData and the footer handler; it holds whichever review
	 * was read last.
	 */
	private Critique critique;
	private int scrollPosition;
	/**
	 * Static, so it outlives the instance; onCreate resets it to 1 before the first prepareData so
	 * a new list never continues an old count.
	 */
	private static int page =1;
	private ListView critiqueList = null;
	/**
	 * One map per list row, kept in step with critiques; the adapter reads only username, date,
	 * xinghao and content.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Every Critique loaded so far, across pages; the footer handler reads element 0 for the hotel
	 * id and the page limit.
	 */
	private Vector<Critique> critiques = null;
	private ISharedPreferences isp,config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.critique);
		/* 取得从上一个Activity当中传递过来的Intent对象 */
		Bundle extras = getIntent().getExtras();

		hotelName = (TextView) findViewById(R.id.hotel_name);
		critiqueList = (ListView) findViewById(R.id.critique_list);
		if (extras != null) {
			hotelName.setText(extras.getString("hotelname"));
		}
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		// 新的列表从第一页开始
		page = 1;
		prepareData();
		moreView();
		// The footer is added before setAdapter below, the order older platform releases require
		// for footer views.
		critiqueList.addFooterView(searchMore);
		setAdapterData();
		critiqueList.setOnScrollListener(critiqueScroll);
	}

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("critiquelist");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		filter.addAction("thread_fail");
		// The receiver is live only while this screen is resumed, so a reply arriving after
		// onPause is not handled here.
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

	/**
	 * Finishes on Back but still returns false, so no key is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.back_to_main)
				.setIcon(R.drawable.fanhuishouye);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.servicephone)
				.setIcon(R.drawable.fuwudianhua);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.oftenstayhotel)
				.setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(
				R.drawable.guanyu);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.faq).setIcon(
				R.drawable.faq_menu);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, R.string.exit_program)
				.setIcon(R.drawable.tuichu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Connection conn;

		switch (item.getItemId()) {
		case Menu.FIRST + 1: // 返回首页事件
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			this.finish();
			break;
		case Menu.FIRST + 2: // 服务电话事件
			showCallDialog("400-555-0100");
			break;
		case Menu.FIRST + 3: // 常住酒店事件
			// Favourite hotels need both a stored uid and key; otherwise only a login hint is
			// shown. The reply arrives as a search_stay broadcast.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				conn = new Connection(
						"http://m.api.hotels.example/utf-8"
								+ "/u.myhotel.php?u=YOUR_API_USER&m=YOUR_API_KEY"
								+ "&uid=" + isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0, this);
				conn.start();
				IDialog.showDialog(this);
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.enterhint);
				dialog.setNegativeButton(R.string.confirm, null);
				dialog.show();
			}
			break;
		case Menu.FIRST + 4: // 关于我们事件
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case Menu.FIRST + 5: // 常见问题事件
			conn = new Connection("http://m.api.hotels.example/utf-8" + "/faq.php", 10, 0,
					this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case Menu.FIRST + 6: // 退出事件
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Clears the stored login and hotel name and resets the login state in
							// Configs before broadcasting the exit action, so the next start
							// begins logged out.
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							sendBroadcast(intent); // 发送关闭的广播
						}

					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}

		return true;
	}

	/**
	 * Setting the adapter again makes the list reread data after prepareData has appended rows; it
	 * also resets the list position, which is why the receiver calls setSelection afterwards.
	 */
	private void setAdapterData() {
		critiqueList.setAdapter(adapter);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			return data.size();
		}

		// Returns the position itself, not the row map, so callers must read data directly.
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text field is set on each call and no text from a
			// previous row remains.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.critique_list, null);
			((TextView) convertView.findViewById(R.id.user_name)).setText(data.get(position).get("username") + "");
			((TextView) convertView.findViewById(R.id.date)).setText(data.get(position).get("date") + "");
			((TextView) convertView.findViewById(R.id.room_type)).setText(data.get(position).get("xinghao") + "");
			((TextView) convertView.findViewById(R.id.critique_content)).setText(data.get(position).get("content") + "");
			return convertView;
		}
	};

	/**
	 * 准备数据并赋值给数据集合
	 */
	private void prepareData() {
		// On page 1 both collections are recreated; on later pages rows are appended, so Configs
		// must then hold only the newly fetched page or rows would repeat.
		if(page ==1){
			data = new ArrayList<Map<String, Object>>();
			critiques = new Vector<Critique>();
		}
		
		for (int i = 0; i < Configs.getCritiquelist().size(); i++) {
			critiques.add(Configs.getCritiquelist().get(i));
			critique = Configs.getCritiquelist().get(i);
			// splitTimes splits the stored time on spaces, so "A B" gives date "A" and time "B".
			String[] date = splitTimes(critique.getAddtime());
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("username", critique.getYonghu());
			item.put("date", date[0]);
			item.put("time", date[1]);
			item.put("haoping", critique.getHaoping());
			// An empty xinghao is shown as the isnull resource text instead of a blank.
			if(!critique.getXinghao().equals("")){
				item.put("xinghao", critique.getXinghao());
			}else{
				item.put("xinghao", getResources().getString(R.string.isnull));
			}
			
			item.put("content", critique.getContent());
			data.add(item);
		}

	}

	/**
	 * 分离日期时间
	 */
	private String[] splitTimes(String times) {
		// Splits on every space; prepareData uses only the first two parts.
		return times.split(" ");
	}

	private void moreView() {
		searchMore = new TextView(this);
		searchMore.setText(R.string.searchmoreinfor);
		searchMore.setTextSize(16);
		searchMore.setTextColor(Color.WHITE);
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setBackgroundResource(R.drawable.bottom2);
		searchMore.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		searchMore.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				critique = critiques.get(0);
				// Example with maxpage 3: taps on page 1 and then page 2 request pg=2 and pg=3; a
				// tap on page 3 shows the last-page dialog. page is raised before the request and
				// lowered again by the receiver if the reply is empty.
				if(page != critique.getMaxpage()){
					page++;
					// The request carries the hotel id from the first review, the stored cityid
					// and the new page number; the rows arrive through the critiquelist broadcast.
					openConn(
							"http://m.api.hotels.example/utf-8" + "/pinglun.asp?u=YOUR_API_USER&m=YOUR_API_KEY"
									+ "&hid="+critique.getHid()
									+ "&cityid="+config.getValue("cityid")
									+"&pg="+page,
							5);
					IDialog.showDialog(CritiqueList.this);
				}else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(CritiqueList.this);
					dialog.setTitle(R.string.lastpage);
					dialog.setNegativeButton(R.string.confirm, null);
					dialog.show();
				}
				
			}
		});
	}

	private void showCallDialog(final String phone) {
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

			public void onClick(View v) {
				// Strips the hyphens before dialling, so "12-34" becomes "1234".
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall = finalcall + numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
				// ACTION_CALL places the call directly rather than opening the dialler.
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

	/**
	 * Empty override of MyActivity's no-argument onCreate.
	 */
	@Override
	public void onCreate() {

	}

	private OnScrollListener critiqueScroll = new OnScrollListener() {

		
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Records the first visible row so the receiver can restore it after the list is
			// rebound.
			scrollPosition = firstVisibleItem;
		}
	};
	
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// Reuses the received intent, with its extras, to start OftenInStay, then closes
				// this screen.
				intent.setClass(CritiqueList.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("critiquelist")) {
				IDialog.cancelDialog();
				// A non-empty list means a new page arrived; otherwise the counter is stepped back
				// so the next tap requests the same page again.
				if (Configs.getCritiquelist()!=null&&Configs.getCritiquelist().size() > 0) {
					prepareData();
					setAdapterData();
					critiqueList.setSelection(scrollPosition);
				} else {
					page--;
					IDialog.showTimeoutDialog(CritiqueList.this);
				}
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// With an empty or missing FAQ list, only the progress dialog is closed.
				if (Configs.getFaqlist()!=null&&Configs.getFaqlist().size() > 0) {
					intent.setClass(CritiqueList.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				// Only a failure whose temp extra is 6 steps the page counter back.
				if (intent.getExtras().getInt("temp") == 6) page--;
				IDialog.showNoDataDialog(CritiqueList.this);
			}
		}
	};
	/**
	 * 连接服务器Action
	 */
	private void openConn(String uri, int temp) {
		// Results reach this screen as broadcasts handled by dialogReceiver rather than through a
		// return value.
		Connection conn = new Connection(uri, temp, 0, this);
		conn.start();
	}
}
