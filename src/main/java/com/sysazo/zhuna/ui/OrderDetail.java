/*
 * Shows one hotel order passed in through the launching intent's "order" extra, filling the
 * layout's text views and building a coloured per-night price list from the order's daily price
 * string. onCreate binds the views and calls setData once, and the title-bar buttons and options
 * menu lead to the home screen, phone-call dialogs, the saved-hotels request, the FAQ request, the
 * about screen or an app-wide exit. Network requests started from the menu show a progress dialog
 * that dialogReceiver dismisses when a matching broadcast arrives. dialogReceiver is registered in
 * onResume and unregistered in onPause, so broadcasts are only handled while the screen is in the
 * foreground.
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.domain.Plan;
import com.sysazo.zhuna.domain.Room;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.Vector;

public class OrderDetail extends MyActivity {

	/**
	 * Styled per-night price lines built by setData, one slot per segment of the split daily price
	 * string; segments that are empty leave their slot null.
	 */
	private SpannableString[] spannable;
	
	/**
	 * Text views added to priceDetail; one per price segment, or a single placeholder row when
	 * there is no daily price.
	 */
	private TextView[] texts;
	
	private ImageView back;

	private ImageView phoneCall;
	
	private ImageView home;
	
	private Button fanhui;
	
	private Vector<Room> roomlist;

	private Vector<Plan> planlist;
	
	private LinearLayout orderContent;

	private TextView orderStatus;
	
	private TextView orderNum;
	
	private TextView addService; 
	
	private TextView hotelName;
	
	private TextView hotelPhone;
	
	private TextView address;
	
	private TextView roomType;
	
	private TextView roomNum;
	
	private TextView intoPeople;

	private TextView linkPhonenumber;
	
	private TextView totalprice;
	
	private TextView payMode;
	
	private TextView orderMan;
	
	private TextView confirmMode;
	
	private TextView statusDetail;
	
	private TextView allPrice;
	
	private TextView orderBonus;
	
	private TextView orderInto;
	
	private TextView orderLeave;
	
	private Order order;
	
	private Hotel hotel;
	
	private LinearLayout priceDetail;
	
	private ISharedPreferences isp;
	
	private ISharedPreferences config;
	
	/**
	 * Segments of the order's daily price string after splitting on "$".
	 */
	private String[] daily_price;
	
	private String totalPrice;
	
	private String pricedetail;
	
	private String addValues;
	
	private String url;
	
	private String roomID;
	
	/**
	 * Placeholder text from the isnull string resource, shown wherever the order has no value for
	 * a field.
	 */
	private String isnull;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_detail);
		
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);// 监听电话呼叫
		home = (ImageView) findViewById(R.id.home);
		fanhui = (Button) findViewById(R.id.fanhui);
		
		orderContent = (LinearLayout) findViewById(R.id.order_content);
		orderStatus = (TextView) findViewById(R.id.order_status);
		orderNum = (TextView) findViewById(R.id.order_num);
		addService = (TextView) findViewById(R.id.add_service);
		hotelName = (TextView) findViewById(R.id.hotel_name);
		address = (TextView) findViewById(R.id.address);
		roomType = (TextView) findViewById(R.id.room_type);
		roomNum = (TextView) findViewById(R.id.room_num);
		intoPeople = (TextView) findViewById(R.id.intopeople);
		linkPhonenumber = (TextView) findViewById(R.id.link_phonenumber);
		totalprice = (TextView) findViewById(R.id.total_price);
		hotelPhone = (TextView) findViewById(R.id.hotelphone);
		payMode = (TextView) findViewById(R.id.pay_mode);
		orderMan = (TextView) findViewById(R.id.order_man);
		confirmMode = (TextView) findViewById(R.id.confirm_mode);
		statusDetail = (TextView) findViewById(R.id.status_detail);
		allPrice = (TextView) findViewById(R.id.all_price);
		orderBonus = (TextView) findViewById(R.id.order_bonus);
		orderInto = (TextView) findViewById(R.id.order_into);
		orderLeave = (TextView) findViewById(R.id.order_leave);
		priceDetail = (LinearLayout)findViewById(R.id.price_detail);
		
		// Loaded before setData runs, because setData uses it for empty fields.
		isnull = getResources().getString(R.string.isnull);
		// Expects the launching intent to carry extras; without an "order" entry setData is
		// skipped and the views keep their layout contents.
		Bundle extras = this.getIntent().getExtras();
		if(extras.getSerializable("order")!=null){
			order = (Order) extras.getSerializable("order");
			setData();
		}
		
		// Both preference stores are opened after setData, which does not read them; only the menu
		// handlers use them.
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		fanhui.setOnClickListener(backListener);
	}
	
	@Override
	public void onCreate() {
		
	}
	
	@Override
	protected void onPause() {
		// Paired with the registration in onResume so the receiver is never left registered after
		// the activity leaves the foreground.
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// These four actions are the ones dialogReceiver tells apart; any other action is never
		// delivered to it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("room_information");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/*由接收器执行更新或交互的内容 */
	private void setData(){
		roomID = order.getRoomid();
		totalPrice = order.getZ_price();
		
		String dailyPrice = order.getDaily_price();
		// A null or empty daily price produces a single placeholder row instead of a price list.
		if(dailyPrice==null || dailyPrice.equals(""))
		{
			texts = new TextView[1];
			texts[0] = new TextView(priceDetail.getContext());
			texts[0].setTextSize(16);
			texts[0].setText(isnull);
			priceDetail.addView(texts[0]);
		}
		else
		{
			// The separator is escaped because split takes a regular expression and a bare "$"
			// would match only the end of input; trailing empty segments are dropped, so a string
			// made only of "$" gives a zero-length array and falls to the placeholder branch
			// below.
			daily_price = dailyPrice.split("\\$");
			if(daily_price.length > 0)
			{
				texts = new TextView[daily_price.length];
				spannable = new SpannableString[daily_price.length];
				
				for (int i = 0; i < daily_price.length; i++) {
					String dayPrice = daily_price[i];
					// Empty segments can only occur at the start or between two adjacent
					// separators; their spannable slot stays null while the second loop still
					// creates a view for it.
					if(dayPrice==null || dayPrice.equals("")) continue;
					
					// Inserts " ￥" right after the first colon, so "Mon:200" becomes "Mon: ￥200";
					// a segment without a colon gets " ￥" in front of the whole text because
					// indexOf returns -1.
					pricedetail = dayPrice.substring(0,dayPrice.indexOf(":")+1) 
						+ " "+ "￥" 
						+ dayPrice.substring(dayPrice.indexOf(":")+1, dayPrice.length());
					SpannableString ss = new SpannableString(pricedetail);
					int startindex = pricedetail.indexOf("￥");
					// The two inserted characters make this the full length of pricedetail; for
					// "Mon:200" it is 7 + 2 = 9, with startindex 5.
					int lastindex = dayPrice.length() + 2;
					// Grey covers the label and colon (indexes 0 to 5 in the example) and orange
					// covers the currency sign and amount (5 to 9).
					ss.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.my_gray)), 0, startindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		            ss.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.my_orange)), startindex, lastindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		            spannable[i] = ss;
				}
				
				for (int i = 0; i < spannable.length; i++) {
					texts[i] = new TextView(priceDetail.getContext());
					texts[i].setTextSize(16);
					texts[i].setText(spannable[i]);
					priceDetail.addView(texts[i]);
				}
			}
			else
			{
				texts = new TextView[1];
				texts[0] = new TextView(priceDetail.getContext());
				texts[0].setTextSize(16);
				texts[0].setText(isnull);
				priceDetail.addView(texts[0]);
			}
		}
		
		orderStatus.setText(order.getOrderstatus());
		orderNum.setText(order.getFormid());
			
			// Added service, booker and payment mode are not taken from the order: the first two
			// always show the placeholder and payment always shows pay-at-front-desk text.
			addService.setText(isnull);
			hotelName.setText(order.getHotelname());
			address.setText(order.getAddress());
			hotelPhone.setText(order.getTelphone());
			// Only a null room type is replaced by the placeholder; an empty string is shown as
			// is.
			if(order.getXinghao()==null)
			{
				roomType.setText(isnull);
			}
			else
			{
				roomType.setText(order.getXinghao());
			}
			
			// Appends the Chinese measure word for rooms to the count.
			roomNum.setText(order.getRooms() + "间");
			payMode.setText("前台现付");
			intoPeople.setText(order.getRzname());
			orderMan.setText(isnull);
			linkPhonenumber.setText(order.getRzmobile());
			confirmMode.setText(order.getConfirmtype());
			totalprice.setText("￥" + totalPrice);
			allPrice.setText("￥" + totalPrice);
			statusDetail.setText(order.getYuanyin());
			// Appends an ideographic space after the bonus amount.
			orderBonus.setText("￥" + order.getJiangjin() + "\u3000");
			orderInto.setText(order.getRztm1());
			orderLeave.setText(order.getRztm2());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 here are the ones matched by the switch in onOptionsItemSelected;
		// changing one needs the same change there.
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
			this.startActivity(indexIntent);
			this.finish();
			break;
		case 3:
			
			showCallDialog("400-000-0000");
			break;
		case 4:
			// The saved-hotels request needs both uid and key in the userinfo preferences; if
			// either is missing only an alert is shown and no request is made.
			if (isp.getValue("uid") == null || isp.getValue("key") == null) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			} else {
				// The user's uid and key are appended to the query; the progress dialog shown next
				// stays up until dialogReceiver cancels it.
				Connection conn = new Connection("http://m.api.hotels.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY" + "&uid="
						+ isp.getValue("uid") + "&key="
						+ isp.getValue("key"), 15, 0, this);
				conn.start();
				IDialog.showDialog(this);
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			this.startActivity(aboutIntent);
			break;
		case 6:
			Connection conn = new Connection("http://m.api.hotels.example/utf-8/faq.php", 10,
					0, this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			// Exit asks for confirmation first; confirming clears the stored login values and
			// hotel name, resets the shared Configs user state, then broadcasts the
			// package-prefixed ExitListenerReceiver action.
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Configs.setLoginorout(false);
							Configs.setUser(null);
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
	
	/**
	 * Builds the call dialog for the menu's service number; only the booking button and cancel
	 * button are wired, so the other call button in the layout does nothing here.
	 */
	private void showCallDialog(String phone){
		final Dialog callDialog = new Dialog(OrderDetail.this);
		View view = OrderDetail.this.getLayoutInflater().inflate(
				R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();

		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		final Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		final Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);


		bookingTel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dashes are removed before dialling, so "12-34" becomes "1234"; ACTION_CALL
				// starts the call directly rather than opening the dialler.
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
			public void onClick(View v) {
				callDialog.cancel();
			}
		});

	}
	
	/**
	 * Used by both the back image and the fanhui button; it only finishes this activity.
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens the same callphone layout as showCallDialog but wires both numbers, each read from the
	 * text the layout already holds.
	 */
	private OnClickListener phonecallListener = new OnClickListener() {
		/** 拨打电话的监听器响应 */
		public void onClick(View v) {

			final Dialog callDialog = new Dialog(OrderDetail.this);
			View view = OrderDetail.this.getLayoutInflater().inflate(
					R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();

			final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view
					.findViewById(R.id.bookingtel);
			final Button callTel_btn = (Button) view
					.findViewById(R.id.call_tel);
			final Button bookingTel_btn = (Button) view
					.findViewById(R.id.booking_tel);
			final Button cancel_btn = (Button) view
					.findViewById(R.id.call_cancel);

			callTel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same dash removal as the booking button, applied to the calltel text.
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

			bookingTel_btn.setOnClickListener(new View.OnClickListener() {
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
				public void onClick(View v) {
					callDialog.cancel();
				}
			});

		}
	};

	/**
	 * Starts the main screen and finishes this one so it is not left on the back stack.
	 */
	private OnClickListener homeListener = new OnClickListener() {
		/** 返回主页的监听器响应 */
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetail.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Every branch first cancels the progress dialog opened for a request, then acts on shared
	 * lists held in Configs.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// A non-empty room list in Configs reruns setData; otherwise the whole order content
			// is replaced by a centred no-information message.
			if (intent.getAction().equals("room_information")) {
				IDialog.cancelDialog();
				if ((Configs.getRoomlist() != null)
						&& (Configs.getRoomlist().size() > 0)){
					setData();
				}else{
					orderContent.removeAllViews();
					orderContent.setBackgroundResource(R.drawable.bg_2);
					TextView hint_text = new TextView(orderContent.getContext());
					hint_text.setLayoutParams(new ViewGroup.LayoutParams(
		    				ViewGroup.LayoutParams.FILL_PARENT, 
		    				ViewGroup.LayoutParams.FILL_PARENT));
		    		hint_text.setText(R.string.noinformation);
		    		hint_text.setTextSize(20);
		    		hint_text.setGravity(Gravity.CENTER);
		    		orderContent.setGravity(Gravity.CENTER);
		        	orderContent.addView(hint_text);
				}
				
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				if ((Configs.getMyHotellist() != null)
						&& (Configs.getMyHotellist().size() > 0)) {
					// Reuses the received intent, extras included, to open OftenInStay, and
					// finishes this screen.
					intent.setClass(OrderDetail.this, OftenInStay.class);
					OrderDetail.this.startActivity(intent);
					OrderDetail.this.finish();
				}
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				if ((Configs.getFaqlist() != null)
						&& (Configs.getFaqlist().size() > 0)) {
					// Opens FaqView with the received intent but keeps this screen open
					// underneath.
					intent.setClass(OrderDetail.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				// Reads the "url" extra of the failure broadcast; when it equals this activity's
				// url field the content is replaced by the no-information message, otherwise a
				// timeout dialog is shown.
				if (intent.getExtras().getString("url").equals(url)) {
					orderContent.removeAllViews();
					orderContent.setBackgroundResource(R.drawable.bg_2);
					TextView hint_text = new TextView(orderContent.getContext());
		    		hint_text.setLayoutParams(new ViewGroup.LayoutParams(
		    				ViewGroup.LayoutParams.FILL_PARENT, 
		    				ViewGroup.LayoutParams.FILL_PARENT));
		    		hint_text.setText(R.string.noinformation);
		    		hint_text.setTextSize(20);
		    		hint_text.setGravity(Gravity.CENTER);
		    		orderContent.setGravity(Gravity.CENTER);
		        	orderContent.addView(hint_text);
				} else {
					IDialog.showTimeoutDialog(OrderDetail.this);
				}
			}
		}
	};
	
	/* 开启网络连接 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, this);
		conn.start();
	}

}
