/*
 * Runs a hotel search screen with three forms that take turns in one FrameLayout: routine search
 * by city, nearby search by distance from the device, and quick search for a saved often-stayed
 * hotel. routineView, circumjacentView and fastsearchView each inflate one of these forms. Each
 * form's button builds a query URL from shared fields (dates, price and star indexes, city id,
 * coordinates) and passes it to a Connection thread through openConn. dialogReceiver is registered
 * only between onResume and onPause, and turns the broadcast actions it listens for into the next
 * screen or an error dialog. Position data comes in through the LocationService and PlaceService
 * callbacks and is stored in Configs, which the nearby form reads every two seconds.
 */
package com.sysazo.zhuna.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.City;
import com.sysazo.zhuna.domain.MyHotel;
import com.sysazo.zhuna.location.LocationService;
import com.sysazo.zhuna.location.PlaceBean;
import com.sysazo.zhuna.location.PlaceService;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.ReadJson;
import com.sysazo.zhuna.tools.Readxml;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

public class HotelSearch extends MyActivity implements
		LocationService.LocationChangeListener, PlaceService.PlaceListener {

	/**
	 * Put into oftenhotel when the often-stayed lookup starts from the quick-search form, and sent
	 * to OftenInStay in the search_stay extras. The options-menu route sends null instead.
	 */
	protected static final String BACK = "back";
	/**
	 * Request code for OftenInStay. onActivityResult loads a chosen hotel only for this code and
	 * rebuilds the routine form for any other code.
	 */
	private static final int HOTELSEARCH_TO_OFTENINSTAY = 7;
	private TextView price;
	private TextView more;
	private TextView stars;
	private TextView cityName;
	private TextView intoDate;
	private TextView leaveDate;
	private TextView dayNumber;
	private TextView hotelName;
	private TextView currentMeter;
	private TextView sign;
	private TextView oftenHotel;
	private ImageView delHotelname;
	private ImageView starPicture;
	private ListView contentView = null;
	private ReadJson readjson = new ReadJson();
	private FrameLayout searchView = null;
	private SeekBar meterSeek = null;
	private ListView signList = null;
	private AlertDialog signDialog = null;
	private Button search = null;
	private ImageView back;
	private ImageView phoneCall;
	private ImageView home;
	private ImageView routineSearch;
	private ImageView circumjacentSearch;
	private ImageView fastSearch;
	/**
	 * Message code that handlers reacts to by copying Configs.getAddress() into currentmap.
	 */
	final int SUCCESS = 201;
	/**
	 * Rebuilt by prepareData and indexed by the same positions as pricestr and starstr. The list
	 * dialogs store the tapped position in priceTemp and starTemp, and the search listeners read
	 * priceConfine at that position, so both pairs must keep five entries in the same order.
	 */
	private String[] priceConfine;
	private String[] starConfine;
	/**
	 * Check-in (start) and check-out (end) date parts. Months are zero-based as Calendar uses
	 * them, so every date label adds 1 to the month.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	/**
	 * Captured once when the activity instance is created. prepareData takes its default dates
	 * from it, while the date dialogs compare against a fresh Calendar each time.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * The last query inputs. The search listeners write them just before building a URL, and
	 * dialogReceiver reads them back when it passes dates and names to the next screen.
	 */
	private String cityID = "";
	private String minprice = "";
	private String maxprice = "";
	private String intodate = "";
	private String leavedate = "";
	private String nearby = "";
	private String hotelname = "";
	private String currentCity = "";
	private String hotelCityid = "";
	private String hid = "";
	private String oftenhotelname = "";
	private String hotelCity = "";
	private String cityname = "";
	/**
	 * Shared by several paths: the routine and nearby searches store their base query here,
	 * without the page parameter, for the list screens, and getlocation also writes its cell
	 * lookup URL into it.
	 */
	private String url = "";
	/**
	 * Search radius in meters, set to the seek bar progress plus 500, so 500 is the smallest
	 * radius.
	 */
	private int meter = 500;
	private int star = 0;
	/**
	 * Set to 1 when a hotel name comes from preferences, the chain option or the typed name. While
	 * it is 0, routine search sends no hotel name.
	 */
	private int hotelnameChosen = 0;
	/**
	 * Set to 1 while the landmark input shows its sample text; the landmark search then refuses to
	 * send.
	 */
	private int signHint = 0;
	/**
	 * Nights between the check-in and check-out labels, as computed by getDaynumber. It is
	 * refreshed whenever a form is built or a date is accepted, and the search listeners check it
	 * against their limits.
	 */
	private long daynum = 0;
	private int times = 0;
	public int crrent = 1;
	private ISharedPreferences config;
	private ISharedPreferences isp;
	private MyHotel myHotel = null;
	private Readxml readxml = new Readxml();
	/**
	 * Positions chosen in the price and star dialogs. Every form rebuild resets them to 0, which
	 * means no limit.
	 */
	private int priceTemp = 0;
	private int starTemp = 0;
	/**
	 * Counts the retry prompts shown after thread_fail broadcasts. The count persists for the
	 * activity's life, so from the fourth failure on only the timeout dialog appears.
	 */
	private int connTemp = 0;
	/**
	 * Configs coordinates captured as text when the routine or quick form is built, then passed to
	 * the nearby list screen.
	 */
	private String x = "";
	private String y = "";
	/**
	 * Landmark results shown in the landmark dialog. adapter and signListener both read rows by
	 * position.
	 */
	private List<Map<String, Object>> data = null;
	private String oftenhotel = "";
	/**
	 * Extras from OftenInStay's result. Keeping them lets every later fastsearchView call reuse
	 * the last chosen hotel.
	 */
	private Bundle bundle;
	HttpURLConnection httpConnection;
	private TextView currentmap;
	/**
	 * Labels shown in the price and star dialogs. Index 0 is the no-limit choice in both arrays.
	 */
	private String[] pricestr = { "不限", "150元以下", "150-300元", "300-600元", "600元以上" };
	private String[] starstr = { "不限", "2星以下", "3星", "4星", "5星" };
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotelsearch);

		// 获取屏幕分辨率
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		searchView = (FrameLayout) findViewById(R.id.search);
		routineSearch = (ImageView) findViewById(R.id.routinesearch);
		circumjacentSearch = (ImageView) findViewById(R.id.circumjacent);
		fastSearch = (ImageView) findViewById(R.id.fastsearch);
		back = (ImageView) findViewById(R.id.back);
		phoneCall = (ImageView) findViewById(R.id.phonecall);
		home = (ImageView) findViewById(R.id.home);
		// config holds the city, city id and saved hotel name; isp holds the login uid and key
		// that the often-stayed requests need.
		config = new ISharedPreferences(this, "config");
		isp = new ISharedPreferences(this, "userinfo");
		/**
		 * 手机定位
		 */

		Intent locationservice = new Intent(this, LocationService.class);
		// LocationService exposes a static running flag, static DURATION and a static listener.
		// The service is started only when it is not already running, and this activity then
		// registers itself for onCurrentLocation.
		if (!LocationService.isRunning) {
			startService(locationservice);
		}

		// onCurrentLocation raises this value to 2000 once a fix arrives.
		LocationService.DURATION = 1000;
		LocationService.setLocationListener(this);

		// Builds the routine form first. This also assigns the sign field that onResume clears, so
		// onResume depends on this call having run.
		routineView();
		getlocationbycellid(0);
		// 动态为背景赋值
		routineSearch.setImageResource(R.drawable.cgcx_hover);
		circumjacentSearch.setImageResource(R.drawable.zbjd_tab);
		fastSearch.setImageResource(R.drawable.kuaisutongdao_tab);

		/**
		 * 返回事件
		 */
		back.setOnClickListener(backListener);

		/**
		 * 客服电话
		 */
		phoneCall.setOnClickListener(phonecallListener);

		/**
		 * 返回首页
		 */
		home.setOnClickListener(homeListener);

		/**
		 * 常规搜索
		 */
		routineSearch.setOnClickListener(routineListener);

		/**
		 * 搜索周边
		 */
		circumjacentSearch.setOnClickListener(circumjacentListener);

		/**
		 * 快速通道
		 */
		fastSearch.setOnClickListener(fastsearchListener);

	}

	/**
	 * Reads the serving GSM cell and its operator code and sends them to getlocation. A non-GSM
	 * cell location is replaced by null, and then nothing is sent. The operator name is
	 * lower-cased and matched by substring: type "2" for unicom, "1" for mobile, otherwise null.
	 */
	public void getlocationbycellid(int times) {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation locations = tm.getCellLocation() instanceof GsmCellLocation ? (GsmCellLocation) tm.getCellLocation() : null;
		if(locations != null){
			int cellID = locations.getCid();
			int lac = locations.getLac();
			String operator = tm.getNetworkOperator();
			String operatorName = tm.getNetworkOperatorName();
			String type = null;
			operatorName = operatorName.toLowerCase();
			if (operatorName.indexOf("unicom") > -1)
				type = "2";
			else if (operatorName.indexOf("mobile") > -1)
				type = "1"; 
			// The operator string is split after three characters, so operator "12345" gives mcc
			// "123" and mnc "45". An empty string is skipped because substring(0, 3) needs at
			// least three characters.
			if(operator!= null && !operator.equals("")){
				String mcc = operator.substring(0, 3);
				String mnc = operator.substring(3, operator.length());
				getlocation(cellID, lac, type, mcc, mnc);
			}
		}
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// Item ids Menu.FIRST+1 to +6 are matched by the switch in onOptionsItemSelected, so
		// adding an item needs a case there too.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.back_to_main).setIcon(
				R.drawable.fanhuishouye);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.servicephone).setIcon(
				R.drawable.fuwudianhua);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.oftenstayhotel)
				.setIcon(R.drawable.shoucang);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(
				R.drawable.guanyu);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.faq).setIcon(
				R.drawable.faq_menu);
		menu.add(Menu.NONE, Menu.FIRST + 6, 6, R.string.exit_program).setIcon(
				R.drawable.tuichu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		/**
		 * 选择具体的操作
		 */
		switch (item.getItemId()) {
		case Menu.FIRST + 1:// 返回首页
			Intent indexIntent = new Intent(this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case Menu.FIRST + 2:// 致电客服
			// showCallDialog puts this number into the booking row of the call dialog.
			showCallDialog("400-555-0100");
			break;
		case Menu.FIRST + 3:// 我的常住
			// The often-stayed list needs the stored uid and key. Setting oftenhotel to null marks
			// this as the menu route rather than the quick-form route, which uses BACK.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				oftenhotel = null;
				Connection conn = new Connection(
						"http://mobile.hotelservice.example/utf-8/u.myhotel.php?u=YOUR_AGENT_ID&m=YOUR_API_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0,
						HotelSearch.this);
				conn.start();
				IDialog.showDialog(this);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case Menu.FIRST + 4:// 关于
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		case Menu.FIRST + 5:
			Connection conn = new Connection("http://mobile.hotelservice.example/utf-8/faq.php",
					10, 0, HotelSearch.this);
			conn.start();
			IDialog.showDialog(this);
			break;

		case Menu.FIRST + 6:// 退出
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the stored login and the saved hotel name and resets the
							// Configs user state. It then broadcasts an action named from the
							// package name plus ExitListenerReceiver.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Any request code other than the OftenInStay one rebuilds the routine form and resets the
		// tabs. Through prepareData this also resets dates, price and star to their defaults.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HOTELSEARCH_TO_OFTENINSTAY:
			if (resultCode == RESULT_OK) {
				// With RESULT_OK, the extras carry myHotel, cityname and cityid, which
				// fastsearchView reads through the bundle field.
				bundle = data.getExtras();
				circumjacentSearch.setImageResource(R.drawable.zbjd_tab);
				routineSearch.setImageResource(R.drawable.cgcx_tab);
				fastSearch.setImageResource(R.drawable.kuaisutongdao_hover);
				fastsearchView();
			}
			break;

		default:
			routineView();
			routineSearch.setImageResource(R.drawable.cgcx_hover);
			circumjacentSearch.setImageResource(R.drawable.zbjd_tab);
			fastSearch.setImageResource(R.drawable.kuaisutongdao_tab);
			break;
		}
	}
    /**
     * Dispatches on the intent action. Most branches first cancel the progress dialog, then check
     * that Configs holds the expected data before opening the next screen, and show a no-data or
     * timeout dialog when the data is missing or empty.
     */
    private BroadcastReceiver dialogReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("city")){
				IDialog.cancelDialog();
				if(Configs.getCitylist() != null && Configs.getCitylist().size() > 0){
					// Reuses the received intent with its extras and only changes its target class
					// to CityView.
					intent.setClass(HotelSearch.this, CityView.class);
					startActivity(intent);
				}else IDialog.showTimeoutDialog(HotelSearch.this);
			}else if(intent.getAction().equals("circumjacent_search")){
				IDialog.cancelDialog();
				if(Configs.getHotellist() != null && Configs.getHotellist().size() > 0){
					/**
					 * 获取周边酒店 
					 */
					Intent hotellist = new Intent(
			        		HotelSearch.this,
			        		CircumjacentList.class);
					// Hands the list screen the base url without the page parameter, the dates as
					// entered, and the x and y coordinate text.
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("zhoubianinto", intodate);
					bundle.putString("zhoubianleave", leavedate);
					bundle.putString("x", x);
					bundle.putString("y", y);
					hotellist.putExtras(bundle);
			        startActivity(hotellist);
			        
				}else{
					IDialog.showNoDataDialog(HotelSearch.this);
				}
			}else if(intent.getAction().equals("hotel_information1")){
				// This branch keeps the progress dialog open and sends a second request for the
				// selected hotel with the current dates. The room_information branch below then
				// opens HotelDetail.
				if(Configs.getHotel() != null){
					Connection conn = new Connection("http://web.hotelservice.example/e/json.php?u=YOUR_AGENT_ID&m=YOUR_API_KEY&hid="
							+Configs.getHotel().getId()+"&tm1="+intodate+"&tm2="+leavedate, 6, 0,HotelSearch.this);
					conn.start();
				}else{
					IDialog.showNoDataDialog(HotelSearch.this);
				}
			}else if(intent.getAction().equals("room_information")){
				IDialog.cancelDialog();
				Intent hdIntent = new Intent(HotelSearch.this,
						HotelDetail.class);
				Bundle bundles = new Bundle();
				// Configs.getHotel() must be non-null here, since getStar() is called on it
				// directly.
				bundles.putSerializable("hotel", Configs.getHotel());
				bundles.putString("intodate", intodate);
				bundles.putString("leavedate", leavedate);
				bundles.putString("star", Configs.getHotel().getStar());
				hdIntent.putExtras(bundles);
				startActivity(hdIntent);
			}else if(intent.getAction().equals("variety_hotel")){
				IDialog.cancelDialog();
				intent.setClass(HotelSearch.this, VarietyHotel.class);
				startActivity(intent);
			}else if(intent.getAction().equals("routine_search")){
				IDialog.cancelDialog();
				if(Configs.getHotellist() != null && Configs.getHotellist().size() > 0){
					Intent hotellist = new Intent(HotelSearch.this,
							RoutineHotelList.class);
					Bundle bundles = new Bundle();
					bundles.putString("cityName", cityname);
					bundles.putString("url", url);
					bundles.putString("searchinto", intodate);
					bundles.putString("searchleave", leavedate);
					hotellist.putExtras(bundles);
					startActivity(hotellist);
				}else IDialog.showNoDataDialog(HotelSearch.this);
			}else if(intent.getAction().equals("no")){
				IDialog.cancelDialog();
				// The no action shows the no-data dialog only when the cached hotel list is
				// missing or empty.
				if(Configs.getHotellist() == null || Configs.getHotellist().size() <= 0){
					IDialog.showNoDataDialog(HotelSearch.this);
				}
			}else if(intent.getAction().equals("search_stay")){
				IDialog.cancelDialog();
				// Started for result so the hotel picked in OftenInStay comes back through
				// onActivityResult with HOTELSEARCH_TO_OFTENINSTAY.
				intent.setClass(HotelSearch.this, OftenInStay.class);
				Bundle bundle = new Bundle();
				bundle.putString("oftenhotel", oftenhotel);
				intent.putExtras(bundle);
				startActivityForResult(intent, HOTELSEARCH_TO_OFTENINSTAY);
			}else if(intent.getAction().equals("getlocal")){
				
			}
			else if(intent.getAction().equals("mapkey")){
				IDialog.cancelDialog();
				// Fills data before setAdapter, because the adapter's getCount and getView read
				// data. signList is the list inside the most recently opened landmark dialog.
				if (Configs.getMapkeylist() != null
						&& Configs.getMapkeylist().size() > 0) {
					data = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < Configs.getMapkeylist().size(); i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("signName", Configs.getMapkeylist().get(i).getName());
						item.put("sign", Configs.getMapkeylist().get(i).getStrlatlon());
						data.add(item);
					}
					signList.setAdapter(adapter);
					signList.setOnItemClickListener(signListener);
				}
			}else if(intent.getAction().equals("read_faq")){
				IDialog.cancelDialog();
				if(Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0){
					intent.setClass(HotelSearch.this, FaqView.class);
					startActivity(intent);
				}
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				// Expects url, temp and type extras. Confirming reopens the same url with temp and
				// type each reduced by one and shows the progress dialog again. connTemp goes up
				// when the prompt is shown, not when it is confirmed.
				final Bundle bundle = intent.getExtras();
				if(bundle != null){
					if(bundle.getString("url") != null){
						if(connTemp < 3){
							AlertDialog.Builder dialog = new AlertDialog.Builder(HotelSearch.this);
							dialog.setTitle(R.string.timeout);
							dialog.setMessage(R.string.tryagain);
							dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									openConn(bundle.getString("url"), bundle.getInt("temp")-1, bundle.getInt("type")-1);
									IDialog.showDialog(HotelSearch.this);
								}});
							dialog.setNegativeButton(R.string.cancel, null);
							dialog.show();
							connTemp ++;
						}else{
							IDialog.showTimeoutDialog(HotelSearch.this);
						}
					}else IDialog.showTimeoutDialog(HotelSearch.this);
				}else IDialog.showTimeoutDialog(HotelSearch.this);
			}
		}

    };
	@Override
	protected void onResume() {
		// Clears the landmark label on every resume, so a landmark picked before leaving the
		// screen is not carried over.
		sign.setText("");
		// The filter must list every action that dialogReceiver handles, so a new branch needs its
		// action added here. Registering here and unregistering in onPause keeps the two calls
		// paired; unregistering a receiver that is not registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction("routine_search");
		filter.addAction("thread_fail");
		filter.addAction("city");
		filter.addAction("variety_hotel");
		filter.addAction("circumjacent_search");
		filter.addAction("search_stay");
		filter.addAction("mapkey");
		filter.addAction("read_faq");
		filter.addAction("hotel_information1");
		filter.addAction("room_information");
		filter.addAction("getlocal");
		filter.addAction("no");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * onPause
	 */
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
	protected void onDestroy() {
		// Removes the pending refresh message so the setcurrentmap loop stops posting after the
		// activity is destroyed.
		maphandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key (repeat count 0) returns to the main screen and
		// finishes this activity. The event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(HotelSearch.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	final Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				currentmap.setText(Configs.getAddress());
				break;
			}
		}
	};
	/**
	 * 返回事件
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(HotelSearch.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 客服电话
	 */
	private View.OnClickListener phonecallListener = new View.OnClickListener() {
		// Opens the call dialog with both phone rows wired. The dialog reference is final so the
		// cancel button can close it.
		public void onClick(View v) {
			final Dialog callDialog = new Dialog(HotelSearch.this);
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
					// Drops the dashes by splitting and joining, so "a-b-c" becomes "abc" before
					// it is used as a tel: URI. ACTION_CALL places the call directly and needs the
					// CALL_PHONE permission.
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

	/**
	 * 返回首页
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(HotelSearch.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 常规搜索
	 */
	private View.OnClickListener routineListener = new View.OnClickListener() {

		public void onClick(View v) {
			circumjacentSearch.setImageResource(R.drawable.zbjd_tab);
			routineSearch.setImageResource(R.drawable.cgcx_hover);
			fastSearch.setImageResource(R.drawable.kuaisutongdao_tab);
			routineView();
		}
	};

	/**
	 * 搜索周边
	 */
	private View.OnClickListener circumjacentListener = new View.OnClickListener() {

		public void onClick(View v) {
			circumjacentSearch.setImageResource(R.drawable.zbjd_hover);
			routineSearch.setImageResource(R.drawable.cgcx_tab);
			fastSearch.setImageResource(R.drawable.kuaisutongdao);
			circumjacentView();
		}
	};



	/**
	 * 快速通道
	 */
	private View.OnClickListener fastsearchListener = new View.OnClickListener() {

		public void onClick(View v) {

			circumjacentSearch.setImageResource(R.drawable.zbjd_tab);
			routineSearch.setImageResource(R.drawable.cgcx_tab);
			fastSearch.setImageResource(R.drawable.kuaisutongdao_hover);
			fastsearchView();
		}
	};

	/**
	 * seekBar监听器
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		/**
		 * 停止拖动
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * 开始拖动
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * 拖动
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			String count = "";
			// Distance label for progress plus 500. Below 1000 it shows meters; otherwise whole
			// kilometers by integer division. Progress 300 gives 800 meters; progress 1200 gives
			// 1700, shown as 1 kilometer.
			if (meterSeek.getProgress() + 500 >= 1000) {
				int distance = meterSeek.getProgress() + 500;
				count = distance / 1000 + "公里";
			} else {
				count = meterSeek.getProgress() + 500 + "米";
			}
			currentMeter.setText(count);
		}

	};
	/**
	 * 定时刷新当前地址
	 */
	private Handler maphandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				setcurrentmap();
			}
		}};
	/**
	 * Shows the Configs address, or a placeholder while it is null, then posts message 1 again
	 * after 2000 ms. handleMessage calls back here, so the label refreshes every two seconds until
	 * onDestroy removes the message. Removing first keeps a single pending refresh when
	 * circumjacentView runs again.
	 */
	private void setcurrentmap(){
		if(Configs.getAddress()!=null)
			currentmap.setText(Configs.getAddress());
		else
		    currentmap.setText("正在定位地理置...");
		maphandler.removeMessages(1);
		maphandler.sendEmptyMessageDelayed(1, 2000);
	}
	/**
	 * 选择所在城市
	 */
	private View.OnClickListener cityLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			// When no city list is cached, parses the bundled citydata.xml asset with Readxml and
			// caches the result in Configs before opening CityView. Any failure is only printed,
			// and CityView then does not open.
			if (Configs.getCitylist() != null && Configs.getCitylist().size() > 0) {
				Intent intent = new Intent(HotelSearch.this, CityView.class);
				startActivity(intent);
			}else{
				try {
					InputStream fis = HotelSearch.this.getAssets().open("citydata.xml");
					Vector<City> citylist = readxml.readcity(fis);
					Configs.setCitylist(citylist);
					Intent intent = new Intent(HotelSearch.this, CityView.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 查看更多
	 */
	private View.OnClickListener moreLisenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles Configs.getClick between 0 and 1 and rebuilds the form. routineView uses the
			// flag to show or hide the extra panels, and the rebuild also resets dates, price and
			// star.
			if (Configs.getClick() == 0) {
				Configs.setClick(1);
				routineView();
			} else {
				Configs.setClick(0);
				routineView();
			}
		}
	};

	/**
	 * 查看更多
	 */
	private View.OnClickListener moresLisenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does the same for the nearby form with Configs.getClick1 and circumjacentView.
			if (Configs.getClick1() == 0) {
				Configs.setClick1(1);
				circumjacentView();
			} else {
				Configs.setClick1(0);
				circumjacentView();
			}
		}
	};

	/**
	 * 酒店标注
	 */
	private View.OnClickListener hotelsignLisenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This local EditText named sign hides the sign field inside this listener.
			// signListener later writes the chosen landmark into the field, not into this input.
			// Because the input is freshly inflated, it starts empty, so the sample text and
			// signHint = 1 are always set until the user taps it.
			View view = getLayoutInflater().inflate(R.layout.mapkey, null);
			final EditText sign = (EditText) view.findViewById(R.id.inputsign);
			if (sign.getText().toString().equals("")) {
				signHint = 1;
				sign.setText(" 如：天安门");
			}
			sign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					signHint = 0;
					sign.setText("");
				}
			});
			ImageView searchSign = (ImageView) view
					.findViewById(R.id.search_sign);
			signList = (ListView) view.findViewById(R.id.sign_list);
			searchSign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (signHint == 1) {
						sign.setText("");
						Toast.makeText(HotelSearch.this, R.string.sign_null,
								Toast.LENGTH_LONG).show();
					} else {
						String signKey = "";
						String city = "";
						// Encodes the typed landmark and the current city name as UTF-8 query
						// values. If either is empty, a toast is shown instead of a request.
						currentCity = cityName.getText().toString();
						try {
							signKey = URLEncoder.encode(sign.getText()
									.toString(), "utf-8");
							city = URLEncoder.encode(currentCity, "utf-8");
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}
						if (signKey.equals("") || city.equals("")) {
							Toast.makeText(HotelSearch.this,
									R.string.sign_null, Toast.LENGTH_LONG)
									.show();
						} else {
							openConn("http://mobile.hotelservice.example/utf-8/mapkey.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY&k="
									+ signKey + "&c="
									+ city, 17, 0);
							IDialog.showDialog(HotelSearch.this);
						}
					}

				}
			});
			// Kept in a field so signListener can dismiss the dialog after a landmark row is
			// picked.
			signDialog = new AlertDialog.Builder(HotelSearch.this).create();
			signDialog.setTitle(R.string.inputsign);
			signDialog.setView(view);
			signDialog.show();
		}
	};

	/**
	 * 价格区间
	 */
	private View.OnClickListener priceLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			final AlertDialog dialog = new AlertDialog.Builder(HotelSearch.this)
					.setTitle("价格区间").setItems(pricestr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the tapped row. The label shows it, and priceTemp
									// keeps it as the index the search listeners use in
									// priceConfine.
									if (pricestr.length > 0) {
										priceTemp = which;
										price.setText(pricestr[which] + "");
										dialog.dismiss();
									}
								}
							}).create();
			dialog.show();

		}
	};

	/**
	 * 星级标准
	 */
	private View.OnClickListener starLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			final AlertDialog dialog = new AlertDialog.Builder(HotelSearch.this)
					.setTitle("酒店星级").setItems(starstr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (starstr.length > 0) {
										starTemp = which;
										stars.setText(starstr[which] + "");
										dialog.dismiss();
									}
								}
							}).create();
			dialog.show();

		}
	};

	/**
	 * 入住日期
	 */
	private View.OnClickListener startDateLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			DatePickerDialog dateDialog = new DatePickerDialog(
					HotelSearch.this, startDateSetListener, startYear,
					startMonth, startDay);
			dateDialog.show();
		}
	};

	/**
	 * 旅客入住日期
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// 日期改变时引发此事件
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The start fields are stored before the checks, so even a rejected date becomes the
			// picker's default the next time it opens.
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;

			Calendar cs = Calendar.getInstance();
			// Builds today as year-month-day without zero padding. SimpleDateFormat ignores the
			// count of pattern letters when parsing numbers, so "yyyy-MM-dd" still reads one-digit
			// months and days.
			String currentdates = cs.get(Calendar.YEAR) + "-"
					+ (cs.get(Calendar.MONTH) + 1) + "-"
					+ cs.get(Calendar.DAY_OF_MONTH);
			String stday = startYear + "-" + (startMonth + 1) + "-" + startDay;
			long daysFromToday = getDaynumberforthis(currentdates, stday);
			// Check-in must be between 0 and 27 days from today. Dates 28 or more days ahead, or
			// in the past, are rejected with a toast and the labels stay unchanged.
			if(daysFromToday >= 28){
				Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
						Toast.LENGTH_SHORT).show();
			}else if(daysFromToday < 0){
				Toast.makeText(HotelSearch.this, "对不起，不能预订过期时间的酒店!",
						Toast.LENGTH_SHORT).show();
			}else {
				if(daysFromToday >= 0 &&  daysFromToday < 28){
					// GregorianCalendar normalizes dayOfMonth + 1, so the last day of a month
					// rolls over to the first of the next month (and of the next year in
					// December). Check-out resets to the following day, which makes daynum 1.
					Calendar next = new GregorianCalendar(year, monthOfYear, dayOfMonth + 1);
					endYear = next.get(Calendar.YEAR);
					endMonth = next.get(Calendar.MONTH);
					endDay = next.get(Calendar.DAY_OF_MONTH);
					intoDate.setText(stday);
					leaveDate.setText(endYear + "-" + (endMonth + 1) + "-"
							+ endDay);
					daynum = getDaynumber(intoDate.getText().toString(), leaveDate
							.getText().toString());
					if(daynum >= 28){
						Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
								Toast.LENGTH_SHORT).show();
					}else{
						dayNumber.setText(getResources().getString(
								R.string.havesearch)
								+ daynum
								+ getResources().getString(R.string.dayunit));
					}
				}
			}
		}
	};

	/**
	 * 离店日期
	 */
	private View.OnClickListener endDateLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			DatePickerDialog dateDialog = new DatePickerDialog(
					HotelSearch.this, endDateSetListener, endYear, endMonth,
					endDay);
			dateDialog.show();
		}
	};

	/**
	 * 离店结束住店日期
	 */

	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// 日期改变时引发此事件

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cs = Calendar.getInstance();
			String currentdates = cs.get(Calendar.YEAR) + "-"
					+ (cs.get(Calendar.MONTH) + 1) + "-"
					+ cs.get(Calendar.DAY_OF_MONTH);
			long daysFromToday = getDaynumberforthis(currentdates, year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			Log.e("1111", year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth);
			Log.e("222", currentdates +"   " +daysFromToday);
			if(daysFromToday >= 28){
				Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
						Toast.LENGTH_SHORT).show();
			}else if(daysFromToday < 0){
				Toast.makeText(HotelSearch.this, "对不起，不能预订过期时间的酒店!",
						Toast.LENGTH_SHORT).show();
			}else if(daysFromToday >= 0 && daysFromToday < 28){
			// Nights from the current check-in label to the picked date. It must be at least 1, so
			// check-out falls after check-in; otherwise update_date is shown and the previous
			// check-out stays.
			long number = getDaynumber(intoDate.getText().toString(), year
					+ "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			if (number >= 1) {
				endYear = year;
				endMonth = monthOfYear;
				endDay = dayOfMonth;
                // At 28 or more nights the end fields are already updated but the label is not, so
                // the picker's default and the label can differ.
                if(number >= 28){
            	  Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
            			  Toast.LENGTH_SHORT).show();
              }else{
				leaveDate.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
				daynum = getDaynumber(intoDate.getText().toString(), leaveDate
						.getText().toString());
				if(daynum >= 28){
					Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
							Toast.LENGTH_SHORT).show();
				}else{
					dayNumber.setText(getResources().getString(
							R.string.havesearch)
							+ daynum
							+ getResources().getString(R.string.dayunit));
				}
              }
			} else {
				Toast.makeText(HotelSearch.this, R.string.update_date,
						Toast.LENGTH_SHORT).show();
			}
			}
		}
	};

	/**
	 * 酒店名称
	 */
	private View.OnClickListener hotelNameLisenter = new View.OnClickListener() {

		public void onClick(View v) {
			View view = getLayoutInflater()
					.inflate(R.layout.hotelname_dialog, null);
			final TextView varietyHotel = (TextView) view
					.findViewById(R.id.variety_hotel);
			final TextView defineOfYourself = (TextView) view
					.findViewById(R.id.define_of_yourself);
			final AlertDialog dialog = new AlertDialog.Builder(HotelSearch.this)
					.create();
			dialog.setTitle(R.string.choocehotelmode);
			dialog.setView(view);
			dialog.show();

			varietyHotel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Opens VarietyHotel right away when the chain list is cached. Otherwise it
					// requests the list, and the variety_hotel branch of dialogReceiver opens the
					// screen. hotelnameChosen becomes 1 in both cases.
					if (Configs.getChainlist() != null
							&& Configs.getChainlist().size() > 0) {
						Intent intent = new Intent(HotelSearch.this,
								VarietyHotel.class);
						startActivity(intent);
					} else {
						openConn(
								"http://mobile.hotelservice.example/utf-8/chain.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY", 2, 0);
						IDialog.showDialog(HotelSearch.this);
					}
					hotelnameChosen = 1;
					dialog.dismiss();
				}
			});
			defineOfYourself.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					AlertDialog.Builder editDialog = new AlertDialog.Builder(
							HotelSearch.this);
					editDialog.setTitle(R.string.inputhotelname);
					final EditText editName = new EditText(dialog.getContext());
					editName.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					editName.setTextSize(18);
					editDialog.setView(editName);
					editDialog.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The typed text becomes the hotel name label. The delete icon
									// shows only when the trimmed text is not empty.
									hotelName.setText(editName.getText()
											.toString());
									hotelnameChosen = 1;

									if (hotelName
											.getText().toString().trim().equals("")) {
										delHotelname.setVisibility(View.INVISIBLE);
									} else {
										delHotelname.setVisibility(View.VISIBLE);
									}
								}
							});
					editDialog.setNegativeButton(R.string.cancel, null);
					editDialog.show();
				}
			});
		}
	};
	
	/**
	 * 删除事件
	 */
	private View.OnClickListener delhotelnameLisenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hotelName.setText("");
			delHotelname.setVisibility(View.INVISIBLE);
			// Stores an empty string rather than null. The next routineView then finds a non-null
			// value and sets hotelnameChosen to 1, but the encoded name is empty, so no hn
			// parameter is added.
			config.putValue("hotelname", "");
		}
	};
	/**
	 * 标注列表监听
	 */
	private AdapterView.OnItemClickListener signListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Names under 12 characters are right-aligned with no scrolling. Longer names scroll
			// as a marquee, and repeat limit -1 makes it scroll without end.
			sign.setText(data.get(position).get("signName").toString());
			if (data.get(position).get("signName").toString().length() < 12) {
				sign.setGravity(Gravity.RIGHT);
				sign.setEllipsize(null);
				sign.setFocusable(true);
				sign.setMarqueeRepeatLimit(0);
				sign.setFocusableInTouchMode(false);
				sign.setHorizontallyScrolling(false);
			} else {
				sign.setGravity(Gravity.NO_GRAVITY);
				sign.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				sign.setFocusable(true);
				sign.setMarqueeRepeatLimit(-1);
				sign.setFocusableInTouchMode(true);
				sign.setHorizontallyScrolling(true);
			}
			signDialog.dismiss();
		}
	};
	
	/**
	 * 常住酒店详情
	 */
	private View.OnClickListener ofteninformationListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Sends the same often-stayed request as the menu item, but marks the route with BACK.
			// Without a login it shows a prompt whose button opens Enter.
			if (isp.getValue("uid") != null && isp.getValue("key") != null) {
				oftenhotel = BACK;
				Connection conn = new Connection(
						"http://mobile.hotelservice.example/utf-8/u.myhotel.php?u=YOUR_AGENT_ID&m=YOUR_API_KEY&uid="
								+ isp.getValue("uid") + "&key="
								+ isp.getValue("key"), 15, 0,
						HotelSearch.this);
				conn.start();
				IDialog.showDialog(HotelSearch.this);
			}else{
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						HotelSearch.this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(HotelSearch.this,Enter.class);
                        startActivity(intent);
                    }
                });
				errorDialog.show();
			}
		}
	};
	
	/**
	 * Backs the landmark list. getItem and getItemId both return the position, convertView is
	 * reused when given, and rows alternate two backgrounds by odd or even position.
	 */
	private BaseAdapter adapter =new BaseAdapter(){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.mapkey_list, null);
			}
			TextView signName = (TextView)convertView.findViewById(R.id.sign_name);
			signName.setText(data.get(position).get("signName").toString());
			if(position % 2 != 0){
				convertView.setBackgroundResource(R.drawable.xuanze_1);
			}else{
				convertView.setBackgroundResource(R.drawable.xuanze_2);
			}
			return convertView;
		}};
	/**
	 * 常规搜索按钮监听器
	 */
	private View.OnClickListener routineSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			intodate = intoDate.getText() + "";
			leavedate = leaveDate.getText() + "";
			String unconfine = getResources().getString(R.string.unconfine);
			try {
				// A hotel name is sent only when hotelnameChosen is set. The landmark label is
				// encoded unless it equals the unconfine text; an empty label encodes to "", which
				// adds no key parameter.
				if (hotelnameChosen == 0)
					hotelname = "";
				else
					hotelname = URLEncoder.encode(
							hotelName.getText().toString().trim(), "utf-8");
				if (!sign.getText().toString().equals(unconfine)) {
					nearby = URLEncoder.encode(sign.getText().toString(),
							"utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int price = priceTemp;
			int star = starTemp;
			minprice = maxprice = "";
			// Index 0 leaves both bounds empty. The last index sets only minprice, and index 1
			// sets only maxprice, each from the text up to the entry's last "0", so an entry
			// starting with 150 gives 150. Middle entries split at "-" and end at the first "元",
			// so 150-300元 gives min 150 and max 300.
			if (price != 0) {

				if (price == priceConfine.length - 1) {
					minprice = priceConfine[price].substring(0,
							priceConfine[price].lastIndexOf("0") + 1);
					maxprice = "";
				} else if (price == 1) {
					minprice = "";
					maxprice = priceConfine[price].substring(0,
							priceConfine[price].lastIndexOf("0") + 1);
				} else {
					minprice = priceConfine[price].substring(0,
							priceConfine[price].indexOf("-"));
					maxprice = priceConfine[price].substring(
							priceConfine[price].indexOf("-") + 1,
							priceConfine[price].indexOf("元"));
				}
			}
			// Shifts the star index by one: index 1 sends rank 2 and index 4 sends rank 5, while 0
			// stays 0 for no limit.
			if (star != 0) {
				star += 1;
			}
			// Blocks stays of 30 or more nights here.
			if(daynum >= 30){
				Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
						Toast.LENGTH_SHORT).show();
			}else{
			url = "http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
					+ "&cityid=" + cityID + "&minprice="+ minprice + "&maxprice=" + maxprice + "&rank="
					+ star + "&tm1=" + intodate + "&tm2=" + leavedate;
			// The base URL gains &key only when a landmark is set and &hn only when a hotel name
			// is set, with one branch for each combination. url keeps the query without a page,
			// and the request asks for page 1.
			if (!nearby.equals("") && hotelname.equals("")) {
				url = "http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
						+ "&cityid=" + cityID + "&minprice=" + minprice
						+ "&maxprice=" + maxprice + "&key=" + nearby + "&rank="
						+ star + "&tm1=" + intodate + "&tm2=" + leavedate;
			} else if (nearby.equals("") && !hotelname.equals("")) {
				url = "http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
						+ "&cityid=" + cityID + "&minprice=" + minprice
						+ "&maxprice=" + maxprice + "&hn="
						+ hotelname + "&rank=" + star + "&tm1=" + intodate
						+ "&tm2=" + leavedate;
			} else if (!nearby.equals("") && !hotelname.equals("")) {
				url = "http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
						+ "&cityid=" + cityID + "&minprice=" + minprice
						+ "&maxprice=" + maxprice + "&key=" + nearby
						+ "&hn=" + hotelname + "&rank=" + star + "&tm1="
						+ intodate + "&tm2=" + leavedate;
			} 
			openConn(url + "&pg=1", 3, 0);
			IDialog.showDialog(HotelSearch.this);
			}
		}
	};

	/**
	 * 搜索周边按钮监听器
	 */
	private View.OnClickListener circumjacentSearchListener = new View.OnClickListener() {

		public void onClick(View v) {
			intodate = intoDate.getText() + "";
			leavedate = leaveDate.getText() + "";
			// Same radius rule as the distance label: seek progress plus 500 meters.
			meter = meterSeek.getProgress() + 500;
			int price = priceTemp;
			star = starTemp;
			minprice = maxprice = "";
			if (price != 0) {
				if (price == priceConfine.length - 1) {
					minprice = priceConfine[price].substring(0,
							priceConfine[price].lastIndexOf("0") + 1);
					maxprice = "";
				} else if (price == 1) {
					minprice = "";
					maxprice = priceConfine[price].substring(0,
							priceConfine[price].lastIndexOf("0") + 1);
				} else {
					minprice = priceConfine[price].substring(0,
							priceConfine[price].indexOf("-"));
					maxprice = priceConfine[price].substring(
							priceConfine[price].indexOf("-") + 1,
							priceConfine[price].indexOf("元"));
				}
			}
			if (star != 0) {
				star += 1;
			}
			// When Configs holds the location-failure text, the map dialog is shown instead of a
			// search.
			if (Configs.getAddress().equals("无法获取地理信息")) {

				IDialog.showmapDialog(HotelSearch.this);
			} else {
				if (daynum >= 28) {
					Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The URL's x takes Configs.getY(), which onCurrentLocation sets from
					// longitude, and its y takes Configs.getX(), from latitude. Each is multiplied
					// by 100000, and juli carries the radius in meters.
					url = "http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
							+ "&minprice=" + minprice + "&maxprice="
							+ maxprice + "&rank=" + star + "&tm1="
							+ intodate + "&tm2=" + leavedate
							+ "&x=" + Configs.getY() * 100000 + "&y="
							+ Configs.getX() * 100000 + "&juli=" + meter;
					openConn(url + "&pg=1", 3, 3);
					Log.e("x and y search ", "x=" + Configs.getY() * 100000 + "&y="
							+ Configs.getX() * 100000 + "&juli=" + meter);
					// Stops LocationService after the nearby request is sent. onCreate starts it
					// again only when its running flag is off.
					Intent locationservice = new Intent(HotelSearch.this,LocationService.class);
					stopService(locationservice);
					
					IDialog.showDialog(HotelSearch.this);
				}
			}
		}
	};

	/**
	 * 快速通道搜索按钮监听器
	 */
	private View.OnClickListener fasetSearchListener = new View.OnClickListener() {

		public void onClick(View v) {
			intodate = intoDate.getText() + "";
			leavedate = leaveDate.getText() + "";
			//时间保存
			Configs.setIntodate(intodate);
			Configs.setOffdate(leavedate);
			try {
				hotelname = URLEncoder.encode(oftenhotelname, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With a hotel chosen in OftenInStay, the request asks for that hotel's details by hid
			// and hotelCityid. Otherwise it sends a search with only the dates. The progress
			// dialog is shown after either branch, including when a toast replaced the request.
			if (!hotelCityid.equals("") && !hotelname.equals("")) {
				if (daynum >= 28) {
					Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
							Toast.LENGTH_SHORT).show();
				} else {
					url = "http://mobile.hotelservice.example/utf-8/hotelinfo.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
						    + "&cityid=" + hotelCityid + "&hid=" 
					        + hid + "&tm1="
							+ intodate + "&tm2=" + leavedate;
					openConn(url, 22, 0);
				}
			} else {
				if (daynum >= 28) {
					Toast.makeText(HotelSearch.this, "对不起，系统只提供30天内酒店价格查询!",
							Toast.LENGTH_SHORT).show();
				} else {
					url = "http://mobile.hotelservice.example/utf-8/search.asp?u=YOUR_AGENT_ID&m=YOUR_API_KEY"
						    + "&tm1=" + intodate +
							"&tm2=" + leavedate;
					openConn(url + "&pg=1", 3, 0);
				}
			}
			IDialog.showDialog(HotelSearch.this);
		}
	};

	/**
	 * 打开连接
	 */
	private void openConn(String uri, int temp, int type) {
		// Every call starts a new Connection thread and passes temp and type through unchanged.
		// The thread_fail branch calls it again with values taken from the failure extras.
		Connection conn = new Connection(uri, temp, type, HotelSearch.this);
		conn.start();
	}
	

	/**
	 * 常规型搜索界面
	 */
	private void routineView() {

		// Replaces the current form with a fresh routine form and points the shared view fields
		// (sign, cityName, the date labels, hotelName, price, stars) at its widgets. prepareData
		// resets dates to today and the next day on every rebuild.
		searchView.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.routinesearch, null);
		/**
		 * 酒店名称搜索
		 */
		LinearLayout hotelname_search = (LinearLayout) view
				.findViewById(R.id.hotelname_search);
		RelativeLayout gethotelname = (RelativeLayout) hotelname_search
				.findViewById(R.id.get_hotelname);
		prepareData();
		RelativeLayout setCity = (RelativeLayout) view
				.findViewById(R.id.set_city);

		RelativeLayout hotelSign = (RelativeLayout) view
				.findViewById(R.id.hotelsign);
		RelativeLayout aPanel = (RelativeLayout) view.findViewById(R.id.a);
		RelativeLayout bPanel = (RelativeLayout) view.findViewById(R.id.b);
		sign = (TextView) hotelSign.findViewById(R.id.sign);

		RelativeLayout into = (RelativeLayout) view.findViewById(R.id.into);
		/** 所在城市 */
		cityName = (TextView) view.findViewById(R.id.cityname);
		intoDate = (TextView) into.findViewById(R.id.intohoteldate);
		RelativeLayout leave = (RelativeLayout) view
				.findViewById(R.id.lidianriqi);

		leaveDate = (TextView) leave.findViewById(R.id.leavedate);
		dayNumber = (TextView) view.findViewById(R.id.daynumber);
		/** 酒店名称 */
		hotelName = (TextView) gethotelname.findViewById(R.id.hotelnamesearch);
		delHotelname = (ImageView)gethotelname.findViewById(R.id.del_hotelname);
		more = (TextView) view.findViewById(R.id.more);
		sign.setText("");

		// Configs.getClick of 0 hides the extra panels a and b; any other value shows them, and
		// the more label changes to match.
		if (Configs.getClick() == 0) {
			more.setText("更多>>");
			/** 酒店星级与价格 */
			price = (TextView) view.findViewById(R.id.price);
			stars = (TextView) view.findViewById(R.id.star);
			aPanel.setVisibility(View.GONE);
			bPanel.setVisibility(View.GONE);
		} else {
			more.setText("收起");
			/** 酒店星级与价格 */
			price = (TextView) view.findViewById(R.id.price);
			stars = (TextView) view.findViewById(R.id.star);
			aPanel.setVisibility(View.VISIBLE);
			bPanel.setVisibility(View.VISIBLE);
		}
		search = (Button) view.findViewById(R.id.routinesearch);

		sign.setGravity(Gravity.RIGHT);
		intoDate.setText(startYear + "-" + (startMonth + 1) + "-" + startDay);
		leaveDate.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
		daynum = getDaynumber(intoDate.getText().toString(), leaveDate
				.getText().toString());
		dayNumber.setText(getResources().getString(R.string.havesearch) + daynum
				+ getResources().getString(R.string.dayunit));
		price.setText("不限");
		priceTemp = 0;
		stars.setText("不限");
		starTemp = 0;
		// A saved hotel name, even an empty one, fills the label and sets hotelnameChosen to 1.
		// Only a null value leaves it at 0.
		String hotelname = config.getValue("hotelname");
		if (hotelname != null) {
			hotelnameChosen = 1;
			hotelName.setText(hotelname);
			delHotelname.setVisibility(View.VISIBLE);
		} else {
			hotelnameChosen = 0;
		}
		currentCity = config.getValue("city");
		/**
		 * 经纬度
		 */
		x = Configs.getX() + "";
		y = Configs.getY() + "";
		// A missing or empty stored city id falls back to the fixed id "53".
		cityID = config.getValue("cityid");
		if (cityID == null || cityID.equals(""))
			cityID = "53";
		
		cityName.setText(currentCity);
		cityname = currentCity;
		
		/**
		 * 城市监听器
		 */
		setCity.setOnClickListener(cityLisenter);

		/**
		 * 展开更多监听器
		 */
		more.setOnClickListener(moreLisenter);

		/**
		 * 酒店标注
		 */
		hotelSign.setOnClickListener(hotelsignLisenter);
		/**
		 * 酒店名称
		 */
		hotelName.setOnClickListener(hotelNameLisenter);
		/**
		 * 删除酒店名称
		 */
		delHotelname.setOnClickListener(delhotelnameLisenter);
		
		/**
		 * 旅客入住日期
		 */
		into.setOnClickListener(startDateLisenter);
		/**
		 * 离店日期
		 */
		leave.setOnClickListener(endDateLisenter);

		/**
		 * 价格区间监听器
		 */
		price.setOnClickListener(priceLisenter);

		/**
		 * 星级标准监听器
		 */
		stars.setOnClickListener(starLisenter);

		/**
		 * 常规搜索按钮监听器
		 */
		search.setOnClickListener(routineSearchListener);

		searchView.addView(view);
	}

	/**
	 * 周边型搜索界面
	 */
	private void circumjacentView() {

		// Builds the nearby form, points the shared fields at its widgets and resets the same
		// defaults as routineView. It also starts the address refresh loop and a new cell lookup.
		searchView.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.circumjacenthotel,
				null);
		prepareData();
		/** 当前的距离 */
		currentMeter = (TextView) view.findViewById(R.id.currentmeter);
		RelativeLayout into = (RelativeLayout) view.findViewById(R.id.into);
		RelativeLayout leave = (RelativeLayout) view
				.findViewById(R.id.lidianriqi);
		RelativeLayout as = (RelativeLayout) view.findViewById(R.id.as);
		RelativeLayout bs = (RelativeLayout) view.findViewById(R.id.bs);
		intoDate = (TextView) view.findViewById(R.id.intohoteldate);
		leaveDate = (TextView) view.findViewById(R.id.leavedate);
		dayNumber = (TextView) view.findViewById(R.id.daynumber);
		more = (TextView) view.findViewById(R.id.mores);
		meterSeek = (SeekBar) view.findViewById(R.id.meterseek);
		currentmap = (TextView)view.findViewById(R.id.cmap);
		search = (Button) view.findViewById(R.id.circumjacentsearch);

		if (Configs.getClick1() == 0) {
			more.setText("更多>>");
			/** 酒店星级与价格 */
			price = (TextView) view.findViewById(R.id.price);
			stars = (TextView) view.findViewById(R.id.star);
			as.setVisibility(View.GONE);
			bs.setVisibility(View.GONE);
		} else {
			more.setText("收起");
			/** 酒店星级与价格 */
			price = (TextView) view.findViewById(R.id.price);
			stars = (TextView) view.findViewById(R.id.star);
			as.setVisibility(View.VISIBLE);
			bs.setVisibility(View.VISIBLE);
		}
		String hotelname = config.getValue("hotelname");
		/** 酒店名称 */
		if (hotelname != null)
			hotelName.setText(hotelname);
		String count = "";
		// Same label rule as seekListener, applied to the seek bar's starting progress.
		if (meterSeek.getProgress() + 500 >= 1000) {
			int distance = meterSeek.getProgress() + 500;
			count = distance / 1000 + "公里";
		} else {
			count = meterSeek.getProgress() + 500 + "米";
		}
		currentMeter.setText(count);
		intoDate.setText(startYear + "-" + (startMonth + 1) + "-" + startDay);
		leaveDate.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
		daynum = getDaynumber(intoDate.getText().toString(), leaveDate
				.getText().toString());
		dayNumber.setText(getResources().getString(R.string.havesearch) + daynum
				+ getResources().getString(R.string.dayunit));
		price.setText("不限");
		priceTemp = 0;
		stars.setText("不限");
		starTemp = 0;
		
        // Starts the two-second address refresh that fills currentmap.
        setcurrentmap();
		/**
		 * seek监听器
		 */
		meterSeek.setOnSeekBarChangeListener(seekListener);

		/**
		 * 旅客入住日期
		 */
		into.setOnClickListener(startDateLisenter);
		/**
		 * 离店日期
		 */
		leave.setOnClickListener(endDateLisenter);

		/**
		 * 展开更多监听器
		 */
		more.setOnClickListener(moresLisenter);
		/**
		 * 价格区间监听器
		 */
		price.setOnClickListener(priceLisenter);

		/**
		 * 星级标准监听器
		 */
		stars.setOnClickListener(starLisenter);

		/**
		 * 搜索周边按钮监听器
		 */
		search.setOnClickListener(circumjacentSearchListener);

		searchView.addView(view);
		getlocationbycellid(0);
	}

	/**
	 * 快速通道型搜索界面
	 */
	private void fastsearchView() {
		// Loads the chosen hotel only when the saved bundle holds one. Otherwise hid, hotelCity,
		// hotelCityid and oftenhotelname keep their earlier values, which are empty strings until
		// a hotel is picked.
		if (bundle != null && bundle.getSerializable("myHotel") != null) {
			myHotel = (MyHotel) bundle.getSerializable("myHotel");
			hotelCity = bundle.getString("cityname");
			hotelCityid = bundle.getString("cityid");
			hid = myHotel.getHotelid();
			oftenhotelname = myHotel.getHotelName();
		}
		searchView.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.fastsearch, null);

		prepareData();
		RelativeLayout oftenInformation = (RelativeLayout) view
				.findViewById(R.id.oftenhotel_information);
		RelativeLayout into = (RelativeLayout) view.findViewById(R.id.into);

		/** 所在城市 */
		cityName = (TextView) view.findViewById(R.id.cityname);
		intoDate = (TextView) view.findViewById(R.id.intohoteldate);
		RelativeLayout leave = (RelativeLayout) view
				.findViewById(R.id.lidianriqi);

		leaveDate = (TextView) view.findViewById(R.id.leavedate);
		dayNumber = (TextView) view.findViewById(R.id.daynumber);
		oftenHotel = (TextView) view.findViewById(R.id.oftenhotel);
		search = (Button) view.findViewById(R.id.fastsearch);
		intoDate.setText(startYear + "-" + (startMonth + 1) + "-" + startDay);
		leaveDate.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
		daynum = getDaynumber(intoDate.getText().toString(), leaveDate
				.getText().toString());
		dayNumber.setText(getResources().getString(R.string.havesearch) + daynum
				+ getResources().getString(R.string.dayunit));
		x = Configs.getX() + "";
		y = Configs.getY() + "";
		cityName.setText(hotelCity);
		cityname = hotelCity;
		oftenHotel.setText(oftenhotelname);
		// Hotel names under 10 characters are right-aligned with no scrolling; longer ones scroll
		// as an endless marquee.
		if (oftenHotel.getText().toString().length() < 10) {
			oftenHotel.setGravity(Gravity.RIGHT);
			oftenHotel.setEllipsize(null);
			oftenHotel.setFocusable(true);
			oftenHotel.setMarqueeRepeatLimit(0);
			oftenHotel.setFocusableInTouchMode(false);
			oftenHotel.setHorizontallyScrolling(false);
		} else {
			oftenHotel.setGravity(Gravity.NO_GRAVITY);
			oftenHotel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			oftenHotel.setFocusable(true);
			oftenHotel.setMarqueeRepeatLimit(-1);
			oftenHotel.setFocusableInTouchMode(true);
			oftenHotel.setHorizontallyScrolling(true);
		}
		// 常住酒店详情监听器
		oftenInformation.setOnClickListener(ofteninformationListener);

		/**
		 * 旅客入住日期
		 */
		into.setOnClickListener(startDateLisenter);
		/**
		 * 离店日期
		 */
		leave.setOnClickListener(endDateLisenter);

		/**
		 * 快速通道按钮监听器
		 */
		search.setOnClickListener(fasetSearchListener);

		searchView.addView(view);
	}

	

	

	/**
	 * 格式化日期与价格、星级数据
	 */
	private void prepareData() {
		// Check-in defaults to the date in today. Check-out is computed by hand: calendar is built
		// as day 0 of the next month, which normalizes to the last day of the current month, so
		// getActualMaximum returns the current month's length. On day 30 of a 30-day month, endDay
		// 31 exceeds 30 and becomes day 1 of the next month.
		startYear = today.get(Calendar.YEAR);
		startMonth = today.get(Calendar.MONTH);
		startDay = today.get(Calendar.DAY_OF_MONTH);

		Calendar calendar = new GregorianCalendar(startYear, startMonth + 1, 0);
		endYear = startYear;
		endMonth = startMonth;
		endDay = startDay + 1;

		if (endDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			endDay -= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			endMonth++;
		}
		// When the month passes December (11), (12 - 11) - 1 gives 0, January, and the year moves
		// forward by one.
		if (endMonth > today.getActualMaximum(Calendar.MONTH)) {
			endMonth = (endMonth - startMonth) - 1;
			endYear++;
		}

		String unit = getResources().getString(R.string.unit);
		String down = getResources().getString(R.string.lessthan);
		String up = getResources().getString(R.string.up);
		String starLevel = getResources().getString(R.string.starlevel);
		String less = getResources().getString(R.string.lessthan);
		String unConfine = getResources().getString(R.string.unconfine);

		// Built from resource strings in the same order as pricestr and starstr; the search
		// listeners cut price bounds out of these entries.
		priceConfine = new String[] { unConfine, 150 + unit + down,
				150 + "-" + 300 + unit, 300 + "-" + 600 + unit,
				600 + unit + up };

		starConfine = new String[] { unConfine, 2 + starLevel + less,
				3 + starLevel, 4 + starLevel, 5 + starLevel };
	}

	/**
	 * 获取预计住宿的天数
	 * @param firstdate 旅客入住时间
	 * @param enddate 旅客结束住店的时间
	 */
	private long getDaynumber(String firstdate, String enddate) {
		// Parses both dates and divides the millisecond gap by 1000, 60, 60 and 24, truncating the
		// result. A one-day gap of 86,400,000 ms gives 1. If either string fails to parse, the
		// result stays -1.
		long daynumber = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date first;
		try {
			first = sdf.parse(firstdate);
			Date end = sdf.parse(enddate);
			daynumber = (end.getTime() - first.getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return daynumber;
	}
	
	/**
	 * 获取预计住宿的天数
	 * @param firstdate 旅客入住时间
	 * @param enddate 旅客结束住店的时间
	 */
	private long getDaynumberforthis(String firstdate, String enddate) {
		// Uses the same calculation as getDaynumber. The date dialogs use this one to measure days
		// from today.
		long daynumber = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date first;
		try {
			first = sdf.parse(firstdate);
			Date end = sdf.parse(enddate);
			daynumber = (end.getTime() - first.getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return daynumber;
	}
	
	/**
	 * 拨打客服电话
	 */
	private void showCallDialog(String phone){
		// Fills only the booking row with the given number, and wires only the booking and cancel
		// buttons of the callphone layout.
		final Dialog callDialog = new Dialog(HotelSearch.this);
		View view = getLayoutInflater().inflate(R.layout.callphone, null);
		callDialog.setTitle(R.string.mcall_tel_hint);
		callDialog.setContentView(view);
		callDialog.show();

		
		final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);
		
		bookingTel_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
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
	@Override
	public void onCreate() {
		
	}
	@Override
	public void onCurrentLocation(Location location) {
		// Starts a PlaceService reverse lookup that reports back to onFetchPlaceSuccess or
		// onFetchPlaceError. Latitude is stored as X and longitude as Y. While the address holds
		// the failure text, the coordinates are shown to one decimal, so 12.345 becomes 12.3.
		if(location != null){
			PlaceService service = new PlaceService(this, location);
			service.setPlaceListener(this);
			service.start();
			LocationService.DURATION = 2000;
			double rlons = location.getLongitude();
			double rlats = location.getLatitude();
			Configs.setX(rlats);
			Configs.setY(rlons);
			String rlons1 = new DecimalFormat("#0.0").format(location.getLongitude());
			String rlats1 = new DecimalFormat("#0.0").format(location.getLatitude());
			if(Configs.getAddress().equals("无法获取地理信息"))
				Configs.setAddress("经度:"+rlons1+" "+ "纬度:"+rlats1);	
		}
		
	}
	@Override
	public void onFetchPlaceError(long id, String data) {
		
		// Sets the failure text that circumjacentSearchListener and onCurrentLocation compare
		// against.
		Configs.setAddress("无法获取地理信息");
	}
	@Override
	public void onFetchPlaceSuccess(PlaceBean place) {
		// A non-null place sets the Configs city and an address joined from province, prefecture
		// and street. A null place sets the failure text.
		if(place != null){
		  Configs.setCity(place.getCity());
		  Configs.setAddress(place.getProvince()+place.getPrefecture()+place.getStreet());
		}
		else
		  Configs.setAddress("无法获取地理信息");
	}
	/**
	 * Builds the cell lookup URL into the shared url field and sends it with code 23. A null type
	 * becomes the text "null" in the URL through string concatenation.
	 */
	public void getlocation(int cellID,int lac,String type,String mcc,String mnc ) {
		url = "http://cellgeo.example/servlet/GetLocal?lac="+lac+"&cellid="
	         		+cellID +"&type="+type+"&mcc="+mcc+"&mnc="+mnc;
		 Log.e("url",url);
		 openConn(url, 23, 0);
	}
}
