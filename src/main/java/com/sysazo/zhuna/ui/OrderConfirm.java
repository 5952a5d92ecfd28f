/*
 * Shows a summary of a hotel booking passed in through the launching intent's extras and Configs,
 * and sends the order when the user submits it. setData fills the screen and adds up the nightly
 * prices into price; rnum is taken from the first digit of roomnum. The submit listener builds an
 * order URL with checkdanbao deciding the route. The order is either started with Connection, with
 * its result read later from Configs when a "thread_over" broadcast arrives, or handed to
 * CardAvouch. dialogReceiver also handles FAQ, often-stayed-hotel and network-failure broadcasts,
 * but only between onResume and onPause. An options menu offers navigation, calls, FAQ and exit.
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
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.sysazo.zhuna.domain.Plan;
import com.sysazo.zhuna.domain.Room;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Booking confirmation screen; its String fields start as "" but may be set to null from missing
 * extras.
 */
public class OrderConfirm extends MyActivity {
	private ImageView back, phoneCall, home;
	private Button submitBooking = null;
	private String hotelID = "";
	private String intodate = "";
	private String leavedate = "";
	private String hotelname = "";
	private String hotelInfo = "";
	private String uri = "";
	private String roomnum = "";
	private String intoname = "";
	private String linkname = "";
	private String linkphone = "";
	private String bak = "";
	private String latetime = "";
	private String roomtype;
	private String pricedetail;// 单日的价格
	private String pnum;//积分num
	/**
	 * Sum of the nightly prices for a single room, filled once by setData; the order total shown
	 * and sent on is rnum times this.
	 */
	private int price = 0;//总价
	/**
	 * Stays 1 unless roomnum starts with a digit above 1, so a single room multiplies totals by 1.
	 */
	private int rnum = 1;//间数
	private Plan plan;
	private Room room;
	private Dates date;
	private TextView hotelName, hotelTime, roomType, roomNum, jiangJin,
			intoPelple, linkPelple, totalPrice, linkPhone;
	private TextView[] texts;
	private SpannableString[] spannable;
	private LinearLayout priceDetail;
	/**
	 * Per-day price entries of the chosen plan; an empty list switches setData to its
	 * no-price-table branch.
	 */
	private List<Dates> datelist;
	/**
	 * isp reads and clears login data (uid, key, enteruser) in the "userinfo" store; config is
	 * only cleared on exit.
	 */
	private ISharedPreferences isp,config;
	private String imei;//设备号
	private String device;//设备类型
	/**
	 * Reads the device ID and model first, because both are sent with every order URL built later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.orderinfo_confirm);
	    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	    // Needs the phone-state permission; its value goes into the imie parameter of the order
	    // URL.
	    this.imei = tm.getDeviceId();
	    device = Build.MODEL;
		/**
		 * 文件读写操作
		 */
		isp = new ISharedPreferences(OrderConfirm.this, "userinfo");
		config = new ISharedPreferences(OrderConfirm.this,"config");
		/**
		 * 获取控件
		 */
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		submitBooking = (Button) findViewById(R.id.submit_booking);
		priceDetail = (LinearLayout) findViewById(R.id.price_detail);
		hotelName = (TextView) findViewById(R.id.hotel_name);
		hotelTime = (TextView) findViewById(R.id.stayhoteltime);
		roomType = (TextView) findViewById(R.id.room_type);
		roomNum = (TextView) findViewById(R.id.ordernumber);
		jiangJin = (TextView) findViewById(R.id.order_bonus);
		intoPelple = (TextView) findViewById(R.id.intopeople);
		linkPelple = (TextView) findViewById(R.id.order_man);
		linkPhone = (TextView) findViewById(R.id.link_phonenumber);
		totalPrice = (TextView) findViewById(R.id.total_price);

		/**
		 * 获取传递过来的参数
		 */
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its default, yet setData still reads plan and roomnum.
		if (extras != null) {
			hotelname = extras.getString("hotelname");
			hotelInfo = extras.getString("info");
			// The stay dates come from shared state in Configs rather than from the extras, so
			// they must have been set before this screen opens.
			intodate = Configs.getIntodate();
			leavedate = Configs.getOffdate();
			hotelID = extras.getString("hotelid");
			room = (Room) extras.getSerializable("room");
			roomtype = extras.getString("roomtype");
			plan = (Plan) extras.getSerializable("plan");
			roomnum = extras.getString("roomnum");
			pnum = extras.getString("pnum");
			Log.e("pnum", " " + pnum);
			intoname = extras.getString("intoname");
			linkname = extras.getString("linkname");
			linkphone = extras.getString("linkphone");
			latetime = extras.getString("latetime");
			// Longer values keep everything after their first two characters, so a 7-character
			// value becomes 5 characters; checkdanbao later parses its first two characters as an
			// hour.
			if(latetime.length()>5)
				latetime = latetime.substring(2, latetime.length());
		}
		/**
		 * 设置数据显示
		 */
		this.setData();
		
		// Runs after setData so the screen shows the plain name while the order URL gets the UTF-8
		// percent-encoded form.
		try{
			intoname = URLEncoder.encode(intoname, "utf-8");
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		submitBooking.setOnClickListener(bookingListener);
	}

	/**
	 * Fills the labels, computes the bonus and the total, and adds one coloured line per day to
	 * priceDetail; since price accumulates into a field, it must run only once.
	 */
	private void setData() {
		hotelName.setText(hotelname);
		hotelTime.setText(intodate + " 至 " + leavedate);
		roomType.setText(roomtype);
		roomNum.setText(roomnum);
		datelist = plan.dates;
		// 如果每天的价格list大于0则，表示存在show
		if (datelist.size() > 0) {
			// Only the first character of roomnum is parsed, so it must begin with a digit; for
			// example "3…" gives rnum 3 and a bonus of jiangjin × days × 3, so 10 × 2 × 3 shows
			// "￥60".
			if(Integer.parseInt(roomnum.substring(0,1)) >1){
				rnum = Integer.parseInt(roomnum.substring(0,1));
				jiangJin.setText("￥"+plan.jiangjin*datelist.size()*Integer.parseInt(roomnum.substring(0,1))+"　");
			}else{
				jiangJin.setText("￥" + (plan.jiangjin*datelist.size()) + "　");
			}
				
			// 每天的单价备注
			texts = new TextView[datelist.size()];
			spannable = new SpannableString[datelist.size()];
			// Each day builds a SpannableString "day: ￥price" and adds its price to the one-room
			// total.
			for (int i = 0; i < datelist.size(); i++) {
				date = new Dates();
				date = datelist.get(i);
				// A price exactly one character long, such as "0", is shown but not added to
				// price; for prices "200" and "220" the sum is 420.
				pricedetail = date.day + ": ￥" + date.price;
				// 总价计算
				if (date.price.length() != 1)
					price = price + Integer.parseInt(date.price);

				// start is the index of ￥, which is the day length plus 2, and end is str's length
				// plus 2, which equals pricedetail's full length; with a 5-character day and price
				// "268", the text is grey over 0–7 and orange over 7–11.
				SpannableString ss = new SpannableString(pricedetail);
				String str = date.day + ":" + date.price;
				// 记录￥的开始位置
				int start = pricedetail.indexOf("￥");
				// 记录￥的结束位置
				int end = str.length() + 2;
				// 给￥以前的字符串加样式
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.my_gray)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 给￥的字符串加样式
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.my_orange)), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The spans are kept so the next loop can turn each one into its own TextView, in
				// day order.
				spannable[i] = ss;
			}
			// The views are created from the layout's context so they inherit its theme, and they
			// are added in order under priceDetail.
			for (int k = 0; k < spannable.length; k++) {
				texts[k] = new TextView(priceDetail.getContext());
				texts[k].setTextSize(16);
				texts[k].setText(spannable[k]);
				priceDetail.addView(texts[k]);
			}
		} else { 	//如果没价格表信息为｛日期：｝null,
		
			// With no daily prices the bonus is not multiplied by days, only by rooms, and a
			// single placeholder line from R.string.isnull is shown; price stays 0, so the total
			// reads "￥0".
			if(Integer.parseInt(roomnum.substring(0,1)) >1){
				rnum = Integer.parseInt(roomnum.substring(0,1));
				jiangJin.setText("￥"+plan.jiangjin*Integer.parseInt(roomnum.substring(0,1))+"　");
			}else{
				jiangJin.setText("￥"+plan.jiangjin+"　");
			}
			texts = new TextView[1];
			texts[0] = new TextView(priceDetail.getContext());
			texts[0].setTextSize(16);
			texts[0].setText(R.string.isnull);
			priceDetail.addView(texts[0]);
			
		}

		intoPelple.setText(intoname);
		linkPelple.setText(linkname);
		linkPhone.setText(linkphone);
		// For example, rnum 2 and price 420 show "￥840"; the same product is sent on to CardAvouch
		// as totalprice.
		totalPrice.setText("￥"+rnum*price);
	}

	/**
	 * 酒店信息退回监听
	 */
	private OnClickListener backListener = new OnClickListener() {

		// Back only closes this screen, returning to whatever launched it.
		@Override
		public void onClick(View v) {
			OrderConfirm.this.finish();
		}

	};

	/**
	 * 拨打客服电话
	 */
	private OnClickListener phonecallListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The customer-service dialog reuses the callphone layout; both numbers shown in it
			// come from that layout, not from code.
			final Dialog callDialog = new Dialog(OrderConfirm.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view
					.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Splitting on "-" and concatenating the parts removes the separators, so
					// "400-000-0000" dials "4000000000".
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall = finalcall + numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall.trim());
					// ACTION_CALL places the call directly without the dialer's confirmation and
					// needs the call permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {

				@Override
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

				@Override
				public void onClick(View v) {
					callDialog.cancel();
				}
			});

		}

	};

	/**
	 * 回到首页
	 */
	private OnClickListener homeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the main screen and closes this one, so back from home does not return here.
			Intent intent = new Intent(OrderConfirm.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}

	};
	
	/**
	 * 预订提交监听
	 */
	private OnClickListener bookingListener = new OnClickListener() {

		// Hotels whose name contains the marker string always send the order straight away with
		// the puidno points parameter; all others go through the guarantee check first.
		@Override
		public void onClick(View v) {
			/**
			 * 如果是7天则有专门的地址和参数
			 */
			if (hotelname.indexOf("7天") > -1) {
				// Logged-in users (uid and key both stored) send an authenticated URL; otherwise
				// the anonymous form without uid and key is used.
				if(isp.getValue("uid")!= null && isp.getValue("key") != null){
					uri = "http://www.booking.example/index.php/hotel/hotel/orders?u=YOUR_AGENT_ID&m=YOUR_API_KEY&agentid=YOUR_AGENT_ID&uid="+isp.getValue("uid")+"&key="+isp.getValue("key")+"&hid="
							+ hotelID + "&rid=" + room.rid+"&pid="+plan.planid
							+ "&tm1=" + intodate + "&tm2=" + leavedate + "&latetime=" + latetime + "&bak="+bak+ "&guest="
							+ intoname.trim() + "&rm=" + rnum + "&mobile=" + linkphone.trim()+"&puidno="+pnum+"&unionid=&device="+device+"&imie="+imei+"&platform=android&type="+ 1+"&channel="+Configs.getChannel();
				}else{
					uri =   "http://www.booking.example/index.php/hotel/hotel/orders?agentid=YOUR_AGENT_ID&hid="
                           +hotelID + "&rid=" + room.rid + "&pid="+plan.planid
						   +"&tm1="+ intodate + "&tm2=" + leavedate + "&latetime=" + latetime + "&bak="+bak
						   + "&guest=" + intoname.trim() + "&mobile="+linkphone.trim()+ "&rm=" + rnum+"&puidno="+pnum+"&unionid=&device="+device+"&imie="+imei+"&platform=android&type="+1+"&channel="+Configs.getChannel();
				}
				
				// The request runs on its own thread; the progress dialog stays up until
				// dialogReceiver gets "thread_over" or "thread_fail".
				Connection conn = new Connection(uri, 7, 0,
						OrderConfirm.this);
				conn.start();
				IDialog.showDialog(OrderConfirm.this);
			} else {
				/**
				 * 判断是否需要担保 是：调用信用卡担保页面 否：调用直接订单接口
				 */
				if (checkdanbao() == 1) { 	//需要担保
					// When a guarantee is needed the URL is built but not sent here; CardAvouch
					// receives it to add the card details.
					if(isp.getValue("uid")!= null && isp.getValue("key") != null){
						uri = "http://www.booking.example/index.php/hotel/hotel/orders?u=YOUR_AGENT_ID&m=YOUR_API_KEY&agentid=YOUR_AGENT_ID&uid="+isp.getValue("uid")+"&key="+isp.getValue("key")+"&hid="
								+ hotelID + "&rid=" + room.rid+"&pid="+plan.planid
								+ "&tm1=" + intodate + "&tm2=" + leavedate + "&latetime=" + latetime + "&bak="+bak+ "&guest="
								+ intoname.trim() + "&rm=" + rnum + "&mobile=" + linkphone.trim()+"&unionid=&device="+device+"&imie="+imei+"&platform=android&type="+ 1+"&channel="+Configs.getChannel();
					}else{
						uri =   "http://www.booking.example/index.php/hotel/hotel/orders?agentid=YOUR_AGENT_ID&hid="
				               +hotelID + "&rid=" + room.rid + "&pid="+plan.planid
				               +"&tm1="+ intodate + "&tm2=" + leavedate + "&latetime=" + latetime + "&bak="+bak
				               + "&guest=" + intoname.trim() + "&mobile="+linkphone.trim()+ "&rm=" + rnum+"&unionid=&device="+device+"&imie="+imei+"&platform=android&type="+1+"&channel="+Configs.getChannel();
					}
					/**
					 * 调用信用卡担保
					 */
					Intent intent = new Intent(OrderConfirm.this, CardAvouch.class);
					// The uri field keeps this URL, and dialogReceiver reuses it if the server
					// later answers "danbao".
					Bundle bundle = new Bundle();
					bundle.putString("uri", uri);
					// The total is passed as a string of rnum times the one-room sum.
					bundle.putString("totalprice", ""+rnum*price);	//总价带给下一页面
					intent.putExtras(bundle);
					startActivity(intent);
				} else { 	//无需担保，直接预订
					// The no-guarantee path builds the same URL as the guarantee path, without
					// puidno, and sends it immediately.
					if(isp.getValue("uid")!= null && isp.getValue("key") != null){
						uri = "http://www.booking.example/index.php/hotel/hotel/orders?u=YOUR_AGENT_ID&m=YOUR_API_KEY&agentid=YOUR_AGENT_ID&uid="+isp.getValue("uid")+"&key="+isp.getValue("key")+"&hid="
								+ hotelID + "&rid=" + room.rid+"&pid="+plan.planid
								+ "&tm1=" + intodate + "&tm2=" + leavedate + "&latetime=" + latetime + "&bak="+bak+ "&guest="
								+ intoname.trim() + "&rm=" + rnum + "&mobile=" + linkphone.trim()+"&unionid=&device="+device+"&imie="+imei+"&platform=android&type="+ 1+"&channel="+Configs.getChannel();
					}else{
						uri =   "http://www.booking.example/index.php/hotel/hotel/orders?agentid=YOUR_AGENT_ID&hid="
				               +hotelID + "&rid=" + room.rid + "&pid="+plan.planid
				               +"&tm1="+ intodate + "&tm2=" + leavedate + "&latetime=" + latetime + "&bak="+bak
				               + "&guest=" + intoname.trim() + "&mobile="+linkphone.trim()+ "&rm=" + rnum+"&unionid=&device="+device+"&imie="+imei+"&platform=android&type="+1+"&channel="+Configs.getChannel();
					}

					// Same request and broadcast handling as the marker-hotel branch; the outcome
					// is read in dialogReceiver.
					Connection conn = new Connection(uri, 7, 0,OrderConfirm.this);
					conn.start();
					IDialog.showDialog(OrderConfirm.this);
				}
			}
		}

	};

	/**
	 * 注册广播（接收酒店预订结果）
	 */
	@Override
	protected void onResume() {
		// The four actions match what Connection and other parts of the app broadcast for this
		// screen's pending requests.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");			// 接收断网的广播
		filter.addAction("search_stay");			// 查看常住酒店
		filter.addAction("read_faq");				// 查看faq
		filter.addAction("thread_over");
		// Registered here and unregistered in onPause, so results that arrive while the screen is
		// not in front are not handled here.
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		// Must stay paired with the registration in onResume, or unregisterReceiver throws for a
		// receiver that is not registered.
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * dialog接收器
	 * 
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		// Every branch first closes the progress dialog, then navigates based on the shared
		// results that Configs holds.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search_stay")) {
				/**
				 * 显示查询常住酒店结果
				 */
				IDialog.cancelDialog();
				// The received broadcast intent is reused as the activity intent, so any extras it
				// carries go along to the next screen.
				intent.setClass(OrderConfirm.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals("thread_over")) {
				IDialog.cancelDialog();
				// A null result means no answer was stored, and a timeout dialog is shown instead
				// of a result page.
				if (Configs.getOrderResult() != null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							OrderConfirm.this);

					// The empty result, "danbao", text containing "!", and anything else are
					// matched in this order, so "danbao" is never treated as success.
					if (Configs.getOrderResult().equals("")) {
						/**
						 * 预定失败
						 */
						intent.setClass(OrderConfirm.this, OrderFail.class);
						// The empty result is replaced with a network-interruption message before
						// OrderFail opens, so that page has text to show.
						Configs.setOrderResult("网络中断");
						startActivity(intent);
					}else if(Configs.getOrderResult().equals("danbao")){ 			//显示信用卡担保页面
						// A server request for a guarantee reopens the flow through CardAvouch
						// with the last built uri and total.
						intent.setClass(OrderConfirm.this, CardAvouch.class);
						/*创建Bundle对象，用来存放要跳转到新页面的数据*/
						Bundle bundle = new Bundle();
						/*将预订地址存放到bundle*/
						bundle.putString("uri", uri);
						bundle.putString("totalprice", ""+rnum*price);	//总价带给下一页面
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (Configs.getOrderResult().indexOf("!") > -1) {
						/**
						 * 预订失败
						 */
						intent.setClass(OrderConfirm.this, OrderFail.class);
						// Any result containing "!" counts as a failure; the message stays in
						// Configs for OrderFail to read.
						startActivity(intent);
					} else {
						/**
						 * 预订成功
						 */
						intent.setClass(OrderConfirm.this, OrderSuccess.class);
						// Any other non-empty result counts as success.
						startActivity(intent);
					}
				} else {
					IDialog.showTimeoutDialog(OrderConfirm.this);
				}

			} else if(intent.getAction().equals("read_faq")){
				/**
				 * 显示faq页面
				 */
				IDialog.cancelDialog();
				// The FAQ page opens only when the fetched list has entries; otherwise nothing
				// more happens after the dialog closes.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(OrderConfirm.this, FaqView.class);
					startActivity(intent);
				} 
				/**
				 * 网络断开，显示超时对话框
				 */
			}else if (intent.getAction().equals("thread_fail")) {
				// Network failure replaces the progress dialog with the timeout dialog.
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(OrderConfirm.this);
			}
			
		}

	};
	
    /**
     * 返回键
     */

    public boolean onKeyDown(int keyCode, KeyEvent event) {

	     // Finishes explicitly, then still lets the default handling run.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	       this.finish();
	     }
	     return super.onKeyDown(keyCode, event);
    }

	/**
	 * Empty no-argument onCreate overriding MyActivity's; nothing in this screen calls it.
	 */
	@Override
	public void onCreate() {
	}
	
	/**
	 * 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The item IDs 2–7 here are the cases matched in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(0, 3, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0, 7, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);
		return true;
	}
	/**
	 * menu操作
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 4:
			// The often-stayed hotels query needs stored login data; without it a hint dialog with
			// just a confirm button is shown.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				/**
				 * 查询常住酒店
				 */
				Connection conn = new Connection(
						"http://m.api.hotel.example/utf-8/u.myhotel.php?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
								+ "&uid=" + isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0,
						this);
				conn.start();
				IDialog.showDialog(this);
			} else {
				// Fully qualified name used here for the same AlertDialog.Builder class imported
				// above.
				android.app.AlertDialog.Builder errorDialog = new android.app.AlertDialog.Builder(
						this);

				errorDialog.setTitle(R.string.enterhint);

				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case 2:
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case 3:
			// The menu call dialog shows only the number given here, unlike the listener dialog
			// that uses the layout's numbers.
			showCallDialog("400-000-0000");
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			// The FAQ list returns through the "read_faq" broadcast, which opens FaqView once
			// Configs holds entries.
			Connection conn = new Connection(
					"http://m.api.hotel.example/utf-8/faq.php", 10, 0,
					this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(
					this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 清空stack中所有的activity
							isp.putValue("enteruser", null);
							// Login keys and the stored hotel name are set to null and the shared
							// user state is reset before the exit broadcast is sent.
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
							// The action name is built from the package name, so only receivers
							// registered for this package's exit action react to it.
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}
		return true;
	}

	// 显示拨打电话的dialog
	private void showCallDialog(String phone) {
		// Same dial behaviour as the customer-service dialog, but the booking number is set from
		// the argument.
		final Dialog callDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view
				.findViewById(R.id.bookingtel);
		// The text set here is exactly what gets dialed once its hyphens are removed.
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {

			@Override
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

			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}
		});
	}

	/**
	 * Returns 1 when the plan's carrule asks for a guarantee and 0 otherwise; it reads plan, rnum
	 * and latetime, so it runs only after onCreate.
	 */
	public int checkdanbao(){
		int iscarcd = 0;
		// A status other than 1 means no guarantee, whatever the other rules say.
		if(plan.carrule.status == 1){
			if(plan.carrule.norule == 1){
				iscarcd = 1;
			}else if(plan.carrule.romms != 0 && rnum >= plan.carrule.romms){	//房间数达到上限，则给与担保
				iscarcd =  1;
			}else{
				// Both window ends must be present; otherwise the arrival time alone never
				// requires a guarantee.
				if(plan.carrule.stattime != null && plan.carrule.endtime != null){
					// Only the first two characters, the hour, of each time are compared, so
					// "20:30" counts as 20.
					float stime = Float.parseFloat((plan.carrule.stattime).substring(0,2));
					float etime = Float.parseFloat((plan.carrule.endtime).substring(0,2));
					float curtime = Float.parseFloat((latetime).substring(0,2));
					// A window that wraps past midnight is unwrapped: start "20:00" and end
					// "06:00" become 20 to 30.
					if(etime <= stime)
						etime += 24;
					// In that wrapped window an early-morning arrival is moved to the next day, so
					// "02:00" becomes 26.
					if(etime > 24 && curtime < stime)	//次日的到店时间
						curtime += 24;
					// Both ends are inclusive; in the example 20 ≤ 26 ≤ 30, so a guarantee is
					// required.
					if(stime <= curtime && curtime <= etime)
						iscarcd =  1;
					else
						iscarcd =  0;
				}else{
					iscarcd=  0;
				}
			}
		}else{
			iscarcd=  0;
		}
		return iscarcd;
	}
	
}
