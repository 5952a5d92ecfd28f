/*
 * Shows a paged, sortable list of hotel search results and sends the user on to a hotel's detail
 * page, the map, favourites, the FAQ or a phone call. Results are read from the static list
 * Configs.getHotellist(). setData copies them into four parallel lists, and the adapter draws its
 * rows from those lists. Each network request goes through openConn or Connection and opens a
 * progress dialog. dialogReceiver handles the broadcast actions, closes that dialog, and then
 * refreshes the list or opens another screen. The receiver is only registered between onResume and
 * onPause. Sort buttons reset page to 1 and rebuild the list, while the footer row raises page and
 * appends the next page.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;
import com.sysazo.zhuna.tools.download.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Hotel result list screen; every list it owns is rebuilt or extended only through setData.
 */
public class RoutineHotelList extends MyActivity {

	/**
	 * Base search URL from the launching intent; requests append the page and sort order, e.g. url
	 * + "&pg=2&px=4".
	 */
	private String url;
	/**
	 * Hotels in display order, kept index-aligned with data, pictures and pathlist, so list
	 * position i refers to the same hotel in all four.
	 */
	private Vector<Hotel> vector;
	/**
	 * Null until a sort button is pressed, then "&px=0", "&px=2" or "&px=4"; kept for footer page
	 * loads so later pages use the same order.
	 */
	private String type;
	/**
	 * Hotel handed to HotelDetail when room_information arrives; set on row tap, and also
	 * overwritten with the first hotel when the footer is clicked.
	 */
	private Hotel hotel;
	private String intoDate;
	private String leaveDate;
	private String address;
	/**
	 * One "lat,lng" string per hotel, passed to MyMap under the key "path".
	 */
	private ArrayList<String> pathlist;
	/**
	 * First visible row, updated while scrolling and restored after a page append because
	 * setAdapter returns the list to the top.
	 */
	private int scrollPosition;
	
	/**
	 * Index of the last tapped row, used to pick that hotel's picture and star level.
	 */
	private int pos;
	/**
	 * 1-based page number; setData discards the old lists only when it equals 1, so any larger
	 * value appends.
	 */
	private int page = 1;
	/**
	 * Image URL per row; getView replaces each entry with a local file path once the row has been
	 * drawn.
	 */
	private List<String> pictures;
	/**
	 * Sort codes sent as the px request parameter.
	 */
	private static int ZHUNA_RECOMMEND = 0; // 推荐排序;
	private static int PRICE = 2; // 价格排序;
	private static int APPROVING_DEGREE = 4; // 好评度排序;
	/**
	 * Preferences group "userinfo" holds uid, key and enteruser; config holds hotelname.
	 */
	private ISharedPreferences isp;
	private ISharedPreferences config;
	/**
	 * One map per hotel with the keys getView reads, such as starLevel, hotelName, hotelPrice,
	 * haoping, meter and mname.
	 */
	private List<Map<String, Object>> data;
	private int connTemp = 0;
	private ListView listView = null;
	/**
	 * Footer row that loads the next page; created in moreView.
	 */
	private TextView searchMore;
			
	private TextView choicedCity; 
	private TextView intoStayDate;
	private TextView leaveHotelDate;
	private TextView hotelNumber;
	private ImageView map;
	private ImageView zhunaRecommend;
	private ImageView pricePX;
	private ImageView approvingDegree;
	private ImageView back;
	private ImageView home;
	private ImageView phoneCall;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);    //隐藏标题框
		 setContentView(R.layout.routinehotellist);
		
		 
		// When no extras arrive an error dialog is shown, and url and the dates are left null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			intoDate = extras.getString("searchinto");
			leaveDate = extras.getString("searchleave");
			address=extras.getString("address");
		} else {
			AlertDialog.Builder dateHint = new AlertDialog.Builder(this).setTitle(R.string.error).setNegativeButton(R.string.confirm, null);
			dateHint.show();
		}
	
		listView = (ListView) findViewById(R.id.rlist);
		choicedCity = (TextView) findViewById(R.id.choicedcity);
		
		intoStayDate = (TextView) findViewById(R.id.intostaydate);
		leaveHotelDate = (TextView) findViewById(R.id.leavehoteldate);
		hotelNumber = (TextView) findViewById(R.id.hotel_number);
		
		zhunaRecommend = (ImageView) findViewById(R.id.stayrecommend);
		pricePX = (ImageView) findViewById(R.id.price);
		approvingDegree = (ImageView) findViewById(R.id.approvingdegree);
				
		map = (ImageView) findViewById(R.id.map);
		back = (ImageView) findViewById(R.id.back);		
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");

		choicedCity.setText(this.getIntent().getExtras().getString("cityName"));
		intoStayDate.setText(intoDate);
		leaveHotelDate.setText(leaveDate);
		// Order matters: setData must fill data before setAdapter, since getCount reads
		// data.size(). moreView must create searchMore before it is added, and on older platform
		// versions addFooterView has to come before setAdapter.
		setData();
		moreView();
		listView.addFooterView(searchMore);
		listView.setAdapter(adapter);
		
		// The default-order button is highlighted, but type stays null, so requests leave out px
		// until a sort button is pressed.
		zhunaRecommend.setBackgroundResource(R.drawable.zhunatuijian_hover);
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		zhunaRecommend.setOnClickListener(zhunaRecomListener);
		pricePX.setOnClickListener(pricePXListener);
		approvingDegree.setOnClickListener(adListener);
		map.setOnClickListener(mapListener);
		listView.setOnItemClickListener(listListener);
		listView.setOnScrollListener(scrollListener);
		
	}

	
	/**
	 * Back finishes the screen. For every key this returns false, so the default key handling
	 * still runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;

	}

	protected void onResume() {
		 // Registering here and unregistering in onPause means request results broadcast while
		 // paused are not handled by this screen.
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("routine_search");
		 filter.addAction("routine_search_page_add");
		 filter.addAction("thread_fail");
		 filter.addAction("room_information");
		 filter.addAction("search_stay");
		 filter.addAction("read_faq");
		 filter.addAction("no");
		 registerReceiver(dialogReceiver, filter);

		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	
	protected void onPause() {
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	protected void onStop() {
		super.onStop();
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		// Item ids Menu.FIRST+1 to +6 are matched in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
		return true;
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case Menu.FIRST + 2:
			showCallDialog("400-000-0000");
			
			break;
		case Menu.FIRST + 3:
			// Favourites need a stored uid and key, which are put into the request; otherwise a
			// login hint is shown.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				Connection conn = new Connection("http://m.api.booking.example/utf-8/u.myhotel.php?u=USER_ID&m=API_KEY&uid=" + isp.getValue("uid") + "&key="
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
		case Menu.FIRST + 4:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case Menu.FIRST + 5:
			// FAQ request; the read_faq branch of dialogReceiver opens FaqView only if
			// Configs.getFaqlist() is non-empty.
			Connection conn = new Connection("http://m.api.booking.example/utf-8/faq.php", 10, 0, this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case Menu.FIRST + 6:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exit clears the stored login and hotel name, resets Configs, then broadcasts
					// an action made of the package name plus ".ExitListenerReceiver".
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
	
	

	private OnClickListener backListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			RoutineHotelList.this.finish();
			
		}
	};
	private OnClickListener phonecallListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			
			
			// Dialog offering two numbers; each call button removes hyphens and dials the result
			// directly with ACTION_CALL.
			final Dialog callDialog = new Dialog(RoutineHotelList.this);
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
					// split("-") and concatenation remove the hyphens, e.g. "400-000-0000" becomes
					// "4000000000".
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
	

	private OnClickListener homeListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RoutineHotelList.this,ZhunaMain.class);
			startActivity(intent);
			RoutineHotelList.this.finish();
		}
	};
	
	private OnClickListener zhunaRecomListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Highlights the chosen sort button, sets type and resets page to 1, so the result
			// replaces the list instead of being appended; e.g. url + "&pg=1&px=0".
			zhunaRecommend.setBackgroundResource(R.drawable.zhunatuijian_hover);
			pricePX.setBackgroundResource(R.drawable.jiage_button);
			approvingDegree.setBackgroundResource(R.drawable.pingjia_button);
			type = "&px=" + ZHUNA_RECOMMEND;
			page = 1;
			if (type != null) {
				openConn(url + "&pg=" + page + type, 3, 0);
			} else {
				openConn(url + "&pg=" + page, 3, 0);
			}
			IDialog.showDialog(RoutineHotelList.this);
		}
	};
	private OnClickListener pricePXListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			zhunaRecommend.setBackgroundResource(R.drawable.zhunatuijian_button);
			pricePX.setBackgroundResource(R.drawable.jiage_hover);
			approvingDegree.setBackgroundResource(R.drawable.pingjia_button);
			type = "&px=" + PRICE;
			page = 1;
			if (type != null) {
				openConn(url + "&pg=" + page + type, 3, 0);
			} else {
				openConn(url + "&pg=" + page, 3, 0);
			}
			IDialog.showDialog(RoutineHotelList.this);
		}
	};
	
	private OnClickListener adListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			zhunaRecommend.setBackgroundResource(R.drawable.zhunatuijian_button);
			pricePX.setBackgroundResource(R.drawable.jiage_button);
			approvingDegree.setBackgroundResource(R.drawable.pingjia_hover);
			type = "&px=" + APPROVING_DEGREE;
			page = 1;
			if (type != null) {
				openConn(url + "&pg=" + page + type, 3, 0);
			} else {
				openConn(url + "&pg=" + page, 3, 0);
			}
			IDialog.showDialog(RoutineHotelList.this);
		}
	};
	

	private OnClickListener mapListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Check is set to 0 here and to 1 on row tap; flag 2 is stored both in the bundle and
			// in Configs, and the dates are copied from the header labels.
			Configs.setCheck(0);
			Intent intent = new Intent(RoutineHotelList.this, MyMap.class);
			Bundle bundles = new Bundle();
			bundles.putString("intodate", intoStayDate.getText().toString());
			bundles.putString("leavedate", leaveHotelDate.getText().toString());
			Configs.setIntodate(intoStayDate.getText().toString());
			Configs.setOffdate(leaveHotelDate.getText().toString());
			
			bundles.putStringArrayList("path", pathlist);
			bundles.putInt("flag", 2);
			Configs.setFlags(2);
			intent.putExtras(bundles);
			startActivity(intent);
		}
	};
	
	private OnItemClickListener listListener = new OnItemClickListener() {
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // Stores the tapped hotel and index for the room_information handler, then requests
			 // that hotel's data (code 6) for the current check-in and check-out dates.
			 Configs.setRe(true);
			 Configs.setCheck(1);
			 Configs.setPrice(0);
			 hotel = vector.get(position);
			 pos = position;
			 openConn("http://www.api.booking.example/e/json.php?u=USER_ID&m=API_KEY&hid=" + vector.get(position).getId() + "&tm1=" + intoDate + "&tm2=" + leaveDate,
						6, 0);

			 IDialog.showDialog(RoutineHotelList.this);
		 }
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			 // Only the first visible index is recorded; scroll state changes are ignored.
			 scrollPosition = firstVisibleItem; 
			 
		}
	};
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Opens the detail page for the tapped hotel. The picture is the local path if that
			// row was already drawn, and the star level comes from the row map at pos.
			if (intent.getAction().equals("room_information")) {
				IDialog.cancelDialog();
				
				Intent hdIntent = new Intent(RoutineHotelList.this, HotelDetail.class);
				Bundle bundles = new Bundle();
				bundles.putSerializable("hotel", hotel);	
				bundles.putString("picture", pictures.get(pos));
				bundles.putString("intodate", intoDate);
				bundles.putString("leavedate", leaveDate);
				Configs.setIntodate(intoStayDate.getText().toString());
				Configs.setOffdate(leaveHotelDate.getText().toString());
				bundles.putString("star", data.get(pos).get("starLevel").toString());
				bundles.putString("from", "1");
				Configs.setFrom(1);
				
				hdIntent.putExtras(bundles);
				startActivity(hdIntent);

			} else if (intent.getAction().equals("routine_search")) {
				IDialog.cancelDialog();
				// A non-empty result rebuilds the list, because the sort buttons set page to 1. An
				// empty result offers only a dialog that returns to HotelSearch and closes this
				// screen.
				if (Configs.getHotellist() != null && Configs.getHotellist().size() > 0) {
					setData();
					listView.setAdapter(adapter);
					
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(RoutineHotelList.this);
					dialog.setTitle(R.string.nodata);
					dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(RoutineHotelList.this, HotelSearch.class);
							startActivity(intent);
							RoutineHotelList.this.finish();
						}
					});
					dialog.show();
				}
			} else if (intent. getAction().equals("routine_search_page_add")) {
				IDialog.cancelDialog();
				// A next-page result is appended by setData. setSelection brings back the row that
				// was at the top, because resetting the adapter scrolls to the start.
				if (Configs.getHotellist() != null && Configs.getHotellist().size() > 0) {
					setData();
					listView.setAdapter(adapter);
					listView.setSelection(scrollPosition);
				} else {
					IDialog.showNoDataDialog(RoutineHotelList.this);
				}
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// The received intent is reused with a new target, so its extras reach OftenInStay
				// unchanged.
				intent.setClass(RoutineHotelList.this, OftenInStay.class);
				startActivity(intent);
				RoutineHotelList.this.finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(RoutineHotelList.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				// Failure whose "type" extra is 2 moves page back by one, undoing an increment.
				if (intent.getExtras().getInt("type") == 2) page--;
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
			}
		}
	};
		
	private void moreView() {
		searchMore = new TextView(this);
		searchMore.setText(R.string.searchmoreinfor);
		searchMore.setTextSize(16);
		searchMore.setTextColor(Color.WHITE);
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setBackgroundResource(R.drawable.bottom2);
		searchMore.setLayoutParams(new ListView.LayoutParams( ListView.LayoutParams.FILL_PARENT,
				 ListView.LayoutParams.WRAP_CONTENT));
		searchMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 hotel = vector.get(0);
				// Page count is rounded up, e.g. 45 hotels with page size 20 gives 45/20 = 2 plus
				// 1 for the remainder, so 3 pages. This needs at least one loaded hotel in vector,
				// and it also overwrites the hotel field.
				int totalPage = hotel.getHotelNum()/hotel.getPageSize();
				if(hotel.getHotelNum()%hotel.getPageSize()!=0){
					totalPage=totalPage+1;
				}
				// Below the last page, page is raised and the request is sent with last argument 1
				// rather than the 0 the sort buttons use; at the last page only a notice is shown.
				if (page != totalPage) {
					page++;
					if (type != null) {
						openConn(url + "&pg=" + page + type, 3, 1);
					} else {
						openConn(url + "&pg=" + page, 3, 1);
					}
				IDialog.showDialog(RoutineHotelList.this);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(RoutineHotelList.this);
					dialog.setTitle(R.string.lastpage);
					dialog.setNegativeButton(R.string.confirm, null);
					dialog.show();
				}
			}
		});
	}

	/** 把值加载到adapter数据中 */
	private void setData() {
		// Fresh lists are made only for page 1; for later pages the new hotels go after the
		// existing ones.
		if (page == 1) {
			data = new ArrayList<Map<String, Object>>();
			pictures = new ArrayList<String>();
			vector = new Vector<Hotel>();
			pathlist=new ArrayList<String>();
		}
		
		// This local shadows the hotel field, so the field keeps the tapped hotel.
		Hotel hotel = new Hotel();
		if(Configs.getHotellist() != null && Configs.getHotellist().size() > 0){
			for (int i = 0; i < Configs.getHotellist().size(); i++) {
					// Each hotel is added to vector, data, pictures and pathlist in the same step,
					// which keeps the four lists index-aligned.
					vector.add(Configs.getHotellist().get(i));
					hotel = Configs.getHotellist().get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("approvingDgree", hotel.getHaoping());
					item.put("hotelName", hotel.getHotelname());
					item.put("hotelPrice", hotel.getPrice());
					item.put("hotelAddress", hotel.getAddress());
					item.put("starLevel", hotel.getStar());
					item.put("haoping", hotel.getHaopingNumber());
					item.put("shangyequ",hotel.getShangyequ());
					item.put("meter", hotel.getJuli());
					item.put("mname", hotel.getJuliname());
					pictures.add(hotel.getPicture());
					pathlist.add(hotel.getLat()+","+hotel.getLng());
					data.add(item);
				}
			// Configs.hotelData is given this same Vector object, so later appends here also show
			// up there.
			Configs.hotelData = vector;
		}else{
			// On an empty result the existing lists are left as they are and a no-data dialog is
			// shown.
			IDialog.showNoDataDialog(RoutineHotelList.this);
		}
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than a hotel; callers look the hotel up in
			// vector.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again, and the star container is
			// cleared before new stars are added.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.routinelist, null);
			}

			ImageView hotelImg = (ImageView) convertView.findViewById(R.id.hotelimg);
			TextView hotelName = (TextView) convertView.findViewById(R.id.hotelname);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView hotelAddress = (TextView) convertView.findViewById(R.id.hoteladdress);
			LinearLayout xin = (LinearLayout) convertView.findViewById(R.id.xin);
			TextView haoping = (TextView) convertView.findViewById(R.id.haoping);
			TextView begin = (TextView) convertView.findViewById(R.id.pricebi);
			
			
			// The total count label comes from the first hotel of the latest result, e.g. "共45家".
			if(vector!=null&&Configs.getHotellist().get(0).getHotelNum()>0){
				hotelNumber.setText("共"+Configs.getHotellist().get(0).getHotelNum()+"家");
			}
			
			xin.removeAllViews();
			if (data.get(position).get("starLevel").toString() != null) {
				// starLevel is parsed as an int and drawn as that many star icons, e.g. "3" adds
				// three images.
				int xinNumber = Integer.parseInt(data.get(position).get("starLevel").toString());
				ImageView[] starImg = new ImageView[xinNumber];
				for (int i = 0; i < starImg.length; i++) {
					starImg[i] = new ImageView(xin.getContext());
					starImg[i].setImageResource(R.drawable.star);
					starImg[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					xin.addView(starImg[i]);
				}
			}

			// Names longer than 15 characters show the first 14 plus "...".
			if (data.get(position).get("hotelName").toString().length() > 15) {
				hotelName.setText((data.get(position).get("hotelName").toString()).subSequence(0, 14) + "...");
			} else {
				hotelName.setText(data.get(position).get("hotelName").toString());
			}
			String prices="￥"+getResources().getString(R.string.isnull)+" ";
			// A price of "0" shows a placeholder text and hides the "from" label. Otherwise bold
			// orange size-18 spans cover everything but the trailing space, e.g. "￥268 " is styled
			// over indexes 0 to 3.
			if(!(data.get(position).get("hotelPrice").toString().equals("0"))){
		        prices ="￥"+data.get(position).get("hotelPrice").toString()+" ";
				SpannableString ss = new SpannableString(prices);
				ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prices.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_orange)), 0, prices.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(18),0,prices.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				price.setText(ss);
				begin.setVisibility(View.VISIBLE);
			}else{
				SpannableString ss = new SpannableString(prices);
				ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prices.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_orange)), 0, prices.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(16),0,prices.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				price.setText(ss);
				begin.setVisibility(View.INVISIBLE);	
			}
			
			
			
			String haopingnumber = getResources().getString(R.string.goodcritique)+":" +data.get(position).get("haoping").toString();
			SpannableString haopingString = new SpannableString(haopingnumber);
			// Bold gray styling starts at index 3, so it covers only the count when the label is
			// two characters followed by ':'.
			haopingString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3, haopingnumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			haopingString.setSpan(new ForegroundColorSpan(Color.GRAY), 3, haopingnumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			haoping.setText(haopingString);

			// Distance text is used when both landmark name and distance are non-empty, then the
			// business district, then "暂无".
			if(!(data.get(position).get("mname").toString().equals(""))&&!(data.get(position).get("meter").toString().equals(""))){
				hotelAddress.setText("距离"+data.get(position).get("mname").toString()+data.get(position).get("meter").toString()+"公里");
			}else if(!data.get(position).get("shangyequ").toString().equals("")){
				hotelAddress.setText(data.get(position).get("shangyequ").toString());
			}else{
				hotelAddress.setText("暂无");
			}
			// The loader gets the current entry, then the entry is replaced by
			// FileUtils.SYSTEMPATH + "downloadimg/" + the part after the last '/'. When the row is
			// drawn again, the loader receives that path instead of the URL.
			new AsyncImageLoader(hotelImg, pictures.get(position), 1).loadImage();
			String picName = pictures.get(position).substring(pictures.get(position).lastIndexOf("/") + 1);
			String path = FileUtils.SYSTEMPATH +"downloadimg/"+picName; 
			pictures.set(position, path);
			return convertView;
		}
	};
	
	
	/**
	 * Same call dialog layout but only the booking number row is used, filled with the given
	 * number; hyphens are stripped before dialling.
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
	
	/**
	 * Starts a Connection with request code temp and mode type, giving it this activity as
	 * context; the result is handled by dialogReceiver.
	 */
	private void openConn(String uri, int temp, int type) {
		Connection conn = new Connection(uri, temp, type, this);
		conn.start();
	}

	@Override
	public void onCreate() {
		
	}

}
