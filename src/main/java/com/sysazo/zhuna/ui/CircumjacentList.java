/*
 * Shows a paged list of hotels found around a location, and lets the user re-sort it by distance,
 * price or rating, load further pages, open a hotel's details or a map, and place phone calls.
 * Requests go out on Connection threads through openConn, and their outcomes are handled by
 * dialogReceiver, which is registered only between onResume and onPause. setData copies the hotel
 * list held in Configs into four parallel lists (data, pictures, vector, pathlist) that hold one
 * entry per hotel at the same index. The adapter, the item click handler and the receiver all
 * index these lists by the same position.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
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

public class CircumjacentList extends MyActivity {
	/**
	 * One map per hotel row, read by the adapter by key ("hotelName", "hotelPrice", "starLevel",
	 * "meter", "haoping" and others); index i matches index i of pictures, vector and pathlist.
	 */
	private List<Map<String, Object>> data;
	private String url;// 周边搜索url
	/**
	 * Starts as the remote picture address of each hotel; getView overwrites each entry with the
	 * local download path once that row has been drawn.
	 */
	private List<String> pictures;// 图片url路径集合
	private Vector<Hotel> vector;// 要封装的hotel对象集合
	/**
	 * Row last tapped; the "room_information" branch of the receiver reads data, pictures and
	 * hotel at this index.
	 */
	private int pos;// 选中的位置
	private Hotel hotel = new Hotel();// 实例化hotel类
	private String x = "";// x坐标
	private String y = "";// y坐标
	private SeekBar seekbar;// 米数seek
	private TextView choicedCity, hotelNumber, address, searchMore;
	private ImageView distancePX, pricePX, approvingDegreePX, map, back,
			phoneCall, home;
	private String type = "";// 排序类型参数
	/**
	 * Page of results currently loaded; setData rebuilds all lists when it is 1 and appends
	 * otherwise.
	 */
	private int page = 1;// 页数
	private int connTemp = 0;
	private ListView listView = null;
	/**
	 * "lat,lng" strings, one per hotel, handed to the map screen.
	 */
	private ArrayList<String> pathlist;
	/**
	 * Only PRICE and APPROVING_DEGREE are sent as the px parameter; distance sorting sends no px
	 * at all.
	 */
	static int DISTANCE = 0x00000000;// 距离
	static int PRICE = 0x00000002;// 价格
	static int APPROVING_DEGREE = 0x00000004;// 好评度
	private ISharedPreferences isp, userinfo;
	/**
	 * Updated on every scroll so that the list can be put back at the same row after a new page
	 * replaces the adapter.
	 */
	private int scrollPosition;// 记录当前位置
	private String intoDate, leaveDate;// 入住和离店时间

	/**
	 * Draws one hotel row from data and pictures at the given position; the count comes from data,
	 * so the lists must be filled before the adapter is set.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every field below is reset on each call rather than only when
			// the view is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.cirsearchlist, null);
			}
			ImageView hotelImg = (ImageView) convertView
					.findViewById(R.id.hotelimg);// 取得hotelImg,
			TextView hotelName = (TextView) convertView
					.findViewById(R.id.hotelname);// 取得hotelName,
			TextView price = (TextView) convertView.findViewById(R.id.price);
			TextView hotelAddress = (TextView) convertView
					.findViewById(R.id.hoteladdress);
			LinearLayout xin = (LinearLayout) convertView
					.findViewById(R.id.xin);
			TextView haoping = (TextView) convertView
					.findViewById(R.id.haoping);
			TextView begin = (TextView) convertView.findViewById(R.id.pricebi);
			// Clears stars left over from a recycled row before adding this hotel's stars.
			xin.removeAllViews();
			if (data.get(position).get("starLevel").toString() != null) {
				// One star ImageView is added per star level; for example, "3" adds three stars,
				// and a value that is not an integer throws NumberFormatException.
				int xinNumber = Integer.parseInt(data.get(position)
						.get("starLevel").toString());
				ImageView starImg[] = new ImageView[xinNumber];// 根据星值数目,星的集合,
				for (int i = 0; i < starImg.length; i++) {
					starImg[i] = new ImageView(xin.getContext());
					starImg[i].setImageResource(R.drawable.star);
					starImg[i].setLayoutParams(new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					xin.addView(starImg[i]);
				}
			}
			String prices = "￥"
					+ getResources().getString(R.string.isnull) + " ";
			SpannableString ss;
			// A price of "0" is shown as the currency sign followed by the isnull string.
			// Otherwise the price is shown with bold orange 18-unit styling over everything except
			// the trailing space: "288" gives "￥288 ", which has 5 characters, so the styling
			// covers indices 0 to 4.
			if (!data.get(position).get("hotelPrice").toString().equals("0")) {
				prices = "￥" + data.get(position).get("hotelPrice").toString()
						+ " ";
				ss = new SpannableString(prices);
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
						prices.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.my_orange)), 0, prices.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(18), 0, prices.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				begin.setVisibility(View.VISIBLE);
			} else {
				ss = new SpannableString(prices);
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
						prices.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// In the no-price case the colour span runs to the full length, trailing space
				// included, while the bold and size spans stop one character short.
				ss.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.my_orange)), 0, prices.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(16), 0, prices.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				begin.setVisibility(View.VISIBLE);
			}

			price.setText(ss);
			String haopingnumber = getResources().getString(
					R.string.goodcritique)
					+ ":"
					+ data.get(position).get("haoping").toString();
			SpannableString haopingString = new SpannableString(haopingnumber);
			// Bold gray styling starts at the fixed character index 3 and runs to the end of the
			// text, so the label before it must be long enough for that index.
			haopingString.setSpan(new StyleSpan(Typeface.BOLD), 3, haopingnumber.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			haopingString.setSpan(new ForegroundColorSpan(Color.GRAY), 3, haopingnumber.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			haoping.setText(haopingString);
			// Names longer than 15 characters are cut to their first 14 characters plus "...": a
			// 20-character name is shown as 17 characters, while a name of exactly 15 is shown
			// whole.
			if (data.get(position).get("hotelName").toString().length() > 15) {
				hotelName.setText(data.get(position).get("hotelName")
						.toString().subSequence(0, 14)
						+ "...");
			} else {
				hotelName.setText(data.get(position).get("hotelName")
						.toString());
			}

			// Both branches show the same text; "meter" has already been turned into whole metres
			// by setData.
			if (!data.get(position).get("metername").toString().equals("")) {

				hotelAddress.setText("直线距离约"
						+ data.get(position).get("meter").toString() + "米");
			} else {
				hotelAddress.setText("直线距离约"
						+ data.get(position).get("meter").toString() + "米");
			}
			hotelAddress.setTextColor(getResources()
					.getColor(R.color.my_green));

			// Starts loading the row image from the current pictures entry; the third argument is
			// passed through as given.
			new AsyncImageLoader(hotelImg, pictures.get(position),
					1).loadImage();
			// Takes the file name after the last '/': for example, "a/b/c.jpg" gives "c.jpg". The
			// entry is then replaced with the local download path, so later redraws and the detail
			// screen get that path instead of the original one.
			String picName = pictures.get(position).substring(
					pictures.get(position).lastIndexOf("/") + 1);
			String path = FileUtils.SYSTEMPATH + "downloadimg/" + picName;

			pictures.set(position, path);

			return convertView;
		}
	};
	// 返回事件
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CircumjacentList.this.finish();
		}
	};
	// 打电话事件
	private View.OnClickListener phonecallListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds the call dialog from the callphone layout; each call button reads its number
			// from the TextView shown in the dialog.
			final Dialog callDialog = new Dialog(CircumjacentList.this);
			final View view = getLayoutInflater().inflate(R.layout.callphone,
					null);
			callDialog.setTitle(R.string.call_tel_hint);// 对dialog设置标题,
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

				@Override
				public void onClick(View v) {
					// Splitting on '-' and joining the pieces removes hyphens: "12-34" becomes
					// "1234" before it is placed in a tel: URI. ACTION_CALL dials at once rather
					// than opening the dialer.
					String[] numbers = callTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];

					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];

					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callDialog.cancel();
				}
			});
		}
	};

	// 跳转到首页
	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CircumjacentList.this, ZhunaMain.class);
			startActivity(intent);
			CircumjacentList.this.finish();
		}

	};
	// 距离排序事件,
	private View.OnClickListener distanceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			distancePX.setBackgroundResource(R.drawable.juli_hover);// 设置distancePX背景图,
			pricePX.setBackgroundResource(R.drawable.jiage_button);// 设置pricePX背景图,
			approvingDegreePX.setBackgroundResource(R.drawable.pingjia_button);// 设置approvingDegreePX背景图,
			// Each sort button resets page to 1, so setData starts fresh lists when the new
			// results arrive instead of appending to the old order.
			page = 1;
			type = "";
			// Distance sorting clears type, so later "load more" requests carry no px parameter
			// either.
			openConn(url + "&pg=" + page, 3, 3);
			IDialog.showDialog(CircumjacentList.this);

		}
	};
	// 价格排序事件,
	private View.OnClickListener pricePXListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			distancePX.setBackgroundResource(R.drawable.juli_button);
			pricePX.setBackgroundResource(R.drawable.jiage_hover);
			approvingDegreePX.setBackgroundResource(R.drawable.pingjia_button);
			page = 1;
			// type is kept in a field so that the load-more footer repeats the same sort on later
			// pages; this gives "&px=2".
			type = "&px=" + PRICE;
			openConn(url + "&pg=" + page + type, 3, 3);
			IDialog.showDialog(CircumjacentList.this);
		}

	};
	// 点评排序
	private View.OnClickListener adListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			distancePX.setBackgroundResource(R.drawable.juli_button);
			pricePX.setBackgroundResource(R.drawable.jiage_button);
			approvingDegreePX.setBackgroundResource(R.drawable.pingjia_hover);
			page = 1;
			// Gives "&px=4" for sorting by rating.
			type = "&px=" + APPROVING_DEGREE;
			openConn(url + "&pg=" + page + type, 3, 3);
			IDialog.showDialog(CircumjacentList.this);
		}

	};
	// 跳转到地图
	private View.OnClickListener mapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes both dates and the "lat,lng" list of every loaded hotel to the map screen,
			// and mirrors the dates and flag into Configs as well.
			Configs.setCheck(0);
			Intent intent = new Intent(CircumjacentList.this, MyMap.class);
			Bundle bundles = new Bundle();
			bundles.putString("intodate", intoDate);
			bundles.putString("leavedate", leaveDate);
			bundles.putInt("flag", 2);
			bundles.putStringArrayList("path", pathlist);
			Configs.setFlags(2);
			Configs.setIntodate(intoDate);
			Configs.setOffdate(leaveDate);
			intent.putExtras(bundles);
			startActivity(intent);

		}

	};
	// 进入酒店详情
	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Remembers the tapped hotel and row before requesting its room data, because the
			// detail screen is only opened later from the "room_information" broadcast, using
			// hotel and pos.
			Configs.setRe(true);// 传递已点击标识给详情,
			Configs.setCheck(1);
			Configs.setPrice(0);
			hotel = vector.get(position);
			pos = position;
			// The hotel id and both dates are added to the query; the receiver must still be
			// registered when the answer arrives for the detail screen to open.
			openConn("http://www.api.hotelapp.example/e/json.php?u=YOUR_USER_ID&m=YOUR_API_KEY&hid="
					+ vector.get(position).getId() + "&tm1=" + intoDate
					+ "&tm2=" + leaveDate, 6, 3);
			IDialog.showDialog(CircumjacentList.this);
		}

	};

	@Override
	public void onCreate() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏,
		setContentView(R.layout.circumjacentlist);
		listView = (ListView) findViewById(R.id.clist);
		seekbar = (SeekBar) findViewById(R.id.meterseek);
		choicedCity = (TextView) findViewById(R.id.choicedcity);
		hotelNumber = (TextView) findViewById(R.id.hotel_number);
		address = (TextView) findViewById(R.id.address);
		distancePX = (ImageView) findViewById(R.id.distance);
		pricePX = (ImageView) findViewById(R.id.price);
		approvingDegreePX = (ImageView) findViewById(R.id.approvingdegree);
		map = (ImageView) findViewById(R.id.map);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		Bundle extras = getIntent().getExtras();// 取出Intent的Extra,

		// Without extras, url and both dates stay null; an error dialog is shown but setup still
		// goes on.
		if (extras != null) {
			url = extras.getString("url");// 取出周边查询导航栏的url,
			intoDate = extras.getString("zhoubianinto");
			leaveDate = extras.getString("zhoubianleave");

		} else {
			AlertDialog.Builder dateHint = new AlertDialog.Builder(this)
					.setTitle(R.string.error).setNegativeButton(
							R.string.confirm, null);
			dateHint.show();
		}
		address.setText(Configs.getAddress());
		isp = new ISharedPreferences(this, "config");
		userinfo = new ISharedPreferences(this, "userinfo");
		moreView();// 更多View,
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(searchMore);// 为listView添件View,
		// Builds the first page from whatever hotel list Configs holds at this point; page is
		// still 1, so fresh lists are created.
		setData();// 为数据源设值,
		listView.setAdapter(adapter);// 为listView设置adapter,
		// Marks distance as the active sort, matching the empty type used by the first page.
		distancePX.setBackgroundResource(R.drawable.juli_hover);
		back.setOnClickListener(backListener);// 添加返回图标监听器,
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		distancePX.setOnClickListener(distanceListener);// 添加距离图标监听器,
		pricePX.setOnClickListener(pricePXListener);// 添加价格图标监听器,
		approvingDegreePX.setOnClickListener(adListener);// 添加点评图标监听器,
		map.setOnClickListener(mapListener);// 添加地图图标监听器,
		listView.setOnItemClickListener(listListener);// 为listView添加点击事件监听,
		listView.setOnScrollListener(scrollListener);// 为listView添加滚动事件监听,
	}

	/**
	 * Decodes a drawable resource into a Bitmap and wraps it in a BitmapDrawable using the
	 * deprecated constructor that takes no Resources.
	 */
	private Drawable toDrawable(int res) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
		return new BitmapDrawable(bm);
	}

	/**
	 * scroll监听
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only the first visible row is kept; the "circumjacent_search_page_add" branch
			// restores it with setSelection.
			scrollPosition = firstVisibleItem;
		}
	};

	/**
	 * 弹出dialog和toast的监听器,
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Opens the detail screen for the row saved by the item click, sending that row's
			// hotel, stored picture path, star level and the stay dates.
			if (intent.getAction().equals("room_information")) {// 加载房型信息的动作,
				IDialog.cancelDialog();// 取消dialog,
				Intent hdIntent = new Intent(CircumjacentList.this,
						HotelDetail.class);
				Bundle bundles = new Bundle();
				bundles.putSerializable("hotel", hotel);
				bundles.putString("picture", pictures.get(pos));
				bundles.putString("intodate", intoDate);
				bundles.putString("leavedate", leaveDate);
				Configs.setIntodate(intoDate);
				Configs.setOffdate(leaveDate);
				bundles.putString("star", data.get(pos).get("starLevel")
						.toString());// 为Intent添加Extra,
				bundles.putString("from", "1");
				Configs.setFrom(1);
				hdIntent.putExtras(bundles);
				startActivity(hdIntent);// 启动该意图,

			} else if (intent.getAction().equals("circumjacent_search")) {// 周边搜索启动
				// 动作,
				IDialog.cancelDialog();// 取消dialog,
				// A new first page: setData rebuilds the lists because the sort buttons reset page
				// to 1. If the list is empty, a "no data" dialog sends the user back to
				// HotelSearch and closes this screen.
				if (Configs.getHotellist() != null
						&& Configs.getHotellist().size() > 0) {
					setData();
					listView.setAdapter(adapter);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							CircumjacentList.this);
					dialog.setTitle(R.string.nodata);
					dialog.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											CircumjacentList.this,
											HotelSearch.class);
									startActivity(intent);
									CircumjacentList.this.finish();

								}
							});
					dialog.show();
				}

			} else if (intent.getAction().equals(
					"circumjacent_search_page_add")) {// 第n页的数据加载
				// 动作,
				IDialog.cancelDialog();// 取消dialog,
				// setData appends the new page to the existing lists. Calling setAdapter again
				// scrolls back to the top, so setSelection then returns to the row recorded by the
				// scroll listener.
				if (Configs.getHotellist() != null
						&& Configs.getHotellist().size() > 0) {
					setData();
					listView.setAdapter(adapter);
					listView.setSelection(scrollPosition);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							CircumjacentList.this);
					dialog.setTitle(R.string.timeout);
					dialog.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											CircumjacentList.this,
											HotelSearch.class);
									startActivity(intent);
									CircumjacentList.this.finish();

								}
							});
					dialog.show();
				}
			} else if (intent.getAction().equals("search_stay")) {// 常住酒店
				// 动作,
				IDialog.cancelDialog();
				// Reuses the received intent, with its extras, by pointing it at OftenInStay.
				intent.setClass(CircumjacentList.this, OftenInStay.class);
				startActivity(intent);
				CircumjacentList.this.finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// The FAQ screen opens only if Configs holds a non-empty FAQ list; otherwise
				// nothing further happens.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(CircumjacentList.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {// 线程加载失败
				// 动作,
				IDialog.cancelDialog();
				// A failure whose "type" extra is 3 rolls page back by one, so that a failed page
				// request can be retried from the same page.
				if (intent.getExtras().getInt("type") == 3) page--;
			}
		}
	};

	@Override
	protected void onResume() {
		// The receiver is registered here and unregistered in onPause, so broadcasts sent while
		// the screen is paused or stopped are not handled by it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("circumjacent_search");
		filter.addAction("circumjacent_search_page_add");
		filter.addAction("thread_fail");
		filter.addAction("room_information");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(dialogReceiver);
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the cases handled in onOptionsItemSelected.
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
			showCallDialog("400-000-0000");
			break;
		case 4:
			// The favourite-hotel request needs both uid and key from the "userinfo" store; if
			// either one is missing, only a hint dialog is shown.
			if (userinfo.getValue("uid") == null || userinfo.getValue("key") == null) {// 验证uid/key
				// 是否为空
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			} else {
				Connection conn = new Connection(
						"http://m.api.hotelapp.example/utf-8/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="
								+ userinfo.getValue("uid") + "&key="
								+ userinfo.getValue("key"), 15, 0, this);
				conn.start();
				IDialog.showDialog(this);
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			Connection conn = new Connection("http://m.api.hotelapp.example/utf-8/faq.php", 10,
					0, this);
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
					// Exiting clears the stored user and hotel values, marks the user as logged
					// out in Configs, and then broadcasts the package name plus
					// ".ExitListenerReceiver".
					userinfo.putValue("enteruser", null);
					userinfo.putValue("uid", null);
					userinfo.putValue("key", null);
					isp.putValue("hotelname", null);
					Configs.setLoginorout(false);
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
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen; false is returned for every key, so the system also handles the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CircumjacentList.this.finish();
		}
		return false;
	}

	/**
	 * 循环为data,vector,pictures集合赋值,
	 */
	private void setData() {
		// Page 1 starts new lists. Any later page appends to the current ones, so row indices stay
		// the same across loads.
		if (page == 1) {
			data = new ArrayList<Map<String, Object>>();
			pictures = new ArrayList<String>();
			vector = new Vector<Hotel>();
			pathlist = new ArrayList<String>();
		}
		// This local hotel hides the field of the same name, so building rows leaves the tapped
		// hotel untouched.
		Hotel hotel = new Hotel();
		if (Configs.getHotellist() != null && Configs.getHotellist().size() > 0) {

			for (int i = 0; i < Configs.getHotellist().size(); i++) {
				vector.add(Configs.getHotellist().get(i));
				hotel = Configs.getHotellist().get(i);
				Map<String, Object> item = new HashMap<String, Object>();
				pictures.add(hotel.getPicture());
				pathlist.add(hotel.getLat() + "," + hotel.getLng());
				item.put("approvingDgree", hotel.getHaoping());// 好评度,
				item.put("hotelName", hotel.getHotelname());// 酒店名称,
				item.put("hotelPrice", hotel.getPrice());// 酒店价格,
				item.put("hotelAddress", hotel.getAddress());// 酒店地址,
				item.put("starLevel", hotel.getStar());// 酒店星级,

				item.put("shangyequ", hotel.getShangyequ());// 商业区,
				item.put("metername", hotel.getJuliname());// 距离名,
				// The distance is read as kilometres and stored as whole metres: "1.25" becomes
				// 1250. A missing or empty value gives 0, and text that is not a number throws
				// NumberFormatException.
				if (hotel.getJuli() != null && !hotel.getJuli().equals("")) {
					item.put("meter",
							(int) (Float.parseFloat(hotel.getJuli()) * 1000));// 距离数字(米)
				} else {
					item.put("meter", 0);
				}
				item.put("haoping", hotel.getHaopingNumber());// 好评评价,
				data.add(item);// 添加至数据,
			}
			// Shares the same vector with Configs, so later pages appended here are also visible
			// through Configs.hotelData.
			Configs.hotelData = vector;
		}

	}

	/**
	 * more view
	 * 
	 */
	private void moreView() {
		searchMore = new TextView(this);// 创建more_view,
		searchMore.setText(R.string.searchmoreinfor);// 加载更多,
		searchMore.setTextSize(16);// 设置字体大小,
		searchMore.setTextColor(Color.WHITE);// 设置字体颜色,
		searchMore.setGravity(Gravity.CENTER);// 设置居中,
		searchMore.setBackgroundResource(R.drawable.bottom2);// 设置背景,
		searchMore.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));// 设置布局,
		searchMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The total page count is taken from the first loaded hotel and rounded up: 45
				// hotels with a page size of 10 give 45 / 10 = 4, plus 1 for the remainder of 5,
				// so 5 pages. A page size of zero throws ArithmeticException.
				hotel = vector.get(0);
				int totalPage = (hotel.getHotelNum() / hotel.getPageSize());// 算出查询总页数,
				if (hotel.getHotelNum() % hotel.getPageSize() != 0) {
					totalPage++;
				}
				// page is raised before the request is sent; the "thread_fail" branch can lower it
				// again.
				if (page != totalPage) {
					page++;
					openConn(url + "&pg=" + page + type, 3, 2);
					IDialog.showDialog(CircumjacentList.this);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							CircumjacentList.this);
					dialog.setTitle(R.string.lastpage);
					dialog.setNegativeButton(R.string.confirm, null);
					dialog.show();
				}
			}
		});
	}

	/**
	 * 当前页展示调用电话dialog,
	 * 
	 * @param phone
	 */
	private void showCallDialog(String phone) {

		final Dialog callDialog = new Dialog(CircumjacentList.this);
		final View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);// 对dialog设置标题,
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view
				.findViewById(R.id.bookingtel);
		// Fills only the booking number; the other number field of the callphone layout is left as
		// the layout defines it.
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hyphens are removed from the shown number before it is dialled, as in the
				// toolbar call dialog.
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
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}

	/**
	 * 开启新线程
	 */
	private void openConn(String uri, int temp, int type) {
		// The second and third arguments are passed unchanged to Connection, and the request runs
		// on its own thread once start is called.
		Connection conn = new Connection(uri, temp, type, this);
		conn.start();

	}
}
