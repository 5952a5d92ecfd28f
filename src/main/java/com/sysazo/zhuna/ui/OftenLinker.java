/*
 * Keeps a locally stored list of frequent contacts, each a name and a phone number, and lets the
 * user add, edit and delete them through dialogs. It also places calls from a phone dialog and
 * reaches other screens from an options menu. onCreate opens the DBHelper and loads every People
 * row into the shared peoples array, which the list adapter reads by position. Each add, edit or
 * delete writes to the database, reloads the array, then rebuilds the oftenlinkerHint container
 * with either the list or a centred empty-message TextView. Menu actions that start a Connection
 * show a waiting dialog, which dialogReceiver closes; that receiver is registered only between
 * onResume and onPause.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.zhuna.R;
import com.sysazo.zhuna.sql.DBHelper;
import com.sysazo.zhuna.sql.data.People;
import com.sysazo.zhuna.tools.Configs;
import com.sysazo.zhuna.tools.Connection;
import com.sysazo.zhuna.tools.ISharedPreferences;

public class OftenLinker extends MyActivity {
	private ImageView				back							= null;
	private ImageView				phoneCall						= null;
	private ImageView				home							= null;
	/**
	 * Container whose content is swapped between the list and a generated empty-message TextView;
	 * every refresh clears it with removeAllViews before adding either one.
	 */
	private LinearLayout            oftenlinkerHint					= null;
	private ListView                oftenLinkerList					= null;  //常联系人列表
	/**
	 * Snapshot of all rows from db, replaced after each successful insert, update or delete; the
	 * adapter indexes it by row position, and getCount treats null as zero rows.
	 */
	private People[]				peoples							= null;
	private Button					addName							= null;
	/**
	 * Opened in onCreate and closed in onStop; the add, edit and delete handlers all write through
	 * it.
	 */
	private DBHelper				db								= null;
	/**
	 * Filled from resources in onCreate before any empty-state view is built.
	 */
	private String                  noInformation        			= "";
	/**
	 * Store named userinfo; menu item 4 needs its uid and key, and the exit confirmation clears
	 * enteruser, uid and key.
	 */
	private ISharedPreferences 		isp;
	/**
	 * Store named config; only its hotelname value is touched, cleared on exit.
	 */
	private ISharedPreferences 		config;
	
	@Override
    public void onCreate() {
		
	}

	private OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Shows a plain Dialog on the callphone layout, with two numbers whose text comes from that
	 * layout; each call button dials its own number and cancel closes the dialog.
	 */
	private OnClickListener phonecallListener = new View.OnClickListener() {

		public void onClick(View v) {
			final Dialog callDialog = new Dialog(OftenLinker.this);
	       	View view = getLayoutInflater().inflate(R.layout.callphone, null);//视图
	       	callDialog.setTitle(R.string.call_tel_hint);
	       	callDialog.setContentView(view);
	       	callDialog.show();
	       	final TextView callTel = (TextView) view.findViewById(R.id.calltel);
			final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
			Button callTel_btn = (Button) view.findViewById(R.id.call_tel);
			Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
			Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
			callTel_btn.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Splitting on "-" and joining the pieces removes every dash, e.g. "12-34-56"
					// splits into "12", "34", "56" and becomes "123456"; trim then drops outer
					// spaces before the tel: URI is built.
					String[] numbers=callTel.getText().toString().split("-");
					String finalcall="";
					for(int i = 0;i < numbers.length;i++){
						finalcall=finalcall+numbers[i];
					}
					Uri uri = Uri.parse( "tel:" + finalcall.trim());  
					// ACTION_CALL starts the call directly instead of opening the dialer, which
					// Android allows only when the app holds the call-phone permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			bookingTel_btn.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					String[] numbers=bookingTel.getText().toString().split("-");
					String finalcall="";
					for(int i = 0;i < numbers.length;i++){
						finalcall=finalcall+numbers[i];
					}
					Uri uri = Uri.parse( "tel:" + finalcall.trim());  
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

	/**
	 * Opens the main screen and finishes this one so it is not left behind it.
	 */
	private OnClickListener homeListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(OftenLinker.this, ZhunaMain.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Shows the addlinker form; both fields must be non-empty, otherwise a second dialog titled
	 * from namenull appears and nothing is written.
	 */
	private OnClickListener addnameListener = new View.OnClickListener() {

		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(OftenLinker.this);
			dialog.setTitle(getResources().getString(
					R.string.addlinker));
			View addLinkerView = getLayoutInflater().inflate(R.layout.addlinker, null);// 视图
			final EditText name = (EditText) addLinkerView.findViewById(R.id.name);
			final EditText phoneNumber = (EditText) addLinkerView.findViewById(R.id.mobilephone_number);
			dialog.setView(addLinkerView);
			dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(!name.getText().toString().equals("") && !phoneNumber.getText().toString().equals("")){
								People p = new People();
								p.name = name.getText().toString();
								p.tel = phoneNumber.getText().toString();
								// A return of -1 from insert is treated as failure and only a
								// toast is shown; any other value leads to reloading all rows and
								// rebuilding the container.
								if (db.insert(p) == -1) {
									Toast.makeText(OftenLinker.this, R.string.error, Toast.LENGTH_LONG).show();
								}else{
									peoples = db.queryAllData();
									if(peoples != null && peoples.length > 0){
										// The list is removed before it is added back because a
										// view can have only one parent; addView on a view that is
										// still attached throws.
										oftenlinkerHint.removeAllViews();
										oftenLinkerList.setAdapter(oftenLinkerAdapter);
										oftenlinkerHint.addView(oftenLinkerList);
									}else{
										oftenlinkerHint.removeAllViews();
										// Built fresh on each refresh with the container's
										// context, size-20 text, centred and filling the parent.
										TextView nodataView = new TextView(oftenlinkerHint.getContext());
										nodataView.setText(noInformation);
										nodataView.setGravity(Gravity.CENTER);
										nodataView.setTextSize(20);
										nodataView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
										oftenlinkerHint.addView(nodataView);
									}
								}
							}else{
								AlertDialog.Builder hintDialog = new AlertDialog.Builder(OftenLinker.this);
								hintDialog.setTitle(getResources().getString(R.string.namenull));
								hintDialog.setNegativeButton(R.string.confirm, null);
								hintDialog.show();
							}
						}
					});
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
		}
	};
	
	/**
	 * Backs the list with peoples: each row shows the name, the phone in parentheses, and edit and
	 * delete icons bound to that row's position.
	 */
	private BaseAdapter oftenLinkerAdapter = new BaseAdapter() {
		
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused when given; listeners are set again on every call so they
			// capture the current position rather than the one the row last showed.
			if (view == null){	
				view = getLayoutInflater().inflate(R.layout.oftenlinker, null);
			}
			TextView linkerName = (TextView)view.findViewById(R.id.linker_name);
			TextView linkerMobilephone = (TextView)view.findViewById(R.id.linker_mobilephone);
			ImageView editName = (ImageView)view.findViewById(R.id.edit_name);
			ImageView deleteName = (ImageView)view.findViewById(R.id.delete_name);
			linkerName.setText(peoples[position].name);
			// Phone is wrapped in parentheses, e.g. tel 5551234 shows as (5551234).
			linkerMobilephone.setText("(" + peoples[position].tel + ")");
			editName.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(OftenLinker.this);
					dialog.setTitle(getResources().getString(
							R.string.editname));
					View addLinkerView = getLayoutInflater().inflate(R.layout.addlinker, null);// 视图
					final EditText name = (EditText) addLinkerView.findViewById(R.id.name);
					final EditText phoneNumber = (EditText) addLinkerView.findViewById(R.id.mobilephone_number);
					// Prefills the same addlinker form with the row's current values so one layout
					// serves both adding and editing.
					name.setText(peoples[position].name);
					phoneNumber.setText(peoples[position].tel);
					dialog.setView(addLinkerView);
					dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(!name.getText().toString().equals("") && !phoneNumber.getText().toString().equals("")){
										People p = new People();
										p.name = name.getText().toString();
										p.tel = phoneNumber.getText().toString();
										// The row is updated by its stored id, not by list
										// position, with the edited name and tel carried in a new
										// People; -1 is treated as failure.
										if (db.updateOneData(peoples[position].id, p) == -1) {
											Toast.makeText(OftenLinker.this, R.string.error, Toast.LENGTH_LONG).show();
										}else{
											peoples = db.queryAllData();
											if(peoples != null && peoples.length > 0){
												oftenlinkerHint.removeAllViews();
												oftenLinkerList.setAdapter(oftenLinkerAdapter);
												oftenlinkerHint.addView(oftenLinkerList);
											}else{
												oftenlinkerHint.removeAllViews();
												// The adapter is set again even though the list is
												// not shown, so later refreshes find it already
												// attached.
												oftenLinkerList.setAdapter(oftenLinkerAdapter);
												TextView nodataView = new TextView(oftenlinkerHint.getContext());
												nodataView.setText(noInformation);
												nodataView.setGravity(Gravity.CENTER);
												nodataView.setTextSize(20);
												nodataView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
												oftenlinkerHint.addView(nodataView);
											}
										}
									}else{
										AlertDialog.Builder hintDialog = new AlertDialog.Builder(OftenLinker.this);
										hintDialog.setTitle(getResources().getString(R.string.namenull));
										hintDialog.setNegativeButton(R.string.confirm, null);
										hintDialog.show();
									}
								}
							});
					dialog.setNegativeButton(R.string.cancel, null);
					dialog.show();
				}
			});
			deleteName.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Deletion asks for confirmation first, then removes the row by its stored id;
					// -1 shows an error toast, and any other result refreshes the screen.
					AlertDialog.Builder dialog = new AlertDialog.Builder(OftenLinker.this);
					dialog.setTitle(R.string.deleteconfirm);
					dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (db.deleteOneData(peoples[position].id) == -1) {
								Toast.makeText(OftenLinker.this, R.string.error, Toast.LENGTH_LONG).show();
							}else{
								peoples = db.queryAllData();
								if(peoples != null && peoples.length > 0){
									oftenlinkerHint.removeAllViews();
									oftenLinkerList.setAdapter(oftenLinkerAdapter);
									oftenlinkerHint.addView(oftenLinkerList);
								}else{
									oftenlinkerHint.removeAllViews();
									oftenLinkerList.setAdapter(oftenLinkerAdapter);
									TextView nodataView = new TextView(oftenlinkerHint.getContext());
									nodataView.setText(noInformation);
									nodataView.setGravity(Gravity.CENTER);
									nodataView.setTextSize(20);
									nodataView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									oftenlinkerHint.addView(nodataView);
								}
							}
						}
					});
					dialog.setNegativeButton(R.string.cancel, null);
					dialog.show();
				}
			});
			return view;
		}

		public int getCount() {
			// A null array, as when no query has returned rows, counts as zero rows.
			return peoples != null ? peoples.length : 0;
		}

		// Item and id are both just the position; getView reads row data straight from peoples.
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		this.setContentView(R.layout.often_linker);
		back = (ImageView) this.findViewById(R.id.back);
		phoneCall = (ImageView) this.findViewById(R.id.phonecall);
		home = (ImageView) this.findViewById(R.id.home);
		addName = (Button) this.findViewById(R.id.addname);
		oftenlinkerHint = (LinearLayout) findViewById(R.id.oftenlinker_hint);
		// Looked up through the container before removeAllViews detaches it; the field keeps the
		// reference so the list can be re-added on every refresh.
		oftenLinkerList = (ListView)oftenlinkerHint.findViewById(R.id.oftenlinker_list);
		noInformation = getResources().getString(R.string.noinformation);
		isp=new ISharedPreferences(this, "userinfo");
		config=new ISharedPreferences(this, "config");
		db = new DBHelper(this);
		// Opened before the first query; it pairs with db.close in onStop.
		db.open();
		peoples = db.queryAllData();
		// A non-empty result shows the list; null or an empty array shows the noinformation
		// message instead.
		if(peoples != null && peoples.length > 0){
			oftenlinkerHint.removeAllViews();
			oftenLinkerList.setAdapter(oftenLinkerAdapter);
			oftenlinkerHint.addView(oftenLinkerList);
		}else{
			oftenlinkerHint.removeAllViews();
			oftenLinkerList.setAdapter(oftenLinkerAdapter);
			TextView nodataView = new TextView(oftenlinkerHint.getContext());
			nodataView.setText(noInformation);
			nodataView.setGravity(Gravity.CENTER);
			nodataView.setTextSize(20);
			nodataView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			oftenlinkerHint.addView(nodataView);
		}
		back.setOnClickListener(backListener);
		phoneCall.setOnClickListener(phonecallListener);
		home.setOnClickListener(homeListener);
		addName.setOnClickListener(addnameListener);
	}
	/**
	 * 重写OnKeyDown事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen; false is returned for every key, so the event is not
			// reported as handled.
			finish();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		// Only these three actions reach dialogReceiver, and only while the screen is resumed,
		// since onPause unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("thread_fail");
		filter.addAction("search_stay");
		filter.addAction("read_faq");
		registerReceiver(dialogReceiver, filter);
		super.onResume();
		// Analytics resume call, paired with the pause call in onPause.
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
		db.close();
		super.onStop();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
	      super.onCreateOptionsMenu(menu);
	  		// Item ids 2 to 7 match the cases in onOptionsItemSelected; the third argument sets
	  		// display order.
	  		menu.add(0, 2, 1, R.string.back_to_main).setIcon(R.drawable.fanhuishouye);
	  		menu.add(0, 3, 2, R.string.servicephone).setIcon(R.drawable.fuwudianhua);
	  		menu.add(0, 4, 3, R.string.oftenstayhotel).setIcon(R.drawable.shoucang);
	  		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.guanyu);
	  		menu.add(0, 6, 5, R.string.faq).setIcon(R.drawable.faq_menu);
	  		menu.add(0, 7, 6, R.string.exit_program).setIcon(R.drawable.tuichu);
	  		return true;
	  	}
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		
		// Each handled action first closes the waiting dialog shown when a Connection was started.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search_stay")) {
				IDialog.cancelDialog();
				// Success is judged by Configs holding a non-empty hotel list; the received intent
				// itself is retargeted to OftenInStay and this screen finishes.
				if(Configs.getMyHotellist() != null && Configs.getMyHotellist().size()>0){//成功
					intent.setClass(OftenLinker.this, OftenInStay.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(OftenLinker.this, R.string.connectionerror, Toast.LENGTH_SHORT).show();
				}
			}else if(intent.getAction().equals("read_faq")){
				IDialog.cancelDialog();
				// A non-empty FAQ list opens FaqView without finishing this screen; an empty list
				// only closes the dialog.
				if(Configs.getFaqlist() != null && Configs.getFaqlist().size()>0){//成功
					intent.setClass(OftenLinker.this, FaqView.class);
					startActivity(intent);
				}
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				// Failure replaces the waiting dialog with a timeout dialog.
				IDialog.showTimeoutDialog(OftenLinker.this);
			}
		}
	};
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		
		case 2:
			Intent indexIntent = new Intent(OftenLinker.this, ZhunaMain.class);
			startActivity(indexIntent);
			finish();
			break;
		case 3:
			// Shows the service hotline in the single-number call dialog from showCallDialog.
			showCallDialog("400-555-0100");
			break;
		case 4:
			// Both uid and key must be stored; if either is missing a prompt is shown and no
			// request is made.
			if(isp.getValue("uid")==null||isp.getValue("key")==null){
		 		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
	     		errorDialog.setTitle(R.string.enterhint);
				errorDialog.setNegativeButton(R.string.confirm, null);
				errorDialog.show();
		 	}else{
		 		// The query string carries the stored uid and key; the 15 and 0 are passed to
		 		// Connection as given, and the waiting dialog shown next is closed in
		 		// dialogReceiver.
		 		Connection conn = new Connection(
		 				"http://api.hotel-service.example/utf-8/u.myhotel.php"
		 				+"?u=" + "YOUR_API_USER"
		 				+ "&m=" + "YOUR_API_KEY"
		 				+ "&uid=" + isp.getValue("uid")
		 				+ "&key=" + isp.getValue("key"),
		 				15,0,OftenLinker.this);
				conn.start();
		 	    IDialog.showDialog(this);
		 	}
			break;
		case 5:
			Intent intent  = new Intent(OftenLinker.this, About.class);
	        startActivity(intent);
			break;
		case 6:
			// Same request pattern as item 4, but with no login check and 10 passed in place of
			// 15.
			Connection conn = new Connection("http://api.hotel-service.example/utf-8/faq.php",10,0,OftenLinker.this);
			conn.start();
	        IDialog.showDialog(OftenLinker.this);
			break;
		case 7:
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(OftenLinker.this);
			closeApplication.setTitle(R.string.close_confirm);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
					// Clears the login values in both stores and the in-memory Configs user before
					// broadcasting the exit action named from the package name.
					isp.putValue("enteruser", null);
					isp.putValue("uid",null);
					isp.putValue("key",null);
					config.putValue("hotelname",null);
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
		return true;
	}
	/**
	 * Reuses the callphone layout but fills only the booking number from phone, wiring just that
	 * call button and cancel.
	 */
	private void showCallDialog(String phone) {
		final Dialog callDialog = new Dialog(OftenLinker.this);
       	View view = getLayoutInflater().inflate(R.layout.callphone, null);//视图
       	callDialog.setTitle(R.string.mcall_tel_hint);
       	callDialog.setContentView(view);
       	callDialog.show();
		final TextView bookingTel = (TextView) view.findViewById(R.id.bookingtel);
		bookingTel.setText(phone);
		Button bookingTel_btn = (Button) view.findViewById(R.id.booking_tel);
		Button cancel_btn = (Button) view.findViewById(R.id.call_cancel);
		bookingTel_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Dashes are stripped the same way as in the main phone dialog before the tel: URI
				// is built.
				String[] numbers=bookingTel.getText().toString().split("-");
				String finalcall="";
				for(int i = 0;i < numbers.length;i++){
					finalcall=finalcall+numbers[i];
				}
				Uri uri = Uri.parse( "tel:" + finalcall.trim());  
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
