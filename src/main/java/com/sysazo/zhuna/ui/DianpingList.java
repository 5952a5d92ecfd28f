/*
 * Shows the user's orders that can be reviewed, one row per order taken from Configs, with buttons
 * that open a text review or a photo review screen, either directly or through a hint screen.
 * setOrderData turns each Order into a map of display strings in the same order as the order list,
 * so a row's position also indexes the Order that its buttons pass on. With no orders it stores a
 * single placeholder row instead. Title-bar buttons and the options menu go back, return to the
 * main screen, dial numbers, or start requests while a progress dialog shows. A receiver
 * registered only between onResume and onPause closes that dialog when search_stay, read_faq or
 * thread_fail arrives and opens the matching screen.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DianpingList extends MyActivity{
	 
	/**
	 * Values put under the "temp" extra when routing through Hint, so the extra records which of
	 * the two review buttons was pressed.
	 */
	protected static final String DIANPING = "dianping"; 
	protected static final String IMAGE_DIANPING = "image_dianping"; 
	
	private ImageView back ;
	private ImageView phoneCall ;
	private ImageView home;
	private ListView dianpingList = null;
	/**
	 * Loaded from resources in onCreate. It is both the empty-list message and the marker that
	 * getView compares hotelname against to spot the placeholder row.
	 */
	private String noInformation = "" ;

	/**
	 * Taken from Configs.getOrderlist(). data.get(i) is built from orderlist.get(i), so the two
	 * lists must stay index-aligned for the review buttons to send the right Order.
	 */
	private Vector<Order> orderlist = null ;
	private List<Map<String,Object>> data = null ;
	private Order order ;
	/**
	 * The userinfo preferences: uid and key gate the frequent-hotels request, and they are cleared
	 * on exit along with enteruser.
	 */
	private ISharedPreferences isp ;
	/**
	 * The config preferences: they hold the dianping_showhint and image_dianping_showhint flags
	 * read by the row buttons, and a hotelname value that is cleared on exit.
	 */
	private ISharedPreferences config ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.dianping_fanxian);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		dianpingList = (ListView) findViewById(R.id.dianping_detail) ;
		noInformation = getResources().getString(R.string.noinformation);
		isp = new ISharedPreferences(this,"userinfo") ;
		config = new ISharedPreferences(this,"config") ;
		// Must run after dianpingList is looked up, because the empty case calls setFocusable on
		// it.
		setOrderData() ;
		if(data != null && data.size() > 0){
			dianpingList.setAdapter(dianpingAdapter);
		}else{
			dianpingList.setAdapter(dianpingAdapter);
			TextView nodataView = new TextView(this);
			nodataView.setText(noInformation);
			nodataView.setGravity(Gravity.CENTER);
			nodataView.setTextSize(20);
			addContentView(nodataView, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		/**
		 * 返回按钮
		 */
		back.setOnClickListener(backListener);
		/**
		 * 打电话
		 */
		phoneCall.setOnClickListener(phonecallListener);
		/**
		 * 返回查房界面按钮
		 */
		home.setOnClickListener(homeListener);
	}

	/**
	 * 判断是否有订单，没有订单则显示暂无点评的订单
	 */
	private BaseAdapter dianpingAdapter = new BaseAdapter(){

		@Override
		public int getCount() {
			// Counts data, not orderlist, so the placeholder row gives a count of 1 when there are
			// no orders.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as an Integer, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,final ViewGroup parent) {
			if(convertView == null){
				LayoutInflater mInflater = getLayoutInflater();
				convertView = mInflater.inflate(R.layout.dianping_list, null);
			}
			TextView hotelName = (TextView) convertView.findViewById(R.id.hotel_name);
			TextView customer = (TextView) convertView.findViewById(R.id.customer);
			TextView intoDate = (TextView) convertView.findViewById(R.id.intodate);
			TextView leaveDate = (TextView) convertView.findViewById(R.id.leavedate);
			TextView bonus = (TextView) convertView.findViewById(R.id.bonus);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			TextView detail = (TextView) convertView.findViewById(R.id.detail);
			Button dianping = (Button) convertView.findViewById(R.id.dianping);
			Button imageDianping = (Button) convertView.findViewById(R.id.image_dianping);
			// The placeholder map has only a hotelname key, so it must be caught here before the
			// other keys are read with toString. It is drawn as a fresh black TextView instead of
			// the inflated row.
			if(data.get(position).get("hotelname").toString().equals(noInformation)){
				convertView = new TextView(convertView.getContext());
				((TextView)convertView).setText(data.get(position).get("hotelname").toString());
				((TextView)convertView).setTextSize(18);
				((TextView)convertView).setTextColor(Color.BLACK);
				((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
				((TextView)convertView).setPadding(5, 20, 0, 20);
			}else{
				// Names longer than 18 characters are cut to their first 15 plus "...". A
				// 20-character name shows 15 characters and the ellipsis, while an 18-character
				// name shows in full.
				if(data.get(position).get("hotelname").toString().length()>18){
					hotelName.setText(data.get(position).get("hotelname").toString().substring(0, 15) + "...");
				}else
					hotelName.setText(data.get(position).get("hotelname").toString());
				customer.setText(data.get(position).get("customer").toString());
				intoDate.setText(data.get(position).get("intodate").toString());
				leaveDate.setText(data.get(position).get("leavedate").toString());
				bonus.setText("￥" + data.get(position).get("bonus").toString());
				status.setText(data.get(position).get("orderstatus").toString());
				detail.setText(data.get(position).get("yuanyin").toString());
				// An isdp value of "1" enables the review button, and any other value greys it out
				// with the huizhi background. Rows are recycled, so both branches set the enabled
				// state, colour and background, and nothing carries over from an earlier row.
				if(data.get(position).get("isdp").toString().equals("1")){
					dianping.setEnabled(true);
					dianping.setTextColor(Color.BLACK);
					dianping.setBackgroundResource(R.drawable.buttons);
					// The bundle carries the Order at the same position, which relies on orderlist
					// and data sharing indexes.
					final Bundle bundle = new Bundle();
					bundle.putSerializable("order", orderlist.get(position));
					dianping.setOnClickListener(new OnClickListener() {
						/**
						 * 点评按钮
						 */
						@Override
						public void onClick(View v) {
							// When the dianping_showhint flag is set, Hint opens first with temp
							// set to DIANPING. Otherwise DianpingView opens directly with the same
							// Order.
							if (config.getBooleanValue("dianping_showhint")){
								Intent intent = new Intent(DianpingList.this, Hint.class);
								bundle.putString("temp", DIANPING);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								Intent intent = new Intent(DianpingList.this, DianpingView.class);
								intent.putExtras(bundle);
								startActivity(intent);	
							}
						}
					});
				}else{
					dianping.setEnabled(false);
					dianping.setTextColor(Color.GRAY);
					dianping.setBackgroundResource(R.drawable.huizhi);
				}
				// Same enabling rule as above, driven by uploadpic. It leads to ImageDianping, or
				// to Hint with temp set to IMAGE_DIANPING when image_dianping_showhint is set.
				if(data.get(position).get("uploadpic").toString().equals("1")){
					imageDianping.setEnabled(true);
					imageDianping.setTextColor(Color.BLACK);
					imageDianping.setBackgroundResource(R.drawable.buttons);
					final Bundle bundle = new Bundle();
					bundle.putSerializable("order", orderlist.get(position));
					imageDianping.setOnClickListener(new OnClickListener() {
						/**
						 * 照片点评按钮
						 */
						@Override
						public void onClick(View v) {
							if (config.getBooleanValue("image_dianping_showhint")){
								Intent intent = new Intent(DianpingList.this, Hint.class);
								bundle.putString("temp", IMAGE_DIANPING);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								Intent intent = new Intent(DianpingList.this, ImageDianping.class);
								intent.putExtras(bundle);
								startActivity(intent);	
							}
						}
					});
				}else{
					imageDianping.setEnabled(false);
					imageDianping.setTextColor(Color.GRAY);
					imageDianping.setBackgroundResource(R.drawable.huizhi);
				}
			}
			return convertView;
		}
	};
	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the back key, and returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			DianpingList.this.finish();
		}
		return false;
	}
	/**
	 * 返回按钮
	 */
	private OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * 打电话
	 */
	private OnClickListener phonecallListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Builds the call dialog from the callphone layout. The two numbers dialled are
			// whatever text the layout's calltel and bookingtel views hold.
			final Dialog callDialog = new Dialog(DianpingList.this);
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
					// Drops every dash before dialling: "010-1234-5678" splits into three parts,
					// which join as "01012345678". ACTION_CALL places the call at once rather than
					// opening the dialer, and it needs the CALL_PHONE permission.
					String []numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for(int i = 0;i<numbers.length;i++){
						finalcall += numbers[i];
					}
					Uri uri=Uri.parse("tel:" + finalcall.trim());
					Intent intent=new Intent(Intent.ACTION_CALL,uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String []numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for(int i = 0;i<numbers.length;i++){
						finalcall += numbers[i];
					}
					Uri uri=Uri.parse("tel:" + finalcall.trim());
					Intent intent=new Intent(Intent.ACTION_CALL,uri);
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
	 * 返回查房界面
	 */
	private OnClickListener homeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts ZhunaMain and finishes this screen, unlike the back button, which only
			// finishes.
			Intent intent = new Intent(DianpingList.this,ZhunaMain.class) ;
			startActivity(intent) ;
			finish() ;
		}
	};
	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause keeps the pair balanced. Broadcasts that
		// arrive while this screen is paused are not seen by it.
		IntentFilter filter = new IntentFilter() ;
		filter.addAction("thread_fail") ;
		filter.addAction("search_stay") ;
		filter.addAction("read_faq") ;
		registerReceiver(dialogReceiver, filter) ;
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 加入统计分析
	 */
	@Override
	protected void onPause() {
		// Must match the registration in onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(dialogReceiver) ;
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu) ;
		// Item ids 2 to 7 are the cases handled in onOptionsItemSelected, and the last argument
		// sets the display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye) ;
		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua) ;
		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang) ;
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu) ;
		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu) ;
		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu) ;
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
			// Both uid and key from userinfo are required; without them only a prompt is shown.
			// The request runs on a Connection while IDialog shows, and the receiver's search_stay
			// branch is where that dialog is cancelled.
			if(isp.getValue("uid") != null && isp.getValue("key") != null){
				Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/u.myhotel.php?u=YOUR_U_ID&m=YOUR_M_KEY&uid="
						+ isp.getValue("uid")+"&key="+isp.getValue("key"),15,0,this) ;
				conn.start();
				IDialog.showDialog(this);
			}else{
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case 5:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case 6:
			// Same pattern for the FAQ, with the receiver's read_faq branch cancelling the dialog.
			Connection conn = new Connection("http://m.api.hotelbooking.example/utf-8/faq.php", 10, 0, this);
			conn.start();
			IDialog.showDialog(this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this) ;
			closeApplication.setTitle(R.string.close_confirm) ;
			closeApplication.setMessage(R.string.close_app) ;
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the stored login and hotel name and the Configs session, then
					// broadcasts the package-prefixed ExitListenerReceiver action.
					isp.putValue("enteruser", null) ;
					isp.putValue("uid", null);
					isp.putValue("key", null);
					config.putValue("hotelname", null);
					Configs.setLoginorout(false) ;
					Configs.setUser(null) ;
					Intent intent = new Intent(getPackageName()+".ExitListenerReceiver");
					sendBroadcast(intent);
				}
			}) ;
			closeApplication.setNegativeButton(R.string.cancel, null) ;
			closeApplication.show() ;
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * 得到返现信息
	 */
	private void setOrderData(){
		// Configs.getOrderlist() must not be null, since size() is called on it. Each Order
		// becomes a map of its getter values under the keys that getView reads.
		orderlist = Configs.getOrderlist() ;
		order = new Order() ;
		data = new ArrayList<Map<String,Object>>() ;
		if(orderlist.size() > 0){
			for(int i = 0; i<orderlist.size();i++){
				order = orderlist.get(i) ;
				Map<String,Object> item = new HashMap<String, Object>() ;
				item.put("isdp", order.getIsdp());
				item.put("uploadpic", order.getUploadpic());
				item.put("hotelname", order.getHotelname()) ;
				item.put("customer", order.getRzname()) ;
				item.put("intodate", order.getRztm1()) ;
				item.put("leavedate", order.getRztm2()) ;
				item.put("bonus", order.getJiangjin()) ;
				item.put("orderstatus", order.getOrderstatus()) ;
				item.put("yuanyin", order.getYuanyin()) ;
				data.add(item) ;
			}
		}else{
			// With no orders, a single map holding only hotelname = noInformation stands in as the
			// one row, and the list is made unfocusable.
			Map<String,Object> item = new HashMap<String, Object>() ;
			item.put("hotelname", noInformation) ;
			dianpingList.setFocusable(false) ;
			data.add(item) ;
		}
	}
	/**
	 * 显示服务热线，并且进行拨打
	 * @param hotelPhone
	 */
	private void showCallDialog(String hotelPhone){
		// A variant of the title-bar call dialog that sets only the booking number, to hotelPhone.
		// The same dash stripping and ACTION_CALL apply when it is pressed.
		final Dialog callDialog = new Dialog(DianpingList.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(hotelPhone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String []numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for(int i = 0;i<numbers.length;i++){
					finalcall += numbers[i];
				}
				Uri uri=Uri.parse("tel:" + finalcall.trim());
				Intent intent=new Intent(Intent.ACTION_CALL,uri);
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
	 * Each branch first cancels IDialog before acting on the result.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reuses the received intent, so any extras it carries go on to OftenInStay. An empty
			// or null hotel list shows a connection-error toast instead, and the screen finishes
			// only on success.
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog() ;
				if(Configs.getMyHotellist() != null && Configs.getMyHotellist().size()>0){
					intent.setClass(DianpingList.this, OftenInStay.class) ;
					startActivity(intent) ;
					finish() ;
				}else{
					Toast.makeText(DianpingList.this, R.string.connectionerror, Toast.LENGTH_SHORT).show() ;
				}
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog() ;
				// With no FAQ entries, nothing is shown beyond closing the dialog.
				if(Configs.getFaqlist() != null && Configs.getFaqlist().size()>0){
					intent.setClass(DianpingList.this, FaqView.class) ;
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")){
				// A failed request replaces the progress dialog with a timeout dialog.
				IDialog.cancelDialog() ;
				IDialog.showTimeoutDialog(DianpingList.this) ;
			}
		}
	};

	/**
	 * Empty body for the no-argument onCreate declared by a supertype; all setup happens in
	 * onCreate(Bundle).
	 */
	@Override
	public void onCreate() {}
	
}
