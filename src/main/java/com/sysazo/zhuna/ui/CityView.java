/*
 * Lets the user pick a city for hotel search from one scrolling list: a hot-city heading row, a
 * hot-city group, then every city from Configs split into letter sections by injected header rows.
 * Four lists built in prepareData hold each row's name, abbreviation, id and pinyin. Tapping a
 * real row, or the current-city button, stores the city name and id in the "config" preferences
 * and opens HotelSearch. Typing in the search box moves the list selection, and scrolling shows a
 * floating section label that hides after three seconds. In parallel the activity takes location
 * fixes, runs a place lookup for each one, and writes coordinates, city and address back into
 * Configs.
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
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.City;
import com.sysazo.zhuna.location.LocationService;
import com.sysazo.zhuna.location.PlaceBean;
import com.sysazo.zhuna.location.PlaceService;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CityView extends MyActivity implements LocationService.LocationChangeListener,PlaceService.PlaceListener {
	private ImageView back;//返回
	private ImageView chooice;//选择当前城市
	private ImageView phoneCall;//电话订房
	private ImageView home;//回到主页
	
	/**
	 * Used to add and remove the floating section label (mDialogText) as its own window, outside
	 * the activity layout.
	 */
	private android.view.WindowManager mWindowManager;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();
	private TextView mDialogText;
	/**
	 * mShowing is true while the section label is visible; mReady is true only between the label
	 * window being added in onResume and onPause or onStop, and onScroll does nothing while it is
	 * false.
	 */
	private boolean mShowing;
	private boolean mReady;
	/**
	 * Last label text shown; a new scroll only makes the hidden label visible again when the text
	 * differs from this.
	 */
	private String mPrevLetter = "";
	private EditText selectCity = null;
	private TextView currentCity = null;
	private ListView cityList = null;
	private String gpscity = "";

	Vector<City> vector = null;

	private ISharedPreferences isp;//用户信息
	private ISharedPreferences config;//设置信息
	
	private double x;
	private double y;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.cityview);

		mWindowManager = (android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE);
		//获取当前经纬度
		x = Configs.getX();
		y = Configs.getY();
		//启动定位服务
		Intent locationservice = new Intent(CityView.this, LocationService.class);
		// The service is started only when it reports it is not already running, but the fix
		// interval and listener are set on every create.
		if(!LocationService.isRunning)
			this.startService(locationservice);
		// A 1000 ms interval is used until the first fix arrives; onCurrentLocation then sets it
		// to 2000 ms.
		LocationService.DURATION = 1000L;
		LocationService.setLocationListener(this);
		
		back = (ImageView)this.findViewById(R.id.back);
		phoneCall = (ImageView)this.findViewById(R.id.phonecall);
		home = (ImageView)this.findViewById(R.id.home);
		selectCity = (EditText)this.findViewById(R.id.select_city);
		currentCity = (TextView)this.findViewById(R.id.currentcity);
		chooice = (ImageView)this.findViewById(R.id.chooice);
		cityList = (ListView)this.findViewById(R.id.city_list);

		// Inflated with no parent because it is added straight to the WindowManager in onResume
		// rather than to the layout.
		mDialogText = (TextView) getLayoutInflater().inflate(R.layout.list_position, null);

		isp = new ISharedPreferences(this, "userinfo");
		config = new ISharedPreferences(this,"config");
		// Must run before setAdapter, because getCount and getView read the lists that prepareData
		// fills.
		prepareData();
		getCurrentcity();
		cityList.setAdapter(adapter);
		
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		selectCity.addTextChangedListener(new inputChangedListener());
		chooice.setOnClickListener(chooicecityListener);
		cityList.setOnItemClickListener(cityListener);
		cityList.setOnScrollListener(cityScrollListener);
	}
	@Override
	protected void onResume() {
		// The three actions close the progress dialog opened by the "often stay" and FAQ menu
		// items; unregistered again in onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);

		mDialogText.setVisibility(View.INVISIBLE);
		// Posted to the handler so the overlay window is added after onResume returns; the flags
		// make it neither focusable nor touchable, so touches pass through to the list beneath.
		mHandler.post(new Runnable() {
			public void run() {
				mReady = true;
				android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						LayoutParams.TYPE_APPLICATION,
						LayoutParams.FLAG_NOT_FOCUSABLE
								| LayoutParams.FLAG_NOT_TOUCHABLE,
								PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		// Undoes both registrations from onResume; removeWindow then clears mShowing, so the next
		// resume starts with the label hidden.
		unregisterReceiver(dialogReceiver);
		mWindowManager.removeView(mDialogText);
		removeWindow();
		mReady = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		mReady = false;
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2 to 7 are the cases handled in onOptionsItemSelected.
		menu.add(0,2,1,R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
		menu.add(0,3,2,R.string.servicephone).setIcon(R.drawable.fuwudianhua);
		menu.add(0,4,3,R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
		menu.add(0,5,4,R.string.about).setIcon(R.drawable.guanyu);
		menu.add(0,6,5,R.string.faq).setIcon(R.drawable.faq_menu);
		menu.add(0,7,6,R.string.exit_program).setIcon(R.drawable.tuichu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
		case 2://回到主页
			Intent indexIntent = new Intent(this,ZhunaMain.class);
			startActivity(indexIntent);
			this.finish();
			break;
		case 3:
			showCallDialog("400-000-0000");
			break;
		case 4://常住酒店
			// Runs the request only when both uid and key are stored, that is, when a user is
			// logged in; otherwise shows a hint dialog.
			if(isp.getValue("uid")!=null&&isp.getValue("key")!=null){
				Connection conn = new Connection("http://m.api.hotels.example/utf-8/u.myhotel.php?u=YOUR_APP_ID&m=YOUR_APP_KEY&uid="+
						isp.getValue("uid")+"&key="+isp.getValue("key"),15,0,this);
				// The request runs while a progress dialog is open; dialogReceiver closes it on
				// the search_stay or thread_fail broadcast.
				conn.start();
				IDialog.showDialog(this);
			}else{
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
			}
			break;
		case 5://关于
			Intent aboutIntent = new Intent(this,About.class);
			startActivity(aboutIntent);
			break;
		case 6://faq
			Connection faqConn = new Connection("http://m.api.hotels.example/utf-8/faq.php",10,0,this);
			faqConn.start();
			IDialog.showDialog(this);
			break;
		case 7://退出程序
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming exit clears the stored login values and the saved hotel name,
					// resets the login state in Configs, then broadcasts the package-prefixed exit
					// action.
					isp.putValue("enteruser", null);
					isp.putValue("uid", null);
					isp.putValue("key", null);
					
					config.putValue("hotelname", null);
					//清除相关数据
					Configs.setLoginorout(false);
					Configs.setUser(null);
					Intent intent=new Intent(getPackageName()+".ExitListenerReceiver");
					sendBroadcast(intent);
				}
			});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			break;
		}
		return true;
	}

	private View.OnClickListener backListener = new View.OnClickListener(){
		public void onClick(View v) {
			CityView.this.finish();
		}
	};
	private View.OnClickListener phonecallListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Builds a dialog with two numbers; each call button removes the hyphens from its
			// number and dials it at once with ACTION_CALL.
			final Dialog callDialog = new Dialog(CityView.this);
			View view = getLayoutInflater().inflate(R.layout.callphone, null);
			callDialog.setTitle(R.string.call_tel_hint);
			callDialog.setContentView(view);
			callDialog.show();
			final TextView callTel = (TextView)view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView)view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button)view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button)view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button)view.findViewById(R.id.call_cancel);

			callTel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Splitting on "-" and joining the parts strips every hyphen, e.g. "12-34-56"
					// becomes "123456" before it goes into the tel: URI.
					String [] numbers = callTel.getText().toString().split("-");
					String finalcall = "";
					for(int i=0;i<numbers.length;i++){
						finalcall+=numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String [] numbers = bookingTel.getText().toString().split("-");
					String finalcall = "";
					for(int i=0;i<numbers.length;i++){
						finalcall+=numbers[i];
					}
					Uri uri = Uri.parse("tel:"+finalcall.trim());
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
	//回到主页
	private View.OnClickListener homeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CityView.this,ZhunaMain.class);
			startActivity(intent);
			CityView.this.finish();
		}
	};
	//选择当前城市
	private View.OnClickListener chooicecityListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent cityIntent = new Intent(CityView.this,HotelSearch.class);
			ISharedPreferences isp = new ISharedPreferences(CityView.this,"config");
			// Scans down from the last row to row 1 and keeps overwriting gps, so the lowest
			// matching row wins; a hot city therefore resolves to its hot-group row. If nothing
			// matches, gps keeps its previous value, which starts at 0.
			for(int i=cityName.size()-1;i>0;i--)
				if(cityName.get(i).get("city").equals(Configs.getCity())) gps = i;
			isp.putValue("city", Configs.getCity());
			isp.putValue("cityid", cityID.get(gps));
			startActivity(cityIntent);
			CityView.this.finish();
		}
	};
	private AdapterView.OnItemClickListener cityListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ids beginning with "00" mark the hot-city heading ("00000000") and the injected
			// letter headers ("000"+i), so tapping those rows does nothing.
			if(!cityID.get(position).substring(0,2).equals("00")){
				Intent cityIntent = new Intent();
				cityIntent.setClass(CityView.this,HotelSearch.class);
				ISharedPreferences isp = new ISharedPreferences(CityView.this,"config");
				isp.putValue("city", cityName.get(position).get("city").toString());
				isp.putValue("cityid", cityID.get(position));
				//清空城市切换后的坐标
				isp.putValue("x", "");
				isp.putValue("y", "");
				startActivity(cityIntent);
				CityView.this.finish();
			}
		}
	};
	List<Map<String,Object>> cityName;
	List<String> citySuoxie;
	List<String> cityID;
	List<String> pinyin;
	/**
	 * Builds each row from the lists that prepareData fills by the same index; getItem and
	 * getItemId both return the position.
	 */
	private BaseAdapter adapter = new BaseAdapter(){
		@Override
		public int getCount() {
			return cityName.size();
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
		public View getView(int position, View convertview, ViewGroup parent) {
			if(convertview==null){
				convertview = getLayoutInflater().inflate(R.layout.city_list, null);
			}
			TextView cityname = (TextView)convertview.findViewById(R.id.cityname);

			// Ids longer than three characters, which include the heading row and the injected
			// letter rows, get the white header style; all other rows get the item style.
			if(cityID.get(position).length()>3){
				cityname.setText(cityName.get(position).get("city").toString());
				cityname.setTextColor(Color.WHITE);
				cityname.setPadding(1, 0, 0, 0);
				cityname.setGravity(Gravity.CENTER_VERTICAL);
				cityname.setTextSize(18);
				convertview.setBackgroundResource(R.drawable.remenchengshi);
			}else{
				cityname.setText(cityName.get(position).get("city").toString());
				cityname.setTextColor(Color.BLACK);
				cityname.setPadding(20, 10, 5, 0);
				cityname.setTextSize(16);
				convertview.setBackgroundResource(R.drawable.kuang_middle2sl);
			}
			return convertview;
		}
	};
	private AbsListView.OnScrollListener cityScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollstate) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mReady) {
				String text;
				// Rows 0 to 14 can all be hot-group rows: one heading plus up to fourteen hot
				// cities. So rows before 15, and rows whose abbreviation is the heading's "rmcs",
				// show the hot-city label. Other rows show the first character of their
				// abbreviation, for example "B" for a row whose abbreviation begins with B.
				if(!citySuoxie.get(firstVisibleItem).equals("rmcs")&&firstVisibleItem>=15){
					char ch = citySuoxie.get(firstVisibleItem).charAt(0);
					text = String.valueOf(ch);
				}else{
					text = getResources().getString(R.string.hotcity);
				}
				if (!mShowing && !text.equals(mPrevLetter)) {
					mShowing = true;
					mDialogText.setVisibility(View.VISIBLE);
				}
				mDialogText.setText(text);
				// Cancelling and reposting restarts the timer, so the label hides three seconds
				// after the last scroll event, not the first.
				mHandler.removeCallbacks(mRemoveWindow);
				mHandler.postDelayed(mRemoveWindow, 3000);
				mPrevLetter = text;
			}
		}
	};
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("search_stay")){
				IDialog.cancelDialog();
				// The received intent is reused: its target class is changed and it is started as
				// is, which carries its extras into the next activity.
				intent.setClass(CityView.this, OftenInStay.class);
				startActivity(intent);
				CityView.this.finish();
			}else if(intent.getAction().equals("read_faq")){
				IDialog.cancelDialog();
				// The FAQ screen opens only when Configs holds a non-empty FAQ list; otherwise the
				// dialog just closes.
				if(Configs.getFaqlist()!=null&&Configs.getFaqlist().size()>0){
					intent.setClass(CityView.this,FaqView.class);
					startActivity(intent);
				}
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				IDialog.showNoDataDialog(CityView.this);
			}
		}
	};
	/**
	 * Binary search on first characters only: returns the index of any entry whose first character
	 * equals str's first character, or -1 for an empty str or no match. The list must be sorted by
	 * first character.
	 */
	public int binaryFindPinyin(List<String> list, String str) {
		int low = 0;
		int high = list.size() - 1;
		while (low <= high) {
			int middle = (low + high) / 2;
			if (str.length() <= 0) {
				return -1;
			}
			char ch = (list.get(middle)).charAt(0);
			char str_ch = str.charAt(0);
			if (str_ch == ch) {
				return middle;
			}
			if (str_ch < ch) {
				high = middle - 1;
			}
			if (str_ch > ch) {
				low = middle + 1;
			}
		}
		return -1;
	}
	private class inputChangedListener implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the whole box, not just the changed span. The first loop leaves the selection
			// on the last row whose name contains the input.
			String value = selectCity.getText().toString();
			int i;
			if(value!=null){	
				if(value.length()>0){
					for(i=0;i<cityName.size();i++){
						if(cityName.get(i).get("city").toString().indexOf(value)!=-1)
							cityList.setSelection(i);
					}
					char c = value.charAt(0);
					if(c>='Z'){
						char upper = (char)(c-32);
					}
					// The pinyin list has no entry for the heading row, so pinyin index i is list
					// row i+1; this is why loc and flag store i+1.
					int loc = 0;
					//如果value长度为1，按拼音首字母检索
					if(value.length()==1){
						String py = value.toLowerCase();
						for(i=0;i<pinyin.size();i++){
							if(py.equals(pinyin.get(i).substring(0,1).toLowerCase())){
								if(loc==0){
									loc = i+1;
								}
								cityList.setSelection(loc);
							}
						}
					}else{
						// Longer input: flag takes the first city whose pinyin equals the input or
						// starts with it, ignoring case. Entries shorter than the input are
						// skipped, which keeps substring from going past their end.
						int flag = 0;
						String py = value.toLowerCase();
						for(i=0;i<pinyin.size();i++){
							if(pinyin.get(i).length()>=py.length()){
								if(py.equals(pinyin.get(i).toLowerCase()))
									if(flag==0)
										flag = i+1;
								if(py.equals(pinyin.get(i).substring(0,py.length()).toLowerCase()))
									if(flag==0)
										flag = i+1;
								if(flag!=0)
									cityList.setSelection(flag);
							}
						}
					}
				}else{
					// An empty box scrolls back to the top row.
					cityList.setSelection(0);
				}
			}
		}
	}
	/**
	 * Posted with a delay from onScroll to hide the section label.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Fills four lists by the same row index: cityName (maps with a "city" key), citySuoxie,
	 * cityID and pinyin. The pinyin list gets no entry for the heading row. Configs.getCitylist
	 * must be non-empty, because get(0) is read first.
	 */
	private void prepareData(){
		cityName = new ArrayList<Map<String,Object>>();
		citySuoxie = new ArrayList<String>();
		cityID = new ArrayList<String>();
		pinyin = new ArrayList<String>();
		Vector<City> vector = Configs.getCitylist();
		int i;
		char ch;
		// letter starts at 65 ('A') and only moves forward, so each letter header is inserted at
		// most once.
		int letter = 65;
		String s;
		// Headers are inserted only if the first entry's name is not already "A", so a list that
		// already starts with the "A" header is not given a second set.
		if(!(vector.get(0).getName().equals(String.valueOf((char)letter)))){
			for(i=0;i<vector.size();i++){
				ch = vector.get(i).getSuoxie().charAt(0);
				// A match inserts the header at i and moves letter on, so the shifted city at i+1
				// no longer matches. A higher character moves letter on and retries the same i.
				// For example, "BJ","CD" becomes B, BJ, C, CD.
				if(ch==letter){
					s = String.valueOf((char)letter);
					City city = new City();
					// The "000" prefix is what later marks this row as a header in getView,
					// cityListener and onScroll.
					city.setId("000"+i);
					city.setName(s);
					city.setPinyin(s);
					city.setQuhao("");
					city.setSuoxie(s);
					city.setHotelnum("");
					vector.add(i, city);
					letter++;
				}else if(ch>letter){
					letter++;
					i--;
				}
			}
		}
		// Row 0 is the hot-city heading, with the abbreviation "rmcs" and the id "00000000".
		Map<String,Object> item = new HashMap<String,Object>();
		item.put("city", getResources().getString(R.string.hotcity));
		citySuoxie.add("rmcs");
		cityID.add("00000000");
		cityName.add(item);
		// Hot cities are added in the order they appear in the list, not in the order of the
		// checks below. A matching city is added each time it occurs.
		for(i=0;i<vector.size();i++){
			if(vector.get(i).getName().equals("\u4e0a\u6d77")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u5317\u4eac")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u5e7f\u5dde")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u6210\u90fd")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u6df1\u5733")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u957f\u6c99")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u5357\u4eac")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u5927\u8fde")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u676d\u5dde")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u6b66\u6c49")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u5929\u6d25")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u9752\u5c9b")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u91cd\u5e86")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
			if(vector.get(i).getName().equals("\u897f\u5b89")){
				Map<String,Object> item1 = new HashMap<String,Object>();
				item1.put("city", vector.get(i).getName());
				citySuoxie.add(vector.get(i).getSuoxie());
				cityID.add(vector.get(i).getId());
				pinyin.add(vector.get(i).getPinyin());
				cityName.add(item1);
			}
		}
		// Appends every entry, headers included, after the hot group, so each hot city appears
		// twice: once in the hot group and once in its letter section.
		for(int j=0;j<vector.size();j++){
			Map<String,Object> item1 = new HashMap<String,Object>();
			item1.put("city", vector.get(j).getName());
			citySuoxie.add(vector.get(j).getSuoxie());
			cityID.add(vector.get(j).getId());
			pinyin.add(vector.get(j).getPinyin());
			cityName.add(item1);
		}
	}
	private void getCurrentcity(){
		//获取当前城市
		if(Configs.getCity()!=null){
			currentCity.setText(Configs.getCity());
			chooice.setEnabled(true);
		}else{
			currentCity.setText("\u672a\u77e5");
			chooice.setEnabled(false);
		}
	}
	/**
	 * Same call dialog as phonecallListener, but with only the given number and a call button that
	 * strips hyphens before dialling.
	 */
	private void showCallDialog(String phone){
		final Dialog callDialog = new Dialog(this);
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
				String [] numbers = bookingTel.getText().toString().split("-");
				String finalcall = "";
				for(int i=0;i<numbers.length;i++){
					finalcall+=numbers[i];
				}
				Uri uri = Uri.parse("tel:"+finalcall.trim());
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
	 * Row index of the located city, written by chooicecityListener; it keeps its value between
	 * clicks.
	 */
	private int gps = 0;
	@Override
	public void onCurrentLocation(Location location) {
		if(location!=null){
			// Each fix starts a new place lookup that reports back to onFetchPlaceSuccess or
			// onFetchPlaceError.
			PlaceService service=new PlaceService(this,location);
			service.setPlaceListener(this);
			service.start();
			LocationService.DURATION = 2000L;
			//获取经纬度
			double rlons = location.getLongitude();
			double rlats = location.getLatitude();
			// Latitude is stored in X and longitude in Y.
			Configs.setX(rlats);
			Configs.setY(rlons);
			// One decimal place, e.g. 116.404 formats as "116.4".
			String rlons1 = new DecimalFormat("#0.0").format(location.getLongitude());
			String rlats1 = new DecimalFormat("#0.0").format(location.getLatitude());
			// The address is replaced with the coordinate text only while it still holds the
			// message that onFetchPlaceSuccess stores when no place was found.
			if(Configs.getAddress().equals("\u65e0\u6cd5\u83b7\u53d6\u5730\u7406\u4fe1\u606f")){
				Configs.setAddress("\u7ecf\u5ea6:"+rlons1+" \u7eac\u5ea6:"+rlats1);
			}
		}
	}
	@Override
	public void onCreate() {
	}
	@Override
	public void onFetchPlaceError(long id, String data) {
	}
	@Override
	public void onFetchPlaceSuccess(PlaceBean placeBean) {
		// A result updates both the city shown by getCurrentcity and the address (province,
		// prefecture and street joined). A null result stores the fallback message that
		// onCurrentLocation checks for.
		if(placeBean!=null){ 
			Configs.setCity(placeBean.getCity());
			Configs.setAddress(placeBean.getProvince()+placeBean.getPrefecture()+placeBean.getStreet());
		}else{
			Configs.setAddress("\u65e0\u6cd5\u83b7\u53d6\u5730\u7406\u4fe1\u606f");
		}
		
	}
}
