/*
 * Shows one hotel passed in the launching Intent's "hotel" extra. The top holds a header with
 * name, address, star icons, rating icons and review counts. Below it, a panel switches between
 * bookable room plans, a description view and a review list. onCreate fills the header and the
 * room list from data already held in Configs. Tab, favourite, menu and dialog actions start
 * requests through Connection, and dialogReceiver handles the broadcast actions registered in
 * onResume by reading results back out of Configs. The shared data list feeds whichever adapter is
 * showing: setData builds room rows and prepareData builds review rows.
 */
package com.sysazo.zhuna.ui;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Critique;
import com.sysazo.zhuna.domain.Dates;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.domain.MyHotel;
import com.sysazo.zhuna.domain.Plan;
import com.sysazo.zhuna.domain.Room;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.download.AsyncImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HotelDetail extends Activity {

	private TextView hotelName;
	private TextView hotelAddress;
	private TextView shangyequ;
	private TextView haoping;
	private TextView chaping;
	private TextView addToOftenStay;
	private Button booking;
	private ImageView home;
	private ImageView hotelImg;
	private ImageView addToOftenStay1;
	private ImageView back;
	private ImageView phoneCall;
	private ListView roomList = null;
	private RelativeLayout rooms = null;
	/**
	 * Star icons rebuilt from the hotel's star string in onCreate; one ImageView per star.
	 */
	private ImageView[] xing = null;
	/**
	 * Rating icons chosen by the score buckets in onCreate; holds at most five shown views.
	 */
	private ImageView[] star0;
	private Button detailButton;
	private Button mapButton;
	private Button advanceBookButton;
	private Button critiqueButton;
	private LinearLayout listviewParent;
	private LinearLayout xin;
	private LinearLayout star;
	/**
	 * Replaced by the Intent's "hotel" extra; onResume finishes the screen if it is null or has no
	 * name.
	 */
	private Hotel hotel = new Hotel();
	/**
	 * Scratch slot for the favourite-list scan in onCreate; holds the last entry compared.
	 */
	private MyHotel myhotel1;
	private ISharedPreferences isp;
	private TextView share;
	private String cityName;
	private String cityID;
	private String hoteladdress;
	private String hotelname;
	private String intoDate = "";
	private String leaveDate = "";
	private String information = "";
	private String price;
	private String hotelID;
	private String picPath;
	/**
	 * Latitude passed to the map screen under key "x" (filled from getLat, not getLng).
	 */
	private float x = 0;
	/**
	 * Longitude passed to the map screen under key "y".
	 */
	private float y = 0;
	/**
	 * Plain-text summary of the hotel built in onCreate and sent by the SMS and email share
	 * options.
	 */
	private String content = "";
	/**
	 * Login credentials read from the "userinfo" preferences; empty strings mean not logged in,
	 * which blocks the favourite actions.
	 */
	private String uid = "";
	private String key = "";
	private String email;
	private String hotelcontroller = "";
	private List<Room> roomlist;
	private List<Plan> planlist;
	private List<Dates> datelist;
	/**
	 * Row list shared by both adapters: room-plan rows from setData or review rows from
	 * prepareData, each a map keyed by field name.
	 */
	private List<Map<String, Object>> data = null;
	/**
	 * One expand flag per room row, same length as data after setData; true shows that row's
	 * detail block.
	 */
	private boolean[] isShow = null;
	private Vector<Critique> vector = null;
	private Vector<MyHotel> myhotel = null;
	/**
	 * Counts retry prompts shown for failed requests over this screen's life; after three,
	 * failures go straight to the timeout dialog.
	 */
	private int connTemp = 0;
	/**
	 * Review page number; prepareData only resets data and vector when it is 1.
	 */
	private int page = 1;
	private int request = 1;
	/**
	 * Which panel is active: 1 means room list (row clicks expand details), 2 means reviews (row
	 * clicks ignored).
	 */
	private int clickflag = 0;
	/**
	 * True when this hotel is in the user's favourites; picks whether the favourite control adds
	 * or deletes.
	 */
	private boolean exist = false;
	private boolean re = true;
	private int from = 0;
	/**
	 * Static, so it outlives this instance; set by the favourites menu item so a later
	 * "search_stay" broadcast opens the favourites screen.
	 */
	private static boolean TO_OFTENVIEW = false;
	private ISharedPreferences userinfo;
	private ISharedPreferences config;
	private Critique critique;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hoteldetail);
		Bundle bundle = getIntent().getExtras();
		userinfo = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		// A null uid leaves uid and key as empty strings, which the favourite handlers treat as
		// logged out.
		if (userinfo.getValue("uid") != null) {
			uid = userinfo.getValue("uid");
			key = userinfo.getValue("key");
		}
		// Starts empty so the favourite scan below works when Configs holds no list.
		myhotel = new Vector<MyHotel>();
		if (Configs.getMyHotellist() != null) {
			myhotel = Configs.getMyHotellist();
		}
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		share = (TextView) findViewById(R.id.share);
		advanceBookButton = (Button) findViewById(R.id.advancebooking);
		detailButton = (Button) findViewById(R.id.hoteldetail);
		mapButton = (Button) findViewById(R.id.map);
		critiqueButton = (Button) findViewById(R.id.critique);
		addToOftenStay = (TextView) findViewById(R.id.addoftenstay);
		addToOftenStay1 = (ImageView) findViewById(R.id.addoftenstay1);
		hotelImg = (ImageView) findViewById(R.id.hotelimg);
		hotelName = (TextView) findViewById(R.id.hotelname);
		hotelAddress = (TextView) findViewById(R.id.hoteladdress);
		shangyequ = (TextView) findViewById(R.id.shangyequ);
		haoping = (TextView) findViewById(R.id.haoping);
		chaping = (TextView) findViewById(R.id.chaping);
		rooms = (RelativeLayout) findViewById(R.id.rooms);
		xin = (LinearLayout) findViewById(R.id.xin);
		star = (LinearLayout) findViewById(R.id.star);
		listviewParent = (LinearLayout) findViewById(R.id.listview_parent);
		// roomList is looked up inside listviewParent, then detached and re-added as panels
		// switch; the same ListView instance is reused for rooms and reviews.
		roomList = (ListView) listviewParent.findViewById(R.id.roomlist);
		isp = new ISharedPreferences(this, "config");
		// Both keys must be present; otherwise a fixed default city id and name are used for
		// requests and the share text.
		if (isp.getValue("city") != null && isp.getValue("cityid") != null) {
			cityID = isp.getValue("cityid");
			cityName = isp.getValue("city");
		} else {
			cityID = "53";
			cityName = "北京";
		}
		if (bundle != null) {

			if (bundle.getSerializable("hotel") != null) {
				from = Configs.getFrom();
				hotel = (Hotel) bundle.getSerializable("hotel");
				// A hotel without a name is treated as unusable and the screen closes instead of
				// rendering.
				if(  hotel!=null&&hotel.getHotelname()!=null){
					
					hotelID = hotel.getId();
					picPath = bundle.getString("picture");
					intoDate = bundle.getString("intodate");
					leaveDate = bundle.getString("leavedate");
					// Dates missing from the extras fall back to the dates stored in Configs, and
					// both come from there together.
					if (intoDate == null || intoDate.equals("")) {
						intoDate = Configs.getIntodate();
						leaveDate = Configs.getOffdate();
					}
					// Favourites are grouped: each outer MyHotel carries its own list, so every
					// inner entry's hotel id is compared with this hotel's id.
					if (myhotel.size() > 0) {
						for (int i = 0; i < myhotel.size(); i++) {
							for (int k = 0; k < myhotel.get(i).getMHotellist()
									.size(); k++) {
								myhotel1 = new MyHotel();
								myhotel1 = myhotel.get(i).getMHotellist().get(k);
								if (hotelID.equals(myhotel1.getHotelid())) {
									exist = true;
									// break leaves only the inner loop; the outer loop goes on,
									// but exist stays true once set.
									break;
								}
							}
						}
					}
					// The check icon and label mirror exist so the click handler and the visible
					// state agree.
					if (exist) {
	
						addToOftenStay1.setImageResource(R.drawable.fuxuankuang_hover);
						addToOftenStay.setText(R.string.deloftenstay);
					} else {
						addToOftenStay1.setImageResource(R.drawable.fuxuankuang);
						addToOftenStay.setText(R.string.addoftenstay);
					}
					addToOftenStay.setOnClickListener(OftenStayListener);					
					// setData must run before the size check below, because it replaces data with
					// a fresh list built from Configs.
					setData();
					// No bookable plans: the list area is swapped for a centred "no information"
					// message instead of an empty ListView.
					if(data.size()==0){
						listviewParent.removeAllViews();
						TextView text = new TextView(listviewParent.getContext());
						text.setText(R.string.noinformation);
						text.setTextSize(18);
						text.setTextColor(getResources().getColor(R.color.my_gray));
						text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						text.setGravity(Gravity.CENTER);
						listviewParent.addView(text);
						
					}else {
						// roomList is re-added after removeAllViews so it sits alone in the
						// container.
						listviewParent.removeAllViews();
						roomList.setAdapter(adapter);
						roomList.setOnItemClickListener(roomListener);
						listviewParent.addView(roomList);
						
					}
					
					star.removeAllViews();
					// An empty star string counts as zero stars; a null string also leaves zero.
					int starCount = 0;
					if (hotel.getStar() != null) {
						if (hotel.getStar().equals("")) {
							starCount = 0;
						} else
							starCount = Integer.parseInt(hotel.getStar());
					}
					xing = new ImageView[starCount];
					for (int i = 0; i < xing.length; i++) {
						xing[i] = new ImageView(star.getContext());
						xing[i].setImageResource(R.drawable.star);
						xing[i].setLayoutParams(new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						star.addView(xing[i]);
					}
					xin.removeAllViews();
					int haopingScore = 0;
					if (hotel.getHaoping() != null)
						haopingScore = Integer.parseInt(hotel.getHaoping());
					// Scores under 5 give 0 after dividing by 5 and take the else branch, which
					// shows one placeholder icon.
					if (haopingScore != 0 && haopingScore / 5 != 0) {
						// y2 is the score divided by 5; the bucket picks both the icon and how
						// many to show. Example: score 24 gives y2 4, so four xin0 icons.
						int y2 = haopingScore / 5;
						if (y2 < 5) {
							star0 = new ImageView[y2];
							if (star0.length > 5) {
								y2 = 5;
							} else {
								y2 = star0.length;
							}

						
							for (int i = 0; i < y2; i++) {
								star0[i] = new ImageView(xin.getContext());
								star0[i].setBackgroundResource(R.drawable.xin0);
								star0[i].setLayoutParams(new LayoutParams(20, 20));
								xin.addView(star0[i]);
							}
						} else if (y2 < 15 && y2 >= 5) {
							// Bucket 5 to 14 shows y2/3 icons. Example: score 40 gives y2 8, 8/3 =
							// 2 xin5 icons.
							star0 = new ImageView[y2 / 3];

							if (star0.length > 5) {
								y2 = 5;
							} else {
								y2 = star0.length;
							}

						
							for (int i = 0; i < y2; i++) {
								star0[i] = new ImageView(xin.getContext());
								star0[i].setBackgroundResource(R.drawable.xin5);
								star0[i].setLayoutParams(new LayoutParams(20, 20));
								xin.addView(star0[i]);
							}
						} else if (y2 < 34 && y2 >= 15) {
							// Bucket 15 to 33 shows (y2-10)/5 icons. Example: score 100 gives y2
							// 20, (20-10)/5 = 2 xin15 icons.
							star0 = new ImageView[(y2 - 10) / 5];

							// Caps the drawn count at five, since no bucket draws more than five
							// icons.
							if (star0.length > 5) {
								y2 = 5;
							} else {
								y2 = star0.length;
							}
							
							for (int i = 0; i < y2; i++) {
								star0[i] = new ImageView(xin.getContext());
								star0[i].setBackgroundResource(R.drawable.xin15);
								star0[i].setLayoutParams(new LayoutParams(20, 20));
								xin.addView(star0[i]);
							}
						} else if (y2 >= 35) {

							// Bucket 35 and up shows (y2-30)/5 icons, capped at five. Example:
							// score 200 gives y2 40, (40-30)/5 = 2 xin35 icons.
							star0 = new ImageView[(y2 - 30) / 5];
							if (star0.length > 5) {
								y2 = 5;
							} else {
								y2 = star0.length;
							}

				
							for (int i = 0; i < y2; i++) {
								star0[i] = new ImageView(xin.getContext());
								star0[i].setBackgroundResource(R.drawable.xin35);
								star0[i].setLayoutParams(new LayoutParams(20, 20));
								xin.addView(star0[i]);
							}
						}
					} else {
						xin.removeAllViews();
						ImageView image = new ImageView(xin.getContext());
						image.setBackgroundResource(R.drawable.nullpinglun);
						image.setLayoutParams(new LayoutParams(20, 20));
						xin.addView(image);
					}
					if (hotel.getHotelname() != null) {
						// Names longer than 15 characters are cut to their first 15; the shortened
						// form is used in the header, share text and order screen.
						if (hotel.getHotelname().length() > 15) {
							hotelname = hotel.getHotelname().substring(0, 15);
						} else
							hotelname = hotel.getHotelname();
					}
					if (hotel.getPrice() != null) {
						// Display price also goes to the map screen under the "hotelname" key.
						price = "￥" + hotel.getPrice() + "起  ";
						// Stores the starting price as an int in Configs; the back key resets it
						// to 0 in onKeyDown.
						Configs.setPrice(Integer.parseInt(hotel.getPrice()));
						
					}
					if (hotel.getAddress() != null) {
						hoteladdress = hotel.getAddress();
					} else {
						hoteladdress = "暂无信息!";
					}
	
					if (hotel.getId() != null) {
						hotelID = hotel.getId();
					}
					// Lng goes to y and lat to x; mapListener sends them under those keys.
					y = hotel.getLng();
					x = hotel.getLat();
					rooms.setVisibility(View.VISIBLE);
					if (picPath != null) {
						// A missing picture path leaves hotelImg with its layout default.
						AsyncImageLoader imageLoader = new AsyncImageLoader(hotelImg, picPath, 1);
						imageLoader.loadImage();
					}
	
					hotelName.setText(hotelname);
					hotelAddress.setText(hoteladdress);
					shangyequ.setText(hotel.getShangyequ());
					haoping.setText(hotel.getHaopingNumber()
							+ getResources().getString(R.string.number_unit));
					chaping.setText(hotel.getChapingNumber()
							+ getResources().getString(R.string.number_unit));
					// Default share text shows the isnull string for the business district; it is
					// rebuilt below with the real district when the hotel has a non-empty one.
					content = cityName
							+ "\n"
							+ hotelname
							+ "\n"
							+ hotel.getStar()
							+ getResources().getString(R.string.starlevel)
							+ "\n"
							+ getResources().getString(R.string.shangyequ)
							+ getResources().getString(R.string.isnull) + "\n"
							+ getResources().getString(R.string.address)
							+ hoteladdress;
					if (hotel.getShangyequ() != null		
							&& !hotel.getShangyequ().equals("")) {
						content = cityName
								+ "\n"
								+ hotelname
								+ "\n"
								+ hotel.getStar()
								+ getResources().getString(R.string.starlevel)
								+ "\n"
								+ getResources().getString(R.string.shangyequ)
								+ hotel.getShangyequ()
								+ "\n"
								+ getResources().getString(R.string.address)
								+ hoteladdress;
					}
	
					// The booking tab starts highlighted, matching the room list shown above.
					advanceBookButton.setBackgroundResource(R.drawable.fangxin_hover);
					detailButton.setBackgroundResource(R.drawable.jiudianxinxi_button);
					critiqueButton
							.setBackgroundResource(R.drawable.yonghudianping_button);
					mapButton.setBackgroundResource(R.drawable.ditu2_button);
	
					// Listeners are attached only when a valid hotel arrived; otherwise the
					// activity is finishing.
					back.setOnClickListener(backListener);
					phoneCall.setOnClickListener(phonecallListener);
					home.setOnClickListener(homeListener);
					share.setOnClickListener(shareListener);
					detailButton.setOnClickListener(detailListener);
					critiqueButton.setOnClickListener(critiqueListener);
					advanceBookButton.setOnClickListener(advanceBookListener);
					mapButton.setOnClickListener(mapListener);
				}else {
					HotelDetail.this.finish();
				}
			
			}
		}
	}

	private OnClickListener backListener = new OnClickListener() {

		public void onClick(View v) {
			HotelDetail.this.finish();

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the stored starting price before closing; the method returns false for every
		// key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Configs.setPrice(0);
			finish();
		}
		return false;

	}

	private OnClickListener phonecallListener = new OnClickListener() {

		public void onClick(View v) {
			// Call dialog from the callphone layout with two numbers; each call button strips
			// hyphens before dialing.
			final Dialog callDialog = new Dialog(HotelDetail.this);
			View view = HotelDetail.this.getLayoutInflater().inflate(
					R.layout.callphone, null);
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

				public void onClick(View v) {
					// Splitting on "-" and joining drops the hyphens. Example: "12-34" becomes
					// "1234".
					String[] numbers = callTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL dials at once rather than opening the dialer, which Android
					// allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}

			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString()
							.split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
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
	private OnClickListener homeListener = new OnClickListener() {

		public void onClick(View v) {
			// Opens the main screen and closes this one so back does not return here.
			Intent intent = new Intent(HotelDetail.this, ZhunaMain.class);

			startActivity(intent);
			finish();

		}

	};
	private OnClickListener shareListener = new OnClickListener() {

		public void onClick(View v) {

			// Share picker with an SMS option and an email option; the tapped option turns gray
			// and the other white.
			AlertDialog.Builder settingDialog = new AlertDialog.Builder(
					HotelDetail.this).setTitle(R.string.shareaddress);
			View shareView = HotelDetail.this.getLayoutInflater().inflate(
					R.layout.sharemode, null);
			settingDialog.setView(shareView);
			final TextView msgShare = (TextView) shareView
					.findViewById(R.id.message);
			final TextView emailShare = (TextView) shareView
					.findViewById(R.id.email);

			msgShare.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					msgShare.setTextColor(Color.GRAY);
					emailShare.setTextColor(Color.WHITE);
					// Opens the platform messaging app with content as the prefilled SMS body.
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.putExtra("sms_body", content);
					it.setType("vnd.android-dir/mms-sms");
					startActivity(it);
				}

			});

			emailShare.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					emailShare.setTextColor(Color.GRAY);
					msgShare.setTextColor(Color.WHITE);
					// 调用系统发邮件接口
					Intent it = new Intent(Intent.ACTION_SEND);
					it.putExtra(android.content.Intent.EXTRA_EMAIL, email);
					it.putExtra(android.content.Intent.EXTRA_TEXT, content);
					it.setType("message/rfc822");
					// createChooser lets the user pick a mail app for the message/rfc822 intent.
					startActivity(Intent.createChooser(it, getResources()
							.getString(R.string.error)));
				}
			});
			settingDialog.show();

		}

	};
	private OnClickListener detailListener = new OnClickListener() {

		public void onClick(View v) {

			// Switches to the description panel: the room header is hidden and the list area is
			// replaced by the hotelinformation layout.
			advanceBookButton.setBackgroundResource(R.drawable.fangxing_button);
			detailButton.setBackgroundResource(R.drawable.jiudianxinxi_hover);
			critiqueButton
					.setBackgroundResource(R.drawable.yonghudianping_button);
			mapButton.setBackgroundResource(R.drawable.ditu2_button);
			rooms.setVisibility(View.GONE);
			listviewParent.removeAllViews();
			View view = HotelDetail.this.getLayoutInflater().inflate(
					R.layout.hotelinformation, null);
			TextView detailcontent = (TextView) view
					.findViewById(R.id.detailcontent);
			TextView tip1content = (TextView) view.findViewById(R.id.tip1_content);
			TextView tip2content = (TextView) view.findViewById(R.id.tip2_content);
			TextView tip3content = (TextView) view.findViewById(R.id.tip3_content);
			TextView hotelimage = (TextView) view.findViewById(R.id.hotelimage);

			// The regex replaces each HTML-like tag with a newline so markup does not appear as
			// text, and two full-width spaces indent the first line.
			detailcontent.setText("　　"+((hotel.getContent())).replaceAll(
					"<(/?\\S+)\\s*?[^<]*?(/?)>", "\n"));
			tip1content.setText(hotel.getService());
			tip2content.setText(hotel.getCard());
			tip3content.setText(hotel.getTraffic());
			hotelimage.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Request code 4 asks for the full hotel record; dialogReceiver's
					// "hotel_information" branch opens the detail screen once Configs holds a
					// hotel.
					openConn("http://m.api.hotels.example/utf-8/hotelinfo.asp?u=YOUR_PARTNER_ID&m=YOUR_API_KEY"
							+"&hid="+hotelID+"&cityid="
	 						+ cityID, 4);
					IDialog.showDialog(HotelDetail.this);

				}

			});
			listviewParent.addView(view);

		}

	};
	private OnClickListener critiqueListener = new OnClickListener() {

		public void onClick(View v) {
			// Setting 2 stops roomListener from toggling rows while reviews fill the shared
			// ListView.
			clickflag = 2;
		
			advanceBookButton.setBackgroundResource(R.drawable.fangxing_button);
			detailButton
					.setBackgroundResource(R.drawable.jiudianxinxi_button);
			critiqueButton.setBackgroundResource(R.drawable.yonghudianping_hover);
			mapButton.setBackgroundResource(R.drawable.ditu2_button);
			// Requests the first page of reviews with code 5; the "critiquelist" branch of
			// dialogReceiver shows them via prepareData.
			openConn(
					"http://m.api.hotels.example/utf-8/pinglun.asp?u=YOUR_PARTNER_ID&m=YOUR_API_KEY"
							+ "&hid=" + hotelID + "&cityid=" + cityID + "&pg=1",
					5);
			IDialog.showDialog(HotelDetail.this);
		}

	};
	private OnClickListener OftenStayListener = new OnClickListener() {

		public void onClick(View v) {
			
			// Favourite edits need non-empty credentials and the global logged-in flag; otherwise
			// only a login prompt appears.
			if (uid.equals("") || key.equals("") || !Configs.isLoginorout()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						HotelDetail.this);
				dialog.setTitle(R.string.enterhint);
				dialog.setNegativeButton(R.string.confirm, null);
				dialog.show();

			} else {
				// exist decides the action: delete when already a favourite, add otherwise. The
				// label only changes after the "controller_hotel" result arrives.
				if (exist) {
					Configs.setHotelid(hotelID);
					AlertDialog dialog = new AlertDialog.Builder(
							HotelDetail.this).create();
					dialog.setTitle(R.string.deloftenstay);

					dialog.setMessage(hotelName.getText());

					dialog.setButton(getResources().getString(
							R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Delete request with code 16; the outcome is shown by the
									// "controller_hotel" branch of dialogReceiver.
									openConn(
											"http://m.api.hotels.example/utf-8/u.delmyhotel.php?u=YOUR_PARTNER_ID&m=YOUR_API_KEY"
													+ "&uid="
													+ uid
													+ "&key="
													+ key
													+ "&hotelid="
													+ hotel.getId(),
											16);
									IDialog.showDialog(HotelDetail.this);
									// Records the pending action in the "config" preferences as
									// "delete_hotel".
									isp.putValue("hotelcontroller",
											"delete_hotel");
								}
							});

					dialog.show();
					
				} else {
					Configs.setAddhotel(hotel);
					AlertDialog dialog = new AlertDialog.Builder(
							HotelDetail.this).create();
					dialog.setTitle(R.string.addoftenstay);
					final EditText note = new EditText(dialog.getContext());
					note.setHint(R.string.notehint);
					dialog.setMessage(hotelName.getText());
					dialog.setView(note);
					dialog.setButton(getResources().getString(
							R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									String notes = "";
									try {
										// The free-text note is URL-encoded so spaces and
										// non-ASCII text survive the query string; if encoding
										// fails the note is sent empty.
										notes = URLEncoder.encode(note
												.getText()
												.toString(), "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									// Add request with code 20, carrying the encoded note; handled
									// like the delete in "controller_hotel".
									openConn(
											"http://m.api.hotels.example/utf-8/u.addmyhotel.php?u=YOUR_PARTNER_ID&m=YOUR_API_KEY"
													+ "&uid="
													+ uid
													+ "&key="
													+ key
													+ "&hotelid="
													+ hotelID
													+ "&note="
													+ notes,
											20);
									IDialog.showDialog(HotelDetail.this);
									isp.putValue("hotelcontroller",
											"add_hotel");
								}
							});

					dialog.show();
				}
			}

		}

	};
	private OnClickListener advanceBookListener = new OnClickListener() {

		public void onClick(View v) {
			// Back to room mode so row clicks expand details again; the room list is fetched
			// afresh.
			clickflag = 1;
			advanceBookButton.setBackgroundResource(R.drawable.fangxin_hover);
			detailButton.setBackgroundResource(R.drawable.jiudianxinxi_button);
			critiqueButton
					.setBackgroundResource(R.drawable.yonghudianping_button);
			mapButton.setBackgroundResource(R.drawable.ditu2_button);
			setAdvanceBook();
		}

	};
	private OnClickListener mapListener = new OnClickListener() {

		public void onClick(View v) {
			// Opens the map with this hotel's coordinates; flag 1 is set both in the bundle and in
			// Configs.
			Intent intent = new Intent(HotelDetail.this, OneMap.class);

			Bundle bundle = new Bundle();
			bundle.putFloat("x", x);
			bundle.putFloat("y", y);
			bundle.putInt("flag", 1);
			Configs.setFlags(1);
			// Key "hotelname" carries the price text built in onCreate, not the hotel name.
			bundle.putString("hotelname", price);
			intent.putExtras(bundle);

			startActivity(intent);

		}

	};
	/**
	 * Room-plan rows from data, one per plan with at least one date; clicking a row expands the
	 * detail block tracked in isShow.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// Inflates room_list only when no recycled view is given; every field is rewritten so
		// recycled rows show no stale values.
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null)
				view = HotelDetail.this.getLayoutInflater().inflate(
						R.layout.room_list, null);
			TextView roomType = (TextView) view.findViewById(R.id.room_type);
			TextView roomotherinfo = (TextView) view
					.findViewById(R.id.room_otherinfo);
			TextView planName = (TextView) view.findViewById(R.id.plan_name);
			TextView currentPrice = (TextView) view
					.findViewById(R.id.current_price);
			// The booking field is reassigned on each bind, so it refers to the last bound row's
			// button.
			booking = (Button) view.findViewById(R.id.booking);
			RelativeLayout roomDetail = (RelativeLayout) view
					.findViewById(R.id.room_detail);
			TextView area = (TextView) roomDetail.findViewById(R.id.area);
			TextView men = (TextView) roomDetail.findViewById(R.id.menshiinfo);
			TextView floor = (TextView) roomDetail.findViewById(R.id.floor);
			TextView adsl = (TextView) roomDetail.findViewById(R.id.adsl);
			TextView bed = (TextView) roomDetail.findViewById(R.id.bed);
			TextView explain = (TextView) roomDetail.findViewById(R.id.explain);
			TextView addService = (TextView) roomDetail.findViewById(R.id.addservice);

			String title = data.get(position).get("title").toString();

			// The room title appears only on the first row of a run with the same title, so plans
			// of one room look grouped. Example: titles A, A, B show A, blank, B.
			if ((position - 1) >= 0) {
				String temp = data.get(position - 1).get("title").toString();
				if (title.equals(temp)) {
					roomType.setText("");
				} else {
					roomType.setText(title);
				}
			} else {
				roomType.setText(title);
			}

			roomotherinfo.setText(data.get(position).get("planname") + " "
					+ data.get(position).get("bed"));
			planName.setText(data.get(position).get("jiangjin") + "");
			// A price of "×" marks no price and shows the isnull string instead.
			if (data.get(position).get("price").equals("×")) {
				currentPrice.setText("  "
						+ getResources().getString(R.string.isnull) + "  ");
			} else if (data.get(position).get("price").toString().length() < 3) {
				currentPrice.setText(" ￥" + data.get(position).get("price")
						+ " ");
			} else {
				currentPrice
						.setText(" ￥" + data.get(position).get("price") + "");
			}

			// Status "1" means the plan is full: the button is disabled, relabelled and grayed;
			// any other status enables booking.
			if (data.get(position).get("status").equals("1")) {
				booking.setEnabled(false);
				booking.setText(R.string.full);
		
				booking.setGravity(Gravity.CENTER);
				booking.setPadding(0, +2, 0, 0);
				booking.setBackgroundResource(R.drawable.huizhi);
			} else {
				booking.setEnabled(true);
				booking.setText(R.string.advancebooking);
				booking.setGravity(Gravity.CENTER);
				booking.setPadding(0, +2, 0, 0);
				booking.setBackgroundResource(R.drawable.xingming);
				
			}

			men.setText(data.get(position).get("salesprice") + "");
			area.setText(data.get(position).get("area") + "");
			floor.setText(data.get(position).get("floor") + "");
			adsl.setText(data.get(position).get("adsl") + "");
			
		

			// Bed text over 9 characters is cut to 9 plus "..."; notes are cut the same way at 7
			// below.
			if (data.get(position).get("bed").toString().length() > 9) {
				bed.setText(data.get(position).get("bed").toString()
						.substring(0, 9)
						+ "...");
			} else {
				bed.setText(data.get(position).get("bed") + "");
			}
			if (data.get(position).get("explain").toString().length() > 7) {
				explain.setText(data.get(position).get("explain").toString()
						.substring(0, 7)
						+ "...");
			} else {
				explain.setText(data.get(position).get("explain") + "");
			}
			addService.setText(data.get(position).get("addservice") + "");
			// Detail visibility follows isShow, which roomListener keeps to at most one open row.
			roomDetail.setVisibility(isShow[position] ? View.VISIBLE
					: View.GONE);
			// position is final so the listener books the row it was bound for, even after the
			// view is recycled.
			booking.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(HotelDetail.this, OrderInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("info", information);
					bundle.putString("roomtype", data.get(position).get("title").toString());
					bundle.putString("hotelname", hotelname);
					bundle.putString("hotelid", hotelID);
					bundle.putString("intodate", intoDate);
					bundle.putString("leavedate", leaveDate);
					// Passes the whole Room, then finds the chosen plan by planid and, within it,
					// the date by day, so OrderInfo gets the same plan and date as this row.
					Room room = (Room) data.get(position).get("room");
					bundle.putSerializable("room", room);
					planlist = room.planlist;
					for (int i = 0; i < planlist.size(); i++) {
						// Rows keep only their first date's day (see setData), so the "date" extra
						// is that plan's first date entry.
						if (data.get(position).get("planid")
								.equals(planlist.get(i).planid)) {
							bundle.putSerializable("plan", planlist.get(i));
							datelist = planlist.get(i).dates;
							for (int j = 0; j < datelist.size(); j++) {
								if (data.get(position).get("day")
										.equals(datelist.get(j).day)) {

									bundle.putSerializable("date", datelist
											.get(j));
								}
							}
						}
					}
					intent.putExtras(bundle);
					HotelDetail.this.startActivity(intent);

				}

			});
			return view;

		}

	};
	/**
	 * Review rows from prepareData; a review without impressions shows a fixed placeholder string.
	 */
	private BaseAdapter pinglunAdapter = new BaseAdapter() {

		public int getCount() {
			return data.size();

		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = HotelDetail.this.getLayoutInflater().inflate(
						R.layout.critique_list, null);
			TextView userName = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView roomType = (TextView) convertView
					.findViewById(R.id.room_type);
			TextView impression = (TextView) convertView
					.findViewById(R.id.impression);
			TextView content = (TextView) convertView
					.findViewById(R.id.critique_content);
			TextView bouns = (TextView) convertView.findViewById(R.id.bouns);
			userName.setText(data.get(position).get("username") + "");
			date.setText(data.get(position).get("date") + "");
			roomType.setText(data.get(position).get("xinghao") + "");
			if (data.get(position).get("yinxiang") != null) {
				impression.setText(data.get(position).get("yinxiang")+ "");
			}else {
				impression.setText("暂无");
			}
			
			content.setText(data.get(position).get("content") + "");
			bouns.setText(data.get(position).get("jiangjin") + "");
			return convertView;
		}

	};
	private OnItemClickListener roomListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only in room mode: flips the clicked row and closes all others. Example: with row 2
			// open, clicking row 1 opens 1 and closes 2; clicking 1 again closes all.
			if (clickflag == 1) {
				isShow[position] = !isShow[position];
				for (int i = 0; i < isShow.length; i++) {
					if (i != position) {
						isShow[i] = false;
					}
				}
				// 显示Listview
				adapter.notifyDataSetChanged();
			}
		}

	};
	/**
	 * Handles the broadcast actions registered in onResume. Each branch first cancels the progress
	 * dialog from IDialog and then reads the result stored in Configs.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("room_information")) {
				IDialog.cancelDialog();
				if (Configs.getRoominfo() != null) {
					// Reloads room rows from the newly fetched Configs data and puts the room list
					// back with its adapter and click handler.
					request = 2;
					setData();
					listviewParent.removeAllViews();
					listviewParent.addView(roomList);
					roomList.setAdapter(adapter);
					roomList.setOnItemClickListener(roomListener);
				} else {
					listviewParent.removeAllViews();
					TextView text = new TextView(listviewParent.getContext());
					text.setText(R.string.noinformation);
					text.setTextSize(18);
					text.setTextColor(getResources().getColor(R.color.my_gray));
					text.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					text.setGravity(Gravity.CENTER);
					listviewParent.addView(text);
				}
			} else if (intent.getAction().equals("critiquelist")) {
				IDialog.cancelDialog();
				// A null or empty review list gives the "no information" message.
				if (Configs.getCritiquelist() != null
						&& Configs.getCritiquelist().size() > 0) {
					rooms.setVisibility(View.GONE);
					listviewParent.removeAllViews();
					// prepareData must fill data before pinglunAdapter is set, since both adapters
					// read the same data field.
					prepareData();
					roomList.setAdapter(pinglunAdapter);
					listviewParent.addView(roomList);
				} else {
					listviewParent.removeAllViews();
					TextView text = new TextView(listviewParent.getContext());
					text.setText(R.string.noinformation);
					text.setTextSize(18);
					text.setTextColor(getResources().getColor(R.color.my_gray));
					text.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					text.setGravity(Gravity.CENTER);
					listviewParent.addView(text);
				}
			} else if (intent.getAction().equals("hotel_information")) {
				IDialog.cancelDialog();
				if (Configs.getHotel() != null) {
					
					// Opens Detail with this screen's hotel object; Configs.getHotel is only
					// checked for null here.
					intent = new Intent(HotelDetail.this, Detail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("hotel", hotel);
					
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					IDialog.showTimeoutDialog(HotelDetail.this);
				}
			} else if (intent.getAction().equals("search_stay")) {

				IDialog.cancelDialog();
				// "search_stay" either forwards to the favourites screen or resets the favourite
				// control to the add state.
				if (Configs.getMyHotellist() != null) {
					if (Configs.getMyHotellist().size() > 0) {
						// Only a favourites request from the menu sets TO_OFTENVIEW; the broadcast
						// intent is re-targeted with setClass, keeping its extras.
						if (TO_OFTENVIEW) {
							intent.setClass(HotelDetail.this, OftenInStay.class);
							startActivity(intent);
							finish();
						}else {
							
							addToOftenStay.setOnClickListener(OftenStayListener);
						}

					} else {
						// An empty or missing favourites list means this hotel cannot be a
						// favourite, so exist is cleared.
						addToOftenStay.setText(R.string.addoftenstay);
						exist = false;
						addToOftenStay
								.setOnClickListener(OftenStayListener);
					}
				} else {
					addToOftenStay.setText(R.string.addoftenstay);
					exist = false;
					addToOftenStay
							.setOnClickListener(OftenStayListener);
				}

			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				if (Configs.getFaqlist() != null) {
					if (Configs.getFaqlist().size() > 0) {
						// Reuses the broadcast intent, re-targeted to FaqView, and opens it only
						// when the FAQ list is non-empty.
						intent.setClass(HotelDetail.this, FaqView.class);
						startActivity(intent);
					}
				}
			} else if (intent.getAction().equals("thread_fail")) {// 当网络不稳定时，连接不上服务器，连接失败，重新连接
				IDialog.cancelDialog();// 首先取消进度条
				final Bundle bundle = intent.getExtras();// 获取传递的数据
				if (bundle != null) {
					if (bundle.getString("url") != null) {// 判断是否是一个可以用来重复连接的url
						if (connTemp < 3) {// 如果连接次数小于3次，则继续提示用户再次连接
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									HotelDetail.this);
							dialog.setTitle(R.string.timeout);
							dialog.setMessage(R.string.tryagain);
							dialog.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The retry reuses the failed URL and the broadcast's
											// "temp" value minus one as the request code.
											openConn(
													bundle.getString("url"),
													bundle.getInt("temp") - 1);
											IDialog.showDialog(HotelDetail.this);
										}

									});
							dialog.setNegativeButton(R.string.cancel, null);
							dialog.show();
							// Counted when the prompt is shown, not when the user retries, so the
							// fourth failure skips the prompt whatever the user chose.
							connTemp++;
						} else {
							IDialog.showTimeoutDialog(HotelDetail.this);
						}
					} else {
						IDialog.showTimeoutDialog(HotelDetail.this);
					}
				} else {
					IDialog.showTimeoutDialog(HotelDetail.this);
				}
			} else if (intent.getAction().equals("controller_hotel")) {// 添加或删除收藏酒店的broadcast
				IDialog.cancelDialog();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						HotelDetail.this);
				// A null controller result means the request itself failed; a non-null result with
				// an error string means the server refused the change.
				if (Configs.getControllerHotel() != null) {
					// Flag 1 reports a delete and flag 2 an add; any other flag shows nothing.
					if (Configs.getFlag() == 1) {// 判断是否删除常住地成功
						if (Configs.getControllerHotel().getError() == null) {// 删除成功
							// Success updates exist, the label and the check icon together so the
							// next tap does the opposite action.
							exist = false;

							addToOftenStay.setText(R.string.addoftenstay);
	
							addToOftenStay1
									.setImageResource(R.drawable.fuxuankuang);
							addToOftenStay
									.setOnClickListener(OftenStayListener);

							dialog.setTitle(R.string.error);
							dialog.setMessage(R.string.delsuccess);
							dialog.setNegativeButton(R.string.confirm, null);
							dialog.show();

						} else {// 删除不成功
							dialog.setTitle(R.string.error);
							dialog.setMessage(Configs.getControllerHotel()
									.getError());
							dialog.setNegativeButton(R.string.confirm, null);
							dialog.show();

						}
					} else if (Configs.getFlag() == 2) {// 判断是否添加常住地成功
						if (Configs.getControllerHotel().getError() == null) {// 添加成功
							exist = true;
							addToOftenStay.setText(R.string.deloftenstay);
							addToOftenStay1.setImageResource(R.drawable.fuxuankuang_hover);
							addToOftenStay
									.setOnClickListener(OftenStayListener);
							dialog.setTitle(R.string.error);
							dialog.setMessage(R.string.addsuccess);
							dialog.setNegativeButton(R.string.confirm, null);
							dialog.show();
						} else {// 添加不成功
							dialog.setTitle(R.string.error);
							dialog.setMessage(Configs.getControllerHotel()
									.getError());
							dialog.setNegativeButton(R.string.confirm, null);
							dialog.show();

						}
					}
				} else {// 网络状态不正常
					dialog.setTitle(R.string.connectionerror);
					dialog.setNegativeButton(R.string.confirm, null);
					dialog.show();
				}
			}
		}

	};

	/**
	 * Shows the room header and requests room plans and prices for the stay dates with code 6,
	 * showing the progress dialog meanwhile.
	 */
	public void setAdvanceBook() {
		rooms.setVisibility(View.VISIBLE);
		openConn(
				"http://www.api.hotels.example/e/json.php?u=YOUR_PARTNER_ID&m=YOUR_API_KEY"
						+ "&hid=" + hotelID + "&tm1=" + intoDate + "&tm2="
						+ leaveDate + "&orderfrom=YOUR_PARTNER_ID", 6);
		IDialog.showDialog(HotelDetail.this);
	}

	@Override
	protected void onResume() {

		// A missing or nameless hotel closes the screen; the receiver is still registered here and
		// unregistered in onPause.
		if( hotel==null||hotel.getHotelname()==null){
			HotelDetail.this.finish();
		}
		// Registration is paired with unregisterReceiver in onPause, so broadcasts sent while the
		// screen is paused are not received.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_over");
		filter.addAction("thread_fail");
		filter.addAction("room_information");
		filter.addAction("critiquelist");
		filter.addAction("controller_hotel");
		filter.addAction("hotel_information");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		// Credentials are re-read so a login made while this screen was paused takes effect.
		if (userinfo.getValue("uid") != null) {
			uid = userinfo.getValue("uid");
			key = userinfo.getValue("key");
		}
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
	 * Flattens Configs room info into rows: one row per plan that has at least one date, using
	 * that plan's first date for price and day.
	 */
	private void setData() {
		Room room;
		Plan plan;
		room = new Room();
		data = new ArrayList<Map<String, Object>>();

		// With no room info, data stays an empty list and isShow and clickflag are left as they
		// were.
		if (Configs.getRoominfo() != null) {
			roomlist = Configs.getRoominfo().rooms;
			for (int i = 0; i < roomlist.size(); i++) {
				room = roomlist.get(i);
				planlist = room.planlist;
				if (planlist.size() > 0) {
					plan = new Plan();
					for (int j = 0; j < planlist.size(); j++) {
						plan = planlist.get(j);
						datelist = plan.dates;
						// Plans with no dates add no row, so they cannot be booked from this list.
						if (datelist.size() > 0) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("title", room.title);
							item.put("planname", plan.planname);
							item.put("room", room);
							item.put("planid", plan.planid);
							item.put("day", datelist.get(0).day);
							item.put("salesprice", plan.menshi);
							item.put("price", datelist.get(0).price);
							item.put("status", plan.status);
							item.put("area", room.area);
							item.put("floor", room.floor);
							item.put("adsl", room.adsl);
							item.put("bed", room.bed);
							item.put("jiangjin", plan.jiangjin);
							item.put("explain", room.notes);
							// Assumes every plan has a description object, since addvalues is read
							// from it directly.
							item.put("addservice", plan.description.addvalues);
							data.add(item);
						} else {
							continue;
						}
					}

				}
			}

			// One collapsed flag per row, sized after all rows are added so roomListener indexes
			// line up with data.
			isShow = new boolean[data.size()];
			for (int i = 0; i < isShow.length; i++) {
				isShow[i] = false;
			}
			// Any successful rebuild puts the screen in room mode.
			clickflag = 1;
		}

	}

	/**
	 * Turns Configs' review list into rows for pinglunAdapter; page 1 starts data and vector
	 * afresh.
	 */
	private void prepareData() {
		if (page == 1) {
			data = new ArrayList<Map<String, Object>>();
			vector = new Vector<Critique>();
		}
		for (int i = 0; i < Configs.getCritiquelist().size(); i++) {
			vector.add(Configs.getCritiquelist().get(i));
			critique = Configs.getCritiquelist().get(i);
			// Only the part of the add time before the first space is shown.
			String[] date = setTimes(critique.getAddtime());
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("username", critique.getYonghu());
			item.put("date", date[0]);
			// Impressions are "$"-separated. More than three parts keep the first three joined by
			// spaces, e.g. "a$b$c$d" gives "a b c"; fewer keep all, each followed by a space, e.g.
			// "a$b" gives "a b ".
			if (!critique.getYinxiang().equals("")) {
				String yinxiang = "";
				String[] press = critique.getYinxiang().split("\\$");

				if (press.length > 3) {
					yinxiang = press[0] + " " + press[1] + " " + press[2];

				} else {
					for (int j = 0; j < press.length; j++) {
						if (yinxiang.equals("")) {
							yinxiang = press[j] + " ";
						} else {
							yinxiang = yinxiang + press[j] + " ";
						}
					}
				}
				// Reviews with an empty impression string get no "yinxiang" key, so the adapter's
				// null check shows the placeholder.
				item.put("yinxiang", yinxiang);
			}
			if (!critique.getXinghao().equals("")) {
				item.put("xinghao", critique.getXinghao());
			} else {
				item.put("xinghao", getResources()
						.getString(R.string.isnull));
			}
			item.put("content", critique.getContent());
			// The bonus amount gets a currency suffix before display.
			item.put("jiangjin", critique.getJiangji() + "元");
			data.add(item);

		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids run Menu.FIRST+1 to +6 and are matched in onOptionsItemSelected.
		menu.add(0, Menu.FIRST + 1, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(0, Menu.FIRST + 2, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(0, Menu.FIRST + 3, 3, R.string.oftenstayhotel).setIcon(
				R.drawable.shoucang);
		menu.add(0, Menu.FIRST + 4, 4, R.string.about).setIcon(
				R.drawable.guanyu);
		menu.add(0, Menu.FIRST + 5, 5, R.string.faq).setIcon(
				R.drawable.faq_menu);
		menu.add(0, Menu.FIRST + 6, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		Intent intent;
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			intent = new Intent(HotelDetail.this, ZhunaMain.class);
			startActivity(intent);
			finish();
			break;
		case Menu.FIRST + 2:
			showCallDialog("400-000-0000");
			break;
		case Menu.FIRST + 3: // 我的常住地

			// Unlike the favourite button, this checks only the stored credentials, not the global
			// login flag.
			if(uid.equals("") || key.equals("")){
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						HotelDetail.this);
				dialog.setTitle(R.string.enterhint);
				dialog.setNegativeButton(R.string.confirm, null);
				dialog.show();

			}else {
				// Set before the request so the "search_stay" result forwards to the favourites
				// screen.
				TO_OFTENVIEW=true;
				// Request code 15 with credentials read straight from preferences.
				Connection conn = new Connection(
						"http://m.api.hotels.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_API_KEY&uid="
								+ userinfo.getValue("uid") + "&key="
								+ userinfo.getValue("key"), 15, 0,this);
				conn.start();
				IDialog.showDialog(HotelDetail.this);
			}
		
			break;
		case Menu.FIRST + 4:
			intent = new Intent(HotelDetail.this, About.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 5:
			Connection conn;
			// FAQ request with code 10; the "read_faq" branch opens FaqView when entries arrive.
			conn = new Connection("http://m.api.hotels.example/utf-8/faq.php", 10, 0,
					this);
			conn.start();
			IDialog.showDialog(HotelDetail.this);
			break;
		case Menu.FIRST + 6:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					HotelDetail.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Exit clears stored credentials and the saved hotel name, marks the
							// user logged out, then sends the package-specific exit broadcast.
							userinfo.putValue("enteruser", null);
							userinfo.putValue("uid", null);
							userinfo.putValue("key", null);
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
		return true;
	}

	/**
	 * Starts a Connection for the URL with the given request code; results come back through
	 * dialogReceiver and Configs.
	 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, HotelDetail.this);
		conn.start();
	}
	/**
	 * Splits on single spaces; callers use element 0, the part before the first space.
	 */
	private String[] setTimes(String times) {
		String[] date;
		date = times.split(" ");
		return date;
	}
	/**
	 * Same callphone layout as the header call dialog, but only the booking number is filled and
	 * wired, set from the given phone string.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(HotelDetail.this);
		View view = HotelDetail.this.getLayoutInflater().inflate(
				R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);

		bookingTel_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall = finalcall + numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall.trim());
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
