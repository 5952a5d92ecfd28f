/*
 * Shows hotels on a map: the "path" extra holds one "lat,lng" string per hotel, and each is paired
 * by index with Configs.hotelData to build a priced marker. A "我在这里" marker is appended last when
 * Configs holds a positive position. Tapping a hotel marker starts a Connection request and shows
 * a progress dialog. The result comes back as a broadcast to dialogReceiver, which opens the next
 * screen. That receiver is registered in onResume and unregistered in onPause, so broadcasts are
 * handled only while the screen is in the foreground.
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
import android.view.View.OnClickListener;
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
 * Implements SmartOverlay.OverlayClickListener so the overlay built in onCreate reports marker
 * taps to onOverlayClick, with the index of the tapped item.
 */
public class MyMap extends MapActivity implements SmartOverlay.OverlayClickListener {
	/**
	 * 布局
	 */
	private LinearLayout view = null;
	private ImageView back;
	private TextView backToLast = null;
	private ImageView phoneCall;
	private ImageView home;
	/**
	 * 地图变量及其参数
	 */
	private MapView mapView = null;
	private MapController mapController;
	private Bitmap bitmap;
	private Bitmap myBitmap;
	private Drawable myMark, hotelMark;
	private SmartOverlay sOverlay;
	/**
	 * Order matters: hotel markers sit at indices 0 to pathCount-1, matching Configs.hotelData,
	 * and the optional own-position marker is always last; onOverlayClick depends on this layout.
	 */
	private List<NodeInfo> beanList;
	private float x = 0, y = 0;
	private ISharedPreferences config, isp;
	private String hotelname;
	private boolean isShowed;

	/**
	 * 变量
	 */
	private Hotel hotel;
	private String intoDate = "";
	private String leaveDate = "";
	/**
	 * Each entry is "latitude,longitude" in decimal degrees; onCreate reads only the first two
	 * comma-separated parts.
	 */
	private ArrayList<String> pathlist;
	private int postion = 0;
	/**
	 * Stays 0 when the intent has no extras, so the hotel loop adds no markers.
	 */
	private int pathCount = 0;

	/**
	 * Builds the map, the markers and the overlay in one pass, so the marker list is fixed when
	 * the screen is created.
	 */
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
		mapController.setZoom(25);
		bitmap = ((BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.ers)).getBitmap();
		myBitmap = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.mers)).getBitmap();
		myMark = this.getResources().getDrawable(R.drawable.map_red);
		hotelMark = this.getResources().getDrawable(R.drawable.map_green);
		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this, "config");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pathlist = extras.getStringArrayList("path");
			pathCount = pathlist.size();
		} 
		mapView.setStreetView(true);
		mapView.setSatellite(false);
		mapController = mapView.getController();
		mapController.setZoom(25);
		Log.e("22222222222", "222222222222");
		intoDate = Configs.getIntodate();
		leaveDate = Configs.getOffdate();
		beanList = new ArrayList<NodeInfo>();
		// Index i ties pathlist.get(i) to Configs.hotelData.get(i), so both lists must be at least
		// pathCount long. After the loop the hotel field holds the last hotel.
		for (int i = 0; i < pathCount; i++) {
			hotel = (Hotel) Configs.hotelData.get(i);
		
			String[] parts = pathlist.get(i).split(",");
			float lat = Float.parseFloat(parts[0].toString());
			float lng = Float.parseFloat(parts[1].toString());
			// Converts degrees to the integer microdegrees GeoPoint expects, e.g. "39.915" gives
			// about 39915000. The value is parsed as float and the cast truncates, so the last
			// digits can shift.
			GeoPoint gpoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			// Only the first hotel centres the map, and its zoom of 20 replaces the 25 set
			// earlier.
			if (i == 0) {
				mapController.setCenter(gpoint);
				mapController.animateTo(gpoint);
				mapController.setZoom(20);
				Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
						R.drawable.ers, 1);
				NodeInfo bean = new NodeInfo();
				bean.setGeoPoint(gpoint);
				// The label is the hotel price with a yuan sign and "起"; a price of 288 gives
				// "￥288起  ".
				bean.setPrice("￥"+ hotel.getPrice()+"起  ");
				bean.setNodeMarker(new BitmapDrawable(bitmap));
				beanList.add(bean);
			} else {
				Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
						R.drawable.ers, 1);
				NodeInfo bean = new NodeInfo();
				bean.setGeoPoint(gpoint);
				bean.setPrice("￥"+ hotel.getPrice()+"起  ");
				bean.setNodeMarker(new BitmapDrawable(bitmap));
				beanList.add(bean);
			}
		}

			// The own position is added only when both coordinates are above zero. X is used as
			// latitude and Y as longitude. Because it is appended after all hotels, its index is
			// beanList.size() - 1.
			if (Configs.getX() > 0.0 && Configs.getY() > 0.0) {
				GeoPoint myPoint = new GeoPoint((int) (Configs.getX() * 1E6),
						(int) (Configs.getY() * 1E6));
				NodeInfo myBean = new NodeInfo();
				myBean.setGeoPoint(myPoint);
				myBean.setPrice("我在这里");
				myBean.setNodeMarker(new BitmapDrawable(myBitmap));
				beanList.add(myBean);
			}

		// hotelMark is passed as the overlay's default marker. Items are added in beanList order,
		// so an overlay index equals a beanList index.
		if (beanList != null && beanList.size() > 0) {
			sOverlay = new SmartOverlay(this.getApplicationContext(),
					hotelMark, beanList);
			sOverlay.setOnOverlayClickListener(this);
			for (int k = 0; k < beanList.size(); k++) {
				OverlayItem overlayitem = new OverlayItem(beanList.get(k)
						.getGeoPoint(), "", "");
				sOverlay.addOverlay(overlayitem);
			}
			mapView.getOverlays().add(sOverlay);
		}
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		backToLast.setOnClickListener(backtolastListener);
	}

	/**
	 * Always reports the tap as handled, whatever the index.
	 */
	protected boolean onTap(int pIndex) {
		return true;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Only a back key-down finishes the screen. Every other key returns false without calling
		// super.
		boolean _result = false;
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			_result = true;
		}
		return _result;
	}

	@Override
	protected void onResume() {
		// The filter lists four actions. Registering here and unregistering in onPause keeps each
		// registration paired with one removal.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("room_information");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		// 时间统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Must match the registration in onResume; an unpaired unregister call throws.
		unregisterReceiver(dialogReceiver);
		super.onPause();
		// 时间统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the map's child views before the activity is torn down.
		mapView.removeAllViews();
		super.onDestroy();
	}


	/**
	 * The header back button and the "back to last" text both simply finish this screen.
	 */
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}

	};
	/**
	 * 点击打电话
	 */
	private OnClickListener phonecallListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a fresh dialog on each tap. Both numbers come from the callphone layout's
			// text views, and the call buttons dial them directly.
			final Dialog callDialog = new Dialog(MyMap.this);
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
					// Dashes are removed before dialling, so "400-000-0000" becomes
					// "tel:4000000000". ACTION_CALL places the call without a confirmation screen.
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
			
			bookingTel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] numbers = bookingTel.getText().toString().split(
							"-");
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
			// Opens the main screen and finishes this one, so back does not return to the map.
			Intent intent = new Intent(MyMap.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}

	};
	private OnClickListener backtolastListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}

	};
	/**
	 * 广播
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		// Each handled branch first cancels the progress dialog shown when the request started.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hotel_information")) {
				IDialog.cancelDialog();
				if (Configs.getHotel() != null) {
					intent.setClass(MyMap.this, HotelDetail.class);
					Bundle bundles = new Bundle();
					// hpicmin is a comma-separated list and only the first entry is passed on:
					// "a.jpg,b.jpg" gives "a.jpg". A null or empty value passes "".
					String pictures = Configs.getHotel().getHpicmin();
					if (pictures != null && pictures.length() > 0) {
						// 取第一张图片
						int comma = pictures.indexOf(",");
						bundles.putString("picture",
								comma >= 0 ? pictures.substring(0, comma) : pictures);
					} else {
						bundles.putString("picture", "");
					}
					bundles.putString("intodate", intoDate);
					bundles.putString("leavedate", leaveDate);
					intent.putExtras(bundles);
					startActivity(intent);
					finish();
				} else {
					IDialog.cancelDialog();
					IDialog.showNoDataDialog(MyMap.this);
				}
			} else if (intent.getAction().equals("room_information")) {
				// Uses the hotel field, which onOverlayClick set to the tapped hotel; if no tap
				// happened, it is still the last hotel from the onCreate loop.
				IDialog.cancelDialog();
				Intent hdIntent = new Intent(MyMap.this, HotelDetail.class);
				Bundle bundles = new Bundle();
				bundles.putSerializable("hotel", hotel);
				bundles.putString("picture", hotel.getPicture());
				bundles.putString("intodate", intoDate);
				bundles.putString("leavedate", leaveDate);
				bundles.putString("star", "0");
				bundles.putString("from", "1");
				Configs.setFrom(2);
				hdIntent.putExtras(bundles);
				startActivity(hdIntent);
				finish();
			} else if (intent.getAction().equals(
					"search_stay")) {
				IDialog.cancelDialog();
				// setClass reuses the received intent, so any extras the broadcast carried reach
				// OftenInStay.
				intent.setClass(MyMap.this, OftenInStay.class);
				startActivity(intent);
				finish();
			} else if (intent.getAction().equals(
					"read_faq")) {
				IDialog.cancelDialog();
				// The FAQ screen opens only for a non-empty list, and this screen is not finished,
				// so back returns to the map.
				if (Configs.getFaqlist() != null
						&& Configs.getFaqlist().size() > 0) {
					intent.setClass(MyMap.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals(
					"thread_fail")) {
				// A failed request only closes the progress dialog and shows a timeout message.
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(MyMap.this);
			}

		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	//为菜单定义内容
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the values switched on in onOptionsItemSelected; changing one here
		// needs the same change there.
		menu.add(Menu.NONE, 2, 1, R.string.back_to_main)
				.setIcon(R.drawable.fanhuishouye);
		menu.add(Menu.NONE, 3, 2,
				R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(Menu.NONE, 4, 3,
				R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
    	menu.add(Menu.NONE, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
		menu.add(Menu.NONE, 6, 5, R.string.faq).setIcon(
				R.drawable.faq_menu);
		menu.add(Menu.NONE, 7, 6,
				R.string.exit_program).setIcon(R.drawable.tuichu);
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
			// 拨打电话
			 showCallDialog("400-000-0000");
			break;
		case 4:
			// The favourite-hotels request needs both uid and key stored in "userinfo"; without
			// them only a hint dialog is shown.
			if (isp.getValue("uid") != null
					&& isp.getValue("key") != null) {
				Connection conn = new Connection(
						"http://m.api.hotels.example/utf-8/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"),
						15, 0,
						this);
				conn.start();
				IDialog.showDialog(this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						this);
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
			// Starts the FAQ request. Its result arrives later as a broadcast, and the "read_faq"
			// branch opens the list.
			Connection conn = new Connection(
					"http://m.api.hotels.example/utf-8/faq.php", 10,
					0, this);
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
						public void onClick(DialogInterface dialog, int which) {
							// Exiting clears the stored login and hotel name, then broadcasts the
							// package name plus ".ExitListenerReceiver" for registered screens to
							// close.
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
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Fills in only the booking number and wires the booking and cancel buttons. The other call
	 * button in the layout gets no listener here.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();
		final TextView bookingTel = (TextView) view
				.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {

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
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callDialog.cancel();
			}

		});

	}
	
	/**
	 *根据不同的uri进行连接
	 */
	private void openConn(String uri, int temp) {
		// temp is passed to Connection as its second argument, e.g. 6 for the hotel detail request
		// in onOverlayClick.
		Connection conn = new Connection(uri, temp, 0,
				this);
		conn.start();
	}

	/**
	 * When the own-position marker exists it is the last index and is ignored. With three hotels
	 * plus it, index 3 does nothing, and index 1 loads Configs.hotelData.get(1). Hotels with a
	 * null or empty name start no request. Configs price is reset to 0 before each request.
	 */
	@Override
	public void onOverlayClick(GeoPoint point, int index) {
		if (beanList != null && beanList.size() > 0) {
			if (Configs.getX() > 0.0 && Configs.getY() > 0.0) {
				if (index != (beanList.size() - 1)) {
						Configs.setPrice(0);
						
						hotel = (Hotel) Configs.hotelData.get(index);
						if (hotel.getHotelname() != null
								&& !hotel.getHotelname().equals("")) {
							openConn(
									"http://www.api.hotels.example/e/json.php?u="
											+ "YOUR_USER_ID"
											+ "&m="
											+ "YOUR_API_KEY"
											+ "&hid="
											+ hotel.getId()
											+ "&tm1="
											+ Configs.getIntodate()
											+ "&tm2="
											+ Configs.getOffdate(),
									6);
							IDialog.showDialog(this);
						}

					} 
			} else {
					Configs.setPrice(0);
					
					hotel = (Hotel) Configs.hotelData.get(index);
					if (hotel.getHotelname() != null
							&& !hotel.getHotelname().equals("")) {
						openConn(
								"http://www.api.hotels.example/e/json.php?u="
										+ "YOUR_USER_ID"
										+ "&m="
										+ "YOUR_API_KEY"
										+ "&hid="
										+ hotel.getId()
										+ "&tm1="
										+ Configs.getIntodate()
										+ "&tm2="
										+ Configs.getOffdate(),
								6);
						IDialog.showDialog(this);
					}

			}
		} 

	}
	/**
	 * Asks for the best enabled provider under empty criteria and uses its last known fix. It
	 * returns null when no provider is enabled or no fix exists, and otherwise returns
	 * microdegrees as in onCreate.
	 */
	private GeoPoint getLocation() {
		// 获取位置
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				return null;
			} else {
				return (new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6)));
			}
		} else {
			return null;
		}
	}
}
