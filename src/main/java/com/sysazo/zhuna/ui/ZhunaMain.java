/*
 * Serves as the app's home screen: it builds the main layout, shows the logged-in user's name and
 * today's date, and routes each button or menu choice either straight to another screen or to a
 * background Connection request. Most handlers first check a cached list in Configs or the stored
 * uid/key, and only start a request when the data is missing. A request shows the IDialog progress
 * dialog, and dialogReceiver later cancels it and opens the matching screen. The receiver is
 * registered in onResume and unregistered in onPause, so these broadcasts are handled only while
 * this screen is in the foreground. Exiting clears the stored login data and sends an exit
 * broadcast.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.domain.City;
import com.sysazo.zhuna.domain.User;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;
import com.sysazo.zhuna.tools.Readxml;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class ZhunaMain extends MyActivity {

	private ImageView callphone = null;
	private RelativeLayout userinfo = null;
	private TextView username;
	private TextView currentdate;
	private TextView loginorout;
	/**
	 * Holds the value of Configs.isLoginorout() from the last onResume; enteronClick and the
	 * account handlers branch on it.
	 */
	private boolean login = false;
	/**
	 * The "userinfo" store holds the uid and key that the account requests put into their URLs;
	 * the "config" store is the one whose "hotelname" entry is cleared on exit.
	 */
	private ISharedPreferences isp;
	private ISharedPreferences config;
	/**
	 * Built once in onCreate and shared by the account handlers; its confirm button opens Enter so
	 * the user can log in.
	 */
	private AlertDialog.Builder errorDialog = null;
	private Readxml readxml = new Readxml();
	public static int CITY_TEMP = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checks for app updates through MobclickAgent, and setUpdateOnlyWifi(false) also allows
		// the check on mobile data.
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		callphone = (ImageView) findViewById(R.id.callphone);
		loginorout = (TextView) findViewById(R.id.loginorout);
		userinfo = (RelativeLayout) findViewById(R.id.userinfo);
		// Both text views are looked up inside the userinfo panel, so onResume can hide the name
		// and the date together by hiding the panel.
		username = (TextView) userinfo.findViewById(R.id.username);
		currentdate = (TextView) userinfo.findViewById(R.id.currentdate);

		callphone.setOnClickListener(callphoneListener);

		isp = new ISharedPreferences(ZhunaMain.this, "userinfo");
		config = new ISharedPreferences(ZhunaMain.this, "config");

		errorDialog = new AlertDialog.Builder(ZhunaMain.this);
		errorDialog.setTitle(R.string.enterhint);
		errorDialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ZhunaMain.this, Enter.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Empty body for the no-argument onCreate hook that MyActivity declares.
	 */
	@Override
	public void onCreate() {
		
	}

	@Override
	protected void onResume() {
		// Read again on every resume, so the label reflects a login or logout done on another
		// screen.
		login = Configs.isLoginorout();
		if (login) {
			loginorout.setText("退出登录");
		} else {
			loginorout.setText("登录/注册");
		}
		// Only these seven actions reach dialogReceiver; onPause must unregister it, because
		// registering the same receiver again on the next resume without unregistering would leak
		// it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_stay");
		filter.addAction("thread_fail");
		filter.addAction("city");
		filter.addAction("variety_hotel");
		filter.addAction("order_information");
		filter.addAction("read_faq");
		filter.addAction("gonggao");
		registerReceiver(dialogReceiver, filter);
		super.onResume();

		// The panel is shown only when Configs holds a user; the date is today's, formatted as
		// yyyy-MM-dd.
		if (Configs.getUser() != null) {
			User user = Configs.getUser();
			userinfo.setVisibility(View.VISIBLE);
			username.setText(user.getRealName());

			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			currentdate.setText(sdf.format(date));
		} else {
			userinfo.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(ZhunaMain.this);
	}

	@Override
	protected void onPause() {
		// Pairs with the registerReceiver call in onResume, which always runs before onPause;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(dialogReceiver);
		super.onPause();
		MobclickAgent.onPause(ZhunaMain.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private View.OnClickListener callphoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCallDialog("400-000-0000");
		}
	};

	/**
	 * Consumes the back key press by returning true, so the activity is not finished by default
	 * and the confirm dialog decides; other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(ZhunaMain.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears the stored login data in both preference stores and in
							// Configs, then broadcasts an action built from the package name; for
							// package com.sysazo.zhuna the action is
							// "com.sysazo.zhuna.ExitListenerReceiver".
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
			result = true;
		}
		return result;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 2 to 7 are the values that onOptionsItemSelected switches on; the fourth
		// argument only sets the display order.
		MenuItem backmainmenu=menu.add(Menu.NONE, 2, 1, R.string.back_to_main);
		backmainmenu.setIcon(R.drawable.fanhuishouye);
		
		MenuItem calltelmenu=menu.add(Menu.NONE, 3, 2, R.string.servicephone);
		calltelmenu.setIcon(R.drawable.fuwudianhua);
		
		MenuItem careinfomenu=menu.add(Menu.NONE, 4, 3, R.string.oftenstayhotel);
		careinfomenu.setIcon(R.drawable.shoucang);
		
		MenuItem aboutmenu=menu.add(Menu.NONE, 5, 4, R.string.about);
		aboutmenu.setIcon(R.drawable.guanyu);
		
		MenuItem faqmenu=menu.add(Menu.NONE, 6, 5, R.string.faq);
		faqmenu.setIcon(R.drawable.faq_menu);
		
		MenuItem quitmenu=menu.add(Menu.NONE, 7, 6, R.string.exit_program);
		quitmenu.setIcon(R.drawable.tuichu);	  

       return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
       switch (item.getItemId()) {
            // The user is already on the home screen, so this item only shows a toast built by
            // joining three string resources.
            case 2:
           	 	String already = getResources().getString(R.string.already);
    	        String viewname = getResources().getString(R.string.index);
    	        String view = getResources().getString(R.string.view);
    	        Toast.makeText(ZhunaMain.this, already+viewname+view, Toast.LENGTH_LONG).show();
            	break;
            case 3:
            	showCallDialog("400-000-0000"      );
            	break;
            case 4:
            	// Needs both uid and key; it sends the same request as oftenStayonClick, with code
            	// 15. The local dialog hides the field and has no action, so confirming only
            	// closes it.
            	if (isp.getValue("uid")!= null &&isp.getValue("key") != null ) {
					Connection conn = new Connection("http://m.api.hotel-service.example/utf-8"
							+ "/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="+ isp.getValue("uid")+"&key="+isp.getValue("key"), 15, 0, this);
					conn.start();
					IDialog.showDialog(ZhunaMain.this);
				} else {
					AlertDialog.Builder errorDialog = new AlertDialog.Builder(ZhunaMain.this);
					errorDialog.setTitle(R.string.enterhint);
					errorDialog.setNegativeButton(R.string.confirm, null);
					errorDialog.show();
				}
            	break;
            case 5:
            	 Intent aboutIntent = new Intent(ZhunaMain.this,About.class);  
                 startActivity(aboutIntent);
            	break;
            case 6:
            	// Always sends the FAQ request (code 10), even when Configs already holds the FAQ
            	// list, unlike faqonClick.
            	Connection conn = new Connection("http://m.api.hotel-service.example/utf-8"+"/faq.php", 10, 0,
        				ZhunaMain.this);
				conn.start();
				IDialog.showDialog(ZhunaMain.this);
            	break;
            case 7:
               	// Same exit confirmation and cleanup as the back key handler.
               	AlertDialog.Builder closeApplication = new AlertDialog.Builder(ZhunaMain.this);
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
    							Intent intent = new Intent(getPackageName()+".ExitListenerReceiver");
    							sendBroadcast(intent);
    						}
    					});
    			closeApplication.setNegativeButton(R.string.cancel, null);
    			closeApplication.show();
            	break;
        }
      // Returns true for every item, including ids this switch does not handle.
      return true;
    }

	public void hotelSearchonClick(View v) {
		Intent searchIntent = new Intent(ZhunaMain.this, HotelSearch.class);
		startActivity(searchIntent);
	}

	// 连锁品牌
	public void varietyHotelonClick(View v) {
		// Opens VarietyHotel at once when the chain list is cached; otherwise it starts request
		// code 2, and the receiver's "variety_hotel" branch opens the screen later.
		if (Configs.getChainlist() != null && Configs.getChainlist().size() > 0) {
			Intent intent = new Intent(ZhunaMain.this, VarietyHotel.class);
			startActivity(intent);
		} else {
			openConn("http://m.api.hotel-service.example/utf-8" + "/chain.asp?u=YOUR_USER_ID&m=YOUR_API_KEY", 2);
			IDialog.showDialog(ZhunaMain.this);
		}
	}

	/**
	 * 城市列表方法
	 * */
	public void cityViewonClick(View v) {
		if (Configs.getCitylist() != null && Configs.getCitylist().size() > 0) {
			Intent intent = new Intent(ZhunaMain.this, CityView.class);
			startActivity(intent);
		} else {
			try {
				InputStream fis = getAssets().open("citydata.xml");
				Vector<City> citylist = readxml.readcity(fis);
				Configs.setCitylist(citylist);
				Intent intent = new Intent(ZhunaMain.this, CityView.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void enteronClick(View v) {
		// Uses the flag from the last onResume to choose between the logout screen and the login
		// screen.
		if (login) {
			Intent intent = new Intent(ZhunaMain.this, Logout.class);
			startActivity(intent);
		} else {
			Intent enterIntent = new Intent(ZhunaMain.this, Enter.class);
			startActivity(enterIntent);
		}
	}

	public void myZhunaonClick(View v) {
		// Both the login flag and the stored uid/key are required; otherwise errorDialog is shown.
		// The request with code 18 is followed by the "gonggao" branch, which opens Myzhuna.
		if (login) {
			if (isp.getValue("uid")!= null &&isp.getValue("key") != null ) {
				openConn("http://m.api.hotel-service.example/utf-8"
						+ "/u.gongGao.php?u=YOUR_USER_ID&m=YOUR_API_KEY", 18);
				IDialog.showDialog(ZhunaMain.this);
			}else{
				errorDialog.show();				
			}
		}else{
			errorDialog.show();
		}
	}

	public void oftenStayonClick(View v) {
		// Set before the login check, so the value changes even when the error dialog is shown.
		Configs.setOftenwhich(1);
		if (login) {
			if (isp.getValue("uid")!= null &&isp.getValue("key") != null ) {
				openConn("http://m.api.hotel-service.example/utf-8"
						+ "/u.myhotel.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="+ isp.getValue("uid")
						+ "&key=" + isp.getValue("key"), 15);
				// Stored as soon as the request starts, before any response arrives.
				isp.putValue("hotelcontroller", "select_hotel");
				IDialog.showDialog(ZhunaMain.this);
			}else{
				errorDialog.show();				
			}
		} else {
			errorDialog.show();
		}
	}

	public void orderFormonClick(View v) {
		// Set before the login check, like Oftenwhich in oftenStayonClick; request code 8 is
		// followed by the "order_information" branch.
		Configs.setOrderwhich(1);
		if (login) {
			if (isp.getValue("uid")!= null &&isp.getValue("key") != null ) {
				openConn("http://m.api.hotel-service.example/utf-8"
						+ "/u.myOrder.php?u=YOUR_USER_ID&m=YOUR_API_KEY&uid="
						+ isp.getValue("uid") + "&key=" + isp.getValue("key"), 8);
				IDialog.showDialog(ZhunaMain.this);
			}else{
				errorDialog.show();				
			}
		} else {
			errorDialog.show();
		}
	}

	public void questionBackonClick(View v) {
		Intent questionIntent = new Intent(ZhunaMain.this, QuestionBack.class);
		startActivity(questionIntent);
	}

	public void faqonClick(View v) {
		// Uses the cached FAQ list when it is non-empty; otherwise it starts request code 10 and
		// waits for "read_faq".
		if (Configs.getFaqlist() != null && Configs.getFaqlist().size() > 0) {
			Intent intent = new Intent(ZhunaMain.this, FaqView.class);
			startActivity(intent);
		} else {
			openConn("http://m.api.hotel-service.example/utf-8"+"/faq.php", 10);
			IDialog.showDialog(ZhunaMain.this);
		}
	} 

	/**
	 * Every branch cancels the progress dialog first. The received intent, with its extras, is
	 * pointed at the target screen with setClass and started. The "city" and "read_faq" branches
	 * open a screen only when the cached list is non-empty; otherwise only the dialog closes.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("city")) {
				IDialog.cancelDialog();
				if ((Configs.getCitylist() != null && Configs.getCitylist()
						.size() > 0)) {
					intent.setClass(ZhunaMain.this, CityView.class);
					startActivity(intent);
				}
			} else  if (intent.getAction().equals("order_information")) {
				IDialog.cancelDialog();
				intent.setClass(ZhunaMain.this, OrderManage.class);
				startActivity(intent);
			} else if (intent.getAction().equals("gonggao")) {
				IDialog.cancelDialog();
				intent.setClass(ZhunaMain.this, Myzhuna.class);
				startActivity(intent);
			} else  if (intent.getAction().equals("variety_hotel")) {
				IDialog.cancelDialog();
				intent.setClass(ZhunaMain.this, VarietyHotel.class);
				startActivity(intent);
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				if((Configs.getFaqlist()!= null && Configs.getFaqlist().size()>0)){
					intent.setClass(ZhunaMain.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				intent.setClass(ZhunaMain.this, OftenInStay.class);
				startActivity(intent);
			} else if (intent.getAction().equals("read_faq")) {
				IDialog.cancelDialog();
				if((Configs.getFaqlist()!= null && Configs.getFaqlist().size()>0)){
					intent.setClass(ZhunaMain.this, FaqView.class);
					startActivity(intent);
				}
			} else if (intent.getAction().equals("thread_fail")) {
				// A failed request replaces the progress dialog with the timeout dialog.
				IDialog.cancelDialog();
				IDialog.showTimeoutDialog(ZhunaMain.this);
			} 
		}

	};

	/**
	 * Shows the maincall layout in a dialog; the number is written into bookingtel, and the call
	 * button reads it back from there.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.maincall, null);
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
				// strip the dashes before dialing
				String[] numbers = bookingTel.getText().toString().trim()
						.split("-");
				String finalcall = "";
				for (int i = 0; i < numbers.length; i++) {
					finalcall += numbers[i];
				}
				Uri uri = Uri.parse("tel:" + finalcall);
				// ACTION_CALL starts the call at once, without the dialer, which requires the
				// CALL_PHONE permission.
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
	 * Starts a Connection with this activity as its last argument; temp is the request code each
	 * caller passes (2, 8, 10, 15 or 18), and the third argument is always 0 here.
	 */
	private void openConn(String uri, int temp) {
		Connection conn = new Connection(uri, temp, 0, ZhunaMain.this);
		conn.start();
	}

}
