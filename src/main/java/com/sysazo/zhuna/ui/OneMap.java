/*
 * Shows one hotel on a Mapbar map, using coordinates passed in the launching intent's extras. When
 * Configs holds a positive position for the user, it adds a second marker for that too. Tapping
 * the hotel marker starts a Connection request and shows a progress dialog. dialogReceiver handles
 * the resulting broadcasts by closing that dialog and opening the detail, often-stayed, FAQ or
 * timeout screen. The receiver is registered in onResume and unregistered in onPause, so
 * broadcasts only reach it while this screen is in the foreground. Title-bar buttons and the
 * options menu handle navigation, phone calls, the about screen and logging out.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.multimedia.ImageUtil;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.track.NodeInfo;
import com.sysazo.zhuna.track.SmartOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SmartOverlay.OverlayClickListener so that marker taps arrive in onOverlayClick with
 * the index of the tapped item.
 */
public class OneMap extends MapActivity implements SmartOverlay.OverlayClickListener {
	// title和content
	private LinearLayout view = null;
	private TextView backToLast = null;
	// title
	private ImageView back, phoneCall, home;
	private MapView mapView = null;
	private MapController mapController = null;
	/**
	 * Hotel coordinates in degrees, read from the "x" and "y" extras and scaled by 1e6 into
	 * GeoPoint integers.
	 */
	private float x = 0, y = 0;
	/**
	 * Forwarded to HotelDetail as "intodate" and "leavedate". Nothing in this class assigns them,
	 * so they stay empty strings.
	 */
	private String intoDate = "", leaveDate = "";
	/**
	 * isp is the "userinfo" store holding uid, key and enteruser for the logged-in user; config is
	 * the "config" store, whose hotelname entry is cleared on exit.
	 */
	private ISharedPreferences isp, config;
	/**
	 * Label shown on the hotel marker: either the starting price or the full-house text.
	 */
	private String price;
	private int postion = 0;
	private boolean isShowed;
	private Bitmap bitmap, myBitmap;
	/**
	 * Set when the hotel marker is tapped; the room_information branch of dialogReceiver reads it.
	 */
	private Hotel hotel;
	/**
	 * hotelMark is the default marker handed to SmartOverlay; each node also carries its own
	 * marker bitmap.
	 */
	private Drawable myMark, hotelMark;
	private SmartOverlay sOverlay;
	/**
	 * Index 0 is always the hotel; index 1, when present, is the user's position. onOverlayClick
	 * relies on this order.
	 */
	private List<NodeInfo> beanList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		backToLast = (TextView) findViewById(R.id.backtolast);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setStreetView(true);
		mapView.setSatellite(false);
		mapController = mapView.getController();
		// This initial zoom is replaced by 20 further down whenever extras are present.
		mapController.setZoom(25);
		
		bitmap = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ers)).getBitmap();
		
		myBitmap = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.mers)).getBitmap();
		
		myMark = getResources().getDrawable(R.drawable.map_red);
		hotelMark = getResources().getDrawable(R.drawable.map_green);

		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		Bundle extras = getIntent().getExtras();
		// Without extras no overlay is built, so the map opens with no markers.
		if (extras != null) {
			mapView.setStreetView(true);// 设置地图
			mapView.setSatellite(false);
			mapController = mapView.getController();
			mapController.setZoom(25);
			Log.e("1111111111", "111111111");
			x = extras.getFloat("x");
			y = extras.getFloat("y");
			// A price of 0 from Configs is treated as "no rooms left" rather than as a free room.
			if (Configs.getPrice() == 0) {
				price = "客房已满";
			} else {
				price = "￥" + Configs.getPrice() + "起  ";
			}
			// Fractions below one microdegree are cut off by the int cast, e.g. x = 39.915 gives
			// 39915000.
			GeoPoint point = new GeoPoint((int) (x * 1e6), (int) (y * 1e6));//酒店位置
			mapController.setCenter(point);
			mapController.setZoom(20);// 设置缩放级别
			
			
			
			beanList = new ArrayList<NodeInfo>();
			mapController.animateTo(point);
			Bitmap bitmap = ImageUtil.getBestBitmap(this.getApplicationContext(), R.drawable.ers, 1);
			NodeInfo bean = new NodeInfo();
			bean.setGeoPoint(point);
			bean.setPrice(price);
			bean.setNodeMarker(new BitmapDrawable(bitmap));
			beanList.add(bean);
			
			// The user's marker is added only when both stored coordinates are strictly positive,
			// so a position of zero or a negative value is never drawn.
			if(Configs.getX() > 0 && Configs.getY() > 0){
				GeoPoint myPoint = new GeoPoint((int) (Configs.getX() * 1e6), (int) (Configs.getY() * 1e6));//当前位置
				NodeInfo myBean = new NodeInfo();
				myBean.setGeoPoint(myPoint);
				myBean.setPrice("我在这里");
				myBean.setNodeMarker(new BitmapDrawable(myBitmap));
				beanList.add(myBean);
			}
				
			if (beanList != null && beanList.size() > 0) {
				sOverlay = new SmartOverlay(this.getApplicationContext(), 
						hotelMark, 
						beanList);
				// One OverlayItem is added per node, in beanList order, so the position reported
				// by a tap matches the node's index in beanList.
				for (int i = 0; i < beanList.size(); i++) {
					OverlayItem overlayitem = new OverlayItem(beanList.get(i).getGeoPoint(), "", "");
					sOverlay.addOverlay(overlayitem);
				}
				mapView.getOverlays().add(sOverlay);
			}
		} else {
			Log.e("33333333333", "33333333333");
		}
		back.setOnClickListener(backListener); // 返回监听器
		phoneCall.setOnClickListener(phonecallListener); // 电话监听器
		home.setOnClickListener(homeListener); // 首页监听器
		backToLast.setOnClickListener(backtolastListener); // 返回上页监听器
	}

	protected boolean onTap(int pIndex) {
		return true;
	}

	/**
	 * tilte上的返回事件
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 调用拨号软件事件
	 */
	private View.OnClickListener phonecallListener = new View.OnClickListener() {

		// A new dialog is inflated on every tap, and the numbers shown come from the callphone
		// layout itself.
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(OneMap.this);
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
			callTel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hyphens are dropped before dialing, e.g. "400-000-0000" becomes
					// "tel:4000000000". ACTION_CALL places the call without further confirmation.
					String[] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for (int i = 0; i < numbers.length; i++) {
						finalcall += numbers[i];
					}
					Uri uri = Uri.parse("tel:" + finalcall);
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
					Uri uri = Uri.parse("tel:" + finalcall);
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

	/**
	 * 跳转到首页
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(OneMap.this, ZhunaMain.class);
			startActivity(intent);
			OneMap.this.finish();
		}
	};
	
	/**
	 * 返回上页
	 */
	private View.OnClickListener backtolastListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Back is consumed and closes the screen. Other keys return false without calling super, so
	 * they are left unhandled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			flag = true;
		}
		return flag;
	}

	/**
	 * 注冊采集详细房型的網絡連接
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		// Every branch closes the progress dialog opened alongside a Connection before it decides
		// which screen to show.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hotel_information")) {
				IDialog.cancelDialog();
				if (Configs.getHotel() != null) {
					// The incoming broadcast intent is reused and retargeted, so any extras it
					// already carries reach HotelDetail together with the bundle added here.
					intent.setClass(OneMap.this, HotelDetail.class);
					Bundle bundles = new Bundle();
					String pictures = Configs.getHotel().getHpicmin();
					if (pictures != null && pictures.length() > 0) {
						// Passes only the text before the first comma of the picture list.
						bundles.putString("picture", pictures.substring(0,
								pictures.indexOf(",")));
					} else {
						bundles.putString("picture", "");
					}
					bundles.putString("intodate", intoDate);
					bundles.putString("leavedate", leaveDate);
					intent.putExtras(bundles);
					startActivity(intent);
					OneMap.this.finish();
				} else {
					IDialog.cancelDialog();
					IDialog.showNoDataDialog(OneMap.this);
				}
			} else if (intent.getAction().equals("room_information")) {
				IDialog.cancelDialog();
				Intent hdIntent = new Intent(OneMap.this, HotelDetail.class);
				Bundle bundles = new Bundle();
				// Sends the hotel chosen in onOverlayClick. The map is not finished, so Back from
				// HotelDetail returns here.
				bundles.putSerializable("hotel", hotel);
				bundles.putString("picture", hotel.getPicture());
				bundles.putString("intodate", intoDate);
				bundles.putString("leavedate", leaveDate);
				bundles.putString("star", "0");
				Configs.setFlags(1);
				hdIntent.putExtras(bundles);
				startActivity(hdIntent);
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// The broadcast intent, with its extras, is forwarded to OftenInStay, and the map
				// is closed.
				intent.setClass(OneMap.this, OftenInStay.class);
				startActivity(intent);
				OneMap.this.finish();
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				// With an empty or missing FAQ list, only the progress dialog is dismissed and no
				// screen opens.
				if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
					intent.setClass(OneMap.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(OneMap.this);
			} 
		}
	};

	@Override
	protected void onResume() {
		// Each resume registers the receiver again; this relies on onPause having unregistered it,
		// since the two calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("routine_search");
		filter.addAction("routine_search_page_add");
		filter.addAction("thread_fail");
		filter.addAction("room_information");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		this.registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		this.unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		mapView.removeAllViews();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 2 to 7 are the values matched in onOptionsItemSelected; the fourth argument
		// sets display order.
		menu.add(0, 2, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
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
		case 2: {
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			this.finish();
		}
			break;
		case 3: {
			// The menu's service-phone entry always shows this fixed number in the shared call
			// dialog.
			showCallDialog("400-000-0000");
		}
			break;
		case 4: { // 常住酒店
			// The user counts as logged in only when both uid and key are stored. The partner
			// credentials and the user's uid and key go into the query string.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) { // 已经登陆
				Connection conn = new Connection(
						"http://m.api.hotels.example/utf-8/u.myhotel.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0, this);
				conn.start();
				IDialog.showDialog(this);
			} else { // 未登陆
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}

		}
			break;
		case 5: { // 关于
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
		}
			break;
		case 6: {
			Connection conn = new Connection(
					"http://m.api.hotels.example/utf-8/faq.php", 10, 0, this);
			conn.start();
			IDialog.showDialog(this);
		}
			break;
		case 7: {
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// Logout clears the stored login and the hotel name before sending a
							// broadcast whose action is the package name plus
							// ".ExitListenerReceiver".
							isp.putValue("enteruser", null);
							isp.putValue("uid", null);
							isp.putValue("key", null);
							config.putValue("hotelname", null);
							Intent intent = new Intent(getPackageName()
									+ ".ExitListenerReceiver");
							sendBroadcast(intent);
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
		}
			break;
		}
		return true;
	}
	
	/**
	 * Reuses the callphone layout but wires only the booking row and the cancel button. The given
	 * number is written into the booking row, and hyphens are stripped before dialing.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(OneMap.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);

		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();

		final TextView bookingTel = (TextView) view
				.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall);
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
	 * Starts a Connection on the given URL; the caller chooses temp, which is 6 for the
	 * hotel-detail request.
	 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, this);
		conn.start();
	}

	/**
	 * Only index 0, the hotel marker, reacts; taps on the user's marker do nothing. The hotel is
	 * taken from index 0 of Configs.getHotellist() and stored both in the field and in Configs.
	 * The request URL is built from its id and the stay dates held in Configs, and a progress
	 * dialog covers the wait.
	 */
	@Override
	public void onOverlayClick(GeoPoint p, int position) {
		if(beanList != null){
			if(position == 0){
				hotel = Configs.getHotellist().get(position);
				Configs.setHotel(hotel);
				String uri = "http://www.api.hotels.example/e/json.php?u=YOUR_PARTNER_ID&m=YOUR_PARTNER_KEY&hid="
						+ Configs.getHotellist().get(position).getId()
						+ "&tm1="
						+ Configs.getIntodate() + "&tm2=" + Configs.getOffdate();
				openConn(uri, 6);
				IDialog.showDialog(this);
			}
		}
	}
	
	/**
	 * Asks for the best enabled provider with no criteria constraints and converts its last known
	 * fix to microdegrees. It returns null when no provider is enabled or no fix has been cached.
	 */
	private GeoPoint getLocation() {
		GeoPoint point = null;
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				point = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
			}
		}
		return point;
	}
}
